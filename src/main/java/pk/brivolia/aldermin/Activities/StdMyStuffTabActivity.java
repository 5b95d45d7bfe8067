package pk.brivolia.aldermin.Activities;

import pk.brivolia.aldermin.Fragments.StdAttendanceSummFragment;
import pk.brivolia.aldermin.Fragments.StdDiaryFragment;
import pk.brivolia.aldermin.Fragments.StdFeeSummFragment;
import pk.brivolia.aldermin.Fragments.StdSchoolProfileFragment;
import pk.brivolia.aldermin.Fragments.StdTimetableFragment;

/**
 * A student's own pages, opened from StdMyStuffActivity's buttons.
 */
public class StdMyStuffTabActivity extends TabPagesActivity {

    @Override
    void addPages() {
        // The order fixes the tab positions: 0 is Fee Summary, 1 School Profile, 2 Diary, 3
        // Timetable and 4 Attendance.
        addFrag(new StdFeeSummFragment(), "Fee Summary");
        addFrag(new StdSchoolProfileFragment(), "School Profile");
        addFrag(new StdDiaryFragment(), "Diary");
        addFrag(new StdTimetableFragment(), "Timetable");
        addFrag(new StdAttendanceSummFragment(), "Attendance");
    }
}
