package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * The start of the app: the institution-code lookup, the login, and the push-token check that
 * resumes a stored session; and the countries list that several forms pick from.
 */
public class CommonApi {

    public static void register(Backend b) {
        b.on("slct_entities_bycode", r -> {
            List<JSONObject> rows = b.where("app_entities", "app_entities_code", r.p("app_entities_code").toUpperCase());
            return rows.isEmpty() ? Backend.fail("No institution has this code") : Backend.ok("app_entities", rows);
        });

        b.on("slct_logincheck", r -> {
            String offid = r.p("si_appusers_officialid");
            JSONObject user = null;
            for (JSONObject u : b.table("si_appusers")) {
                if (u.getString("si_appusers_officialid").equalsIgnoreCase(offid)) user = u;
            }
            if (user == null || !user.getString("si_appusers_password").equals(r.p("si_appusers_password"))) {
                return Backend.fail("Incorrect official id or password");
            }
            if (!user.getString("si_appusers_active").equals("1")) return Backend.fail("This account is not active");
            user.put("si_appusers_tokenpushnott", r.p("si_appusers_tokenpushnott"));

            String userid = user.getString("si_appusers_userid");
            List<JSONObject> access = b.where("si_appusers_access_details", "si_appusers_access_details_userid", userid);
            List<JSONObject> schools = new ArrayList<>();
            for (JSONObject a : access) {
                JSONObject school = b.first("si_schools", "si_schools_id", a.getString("si_appusers_access_details_schoolid"));
                if (school != null) schools.add(school);
            }
            JSONObject reply = Backend.ok("si_appusers", List.of(user))
                    .put("si_appusers_access_details", new JSONArray(access))
                    .put("si_user_rights", new JSONArray(b.where("si_user_rights", "si_user_rights_userid", userid)))
                    .put("si_schools", new JSONArray(schools))
                    .put("app_activities", new JSONArray(b.table("app_activities")));
            String sysid = user.getString("si_appusers_sysid");
            switch (user.getString("si_appusers_userrole")) {
                case "admin":
                    if (user.getString("si_appusers_belongto").equals("system")) {
                        reply.put("si_adminaccnts", new JSONArray(b.where("si_adminaccnts", "si_adminaccnts_id", sysid)));
                    } else {
                        reply.put("si_emps", new JSONArray(b.where("si_emps", "si_emps_id", sysid)));
                    }
                    break;
                case "employee":
                    reply.put("si_emps", new JSONArray(b.where("si_emps", "si_emps_id", sysid)));
                    break;
                case "student":
                    JSONArray students = new JSONArray();
                    for (JSONObject s : b.where("si_students", "si_students_id", sysid)) students.put(StudentApi.profile(b, s));
                    reply.put("si_students", students);
                    break;
                case "parent":
                    reply.put("si_family", new JSONArray(b.where("si_family", "si_family_id", sysid)));
                    break;
            }
            return reply;
        });

        b.on("slct_countries", r -> Backend.ok("si_countries", b.table("si_countries")));

        b.on("slct_chkPushToken", r -> {
            for (JSONObject u : b.table("si_appusers")) {
                if (u.getString("si_appusers_officialid").equalsIgnoreCase(r.p("si_appusers_officialid"))
                        && !r.p("si_appusers_tokenpushnott").isEmpty()
                        && u.optString("si_appusers_tokenpushnott").equals(r.p("si_appusers_tokenpushnott"))) {
                    return Backend.ok();
                }
            }
            return Backend.fail("The session has ended");
        });
    }
}
