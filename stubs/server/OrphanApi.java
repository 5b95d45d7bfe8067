package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the backend stand-in (see Backend): the endpoints of one area of the app.
 * The screens that nothing in the app opens: the book statuses that ViewBookActivity filters by,
 * and the subjects an employee teaches in a school (EmpCreateDiaryActivity), from what is assigned
 * to the employee in si_subjectassigntoemp.
 */
public class OrphanApi {

    public static void register(Backend b) {
        b.on("slct_libbookstat", r -> Backend.ok("si_libbookstat", b.table("si_libbookstat")));

        b.on("slct_subjects_foremp", r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JSONObject a : b.where("si_subjectassigntoemp", "si_subjectassigntoemp_empid", r.p("si_emps_id"),
                    "si_subjectassigntoemp_schlid", r.p("si_schools_id"))) {
                ids.add(a.getString("si_subjectassigntoemp_subjid"));
            }
            List<JSONObject> rows = new ArrayList<>();
            for (String id : ids) {
                JSONObject subject = b.first("si_subjects", "si_subjects_id", id);
                if (subject != null) rows.add(subject);
            }
            return Backend.ok("si_subjects", rows);
        });
    }
}
