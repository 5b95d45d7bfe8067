package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * A student's academics, collaboration and own pages. The diary, the attendance summary, the
 * school head and the ledger report serve any student and school: the parent's pages use them too.
 */
public class StudentApi {

    public static void register(Backend b) {
        // ---- the student's own record ----
        b.on("slct_std_byuserid", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject std : b.where("si_students", "si_students_userid", r.p("si_students_userid"))) {
                rows.add(profile(b, std));
            }
            return Backend.ok("si_students", rows);
        });

        // ---- diary: the class diary of the student's batch and the student's own entries ----
        b.on("slct_diary_bystdid", r -> {
            JSONObject std = b.first("si_students", "si_students_id", r.p("si_students_id"));
            if (std == null) return Backend.fail("No such student");
            String date = AcademicsApi.day(r.p("si_schooldiary_date"));
            List<JSONObject> own = new ArrayList<>();
            for (JSONObject d : AcademicsApi.diaryInd(b, std.getString("si_students_batchid"), std.getString("si_students_classid"), date, date)) {
                if (d.getString("si_schooldiaryind_stdid").equals(std.getString("si_students_id"))) own.add(d);
            }
            return Backend.ok("si_schooldiary", AcademicsApi.diary(b, std.getString("si_students_batchid"), std.getString("si_students_classid"), date, date))
                    .put("si_schooldiaryind", new JSONArray(own));
        });

        // ---- attendance: a student's days between two dates ----
        b.on("slct_stdattnd_summ", r -> {
            // The student's page posts the student id and the range under the events' date keys
            // (y-M-d); the parent's page posts the daily attendance's student key and
            // "start_date"/"end_date" (yyyy-MM-dd).
            boolean parent = r.params.containsKey("si_attend_daily_stdid");
            String stdid = parent ? r.p("si_attend_daily_stdid") : r.p("si_students_id");
            String from = AcademicsApi.day(parent ? r.p("start_date") : r.p("si_events_sdate"));
            String to = AcademicsApi.day(parent ? r.p("end_date") : r.p("si_events_edate"));
            if (b.first("si_students", "si_students_id", stdid) == null) return Backend.fail("No such student");
            if (OrgApi.date(from) == null || OrgApi.date(to) == null) return Backend.fail("No dates");
            int total = 0, present = 0, absent = 0;
            for (JSONObject a : b.where("si_attend_daily", "si_attend_daily_stdid", stdid)) {
                String date = a.getString("si_attend_daily_date");
                if (date.compareTo(from) < 0 || date.compareTo(to) > 0) continue;
                total++;
                if (a.getString("si_attend_daily_stat").equals("P")) present++;
                if (a.getString("si_attend_daily_stat").equals("A")) absent++;
            }
            return Backend.ok().put("total", String.valueOf(total)).put("present", String.valueOf(present))
                    .put("absent", String.valueOf(absent))
                    .put("percentage", String.format(Locale.US, "%.2f", total == 0 ? 0f : present * 100f / total));
        });

        // ---- timetable: the periods of one timetable, weekday by weekday ----
        b.on("slct_tmtbl_forstd_bytmtblid", r -> {
            List<JSONObject> slots = new ArrayList<>(b.where("si_timetable_slots", "si_timetable_slots_tmtblid", r.p("si_timetable_id")));
            slots.sort(Comparator.comparingInt((JSONObject s) -> Integer.parseInt(s.optString("si_timetable_slots_weekdayid", "0")))
                    .thenComparing(s -> start(b, s)));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject slot : slots) rows.add(period(b, slot));
            return Backend.ok("si_timetable_slots", rows);
        });

        // ---- fee ----
        b.on("slct_feecollschdl_forstd", r -> {
            // The fee schedules that hold rows of the student, with their school's name.
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : b.table("si_feecollschdl")) {
                if (b.where("si_feecollschdldet", "si_feecollschdldet_schdlid", s.getString("si_feecollschdl_id"),
                        "si_feecollschdldet_stdid", r.p("si_feecollschdldet_stdid")).isEmpty()) continue;
                JSONObject school = b.first("si_schools", "si_schools_id", s.getString("si_feecollschdl_schlid"));
                rows.add(Backend.join(s, new JSONObject().put("si_schools_name", school == null ? "" : school.getString("si_schools_name"))));
            }
            return rows.isEmpty() ? Backend.fail("No fee schedule") : Backend.ok("si_feecollschdl", rows);
        });
        b.on("slct_feesumm_forstd", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : b.where("si_feecollschdldet", "si_feecollschdldet_schdlid", r.p("si_feecollschdldet_schdlid"),
                    "si_feecollschdldet_stdid", r.p("si_feecollschdldet_stdid"))) {
                rows.add(feeRow(b, d));
            }
            return rows.isEmpty() ? Backend.fail("No fee found") : Backend.ok("si_feecollschdldet", rows);
        });

        // ---- tasks: those given to the student's class ----
        b.on("slct_tasks_bystdid", r -> {
            JSONObject std = b.first("si_students", "si_students_id", r.p("si_students_id"));
            if (std == null) return Backend.fail("No such student");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : b.where("si_taskassign", "si_taskassign_batchid", std.getString("si_students_batchid"),
                    "si_taskassign_classid", std.getString("si_students_classid"))) {
                JSONObject task = b.first("si_tasks", "si_tasks_id", a.getString("si_taskassign_taskid"));
                if (task != null) rows.add(task);
            }
            return Backend.ok("si_tasks", rows);
        });

        // ---- gallery: the albums shared in the user's schools ----
        b.on("slct_gallery_forstd", r -> CollabApi.galleries(b, r.p("si_user_doc_userid"), CollabApi.schools(b, r.p("si_user_doc_userid"))));

        // ---- email recipients ----
        b.on("slct_clstchr_forstd", r -> {
            // The teachers who take the student's class in the timetables, one row per teacher
            // and subject; only teachers with an app account can be written to.
            JSONObject std = b.first("si_students", "si_students_id", r.p("si_students_id"));
            if (std == null) return Backend.fail("No such student");
            Map<String, JSONObject> rows = new LinkedHashMap<>();
            for (JSONObject slot : b.where("si_timetable_slots", "si_timetable_slots_batchid", std.getString("si_students_batchid"),
                    "si_timetable_slots_classid", std.getString("si_students_classid"))) {
                JSONObject subject = b.first("si_subjects", "si_subjects_id", slot.getString("si_timetable_slots_subjid"));
                for (String empcol : new String[]{"si_timetable_slots_empid", "si_timetable_slots_empid2"}) {
                    JSONObject emp = b.first("si_emps", "si_emps_id", slot.getString(empcol));
                    if (emp == null || emp.optString("si_emps_userid").isEmpty() || subject == null) continue;
                    rows.putIfAbsent(emp.getString("si_emps_id") + "/" + subject.getString("si_subjects_id"), new JSONObject()
                            .put("si_appusers_userid", emp.getString("si_emps_userid"))
                            .put("si_emps_fname", emp.getString("si_emps_fname"))
                            .put("si_emps_lname", emp.getString("si_emps_lname"))
                            .put("si_subjects_name", subject.getString("si_subjects_name")));
                }
            }
            return rows.isEmpty() ? Backend.fail("No class teacher") : Backend.ok("si_emps", rows.values());
        });
        b.on("slct_schlhead", r -> {
            // The head of a school is the system admin account the school belongs to.
            JSONObject school = b.first("si_schools", "si_schools_id", r.p("si_schools_id"));
            if (school == null) return Backend.fail("No such school");
            List<JSONObject> heads = new ArrayList<>();
            for (JSONObject u : b.where("si_appusers", "si_appusers_belongto", "system", "si_appusers_userrole", "admin",
                    "si_appusers_sysid", school.getString("si_schools_adminid"))) {
                JSONObject head = new JSONObject();
                for (String k : new String[]{"firstname", "lastname", "sysid", "userid", "officialid"}) head.put("si_appusers_" + k, u.getString("si_appusers_" + k));
                heads.add(head);
            }
            return heads.isEmpty() ? Backend.fail("No head") : Backend.ok().put("systemadmin", new JSONArray(heads));
        });

        // ---- the fee ledger, opened in the browser ----
        b.page("rprt_studentledger", r -> {
            // The student's fee rows by the due date of their schedule, within the dates when
            // given, with a running balance.
            JSONObject std = b.first("si_students", "si_students_id", r.p("student"));
            String from = AcademicsApi.day(r.p("from")), to = AcademicsApi.day(r.p("to"));
            StringBuilder t = new StringBuilder("<table border=\"1\"><tr><th>Due date</th><th>Schedule</th><th>Particular</th>"
                    + "<th>Amount</th><th>Status</th><th>Balance</th></tr>");
            int charged = 0, paid = 0, balance = 0;
            for (JSONObject d : b.where("si_feecollschdldet", "si_feecollschdldet_stdid", r.p("student"))) {
                JSONObject s = b.first("si_feecollschdl", "si_feecollschdl_id", d.getString("si_feecollschdldet_schdlid"));
                String due = s == null ? "" : s.getString("si_feecollschdl_ddate");
                if (!from.isEmpty() && due.compareTo(from) < 0 || !to.isEmpty() && due.compareTo(to) > 0) continue;
                JSONObject row = feeRow(b, d);
                int amount = Integer.parseInt(d.getString("si_feecollschdldet_amount"));
                String type = d.getString("si_feecollschdldet_transtype");
                String particular = type.equals("discount") ? d.getString("si_feecollschdldet_discountname")
                        : type.equals("fine") ? d.getString("si_feecollschdldet_finename")
                        : row.getString("si_feeheads_feehead") + ", " + row.getString("si_fee_particular_name");
                charged += amount;
                if (d.getString("si_feecollschdldet_stat").equals("paid")) paid += amount;
                else balance += amount;
                t.append(AcademicsApi.row(due, s == null ? "" : s.getString("si_feecollschdl_name"), particular,
                        String.valueOf(amount), d.getString("si_feecollschdldet_stat"), String.valueOf(balance)));
            }
            t.append("</table><p>Charged: ").append(charged).append(" &nbsp; Paid: ").append(paid).append(" &nbsp; Due: ").append(balance).append("</p>");
            String name = std == null ? "unknown student" : std.getString("si_students_fname") + " " + std.getString("si_students_lname");
            String range = from.isEmpty() && to.isEmpty() ? "" : ", " + (from.isEmpty() ? "start" : from) + " to " + (to.isEmpty() ? "today" : to);
            return AcademicsApi.page(b, r.p("school"), "Fee ledger of " + name + range, t.toString());
        });
    }

    /** A student row with the names of its country, class and batch (and no category). */
    static JSONObject profile(Backend b, JSONObject std) throws Exception {
        JSONObject country = b.first("si_countries", "si_countries_id", std.optString("si_students_countryid"));
        JSONObject cls = b.first("si_classes", "si_classes_id", std.optString("si_students_classid"));
        JSONObject batch = b.first("si_batches", "si_batches_id", std.optString("si_students_batchid"));
        return Backend.join(std, new JSONObject()
                .put("si_countries_name", country == null ? "" : country.getString("si_countries_name"))
                .put("si_classes_name", cls == null ? "" : cls.getString("si_classes_name"))
                .put("si_batches_name", batch == null ? "" : batch.getString("si_batches_name"))
                .put("si_stdcat_name", ""));
    }

    /** The start time of a slot's period, for ordering. */
    static String start(Backend b, JSONObject slot) {
        JSONObject timing = b.first("si_class_timings", "si_class_timings_id", slot.optString("si_timetable_slots_clstmngid"));
        return timing == null ? "" : timing.optString("si_class_timings_stime");
    }

    /** A timetable slot with the names of its timing set, period, weekday, subject, teachers, building and room. */
    static JSONObject period(Backend b, JSONObject slot) throws Exception {
        JSONObject set = b.first("si_clstmngset", "si_clstmngset_id", slot.getString("si_timetable_slots_clstmngsetid"));
        JSONObject timing = b.first("si_class_timings", "si_class_timings_id", slot.getString("si_timetable_slots_clstmngid"));
        JSONObject subject = b.first("si_subjects", "si_subjects_id", slot.getString("si_timetable_slots_subjid"));
        JSONObject emp = b.first("si_emps", "si_emps_id", slot.getString("si_timetable_slots_empid"));
        JSONObject emp2 = b.first("si_emps", "si_emps_id", slot.getString("si_timetable_slots_empid2"));
        JSONObject building = b.first("si_buildings", "si_buildings_id", slot.getString("si_timetable_slots_buildingid"));
        JSONObject room = b.first("si_building_rooms", "si_building_rooms_id", slot.getString("si_timetable_slots_roomid"));
        String day = "", shortday = "";
        try {
            // Weekday ids count from 1 for Monday.
            DayOfWeek d = DayOfWeek.of(Integer.parseInt(slot.getString("si_timetable_slots_weekdayid")));
            day = d.getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            shortday = d.getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
        } catch (Exception e) {
            // an unknown weekday has no name
        }
        return Backend.join(slot, new JSONObject()
                .put("si_clstmngset_name", set == null ? "" : set.getString("si_clstmngset_name"))
                .put("si_class_timings_name", timing == null ? "" : timing.getString("si_class_timings_name"))
                .put("si_class_timings_stime", timing == null ? "" : timing.getString("si_class_timings_stime"))
                .put("si_class_timings_etime", timing == null ? "" : timing.getString("si_class_timings_etime"))
                .put("si_weekdays_name", day).put("si_weekdays_shortname", shortday)
                .put("si_subjects_name", subject == null ? "" : subject.getString("si_subjects_name"))
                .put("si_subjects_code", subject == null ? "" : subject.getString("si_subjects_code"))
                .put("si_subjects_type", subject == null ? "" : subject.getString("si_subjects_type"))
                .put("si_emps_fname", emp == null ? "" : emp.getString("si_emps_fname"))
                .put("si_emps_lname", emp == null ? "" : emp.getString("si_emps_lname"))
                .put("emp2_first_name", emp2 == null ? "" : emp2.getString("si_emps_fname"))
                .put("emp2_last_name", emp2 == null ? "" : emp2.getString("si_emps_lname"))
                .put("si_buildings_name", building == null ? "" : building.getString("si_buildings_name"))
                .put("si_building_rooms_name", room == null ? "" : room.getString("si_building_rooms_name"))
                .put("si_building_rooms_floor", room == null ? "" : room.getString("si_building_rooms_floor")));
    }

    /** A fee schedule row with its fee head and particular's names. */
    static JSONObject feeRow(Backend b, JSONObject d) throws Exception {
        JSONObject head = b.first("si_feeheads", "si_feeheads_id", d.getString("si_feecollschdldet_feeheadid"));
        JSONObject part = b.first("si_fee_particular", "si_fee_particular_id", d.getString("si_feecollschdldet_partid"));
        return Backend.join(d, new JSONObject()
                .put("si_feeheads_feehead", head == null ? "" : head.getString("si_feeheads_feehead"))
                .put("si_fee_particular_name", part == null ? "" : part.getString("si_fee_particular_name")));
    }
}
