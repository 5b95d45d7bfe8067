package server;

/**
 * The admin's school organisation (settings, branches, departments, policies, announcements, classes, subjects, batches, buildings).
 */
public class OrgApi {

    public static void register(Backend b) {
        b.on("slct_depttype_foradmin", r -> {
            String school = r.p("si_depttype_schlid").isEmpty() ? r.p("si_empcat_schlid") : r.p("si_depttype_schlid");
            return Backend.ok("si_depttype", b.where("si_depttype", "si_depttype_schlid", school));
        });
        b.on("slct_depts_foradmin", r -> Backend.ok("si_depts", b.where("si_depts", "si_depts_schlid", r.p("si_depts_schlid"))));
    }
}
