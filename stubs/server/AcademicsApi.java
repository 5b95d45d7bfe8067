package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * The admin's students, diary, class timings, attendance and remarks. The diary, attendance and
 * student-list endpoints serve any batch, class and date: the employee's academics use them too.
 */
public class AcademicsApi {

    public static void register(Backend b) {
        b.on("slct_batches", r -> Backend.ok("si_batches", batches(b, r.p("si_batches_schlid"))));
        // The admin variant also posts an employee id; an admin sees every batch of the school.
        b.on("slct_batches_byschlid_foradmin", r -> Backend.ok("si_batches", batches(b, r.p("si_batches_schlid"))));

        // ---- students ----
        b.on("slct_std_bybatch", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject std : b.where("si_students", "si_students_batchid", r.p("si_students_batchid"))) {
                JSONObject country = b.first("si_countries", "si_countries_id", std.optString("si_students_countryid"));
                rows.add(Backend.join(std, country, new JSONObject().put("si_countries_name", "").put("si_stdcat_name", "")));
            }
            return Backend.ok("si_students", rows);
        });
        b.on("slct_std_bybatchandclass", r -> Backend.ok("si_students", students(b, r.p("si_students_batchid"), r.p("si_students_classid"))));
        b.on("slct_std_bybatchandclass_forAdminDiary", r -> Backend.ok("si_students", students(b, r.p("si_students_batchid"), r.p("si_students_classid"))));

        // ---- diary ----
        b.on("slct_subjects_foradmin_byclsid", r -> Backend.ok("si_subjects", b.where("si_subjects",
                "si_subjects_classid", r.p("si_subjectassigntoemp_classid"), "si_subjects_schlid", r.p("si_subjectassigntoemp_schlid"))));
        b.on("slct_timetable_forDiary", r -> {
            String date = day(r.p("si_timetable_sdate"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject tt : b.where("si_timetable", "si_timetable_schlid", r.p("si_timetable_schlid"))) {
                if (tt.getString("si_timetable_sdate").compareTo(date) <= 0 && tt.getString("si_timetable_edate").compareTo(date) >= 0) rows.add(tt);
            }
            return Backend.ok("si_timetable", rows);
        });
        b.on("slct_diary", r -> Backend.ok("si_schooldiary", diary(b, r.p("si_schooldiary_batchid"), r.p("si_schooldiary_classid"), day(r.p("si_schooldiary_date")), day(r.p("si_schooldiary_date")))));
        b.on("slct_diary_individual", r -> Backend.ok("si_schooldiaryind", diaryInd(b, r.p("si_schooldiary_batchid"), r.p("si_schooldiary_classid"), day(r.p("si_schooldiary_date")), day(r.p("si_schooldiary_date")))));

        b.on("ins_schldiary", r -> {
            String date = day(r.p("si_schooldiary_date"));
            if (!b.where("si_schooldiary", "si_schooldiary_batchid", r.p("si_schooldiary_batchid"), "si_schooldiary_classid", r.p("si_schooldiary_classid"),
                    "si_schooldiary_subjecid", r.p("si_schooldiary_subjecid"), "si_schooldiary_date", date).isEmpty()) {
                return new JSONObject().put("success", 3).put("message", "The diary of this subject already exists for this date");
            }
            JSONObject row = new JSONObject();
            for (String col : new String[]{"batchid", "classid", "subjecid", "timetableid", "title", "desc", "createdbyuserid", "schlid"}) {
                row.put("si_schooldiary_" + col, r.p("si_schooldiary_" + col));
            }
            row.put("si_schooldiary_date", date);
            b.insert("si_schooldiary", "si_schooldiary_id", row);
            return Backend.ok();
        });
        b.on("ins_schldiaryind", r -> {
            String date = day(r.p("si_schooldiaryind_date"));
            if (!b.where("si_schooldiaryind", "si_schooldiaryind_stdid", r.p("si_schooldiaryind_stdid"), "si_schooldiaryind_date", date).isEmpty()) {
                return new JSONObject().put("success", 3).put("message", "The diary of this student already exists for this date");
            }
            JSONObject row = new JSONObject();
            for (String col : new String[]{"stdid", "batchid", "classid", "timetableid", "createdbyuserid", "schlid"}) {
                row.put("si_schooldiaryind_" + col, r.p("si_schooldiaryind_" + col));
            }
            // The individual diary's title and description travel under the class diary's keys.
            row.put("si_schooldiary_title", r.p("si_schooldiary_title")).put("si_schooldiary_desc", r.p("si_schooldiary_desc"));
            row.put("si_schooldiaryind_date", date);
            b.insert("si_schooldiaryind", "si_schooldiaryind_inddiarycontid", row);
            return Backend.ok();
        });
        b.on("upd_diary", r -> {
            JSONObject row = b.first("si_schooldiary", "si_schooldiary_id", r.p("si_schooldiary_id"));
            if (row == null) return Backend.fail("No such diary");
            row.put("si_schooldiary_title", r.p("si_schooldiary_title")).put("si_schooldiary_desc", r.p("si_schooldiary_desc"));
            return Backend.ok();
        });
        b.on("upd_diary_ind", r -> {
            JSONObject row = b.first("si_schooldiaryind", "si_schooldiaryind_inddiarycontid", r.p("si_schooldiaryind_inddiarycontid"));
            if (row == null) return Backend.fail("No such diary");
            row.put("si_schooldiary_title", r.p("si_schooldiary_title")).put("si_schooldiary_desc", r.p("si_schooldiary_desc"));
            return Backend.ok();
        });
        b.on("dlt_diary", r -> b.delete("si_schooldiary", "si_schooldiary_id", r.p("si_schooldiary_id")) > 0 ? Backend.ok() : Backend.fail("No such diary"));
        b.on("dlt_diary_ind", r -> b.delete("si_schooldiaryind", "si_schooldiaryind_inddiarycontid", r.p("si_schooldiaryind_inddiarycontid")) > 0
                ? Backend.ok() : Backend.fail("No such diary"));

        // ---- class timings and timetables ----
        b.on("slct_clstmngsets", r -> Backend.ok("si_clstmngset", b.where("si_clstmngset", "si_clstmngset_schlid", r.p("si_clstmngset_schlid"))));
        b.on("slct_clstimings", r -> Backend.ok("si_class_timings", b.where("si_class_timings", "si_class_timings_clstimesetid", r.p("si_class_timings_clstimesetid"))));
        b.on("slct_timetable", r -> Backend.ok("si_timetable", b.where("si_timetable", "si_timetable_schlid", r.p("si_timetable_schlid"))));

        // ---- attendance ----
        b.on("ins_attnddaily", r -> {
            if (r.p("si_attend_daily_stdid").isEmpty() || b.first("si_students", "si_students_id", r.p("si_attend_daily_stdid")) == null) {
                return Backend.fail("No such student");
            }
            String date = day(r.p("si_attend_daily_date"));
            // Taking a day's attendance again replaces the student's mark of that day.
            for (JSONObject old : b.where("si_attend_daily", "si_attend_daily_stdid", r.p("si_attend_daily_stdid"), "si_attend_daily_date", date)) {
                b.table("si_attend_daily").remove(old);
            }
            JSONObject row = new JSONObject();
            for (String col : new String[]{"stdid", "batchid", "classid", "timetableid", "schlid", "stat", "reason"}) {
                row.put("si_attend_daily_" + col, r.p("si_attend_daily_" + col));
            }
            row.put("si_attend_daily_date", date);
            b.insert("si_attend_daily", "si_attend_daily_id", row);
            return Backend.ok();
        });
        b.on("slct_stdattnddaily", r -> {
            String from = day(r.p("sdate")), to = day(r.p("edate"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject std : students(b, r.p("si_attend_daily_batchid"), r.p("si_attend_daily_classid"))) {
                int recorded = 0, present = 0, absent = 0;
                for (JSONObject a : b.where("si_attend_daily", "si_attend_daily_stdid", std.getString("si_students_id"))) {
                    String date = a.getString("si_attend_daily_date");
                    if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
                    recorded++;
                    if (a.getString("si_attend_daily_stat").equals("P")) present++;
                    if (a.getString("si_attend_daily_stat").equals("A")) absent++;
                }
                rows.add(Backend.join(std, new JSONObject().put("rdays", String.valueOf(recorded))
                        .put("pdays", String.valueOf(present)).put("adays", String.valueOf(absent))));
            }
            return Backend.ok("si_students", rows);
        });

        // ---- remarks ----
        b.on("ins_stdrmrk", r -> {
            if (b.first("si_students", "si_students_id", r.p("si_stdrmrk_stdid")) == null) return Backend.fail("No such student");
            JSONObject row = new JSONObject();
            for (String col : new String[]{"stdid", "batchid", "clsid", "schlid", "sub", "rmrk", "rmrkby"}) {
                row.put("si_stdrmrk_" + col, r.p("si_stdrmrk_" + col));
            }
            row.put("si_stdrmrk_modat", day(r.p("si_stdrmrk_modat")));
            b.insert("si_stdrmrk", "si_stdrmrk_id", row);
            return Backend.ok();
        });

        // ---- reports opened in the browser ----
        b.page("rprt_diary", r -> page(b, r.p("school"), "Class diary of " + classOf(b, r.p("batch")) + ", " + r.p("date"),
                diaryTable(diary(b, r.p("batch"), r.p("class"), day(r.p("date")), day(r.p("date"))), false)));
        b.page("rprt_diary_ind", r -> page(b, r.p("school"), "Individual diary of " + classOf(b, r.p("batch")) + ", " + r.p("date"),
                diaryIndTable(diaryInd(b, r.p("batch"), r.p("class"), day(r.p("date")), day(r.p("date"))))));
        b.page("rprt_diary_byrange", r -> page(b, r.p("school"), "Diary of " + classOf(b, r.p("batch")) + ", " + r.p("from") + " to " + r.p("to"),
                "<h2>Class diary</h2>" + diaryTable(diary(b, r.p("batch"), r.p("class"), day(r.p("from")), day(r.p("to"))), true)
                        + "<h2>Individual diary</h2>" + diaryIndTable(diaryInd(b, r.p("batch"), r.p("class"), day(r.p("from")), day(r.p("to"))))));
        b.page("rprt_stdrmrks", r -> {
            JSONObject std = b.first("si_students", "si_students_id", r.p("student"));
            StringBuilder t = new StringBuilder("<table border=\"1\"><tr><th>Date</th><th>Subject</th><th>Remark</th><th>By</th></tr>");
            for (JSONObject rm : b.where("si_stdrmrk", "si_stdrmrk_stdid", r.p("student"))) {
                t.append(row(rm.getString("si_stdrmrk_modat"), rm.getString("si_stdrmrk_sub"), rm.getString("si_stdrmrk_rmrk"), rm.getString("si_stdrmrk_rmrkby")));
            }
            String name = std == null ? "unknown student" : std.getString("si_students_fname") + " " + std.getString("si_students_lname");
            return page(b, r.p("school"), "Remarks of " + name, t.append("</table>").toString());
        });
    }

    /** The batches of a school, each with its class's name, code and section. */
    static List<JSONObject> batches(Backend b, String school) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject batch : b.where("si_batches", "si_batches_schlid", school)) {
            rows.add(Backend.join(batch, b.first("si_classes", "si_classes_id", batch.getString("si_batches_classid"))));
        }
        return rows;
    }

    static List<JSONObject> students(Backend b, String batch, String cls) {
        return b.where("si_students", "si_students_batchid", batch, "si_students_classid", cls);
    }

    /** Class diary entries of a batch and class between two dates, with their subject's name. */
    static List<JSONObject> diary(Backend b, String batch, String cls, String from, String to) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : b.where("si_schooldiary", "si_schooldiary_batchid", batch, "si_schooldiary_classid", cls)) {
            String date = d.getString("si_schooldiary_date");
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
            JSONObject subject = b.first("si_subjects", "si_subjects_id", d.getString("si_schooldiary_subjecid"));
            rows.add(Backend.join(d, new JSONObject().put("si_subjects_name", subject == null ? "" : subject.getString("si_subjects_name"))));
        }
        return rows;
    }

    /** Individual diary entries of a batch and class between two dates, with the student's names. */
    static List<JSONObject> diaryInd(Backend b, String batch, String cls, String from, String to) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : b.where("si_schooldiaryind", "si_schooldiaryind_batchid", batch, "si_schooldiaryind_classid", cls)) {
            String date = d.getString("si_schooldiaryind_date");
            if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
            JSONObject std = b.first("si_students", "si_students_id", d.getString("si_schooldiaryind_stdid"));
            JSONObject names = new JSONObject().put("si_students_fname", "").put("si_students_lname", "").put("si_students_officialid", "");
            if (std != null) {
                for (String k : new String[]{"si_students_fname", "si_students_lname", "si_students_officialid"}) names.put(k, std.getString(k));
            }
            rows.add(Backend.join(d, names));
        }
        return rows;
    }

    /** A date posted as y-M-d (month and day padded or not) as yyyy-MM-dd; other text as it is. */
    static String day(String value) {
        String[] p = value.trim().split("-");
        try {
            return String.format("%04d-%02d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (Exception e) {
            return value;
        }
    }

    static String classOf(Backend b, String batchId) {
        JSONObject batch = b.first("si_batches", "si_batches_id", batchId);
        if (batch == null) return "an unknown batch";
        JSONObject cls = b.first("si_classes", "si_classes_id", batch.optString("si_batches_classid"));
        return (cls == null ? "" : cls.optString("si_classes_name") + " " + cls.optString("si_classes_sectioname") + " ")
                + "(" + batch.optString("si_batches_name") + ")";
    }

    static String diaryTable(List<JSONObject> rows, boolean withDate) {
        StringBuilder t = new StringBuilder("<table border=\"1\"><tr>" + (withDate ? "<th>Date</th>" : "") + "<th>Subject</th><th>Title</th><th>Description</th></tr>");
        for (JSONObject d : rows) {
            String[] cells = {d.optString("si_schooldiary_date"), d.optString("si_subjects_name"), d.optString("si_schooldiary_title"), d.optString("si_schooldiary_desc")};
            t.append(row(withDate ? cells : java.util.Arrays.copyOfRange(cells, 1, 4)));
        }
        return t.append("</table>").toString();
    }

    static String diaryIndTable(List<JSONObject> rows) {
        StringBuilder t = new StringBuilder("<table border=\"1\"><tr><th>Date</th><th>Student</th><th>Title</th><th>Description</th></tr>");
        for (JSONObject d : rows) {
            t.append(row(d.optString("si_schooldiaryind_date"), d.optString("si_students_fname") + " " + d.optString("si_students_lname"),
                    d.optString("si_schooldiary_title"), d.optString("si_schooldiary_desc")));
        }
        return t.append("</table>").toString();
    }

    static String row(String... cells) {
        StringBuilder s = new StringBuilder("<tr>");
        for (String c : cells) s.append("<td>").append(esc(c)).append("</td>");
        return s.append("</tr>").toString();
    }

    static String page(Backend b, String school, String title, String body) {
        JSONObject s = b.first("si_schools", "si_schools_id", school);
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(s == null ? "" : s.optString("si_schools_name")) + "</h1><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    /** Texts are stored with the app's own entities (&#34; for a quote), so only tags are escaped. */
    static String esc(String s) {
        return s.replace("<", "&lt;").replace(">", "&gt;");
    }
}
