package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * The admin's library, school calendar and Quran tracker.
 *
 * Library: a book's si_libbook_stat is the id of its status (si_libbookstat: 1 Available,
 * 2 Borrowed, ...); issuing a book adds an issue record and makes the book Borrowed, returning it
 * closes the record (si_libbookissue_returndate) and makes the book Available again. A borrower's
 * open records are the issues without a return date.
 *
 * Quran tracker: a tracker row assigns a surah to a student (hifz or revision); its detail rows
 * hold one status per aaya, 0..3 = none, poor, average, good. The figures are computed from those
 * rows: a surah's percentage is the sum of its aayas' statuses over 3 per aaya; the ongoing
 * progress is the same over the surahs assigned for hifz, the overall progress over every aaya of
 * the Quran held here; "not memorized" and "weak" count the hifz aayas at status 0 and 1;
 * "revised" and "not revised" count the revision aayas above and at status 0.
 */
public class LibraryApi {

    static final String AVAILABLE = "1", BORROWED = "2";

    public static void register(Backend b) {
        // The school's events, their dates written without zero padding ("2026-3-5"), the form in
        // which the calendar (CstmCalendar) matches a day.
        b.on("slct_events", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject event : b.where("si_events", "si_events_schlid", r.p("si_events_schlid"))) {
                rows.add(new JSONObject(event.toString())
                        .put("si_events_sdate", event.getString("si_events_sdate").replace("-0", "-"))
                        .put("si_events_edate", event.getString("si_events_edate").replace("-0", "-")));
            }
            return Backend.ok("si_events", rows);
        });

        // ---- library ----

        b.on("slct_libbooks", r -> {
            // "0" asks for the books of every status; any other value is one status id.
            String stat = r.p("si_libbook_stat");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject book : stat.equals("0") ? b.table("si_libbook") : b.where("si_libbook", "si_libbook_stat", stat)) {
                rows.add(Backend.join(book, b.first("si_libbookstat", "si_libbookstat_id", book.getString("si_libbook_stat"))));
            }
            return Backend.ok("si_libbook", rows);
        });

        b.on("slct_std_bybatchandclass_forAdminLib", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject std : b.where("si_students", "si_students_batchid", r.p("si_students_batchid"),
                    "si_students_classid", r.p("si_students_classid"))) {
                rows.add(borrower(b, std, "std", "si_libbookissue_stdid", std.getString("si_students_id")));
            }
            return Backend.ok("si_students", rows);
        });

        b.on("slct_emps_bydept_forAdminLib", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject emp : b.where("si_emps", "si_emps_dept", r.p("si_depts_id"))) {
                rows.add(borrower(b, emp, "emp", "si_libbookissue_empid", emp.getString("si_emps_id")));
            }
            return Backend.ok("si_emps", rows);
        });

        b.on("ins_issuelibbook", r -> {
            JSONObject book = b.first("si_libbook", "si_libbook_id", r.p("si_libbookissue_bookid"));
            if (book == null || !book.getString("si_libbook_stat").equals(AVAILABLE)) return Backend.fail("This book is not available");
            String person = r.p("si_libbookissue_booktakenperson");
            String who = person.equals("std") ? r.p("si_libbookissue_stdid") : r.p("si_libbookissue_empid");
            if (!(person.equals("std") ? b.first("si_students", "si_students_id", who) != null
                    : person.equals("emp") && b.first("si_emps", "si_emps_id", who) != null)) {
                return Backend.fail("No borrower selected");
            }
            JSONObject row = new JSONObject();
            for (String k : new String[]{"booktakenperson", "stdid", "batchid", "classid", "empid", "depid", "bookstaken", "bookid", "schlid"}) {
                row.put("si_libbookissue_" + k, r.p("si_libbookissue_" + k));
            }
            row.put("si_libbookissue_issuedate", date(r.p("si_libbookissue_issuedate")));
            row.put("si_libbookissue_duedate", date(r.p("si_libbookissue_duedate")));
            row.put("si_libbookissue_renewdate", "").put("si_libbookissue_renewstat", "0").put("si_libbookissue_fineamount", "0")
                    .put("si_libbookissue_returndate", "");
            b.insert("si_libbookissue", "si_libbookissue_bookissueid", row);
            book.put("si_libbook_stat", BORROWED);
            return Backend.ok();
        });

        b.on("upd_returnlibbook", r -> {
            JSONObject issue = b.first("si_libbookissue", "si_libbookissue_bookissueid", r.p("si_libbookissue_bookissueid"));
            if (issue == null || !issue.getString("si_libbookissue_returndate").isEmpty()
                    || !issue.getString("si_libbookissue_bookid").equals(r.p("si_libbookissue_bookid"))) {
                return Backend.fail("No such borrowed book");
            }
            issue.put("si_libbookissue_returndate", LocalDate.now().toString());
            JSONObject book = b.first("si_libbook", "si_libbook_id", issue.getString("si_libbookissue_bookid"));
            if (book != null) book.put("si_libbook_stat", AVAILABLE);
            return Backend.ok();
        });

        // ---- Quran tracker ----

        b.on("slct_QT_allsurah", r -> Backend.ok("quransurah", b.table("quransurah")));

        b.on("slct_QT_std_bybatchandclass", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject std : b.where("si_students", "si_students_batchid", r.p("si_students_batchid"),
                    "si_students_classid", r.p("si_students_classid"))) {
                rows.add(Backend.join(std, summary(b, std.getString("si_students_id"))));
            }
            return Backend.ok("si_students", rows);
        });

        b.on("slct_QT_stdandsumm_byfamilyid", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject std : b.where("si_students", "si_students_familyid", r.p("si_family_id"))) {
                rows.add(Backend.join(std, summary(b, std.getString("si_students_id")),
                        b.first("si_classes", "si_classes_id", std.getString("si_students_classid")),
                        b.first("si_batches", "si_batches_id", std.getString("si_students_batchid"))));
            }
            return Backend.ok("si_students", rows);
        });

        b.on("slct_QT_stdsumm_bystdid", r -> {
            JSONObject reply = Backend.ok("quransurah", glance(b, r.p("si_students_id")));
            JSONObject summary = summary(b, r.p("si_students_id"));
            for (java.util.Iterator<String> it = summary.keys(); it.hasNext(); ) {
                String k = it.next();
                reply.put(k, summary.get(k));
            }
            return reply;
        });

        b.on("slct_QT_progglance", r -> Backend.ok("quransurah", glance(b, r.p("si_students_id"))));

        Tracker hifz = new Tracker("qt_hifztracker", "hifztrackerid", "suraid", "qt_hifztrackerdet", "hifztrackerid");
        Tracker rev = new Tracker("qt_revisiontracker", "revtrackerid", "surahid", "qt_revisiontrackerdet", "revtrackerid");
        hifz.register(b, "slct_QT_surahs_bystdid", "slct_QT_surahdet_bysurahid", "ins_QT_hifztracker", "dlt_QT_hifztracker", "upd_QT_aayastat");
        rev.register(b, "slct_QT_rev_surahs_bystdid", "slct_QT_rev_surahdet_bysurahid", "ins_QT_revtracker", "dlt_QT_revtracker", "upd_QT_rev_aayastat");
    }

    /** A student or employee row with the number of books they hold and their open issue records. */
    static JSONObject borrower(Backend b, JSONObject person, String type, String idcol, String id) throws Exception {
        List<JSONObject> issues = new ArrayList<>();
        for (JSONObject issue : b.where("si_libbookissue", "si_libbookissue_booktakenperson", type, idcol, id, "si_libbookissue_returndate", "")) {
            JSONObject book = b.first("si_libbook", "si_libbook_id", issue.getString("si_libbookissue_bookid"));
            JSONObject row = new JSONObject(issue.toString());
            for (String k : new String[]{"si_libbook_num", "si_libbook_title", "si_libbook_author"}) row.put(k, book == null ? "" : book.getString(k));
            issues.add(row);
        }
        return Backend.join(person).put("borrowedbooks", String.valueOf(issues.size())).put("si_libbookissue", new JSONArray(issues));
    }

    /** A date posted as y-M-d, written as yyyy-MM-dd. */
    static String date(String ymd) {
        String[] p = ymd.split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
    }

    static String perc(int sum, int aayas) {
        return String.format(Locale.US, "%.2f", aayas == 0 ? 0f : sum * 100f / (3 * aayas));
    }

    /** The tracker figures of one student (the {QTSTD} keys). */
    static JSONObject summary(Backend b, String stdid) throws Exception {
        int surahs = 0, aayas = 0, sum = 0, notmem = 0, weak = 0;
        for (JSONObject t : b.where("qt_hifztracker", "qt_hifztracker_stdid", stdid)) {
            surahs++;
            for (JSONObject d : b.where("qt_hifztrackerdet", "qt_hifztrackerdet_hifztrackerid", t.getString("qt_hifztracker_hifztrackerid"))) {
                int stat = Integer.parseInt(d.getString("qt_hifztrackerdet_stat"));
                aayas++;
                sum += stat;
                if (stat == 0) notmem++;
                if (stat == 1) weak++;
            }
        }
        int revsurahs = 0, revised = 0, notrevised = 0;
        for (JSONObject t : b.where("qt_revisiontracker", "qt_revisiontracker_stdid", stdid)) {
            revsurahs++;
            for (JSONObject d : b.where("qt_revisiontrackerdet", "qt_revisiontrackerdet_revtrackerid", t.getString("qt_revisiontracker_revtrackerid"))) {
                if (d.getString("qt_revisiontrackerdet_stat").equals("0")) notrevised++;
                else revised++;
            }
        }
        return new JSONObject()
                .put("qt_overallprogress", perc(sum, b.table("quran").size()))
                .put("qt_ongoingprogress", perc(sum, aayas))
                .put("qt_numofsurah", String.valueOf(surahs))
                .put("qt_aayatnotmemorized", String.valueOf(notmem))
                .put("qt_aayatweak", String.valueOf(weak))
                .put("qt_rev_numofsurah", String.valueOf(revsurahs))
                .put("qt_rev_revised", String.valueOf(revised))
                .put("qt_rev_notrevised", String.valueOf(notrevised));
    }

    /** Every surah with the student's hifz percentage of it (0 for a surah not assigned). */
    static List<JSONObject> glance(Backend b, String stdid) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject surah : b.table("quransurah")) {
            int sum = 0;
            String surahid = surah.getString("quransurah_id");
            for (JSONObject t : b.where("qt_hifztracker", "qt_hifztracker_stdid", stdid, "qt_hifztracker_suraid", surahid)) {
                for (JSONObject d : b.where("qt_hifztrackerdet", "qt_hifztrackerdet_hifztrackerid", t.getString("qt_hifztracker_hifztrackerid"))) {
                    sum += Integer.parseInt(d.getString("qt_hifztrackerdet_stat"));
                }
            }
            rows.add(Backend.join(surah).put("surahperc", perc(sum, b.where("quran", "quran_suraid", surahid).size())));
        }
        return rows;
    }

    /**
     * The hifz tracker and the revision tracker work alike; they differ in their table and column
     * names (the surah column is "suraid" in one and "surahid" in the other).
     */
    static class Tracker {
        final String table, id, surah, det, detid;

        Tracker(String table, String id, String surah, String det, String detid) {
            this.table = table;
            this.id = table + "_" + id;
            this.surah = table + "_" + surah;
            this.det = det;
            this.detid = det + "_" + detid;
        }

        void register(Backend b, String surahs, String surahdet, String ins, String dlt, String upd) {
            // A student's surahs; none is a failure, as the trackers show "No Surah Found" then.
            b.on(surahs, r -> {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject t : b.where(table, table + "_stdid", r.p("si_students_id"))) {
                    rows.add(Backend.join(b.first("quransurah", "quransurah_id", t.getString(surah))).put(id, t.getString(id)));
                }
                return rows.isEmpty() ? Backend.fail("No surah found") : Backend.ok("quransurah", rows);
            });

            b.on(surahdet, r -> {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject t : b.where(table, table + "_stdid", r.p("si_students_id"), surah, r.p("quransurah_id"))) {
                    for (JSONObject d : b.where(det, detid, t.getString(id))) {
                        rows.add(Backend.join(d, b.first("quran", "quran_aayaid", d.getString(det + "_aayaid"))));
                    }
                }
                return rows.isEmpty() ? Backend.fail("No Aayas found") : Backend.ok(det, rows);
            });

            // Assigning a surah gives each of its aayas a detail row at status 0.
            b.on(ins, r -> {
                String stdid = r.p(table + "_stdid"), surahid = r.p(surah);
                if (b.first("si_students", "si_students_id", stdid) == null || b.first("quransurah", "quransurah_id", surahid) == null) {
                    return Backend.fail("Unknown student or surah");
                }
                if (!b.where(table, table + "_stdid", stdid, surah, surahid).isEmpty()) return Backend.fail("Surah already assigned");
                JSONObject row = new JSONObject();
                for (String k : new String[]{table + "_stdid", table + "_batchid", table + "_classid", surah, table + "_schlid"}) row.put(k, r.p(k));
                String newid = b.insert(table, id, row).getString(id);
                for (JSONObject aaya : b.where("quran", "quran_suraid", surahid)) {
                    b.table(det).add(new JSONObject().put(detid, newid).put(det + "_suraid", surahid)
                            .put(det + "_aayaid", aaya.getString("quran_aayaid")).put(det + "_stat", "0"));
                }
                return Backend.ok().put(id, newid);
            });

            b.on(dlt, r -> {
                if (b.delete(table, id, r.p(id)) == 0) return Backend.fail("No such surah");
                b.delete(det, detid, r.p(id));
                return Backend.ok();
            });

            b.on(upd, r -> {
                String stat = r.p(det + "_stat");
                List<JSONObject> rows = b.where(det, detid, r.p(detid), det + "_suraid", r.p(det + "_suraid"), det + "_aayaid", r.p(det + "_aayaid"));
                if (rows.isEmpty() || !stat.matches("[0-3]")) return Backend.fail("No such aaya");
                rows.get(0).put(det + "_stat", stat);
                return Backend.ok();
            });
        }
    }
}
