package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * The admin's hostels and human resources: hostels with their rooms, allocations and fee
 * schedules; the HR settings lists; the employee directory, attendance, leave ledger and payroll,
 * and the permission check in front of the payroll. The attendance, leave and payroll lists
 * answer for any employee, so the employee's own pages use them too.
 */
public class HrApi {

    public static void register(Backend b) {
        b.on("slct_depts", r -> Backend.ok("si_depts", b.where("si_depts", "si_depts_schlid", r.p("si_depts_schlid"), "si_depts_active", "1")));

        // ---- hostels ----

        b.on("slct_hostelandroom_foradmin", r -> {
            List<JSONObject> hostels = new ArrayList<>();
            for (JSONObject h : b.where("si_hostels", "si_hostels_schlid", r.p("si_hostels_schlid"))) {
                hostels.add(Backend.join(h).put("si_hostel_rooms",
                        new JSONArray(b.where("si_hostel_rooms", "si_hostel_rooms_hostelid", h.getString("si_hostels_id")))));
            }
            return Backend.ok("si_hostels", hostels);
        });

        b.on("slct_hostelroom_alloc", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : b.where("si_hostel_room_allocate",
                    "si_hostel_room_allocate_hostelid", r.p("si_hostel_room_allocate_hostelid"),
                    "si_hostel_room_allocate_hostelroomid", r.p("si_hostel_room_allocate_hostelroomid"),
                    "si_hostel_room_allocate_schlid", r.p("si_hostel_room_allocate_schlid"))) {
                rows.add(Backend.join(a,
                        b.first("si_students", "si_students_id", a.getString("si_hostel_room_allocate_stdid")),
                        b.first("si_classes", "si_classes_id", a.getString("si_hostel_room_allocate_classid")),
                        b.first("si_batches", "si_batches_id", a.getString("si_hostel_room_allocate_batchid"))));
            }
            return Backend.ok("si_hostel_room_allocate", rows);
        });

        b.on("slct_hostelfeeschdl_foradmin", r -> Backend.ok("si_hostel_fee_schdl",
                b.where("si_hostel_fee_schdl", "si_hostel_fee_schdl_schlid", r.p("si_hostel_fee_schdl_schlid"))));

        // ---- HR settings lists (the school comes under the key each caller posts) ----

        b.on("slct_empcat_foradmin", r -> Backend.ok("si_empcat", b.where("si_empcat", "si_empcat_schlid", r.p("si_empcat_schlid"))));

        b.on("slct_emppos_foradmin", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : b.where("si_emppos", "si_emppos_schlid", r.p("si_empcat_schlid"))) {
                rows.add(Backend.join(p, b.first("si_empcat", "si_empcat_id", p.getString("si_emppos_empcatid"))));
            }
            return Backend.ok("si_emppos", rows);
        });

        b.on("slct_empgrade_foradmin", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject g : b.where("si_empgrade", "si_empgrade_schlid", r.p("si_empcat_schlid"))) {
                rows.add(Backend.join(g, b.first("si_empwrkngdaysgrp", "si_empwrkngdaysgrp_id", g.getString("si_empgrade_wrkngdaysgrpid"))));
            }
            return Backend.ok("si_empgrade", rows);
        });

        b.on("slct_payrollcat_foradmin", r -> Backend.ok("si_emppayrollcat", b.where("si_emppayrollcat", "si_emppayrollcat_schlid", r.p("si_depts_schlid"))));
        b.on("slct_leavetype_foradmin", r -> Backend.ok("si_empleavetype", b.where("si_empleavetype", "si_empleavetype_schlid", r.p("si_depts_schlid"))));
        b.on("slct_holidays_foradmin", r -> Backend.ok("si_holidays", b.where("si_holidays", "si_holidays_schlid", r.p("si_depts_schlid"))));
        b.on("slct_wrkdaygrp_foradmin", r -> Backend.ok("si_empwrkngdaysgrp", b.where("si_empwrkngdaysgrp", "si_empwrkngdaysgrp_schlid", r.p("si_depts_schlid"))));

        // ---- employees ----

        b.on("slct_depttype", r -> Backend.ok("si_depttype", b.where("si_depttype", "si_depttype_schlid", r.p("si_depts_schlid"), "si_depttype_active", "1")));

        b.on("slct_emps_bydepttype", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : b.where("si_emps", "si_emps_depttype", r.p("si_emps_depttype"))) {
                rows.add(employee(b, e));
            }
            return Backend.ok("si_emps", rows);
        });

        b.on("slct_emps_bydept", r -> {
            // Most callers post the department as si_depts_id, the diary as si_emps_dept.
            String dept = r.p("si_depts_id").isEmpty() ? r.p("si_emps_dept") : r.p("si_depts_id");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : b.where("si_emps", "si_emps_dept", dept)) {
                rows.add(employee(b, e));
            }
            return Backend.ok("si_emps", rows);
        });

        b.on("slct_empattend", r -> {
            LocalDate from = day(r.p("sdate")), to = day(r.p("edate"));
            if (from == null || to == null) return Backend.fail("Choose the dates");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : b.where("si_empattend", "si_empattend_empid", r.p("si_empattend_empid"))) {
                LocalDate d = day(a.getString("si_empattend_date"));
                if (d == null || d.isBefore(from) || d.isAfter(to)) continue;
                JSONObject type = b.first("si_empleavetype", "si_empleavetype_id", a.getString("si_empattend_leavetype"));
                rows.add(Backend.join(a).put("si_empleavetype_name", type == null ? "" : type.getString("si_empleavetype_name")));
            }
            rows.sort((x, y) -> x.optString("si_empattend_date").compareTo(y.optString("si_empattend_date")));
            return Backend.ok("si_empattend", rows);
        });

        b.on("slct_empleaveperiods", r -> Backend.ok("si_empleaveperiods", b.where("si_empleaveperiods", "si_empleaveperiods_schlid", r.p("si_empleaveperiods_schlid"))));

        b.on("slct_empleaveledger_foradmin", r -> {
            List<JSONObject> ledger = new ArrayList<>();
            for (JSONObject l : b.where("si_empleaveledger", "si_empleaveledger_empid", r.p("si_empleaveledger_empid"),
                    "si_empleaveledger_leaveperiod", r.p("si_empleaveledger_leaveperiod"))) {
                JSONObject type = b.first("si_empleavetype", "si_empleavetype_id", l.getString("si_empleaveledger_leavetype"));
                ledger.add(Backend.join(l, type));
            }
            ledger.sort((x, y) -> x.optString("si_empleaveledger_date").compareTo(y.optString("si_empleaveledger_date")));
            // The summary: per leave type of the school, the days granted and taken in the ledger rows.
            List<JSONObject> summary = new ArrayList<>();
            for (JSONObject t : b.where("si_empleavetype", "si_empleavetype_schlid", r.p("si_schools_id"), "si_empleavetype_active", "1")) {
                long granted = 0, taken = 0;
                for (JSONObject l : ledger) {
                    if (!l.getString("si_empleaveledger_leavetype").equals(t.getString("si_empleavetype_id"))) continue;
                    granted += l.optLong("si_empleaveledger_grntedcnt", 0);
                    taken += l.optLong("si_empleaveledger_leavetkncnt", 0);
                }
                summary.add(Backend.join(t).put("si_empleaveledger_grntedcnt", String.valueOf(granted))
                        .put("si_empleaveledger_leavetkncnt", String.valueOf(taken)));
            }
            return Backend.ok("si_empleaveledger", ledger).put("si_empleavetype", new JSONArray(summary));
        });

        b.on("slct_access_permission", r -> {
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject a : b.where("si_appusers_access_details", "si_appusers_access_details_userid", r.p("si_appusers_userid"),
                    "si_appusers_access_details_schoolid", r.p("si_schools_id"))) {
                groups.add(Backend.join(a).put("si_user_rights", new JSONArray(b.where("si_user_rights",
                        "si_user_rights_userid", r.p("si_appusers_userid"), "si_user_rights_schoolid", r.p("si_schools_id"),
                        "si_user_rights_pageid", r.p("si_user_rights_pageid")))));
            }
            if (groups.isEmpty()) return Backend.fail("No access to this school");
            return Backend.ok("si_appusers_access_details", groups);
        });

        b.on("slct_emppayroll", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : b.where("si_emppayroll", "si_emppayroll_empid", r.p("si_emppayroll_empid"))) {
                rows.add(Backend.join(p, b.first("si_emppayrollcat", "si_emppayrollcat_id", p.getString("si_emppayroll_categoryid"))));
            }
            return Backend.ok("si_emppayroll", rows);
        });
    }

    /** An employee row with the names of its position, department and category. */
    static JSONObject employee(Backend b, JSONObject e) throws Exception {
        JSONObject pos = b.first("si_emppos", "si_emppos_id", e.getString("si_emps_position"));
        JSONObject dept = b.first("si_depts", "si_depts_id", e.getString("si_emps_dept"));
        JSONObject cat = b.first("si_empcat", "si_empcat_id", e.getString("si_emps_category"));
        return Backend.join(e)
                .put("si_emppos_name", pos == null ? "" : pos.getString("si_emppos_name"))
                .put("si_depts_department", dept == null ? "" : dept.getString("si_depts_department"))
                .put("si_empcat_name", cat == null ? "" : cat.getString("si_empcat_name"));
    }

    /** A posted date, y-M-d with or without leading zeros; null when it is not one. */
    static LocalDate day(String s) {
        String[] p = s.trim().split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (Exception e) {
            return null;
        }
    }
}
