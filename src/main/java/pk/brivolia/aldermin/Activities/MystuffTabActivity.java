/*
 * Gives TabPagesActivity four pages in tab order: attendance, leaves, payroll and profile. A
 * TAG_TABPOSITION of "0" opens attendance and "3" opens the profile.
 */
package pk.brivolia.aldermin.Activities;

import pk.brivolia.aldermin.Fragments.MyAttendanceFragment;
import pk.brivolia.aldermin.Fragments.MyLeaveFragment;
import pk.brivolia.aldermin.Fragments.MyPayrollFragment;
import pk.brivolia.aldermin.Fragments.MyProfileFragment;

/**
 * An employee's own pages, opened from MystuffActivity's buttons.
 */
public class MystuffTabActivity extends TabPagesActivity {

    @Override
    void addPages() {
        addFrag(new MyAttendanceFragment(), "My Attendance");
        addFrag(new MyLeaveFragment(), "My Leaves");
        addFrag(new MyPayrollFragment(), "My Payroll");
        addFrag(new MyProfileFragment(), "My Profile");
    }
}
