package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * The admin's school organisation (settings, branches, departments, policies, announcements, classes, subjects, batches, buildings).
 */
public class OrgApi {

    public static void register(Backend b) {
        // ---- branches ----
        b.on("slct_schls_byadminid", r -> Backend.ok("si_schools", b.where("si_schools", "si_schools_adminid", r.p("si_schools_adminid"))));

        // ---- department types and departments ----
        b.on("slct_depttype_foradmin", r -> {
            String school = r.p("si_depttype_schlid").isEmpty() ? r.p("si_empcat_schlid") : r.p("si_depttype_schlid");
            return Backend.ok("si_depttype", b.where("si_depttype", "si_depttype_schlid", school));
        });
        b.on("ins_depttype", r -> {
            if (r.p("si_depttype_type").isEmpty()) return Backend.fail("The type has no name");
            JSONObject row = b.insert("si_depttype", "si_depttype_id", new JSONObject()
                    .put("si_depttype_type", r.p("si_depttype_type"))
                    .put("si_depttype_schlid", r.p("si_depttype_schlid"))
                    .put("si_depttype_active", r.p("si_depttype_active")));
            return Backend.ok().put("newid", row.getString("si_depttype_id"));
        });
        b.on("upd_depttype", r -> {
            JSONObject row = b.first("si_depttype", "si_depttype_id", r.p("si_depttype_id"));
            if (row == null) return Backend.fail("No such department type");
            row.put("si_depttype_type", r.p("si_depttype_type")).put("si_depttype_active", r.p("si_depttype_active"));
            return Backend.ok();
        });
        b.on("dlt_depttype", r -> {
            // The departments of the type go with it.
            if (b.delete("si_depttype", "si_depttype_id", r.p("si_depttype_id")) == 0) return Backend.fail("No such department type");
            b.delete("si_depts", "si_depts_typeid", r.p("si_depttype_id"));
            return Backend.ok();
        });

        b.on("slct_depts_foradmin", r -> Backend.ok("si_depts", b.where("si_depts", "si_depts_schlid", r.p("si_depts_schlid"))));
        b.on("ins_department", r -> {
            if (b.first("si_depttype", "si_depttype_id", r.p("si_depts_typeid")) == null) return Backend.fail("No such department type");
            JSONObject row = b.insert("si_depts", "si_depts_id", copy(r, "si_depts_department", "si_depts_code", "si_depts_hod",
                    "si_depts_typeid", "si_depts_contact", "si_depts_extno", "si_depts_location", "si_depts_schlid", "si_depts_active"));
            return Backend.ok().put("newid", row.getString("si_depts_id"));
        });
        b.on("upd_department", r -> {
            JSONObject row = b.first("si_depts", "si_depts_id", r.p("si_depts_id"));
            if (row == null) return Backend.fail("No such department");
            set(row, r, "si_depts_department", "si_depts_code", "si_depts_hod", "si_depts_typeid", "si_depts_contact",
                    "si_depts_extno", "si_depts_location", "si_depts_active");
            return Backend.ok();
        });
        b.on("dlt_department", r -> b.delete("si_depts", "si_depts_id", r.p("si_depts_id")) == 0
                ? Backend.fail("No such department") : Backend.ok());

        // ---- policy types and policies ----
        b.on("slct_policytypes_foradmin", r -> Backend.ok("si_policy_types",
                b.where("si_policy_types", "si_policy_types_schlid", r.p("si_policy_types_schlid"))));
        b.on("slct_policytypes", r -> Backend.ok("si_policy_types",
                b.where("si_policy_types", "si_policy_types_schlid", r.p("si_policy_types_schlid"), "si_policy_types_active", "1")));
        b.on("ins_policytype", r -> {
            if (r.p("si_policy_types_type").isEmpty()) return Backend.fail("The type has no name");
            JSONObject row = b.insert("si_policy_types", "si_policy_types_id",
                    copy(r, "si_policy_types_type", "si_policy_types_schlid", "si_policy_types_active"));
            return Backend.ok().put("newid", row.getString("si_policy_types_id"));
        });
        b.on("upd_policytype", r -> {
            JSONObject row = b.first("si_policy_types", "si_policy_types_id", r.p("si_policy_types_id"));
            if (row == null) return Backend.fail("No such policy type");
            set(row, r, "si_policy_types_type", "si_policy_types_active");
            return Backend.ok();
        });
        b.on("dlt_policytype", r -> {
            // The policies of the type go with it.
            if (b.delete("si_policy_types", "si_policy_types_id", r.p("si_policy_types_id")) == 0) return Backend.fail("No such policy type");
            b.delete("si_policies", "si_policies_typeid", r.p("si_policy_types_id"));
            return Backend.ok();
        });

        b.on("slct_policies", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : b.where("si_policies", "si_policies_typeid", r.p("si_policy_types_id"))) {
                JSONObject dept = b.first("si_depts", "si_depts_id", p.getString("si_policies_deptid"));
                rows.add(Backend.join(p).put("si_depts_department", dept == null ? "" : dept.getString("si_depts_department")));
            }
            return Backend.ok("si_policies", rows);
        });
        String[] policy = {"si_policies_title", "si_policies_typeid", "si_policies_deptid", "si_policies_schlid", "si_policies_year",
                "si_policies_desc", "si_policies_info", "si_policies_active"};
        b.on("ins_policy", r -> {
            if (b.first("si_policy_types", "si_policy_types_id", r.p("si_policies_typeid")) == null) return Backend.fail("No such policy type");
            b.insert("si_policies", "si_policies_id", copy(r, policy));
            return Backend.ok();
        });
        b.on("upd_policy", r -> {
            JSONObject row = b.first("si_policies", "si_policies_id", r.p("si_policies_id"));
            if (row == null) return Backend.fail("No such policy");
            set(row, r, policy);
            return Backend.ok();
        });
        b.on("dlt_policy", r -> b.delete("si_policies", "si_policies_id", r.p("si_policies_id")) == 0
                ? Backend.fail("No such policy") : Backend.ok());

        // ---- announcements ----
        b.on("slct_ann_bydates", r -> {
            // The announcements that run on some day between the two dates.
            LocalDate from = date(r.p("si_announcements_startdate")), to = date(r.p("si_announcements_enddate"));
            if (from == null || to == null) return Backend.fail("No dates");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : b.where("si_announcements", "si_announcements_schlid", r.p("si_announcements_schlid"))) {
                if (!date(a.getString("si_announcements_startdate")).isAfter(to)
                        && !date(a.getString("si_announcements_enddate")).isBefore(from)) rows.add(a);
            }
            return Backend.ok("si_announcements", rows);
        });

        // ---- classes, subjects, batches, buildings and rooms ----
        b.on("slct_classes", r -> Backend.ok("si_classes", b.where("si_classes", "si_classes_schlid", r.p("si_classes_schlid"))));
        b.on("slct_classes_foradmin", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : b.where("si_classes", "si_classes_schlid", r.p("si_classes_schlid"))) {
                JSONObject sys = b.first("si_gradsys", "si_gradsys_id", c.getString("si_classes_gradsysid"));
                rows.add(Backend.join(c).put("si_gradsys_sys", sys == null ? "" : sys.getString("si_gradsys_sys")));
            }
            return Backend.ok("si_classes", rows);
        });
        b.on("slct_subjects", r -> Backend.ok("si_subjects", b.where("si_subjects", "si_subjects_classid", r.p("si_subjects_classid"))));
        b.on("slct_batches_foradmin", r -> {
            // The caller reads the batch's active flag under the subjects' key.
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject batch : b.where("si_batches", "si_batches_classid", r.p("si_batches_classid"))) {
                rows.add(Backend.join(batch).put("si_subjects_active", batch.getString("si_batches_active")));
            }
            return Backend.ok("si_batches", rows);
        });
        b.on("slct_buildandroom_foradmin", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject building : b.where("si_buildings", "si_buildings_schlid", r.p("si_buildings_schlid"))) {
                rows.add(Backend.join(building).put("si_building_rooms",
                        new JSONArray(b.where("si_building_rooms", "si_building_rooms_buildingid", building.getString("si_buildings_id")))));
            }
            return Backend.ok("si_buildings", rows);
        });
    }

    /** A new row of the posted values of the given columns. */
    static JSONObject copy(Backend.Req r, String... cols) throws Exception {
        return set(new JSONObject(), r, cols);
    }

    /** Sets the given columns of a row to their posted values. */
    static JSONObject set(JSONObject row, Backend.Req r, String... cols) throws Exception {
        for (String c : cols) row.put(c, r.p(c));
        return row;
    }

    /** A date sent as Y-M-D with one- or two-digit month and day, or null. */
    static LocalDate date(String s) {
        String[] p = s.trim().split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (Exception e) {
            return null;
        }
    }
}
