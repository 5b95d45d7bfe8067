package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * An employee's diary, timetable, attendance, remarks, library, inventory and Quran tracker.
 * What an employee teaches is in si_subjectassigntoemp (employee, subject, batch and class); the
 * employee's periods are the timetable slots (si_timetable_slots), whose weekday ids count from
 * Monday = 1 to Sunday = 7. The diary, attendance and student lists themselves are the admin's
 * (AcademicsApi); the Quran tracker and the library books are the library area's (LibraryApi).
 */
public class EmpAcademicsApi {

    public static void register(Backend b) {
        // ---- what the employee teaches ----

        b.on("slct_batches_byempid", r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JSONObject a : b.where("si_subjectassigntoemp", "si_subjectassigntoemp_empid", r.p("si_emps_id"))) {
                ids.add(a.getString("si_subjectassigntoemp_batchid"));
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject batch : AcademicsApi.batches(b, r.p("si_batches_schlid"))) {
                if (ids.contains(batch.getString("si_batches_id"))) rows.add(batch);
            }
            return Backend.ok("si_batches", rows);
        });

        b.on("slct_subjects_foremp_byclsbatchid", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : b.where("si_subjectassigntoemp", "si_subjectassigntoemp_empid", r.p("si_subjectassigntoemp_empid"),
                    "si_subjectassigntoemp_batchid", r.p("si_subjectassigntoemp_batchid"), "si_subjectassigntoemp_classid", r.p("si_subjectassigntoemp_classid"),
                    "si_subjectassigntoemp_schlid", r.p("si_subjectassigntoemp_schlid"))) {
                JSONObject subject = b.first("si_subjects", "si_subjects_id", a.getString("si_subjectassigntoemp_subjid"));
                if (subject != null) rows.add(subject);
            }
            return Backend.ok("si_subjects", rows);
        });

        // ---- diary: the employee writes into the school's diary ----

        b.on("slct_timetable_forEmpDiary", r -> Backend.ok("si_timetable", timetables(b, r.p("si_timetable_schlid"), r.p("si_timetable_sdate"))));
        b.on("slct_std_bybatchandclass_foremp", r -> Backend.ok("si_students", AcademicsApi.students(b, r.p("si_students_batchid"), r.p("si_students_classid"))));
        b.on("ins_schldiary_byemp", r -> b.endpoints.get("ins_schldiary").answer(r));
        b.on("ins_schldiaryind_byemp", r -> b.endpoints.get("ins_schldiaryind").answer(r));

        // ---- timetable and attendance ----

        // The employee's periods on the weekday of a date, in the timetables that run on that date.
        b.on("slct_timetable_foremps", r -> {
            String emp = r.p("si_timetable_slots_empid");
            List<JSONObject> rows = periods(b, b.table("si_timetable"), r.p("si_timetable_sdate"), slot ->
                    slot.optString("si_timetable_slots_empid").equals(emp) || slot.optString("si_timetable_slots_empid2").equals(emp), "");
            return rows == null ? Backend.fail("No date") : Backend.ok("si_timetable", rows);
        });

        b.on("slct_timetable_forempattnd", r -> Backend.ok("si_timetable", timetables(b, r.p("si_timetable_schlid"), r.p("si_timetable_sdate"))));

        // ---- inventory requests ----

        b.on("slct_invreq_foremp", r -> {
            List<JSONObject> reqs = new ArrayList<>();
            List<JSONObject> details = new ArrayList<>();
            for (JSONObject req : b.where("si_inv_req", "si_inv_req_userid", r.p("si_appusers_userid"), "si_inv_req_schoolid", r.p("si_schools_id"))) {
                JSONObject store = b.first("si_inv_stores", "si_inv_stores_id", req.getString("si_inv_req_storeid"));
                JSONObject user = b.first("si_appusers", "si_appusers_userid", req.getString("si_inv_req_userid"));
                reqs.add(Backend.join(req, new JSONObject()
                        .put("si_inv_stores_name", store == null ? "" : store.getString("si_inv_stores_name"))
                        .put("si_appusers_firstname", user == null ? "" : user.getString("si_appusers_firstname"))
                        .put("si_appusers_lastname", user == null ? "" : user.getString("si_appusers_lastname"))));
                for (JSONObject det : b.where("si_inv_req_det", "si_inv_req_det_itemreqid", req.getString("si_inv_req_itemreqid"))) {
                    JSONObject item = b.first("si_inv_store_item", "si_inv_store_item_itemid", det.getString("si_inv_req_det_itemid"));
                    JSONObject cat = item == null ? null : b.first("si_inv_item_cat", "si_inv_item_cat_id", item.getString("si_inv_store_item_itemcatid"));
                    details.add(Backend.join(det, new JSONObject()
                            .put("si_inv_store_item_itemname", item == null ? "" : item.getString("si_inv_store_item_itemname"))
                            .put("si_inv_item_cat_name", cat == null ? "" : cat.getString("si_inv_item_cat_name"))));
                }
            }
            return Backend.ok("si_inv_req", reqs).put("si_inv_req_det", new JSONArray(details));
        });

        // The new-request form: the school's next indent number, its stores and their items.
        b.on("slct_newinvreq_foremp", r -> {
            String school = r.p("si_schools_id");
            return Backend.ok("si_inv_stores", b.where("si_inv_stores", "si_inv_stores_schlid", school))
                    .put("si_inv_store_item", new JSONArray(b.where("si_inv_store_item", "si_inv_store_item_schlid", school)))
                    .put("si_inv_req_indent", nextIndent(b, school));
        });

        b.on("ins_newinvreq", r -> {
            String school = r.p("si_inv_req_schoolid");
            if (b.where("si_inv_stores", "si_inv_stores_id", r.p("si_inv_req_storeid"), "si_inv_stores_schlid", school).isEmpty()) {
                return Backend.fail("No such store");
            }
            if (!b.where("si_inv_req", "si_inv_req_indent", r.p("si_inv_req_indent"), "si_inv_req_schoolid", school).isEmpty()) {
                return Backend.fail("This indent number is already taken");
            }
            JSONObject row = new JSONObject()
                    .put("si_inv_req_indent", r.p("si_inv_req_indent"))
                    .put("si_inv_req_reqdate", AcademicsApi.day(r.p("si_inv_req_reqdate")))
                    .put("si_inv_req_storeid", r.p("si_inv_req_storeid"))
                    .put("si_inv_req_expectdate", AcademicsApi.day(r.p("si_inv_req_expectdate")))
                    .put("si_inv_req_userid", r.p("si_inv_req_userid"))
                    .put("si_inv_req_desc", r.p("si_inv_req_desc"))
                    .put("si_inv_req_schoolid", school)
                    .put("si_inv_req_reqstat", "pending")
                    .put("si_inv_req_rejectnote", "");
            b.insert("si_inv_req", "si_inv_req_itemreqid", row);
            return Backend.ok().put("item_id", row.getString("si_inv_req_itemreqid"));
        });

        b.on("ins_newinvreqdet", r -> {
            JSONObject req = b.first("si_inv_req", "si_inv_req_itemreqid", r.p("si_inv_req_itemreqid"));
            JSONObject item = b.first("si_inv_store_item", "si_inv_store_item_itemid", r.p("si_inv_req_det_itemid"));
            if (req == null || item == null || !item.getString("si_inv_store_item_storeid").equals(req.getString("si_inv_req_storeid"))) {
                return Backend.fail("No such request or item");
            }
            JSONObject row = new JSONObject()
                    .put("si_inv_req_det_itemreqid", req.getString("si_inv_req_itemreqid"))
                    .put("si_inv_req_det_itemid", item.getString("si_inv_store_item_itemid"))
                    .put("si_inv_req_det_itemrequired", r.p("si_inv_req_det_itemrequired"))
                    .put("si_inv_req_det_itemavail", item.getString("si_inv_store_item_instock"))
                    .put("si_inv_req_det_unitprice", item.getString("si_inv_store_item_unitprice"))
                    .put("si_inv_req_det_batchno", item.getString("si_inv_store_item_batchno"))
                    .put("si_inv_req_det_itemissued", "0")
                    .put("si_inv_req_det_remainquant", r.p("si_inv_req_det_itemrequired"));
            b.insert("si_inv_req_det", "si_inv_req_det_id", row);
            return Backend.ok();
        });
    }

    /** The timetables of a school that run on a date. */
    static List<JSONObject> timetables(Backend b, String school, String date) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject tt : b.where("si_timetable", "si_timetable_schlid", school)) {
            if (runsOn(tt, AcademicsApi.day(date))) rows.add(tt);
        }
        return rows;
    }

    /**
     * The periods on the weekday of a date in those of the timetables that run on that date: the
     * matching slots, each with its subject (noSubject for a slot without one, a break), class,
     * time and place, in time order; null when the date can't be read.
     */
    static List<JSONObject> periods(Backend b, List<JSONObject> timetables, String day, Predicate<JSONObject> matches, String noSubject) throws Exception {
        String date = AcademicsApi.day(day);
        String weekday;
        try {
            weekday = String.valueOf(LocalDate.parse(date).getDayOfWeek().getValue());
        } catch (Exception e) {
            return null;
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject tt : timetables) {
            if (!runsOn(tt, date)) continue;
            for (JSONObject slot : b.where("si_timetable_slots", "si_timetable_slots_tmtblid", tt.getString("si_timetable_id"),
                    "si_timetable_slots_weekdayid", weekday)) {
                if (!matches.test(slot)) continue;
                JSONObject subject = b.first("si_subjects", "si_subjects_id", slot.getString("si_timetable_slots_subjid"));
                JSONObject cls = b.first("si_classes", "si_classes_id", slot.getString("si_timetable_slots_classid"));
                JSONObject timing = b.first("si_class_timings", "si_class_timings_id", slot.getString("si_timetable_slots_clstmngid"));
                JSONObject building = b.first("si_buildings", "si_buildings_id", slot.getString("si_timetable_slots_buildingid"));
                JSONObject room = b.first("si_building_rooms", "si_building_rooms_id", slot.getString("si_timetable_slots_roomid"));
                rows.add(new JSONObject()
                        .put("si_subjects_name", subject == null ? noSubject : subject.getString("si_subjects_name"))
                        .put("si_classes_name", cls == null ? "" : cls.getString("si_classes_name") + " " + cls.getString("si_classes_sectioname"))
                        .put("start_time", timing == null ? "" : timing.getString("si_class_timings_stime"))
                        .put("end_time", timing == null ? "" : timing.getString("si_class_timings_etime"))
                        .put("building_name", building == null ? "" : building.getString("si_buildings_name"))
                        .put("room_name", room == null ? "" : room.getString("si_building_rooms_name")));
            }
        }
        rows.sort(Comparator.comparing((JSONObject row) -> row.optString("start_time")));
        return rows;
    }

    static boolean runsOn(JSONObject tt, String date) {
        return tt.optString("si_timetable_sdate").compareTo(date) <= 0 && tt.optString("si_timetable_edate").compareTo(date) >= 0;
    }

    /** One more than the highest indent number of the school's requests. */
    static int nextIndent(Backend b, String school) {
        int max = 0;
        for (JSONObject req : b.where("si_inv_req", "si_inv_req_schoolid", school)) {
            try {
                max = Math.max(max, Integer.parseInt(req.optString("si_inv_req_indent")));
            } catch (NumberFormatException e) {
                // an indent that is not a number does not count
            }
        }
        return max + 1;
    }
}
