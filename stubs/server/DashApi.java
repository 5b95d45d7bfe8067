package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * The four dashboards, the drawers and the profiles: the news and announcement cards, the admin's
 * attendance, staff and poll cards, a family's children, and the profile and password updates.
 */
public class DashApi {

    public static void register(Backend b) {
        b.on("slct_news", r -> {
            List<JSONObject> rows = b.where("si_news", "si_news_schoolid", r.p("si_news_schoolid"), "si_news_active", "1");
            rows.sort((x, y) -> y.optString("si_news_date").compareTo(x.optString("si_news_date")));
            return Backend.ok("si_news", rows);
        });

        // The announcements still running: those of the school that have not ended before today.
        b.on("slct_announcement", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : b.where("si_announcements", "si_announcements_schlid", r.p("si_announcements_schlid"), "si_announcements_active", "1")) {
                LocalDate end = day(a.getString("si_announcements_enddate"));
                if (end == null || !end.isBefore(LocalDate.now())) rows.add(a);
            }
            return Backend.ok("si_announcements", rows);
        });

        // Today's attendance of a school: its students, those marked present on the date, boys
        // and girls, and the same counts class by class.
        b.on("slct_attend_dailycount", r -> {
            String school = r.p("si_attend_daily_schlid");
            LocalDate date = day(r.p("si_attend_daily_date"));
            List<JSONObject> students = b.where("si_students", "si_students_schlid", school, "si_students_active", "1");
            Set<String> present = new HashSet<>();
            for (JSONObject a : b.where("si_attend_daily", "si_attend_daily_schlid", school)) {
                if (date != null && date.equals(day(a.optString("si_attend_daily_date")))
                        && a.optString("si_attend_daily_stat").equalsIgnoreCase("P")) {
                    present.add(a.optString("si_attend_daily_stdid"));
                }
            }
            int pres = 0;
            for (JSONObject s : students) if (present.contains(s.getString("si_students_id"))) pres++;
            JSONArray classes = new JSONArray();
            for (JSONObject c : b.where("si_classes", "si_classes_schlid", school, "si_classes_active", "1")) {
                List<JSONObject> of = new ArrayList<>();
                for (JSONObject s : students) if (s.getString("si_students_classid").equals(c.getString("si_classes_id"))) of.add(s);
                classes.put(Backend.join(c).put("stdcount", String.valueOf(of.size()))
                        .put("malecount", String.valueOf(gender(of, "Male"))).put("femalecount", String.valueOf(gender(of, "Female"))));
            }
            JSONObject reply = students.isEmpty() ? Backend.fail("No students in this school") : Backend.ok().put("si_classes", classes);
            return reply.put("stdcount", students.size()).put("prescount", pres)
                    .put("malecount", gender(students, "Male")).put("femalecount", gender(students, "Female"));
        });

        b.on("slct_empscount", r -> Backend.ok().put("empcount",
                b.where("si_emps", "si_emps_schlid", r.p("si_schools_id"), "si_emps_active", "1").size()));

        // The school's polls, newest first, each with the share of its votes (in percent) that
        // every answer got. The dashboard shows the first one; a school without polls gets a
        // failure, as the dashboard reads the first row of a successful reply.
        b.on("slct_polls_foradmin", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : b.where("si_poll", "si_poll_schlid", r.p("si_schools_id"), "si_poll_active", "1")) {
                List<JSONObject> votes = b.where("si_poll_vote", "si_poll_vote_pollid", p.getString("si_poll_id"));
                JSONObject row = Backend.join(p);
                for (int n = 1; n <= 3; n++) {
                    int count = 0;
                    for (JSONObject v : votes) if (v.getString("si_poll_vote_answer").equals(String.valueOf(n))) count++;
                    row.put("si_poll_vote" + n, String.valueOf(votes.isEmpty() ? 0 : Math.round(count * 100f / votes.size())));
                }
                rows.add(row);
            }
            if (rows.isEmpty()) return Backend.fail("No poll found");
            rows.sort((x, y) -> y.optString("si_poll_date").compareTo(x.optString("si_poll_date")));
            return Backend.ok("si_poll", rows);
        });

        b.on("slct_std_byfamilyid", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : b.where("si_students", "si_students_familyid", r.p("si_family_id"))) {
                JSONObject row = Backend.join(s, b.first("si_classes", "si_classes_id", s.getString("si_students_classid")),
                        b.first("si_batches", "si_batches_id", s.getString("si_students_batchid")),
                        b.first("si_countries", "si_countries_id", s.getString("si_students_countryid")),
                        b.first("si_stdcat", "si_stdcat_id", s.optString("si_students_stdcatid")));
                for (String k : new String[]{"si_classes_name", "si_batches_name", "si_countries_name", "si_stdcat_name"}) {
                    if (!row.has(k)) row.put(k, "");
                }
                rows.add(row);
            }
            return Backend.ok("si_students", rows);
        });

        b.on("upd_userpass", r -> {
            JSONObject user = b.first("si_appusers", "si_appusers_userid", r.p("si_appusers_userid"));
            if (user == null || r.p("si_appusers_password").isEmpty()) return Backend.fail("Password not updated");
            user.put("si_appusers_password", r.p("si_appusers_password"));
            return Backend.ok();
        });

        // The admin's profile (ProfileActivity): a system admin's details are kept in the admin
        // account, those of an admin who is an employee in the employee's row.
        b.on("upd_userprofile", r -> {
            JSONObject user = b.first("si_appusers", "si_appusers_userid", r.p("si_appusers_userid"));
            if (user == null) return Backend.fail("No such user");
            String sysid = user.getString("si_appusers_sysid");
            if (user.getString("si_appusers_belongto").equals("system")) {
                JSONObject acc = b.first("si_adminaccnts", "si_adminaccnts_id", sysid);
                if (acc == null) return Backend.fail("No such account");
                if (day(r.p("dob")) != null) acc.put("si_adminaccnts_dob", day(r.p("dob")).toString());
                set(acc, "si_adminaccnts_cnic", r, "si_emps_cnic");
                set(acc, "si_adminaccnts_countryid", r, "si_countries_id");
                set(acc, "si_adminaccnts_cityname", r, "si_adminaccnts_cityname");
                set(acc, "si_adminaccnts_addr", r, "addr");
                set(acc, "si_adminaccnts_phone", r, "phone");
                set(acc, "si_adminaccnts_mobile", r, "mobile");
                set(acc, "si_adminaccnts_email", r, "email");
                set(acc, "si_adminaccnts_national", r, "national");
            } else if (!employee(b, sysid, r)) {
                return Backend.fail("No such employee");
            }
            names(user, r);
            return Backend.ok();
        });

        // An employee's or a parent's profile (ProfileEmpActivity, MyProfileFragment).
        b.on("upd_profileemp", r -> {
            JSONObject user = b.first("si_appusers", "si_appusers_userid", r.p("si_appusers_userid"));
            if (user == null) return Backend.fail("No such user");
            String sysid = user.getString("si_appusers_sysid");
            if (user.getString("si_appusers_userrole").equals("parent")) {
                JSONObject family = b.first("si_family", "si_family_id", sysid);
                if (family == null) return Backend.fail("No such family");
                set(family, "si_family_fname", r, "si_appusers_firstname");
                set(family, "si_family_lname", r, "si_appusers_lastname");
                set(family, "si_family_cnic", r, "si_emps_cnic");
                set(family, "si_family_addr", r, "addr");
                set(family, "si_family_mobile", r, "mobile");
                set(family, "si_family_email", r, "email");
            } else if (!employee(b, sysid, r)) {
                return Backend.fail("No such employee");
            }
            names(user, r);
            return Backend.ok();
        });
    }

    /** Writes an employee's posted details into the employee's row; false if there is none. */
    static boolean employee(Backend b, String empid, Backend.Req r) throws Exception {
        JSONObject emp = b.first("si_emps", "si_emps_id", empid);
        if (emp == null) return false;
        set(emp, "si_emps_fname", r, "si_appusers_firstname");
        set(emp, "si_emps_lname", r, "si_appusers_lastname");
        set(emp, "si_emps_gender", r, "si_appusers_gender");
        if (day(r.p("dob")) != null) emp.put("si_emps_dob", day(r.p("dob")).toString());
        set(emp, "si_emps_cnic", r, "si_emps_cnic");
        set(emp, "si_emps_taddr", r, "addr");
        set(emp, "si_emps_paddr", r, "employee_peraddr");
        set(emp, "si_emps_mobile", r, "mobile");
        set(emp, "si_emps_email", r, "email");
        return true;
    }

    static void names(JSONObject user, Backend.Req r) throws Exception {
        set(user, "si_appusers_firstname", r, "si_appusers_firstname");
        set(user, "si_appusers_lastname", r, "si_appusers_lastname");
        set(user, "si_appusers_gender", r, "si_appusers_gender");
    }

    /** Sets a column to a posted value; a key that was not posted leaves it as it is. */
    static void set(JSONObject row, String col, Backend.Req r, String key) throws Exception {
        if (r.params.containsKey(key)) row.put(col, r.p(key));
    }

    static int gender(List<JSONObject> students, String gender) {
        int n = 0;
        for (JSONObject s : students) if (s.optString("si_students_gender").equalsIgnoreCase(gender)) n++;
        return n;
    }

    /**
     * A date sent as y-M-d (month and day padded or not), or null when it is not one: a profile
     * saved without a date of birth sends back the app's "404" marker.
     */
    static LocalDate day(String value) {
        try {
            String[] p = value.trim().split("-");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (Exception e) {
            return null;
        }
    }
}
