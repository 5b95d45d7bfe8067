/*
 * Registers five pages with TabPagesActivity in the order diary, timetable, attendance, student
 * profile and Quran tracker. The position extra indexes this order, so "2" opens attendance and
 * "4" opens the Quran tracker.
 */
package pk.brivolia.aldermin.Activities;

import pk.brivolia.aldermin.Fragments.ParAttndFragment;
import pk.brivolia.aldermin.Fragments.ParDiaryFragment;
import pk.brivolia.aldermin.Fragments.ParQTFragment;
import pk.brivolia.aldermin.Fragments.ParStdProfileFragment;
import pk.brivolia.aldermin.Fragments.ParTimetableFragment;

/**
 * A parent's view of a child's academics, opened from ParAcademicsDrawerActivity's buttons.
 */
public class ParAcademicsTabActivity extends TabPagesActivity {

    @Override
    void addPages() {
        addFrag(new ParDiaryFragment(), "Diary");
        addFrag(new ParTimetableFragment(), "Timetable");
        addFrag(new ParAttndFragment(), "Attendance");
        addFrag(new ParStdProfileFragment(), "Profile");
        addFrag(new ParQTFragment(), "Quran Tracker");
    }
}
