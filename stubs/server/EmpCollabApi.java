package server;

/**
 * An employee's documents, gallery, tasks, blog, email, events, news, and own attendance, leave and payroll.
 */
public class EmpCollabApi {

    public static void register(Backend b) {

    }
}
