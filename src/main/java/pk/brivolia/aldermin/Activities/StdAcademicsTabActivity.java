/*
 * Gives TabPagesActivity eight student pages, from the school profile at index 0 to the Quran
 * tracker at index 7. The position extra indexes this order, so "4" opens the library and "6"
 * opens the announcements.
 */
package pk.brivolia.aldermin.Activities;

import pk.brivolia.aldermin.Fragments.AnnouncementFragment;
import pk.brivolia.aldermin.Fragments.StdAttendanceSummFragment;
import pk.brivolia.aldermin.Fragments.StdDiaryFragment;
import pk.brivolia.aldermin.Fragments.StdLibraryFragment;
import pk.brivolia.aldermin.Fragments.StdPoliciesFragment;
import pk.brivolia.aldermin.Fragments.StdQTFragment;
import pk.brivolia.aldermin.Fragments.StdSchoolProfileFragment;
import pk.brivolia.aldermin.Fragments.StdTimetableFragment;

/**
 * A student's academics pages, opened from StdAcademicsActivity's buttons.
 */
public class StdAcademicsTabActivity extends TabPagesActivity {

    @Override
    void addPages() {
        addFrag(new StdSchoolProfileFragment(), "School Profile");
        addFrag(new StdDiaryFragment(), "Diary");
        addFrag(new StdAttendanceSummFragment(), "Attendance");
        addFrag(new StdTimetableFragment(), "Timetable");
        addFrag(new StdLibraryFragment(), "Library");
        addFrag(new StdPoliciesFragment(), "Policies");
        // The same page class that SchoolOrgTabActivity shows at index 4 appears here at index 6.
        addFrag(new AnnouncementFragment(), "Announcements");
        addFrag(new StdQTFragment(), "Quran Tracker");
    }
}
