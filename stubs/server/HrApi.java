package server;

/**
 * The admin's hostels and human resources.
 */
public class HrApi {

    public static void register(Backend b) {
        b.on("slct_depts", r -> Backend.ok("si_depts", b.where("si_depts", "si_depts_schlid", r.p("si_depts_schlid"), "si_depts_active", "1")));
    }
}
