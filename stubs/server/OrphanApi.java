package server;

/**
 * The screens that nothing in the app opens.
 */
public class OrphanApi {

    public static void register(Backend b) {

    }
}
