package pk.brivolia.aldermin.Activities;

import pk.brivolia.aldermin.Fragments.EmpBlogFragment;
import pk.brivolia.aldermin.Fragments.EmpDocFragment;
import pk.brivolia.aldermin.Fragments.EmpEventFragment;
import pk.brivolia.aldermin.Fragments.EmpNewsFragment;
import pk.brivolia.aldermin.Fragments.StdEmailFragment;
import pk.brivolia.aldermin.Fragments.StdGalleryFragment;
import pk.brivolia.aldermin.Fragments.StdTaskFragment;

/**
 * A student's collaboration pages, opened from StdCollabActivity's buttons.
 */
public class StdCollabTabActivity extends TabPagesActivity {

    @Override
    void addPages() {
        addFrag(new EmpDocFragment(), "Documents");
        addFrag(new StdGalleryFragment(), "Gallery");
        addFrag(new StdTaskFragment(), "Tasks");
        addFrag(new EmpBlogFragment(), "Blog");
        addFrag(new StdEmailFragment(), "Emails");
        addFrag(new EmpEventFragment(), "Events");
        addFrag(new EmpNewsFragment(), "News");
    }
}
