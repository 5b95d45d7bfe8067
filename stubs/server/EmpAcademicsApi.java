package server;

/**
 * An employee's diary, timetable, attendance, remarks, library, inventory and Quran tracker.
 */
public class EmpAcademicsApi {

    public static void register(Backend b) {

    }
}
