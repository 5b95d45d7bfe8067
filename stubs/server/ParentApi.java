package server;

import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * A parent's view of a child's academics, and the parent's collaboration: the child's periods on
 * a date, the parent's meeting requests to the school, the teachers of the family's children, and
 * the albums shared in the children's schools. A child's periods are the timetable slots
 * (si_timetable_slots) of its batch and class, whose weekday ids count from Monday = 1; a slot
 * without a subject (a break) has the subject "0".
 */
public class ParentApi {

    public static void register(Backend b) {
        // The periods of a batch and class on the weekday of a date, in the timetables of the
        // school that run on that date.
        b.on("slct_timetable_forprnts", r -> {
            String batch = r.p("si_students_batchid"), cls = r.p("si_students_classid");
            List<JSONObject> rows = EmpAcademicsApi.periods(b, b.where("si_timetable", "si_timetable_schlid", r.p("si_timetable_schlid")),
                    r.p("si_timetable_sdate"), slot -> slot.optString("si_timetable_slots_batchid").equals(batch)
                            && slot.optString("si_timetable_slots_classid").equals(cls), "0");
            return rows == null ? Backend.fail("No date") : Backend.ok("si_timetable", rows);
        });

        // ---- parent-teacher meetings ----

        // The user's requests, newest first, each with its school's name.
        b.on("slct_ptmreq_byuserid", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject req : b.where("si_ptm_requests", "si_ptm_requests_userid", r.p("si_ptm_requests_userid"))) {
                JSONObject school = b.first("si_schools", "si_schools_id", req.getString("si_ptm_requests_schlid"));
                rows.add(Backend.join(req, new JSONObject().put("si_schools_name", school == null ? "" : school.getString("si_schools_name"))));
            }
            rows.sort((x, y) -> y.optString("si_ptm_requests_reqdate").compareTo(x.optString("si_ptm_requests_reqdate")));
            return Backend.ok("si_ptm_requests", rows);
        });

        // A new request is open and not yet read by the school; it is dated now.
        b.on("ins_ptmreq", r -> {
            if (b.first("si_appusers", "si_appusers_userid", r.p("si_ptm_requests_userid")) == null) return Backend.fail("No such user");
            if (b.first("si_schools", "si_schools_id", r.p("si_ptm_requests_schlid")) == null) return Backend.fail("No such school");
            if (r.p("si_ptm_requests_title").isEmpty()) return Backend.fail("The request has no title");
            JSONObject row = new JSONObject();
            for (String col : new String[]{"title", "desc", "userid", "schlid"}) row.put("si_ptm_requests_" + col, r.p("si_ptm_requests_" + col));
            row.put("si_ptm_requests_stat", "open").put("si_ptm_requests_isread", "0")
                    .put("si_ptm_requests_reqdate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            b.insert("si_ptm_requests", "si_ptm_requests_id", row);
            return Backend.ok();
        });

        // ---- email recipients ----

        // The teachers of the family's children: the employees (with a login) who teach a period
        // of a child's batch and class, once for each subject they teach there.
        b.on("slct_clstchr_forpar", r -> {
            Set<String> seen = new LinkedHashSet<>();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject std : b.where("si_students", "si_students_familyid", r.p("si_students_familyid"))) {
                for (JSONObject slot : b.where("si_timetable_slots", "si_timetable_slots_batchid", std.getString("si_students_batchid"),
                        "si_timetable_slots_classid", std.getString("si_students_classid"))) {
                    JSONObject subject = b.first("si_subjects", "si_subjects_id", slot.getString("si_timetable_slots_subjid"));
                    for (String empcol : new String[]{"si_timetable_slots_empid", "si_timetable_slots_empid2"}) {
                        JSONObject emp = b.first("si_emps", "si_emps_id", slot.optString(empcol));
                        if (emp == null || subject == null || emp.optString("si_emps_userid").isEmpty()) continue;
                        if (!seen.add(emp.getString("si_emps_id") + "/" + subject.getString("si_subjects_id"))) continue;
                        rows.add(new JSONObject().put("si_appusers_userid", emp.getString("si_emps_userid"))
                                .put("si_emps_fname", emp.getString("si_emps_fname")).put("si_emps_lname", emp.getString("si_emps_lname"))
                                .put("si_subjects_name", subject.getString("si_subjects_name")));
                    }
                }
            }
            return Backend.ok("si_emps", rows);
        });

        // ---- gallery ----

        // The albums shared in the schools of the family's children.
        b.on("slct_gallery_forpar", r -> {
            Set<String> schools = new LinkedHashSet<>();
            for (JSONObject std : b.where("si_students", "si_students_familyid", r.p("si_students_familyid"))) {
                schools.add(std.getString("si_students_schlid"));
            }
            return CollabApi.galleries(b, null, schools);
        });
    }
}
