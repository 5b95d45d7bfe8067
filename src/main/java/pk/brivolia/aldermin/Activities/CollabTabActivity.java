/*
 * Supplies four pages to TabPagesActivity in tab order: gallery, tasks, events and news. The
 * caller's TAG_TABPOSITION indexes this order, so "0" opens the gallery and "3" the news.
 */
package pk.brivolia.aldermin.Activities;

import pk.brivolia.aldermin.Fragments.AdminGalleryFragment;
import pk.brivolia.aldermin.Fragments.EventsCreateFragment;
import pk.brivolia.aldermin.Fragments.NewsFragment;
import pk.brivolia.aldermin.Fragments.TaskFragment;

/**
 * The admin's collaboration pages, opened from CollabActivity's buttons.
 */
public class CollabTabActivity extends TabPagesActivity {

    @Override
    void addPages() {
        addFrag(new AdminGalleryFragment(), "Gallery");
        addFrag(new TaskFragment(), "Tasks");
        addFrag(new EventsCreateFragment(), "Events");
        addFrag(new NewsFragment(), "News");
    }
}
