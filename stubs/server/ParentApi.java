package server;

/**
 * A parent's view of a child's academics, and the parent's collaboration.
 */
public class ParentApi {

    public static void register(Backend b) {

    }
}
