package server;

/**
 * The four dashboards, the drawers and the profiles.
 */
public class DashApi {

    public static void register(Backend b) {

    }
}
