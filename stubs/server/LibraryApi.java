package server;

/**
 * The admin's library, school calendar and Quran tracker.
 */
public class LibraryApi {

    public static void register(Backend b) {
        b.on("slct_events", r -> Backend.ok("si_events", b.where("si_events", "si_events_schlid", r.p("si_events_schlid"))));
    }
}
