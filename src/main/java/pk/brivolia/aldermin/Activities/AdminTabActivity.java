package pk.brivolia.aldermin.Activities;

import pk.brivolia.aldermin.Fragments.HRFragment;
import pk.brivolia.aldermin.Fragments.HostelFragment;

/**
 * The admin's administration pages, opened from AdministrationActivity's buttons.
 */
public class AdminTabActivity extends TabPagesActivity {

    /**
     * The order fixes the tab positions: TAG_TABPOSITION "0" opens Hostels and "1" opens Human
     * Resources.
     */
    @Override
    void addPages() {
        addFrag(new HostelFragment(), "Hostels");
        addFrag(new HRFragment(), "Human Resources");
    }
}
