package server;

/**
 * The admin's gallery, tasks, events and news.
 */
public class CollabApi {

    public static void register(Backend b) {

    }
}
