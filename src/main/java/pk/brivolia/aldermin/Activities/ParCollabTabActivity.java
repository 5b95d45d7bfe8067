/*
 * Registers five pages with TabPagesActivity in the order meetings, emails, events, news and
 * gallery. The position extra indexes this order, so "0" opens meetings and "4" opens the gallery.
 */
package pk.brivolia.aldermin.Activities;

import pk.brivolia.aldermin.Fragments.ParEmailFragment;
import pk.brivolia.aldermin.Fragments.ParEventFragment;
import pk.brivolia.aldermin.Fragments.ParGalleryFragment;
import pk.brivolia.aldermin.Fragments.ParNewsFragment;
import pk.brivolia.aldermin.Fragments.ParPtmFragment;

/**
 * A parent's collaboration pages, opened from ParCollabDrawerActivity's buttons.
 */
public class ParCollabTabActivity extends TabPagesActivity {

    @Override
    void addPages() {
        addFrag(new ParPtmFragment(), "Meetings");
        addFrag(new ParEmailFragment(), "Emails");
        addFrag(new ParEventFragment(), "Events");
        addFrag(new ParNewsFragment(), "News");
        addFrag(new ParGalleryFragment(), "Gallery");
    }
}
