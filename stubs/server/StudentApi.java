package server;

/**
 * A student's academics, collaboration and own pages.
 */
public class StudentApi {

    public static void register(Backend b) {

    }
}
