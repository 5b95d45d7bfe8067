/*
 * Hands TabPagesActivity nine administration pages, from general settings through to buildings and
 * rooms. Their order here is the tab order that the position extra indexes, so "0" opens general
 * settings, "5" classes and "8" buildings and rooms. Reordering these calls changes which page
 * each caller's index opens.
 */
package pk.brivolia.aldermin.Activities;

import pk.brivolia.aldermin.Fragments.AdminGenSettFragment;
import pk.brivolia.aldermin.Fragments.AnnouncementFragment;
import pk.brivolia.aldermin.Fragments.BatchesFragment;
import pk.brivolia.aldermin.Fragments.BranchFragment;
import pk.brivolia.aldermin.Fragments.BuildAndRoomFragment;
import pk.brivolia.aldermin.Fragments.ClassesFragment;
import pk.brivolia.aldermin.Fragments.DepartmentsFragment;
import pk.brivolia.aldermin.Fragments.PolicyFragment;
import pk.brivolia.aldermin.Fragments.SubjectsFragment;

/**
 * The admin's school organisation pages, opened from SchoolOrganizationActivity's buttons.
 */
public class SchoolOrgTabActivity extends TabPagesActivity {

    @Override
    void addPages() {
        addFrag(new AdminGenSettFragment(), "General Settings");
        addFrag(new BranchFragment(), "Branches");
        addFrag(new DepartmentsFragment(), "Departments");
        addFrag(new PolicyFragment(), "Policies");
        addFrag(new AnnouncementFragment(), "Announcements");
        addFrag(new ClassesFragment(), "Classes");
        addFrag(new SubjectsFragment(), "Subjects");
        addFrag(new BatchesFragment(), "Batches");
        // As the ninth page it sits at index 8, the last valid position for this host.
        addFrag(new BuildAndRoomFragment(), "Buildings and Rooms");
    }
}
