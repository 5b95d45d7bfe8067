package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * The admin's gallery, tasks, events and news. The task lists and a task's updates serve the
 * employees and students too.
 */
public class CollabApi {

    public static void register(Backend b) {
        b.on("slct_gallery_foradmin", r -> galleries(b, r.p("si_appusers_userid"), schools(b, r.p("si_appusers_userid"))));

        b.on("slct_tasks", r -> Backend.ok("si_tasks", b.where("si_tasks", "si_tasks_schlid", r.p("si_tasks_schlid"))));

        b.on("slct_taskupdates", r -> {
            String taskid = r.p("si_taskupdbyemp_taskid");
            List<JSONObject> byemp = new ArrayList<>();
            for (JSONObject u : b.where("si_taskupdbyemp", "si_taskupdbyemp_taskid", taskid)) {
                byemp.add(Backend.join(u, b.first("si_emps", "si_emps_id", u.getString("si_taskupdbyemp_empid"))));
            }
            List<JSONObject> bystd = new ArrayList<>();
            for (JSONObject u : b.where("si_taskupdbystd", "si_taskupdbystd_taskid", taskid)) {
                bystd.add(Backend.join(u, b.first("si_students", "si_students_id", u.getString("si_taskupdbystd_stdid"))));
            }
            return Backend.ok("si_taskupdbyemp", byemp).put("si_taskupdbystd", new JSONArray(bystd));
        });

        b.on("slct_news_all", r -> Backend.ok("si_news", b.where("si_news", "si_news_schoolid", r.p("si_news_schoolid"))));
    }

    /** The schools a user has access to. */
    static List<String> schools(Backend b, String userid) throws Exception {
        List<String> schools = new ArrayList<>();
        for (JSONObject a : b.where("si_appusers_access_details", "si_appusers_access_details_userid", userid)) {
            schools.add(a.getString("si_appusers_access_details_schoolid"));
        }
        return schools;
    }

    /**
     * The gallery reply: own albums are the user's; shared albums are the ones others shared in
     * the given schools.
     */
    static JSONObject galleries(Backend b, String userid, Collection<String> schools) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        List<JSONObject> shared = new ArrayList<>();
        for (JSONObject album : b.table("si_gallery")) {
            if (album.getString("si_gallery_userid").equals(userid)) {
                mine.add(album);
            } else if (album.getString("si_gallery_accesstype").equals("shared")
                    && schools.contains(album.getString("si_gallery_schlid"))) {
                shared.add(album);
            }
        }
        return Backend.ok().put("my_gallery", gallery(b, mine)).put("shared_gallery", gallery(b, shared));
    }

    /** The albums and, in one list, the photos of those albums. */
    static JSONObject gallery(Backend b, List<JSONObject> albums) throws Exception {
        List<JSONObject> photos = new ArrayList<>();
        for (JSONObject album : albums) {
            photos.addAll(b.where("si_gallery_add_photos", "si_gallery_add_photos_catid", album.getString("si_gallery_catid")));
        }
        return new JSONObject().put("si_gallery", new JSONArray(albums)).put("si_gallery_add_photos", new JSONArray(photos));
    }
}
