/*
 * Hosts eight tabbed academic screens for one school. It takes the tab to open first and the
 * school id from the launching intent. onCreate sets up the toolbar, reads those extras and shows
 * a connectivity snackbar. It then builds the pager in setupViewPager, links the tab strip to it
 * and jumps to the requested tab. Results returned to this activity refresh either the library tab
 * (position 5) or the Quran Tracker tab (position 7), each reached through getPopulatedFragment so
 * the instance the pager is actually showing gets the call.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Fragments.AdminLibraryFragment;
import pk.brivolia.aldermin.Fragments.AdminQTFragment;
import pk.brivolia.aldermin.Fragments.AttendanceFragment;
import pk.brivolia.aldermin.Fragments.CalendarFragment;
import pk.brivolia.aldermin.Fragments.DiaryFragment;
import pk.brivolia.aldermin.Fragments.RemarksFragment;
import pk.brivolia.aldermin.Fragments.StudentFragment;
import pk.brivolia.aldermin.Fragments.TimetableFragment;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class AcademicsTabActivity extends AppCompatActivity {

    ConnectivityCheck connchk;
    /**
     * Holds the school id from the intent; the "404" starting value stays only if reading the
     * intent throws.
     */
    public String _schoolid = "404";
    /**
     * Tab index kept as text and parsed with Integer.valueOf at the end of onCreate, so the extra
     * has to be a decimal string from 0 to 7 to pick one of the eight tabs.
     */
    String _tabposition = "404";
    String TAG = getClass().getSimpleName();
    Context _context = this;
    private ViewPager mViewPager;
    List<Fragment> lst_frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academics_tab);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow finishes without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            _tabposition = getIntent().getStringExtra(getResources().getString(R.string.TAG_TABPOSITION));
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e("AdminTabAct", "onCreate: intent fetch error::" + e.toString());
        }
        connchk = new ConnectivityCheck(_context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // The adapter has to be attached first: setupWithViewPager takes its tab titles from it,
        // and setCurrentItem needs its page count.
        setupViewPager(mViewPager);

        TabLayout ll_tabs = (TabLayout) findViewById(R.id.tabs);
        ll_tabs.setupWithViewPager(mViewPager);

        // For example, an extra of "3" parses to 3 and opens the Attendance tab.
        mViewPager.setCurrentItem(Integer.valueOf(_tabposition));
    }


    private void setupViewPager(ViewPager viewPager) {
        // List order fixes each tab's position, from 0 Students to 7 Quran Tracker.
        // onActivityResult casts position 5 to AdminLibraryFragment and position 7 to
        // AdminQTFragment, so any reordering here must also change those indices.
        lst_frag = new ArrayList<>();
        lst_frag.add(new StudentFragment());
        lst_frag.add(new DiaryFragment());
        lst_frag.add(new TimetableFragment());
        lst_frag.add(new AttendanceFragment());
        lst_frag.add(new RemarksFragment());
        lst_frag.add(new AdminLibraryFragment());
        lst_frag.add(new CalendarFragment());
        lst_frag.add(new AdminQTFragment());
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(lst_frag.get(0), "Students");
        adapter.addFrag(lst_frag.get(1), "School Diary");
        adapter.addFrag(lst_frag.get(2), "Time Table");
        adapter.addFrag(lst_frag.get(3), "Attendance");
        adapter.addFrag(lst_frag.get(4), "Remarks");
        adapter.addFrag(lst_frag.get(5), "Library");
        adapter.addFrag(lst_frag.get(6), "Calendar");
        adapter.addFrag(lst_frag.get(7), "Quran Tracker");
        viewPager.setAdapter(adapter);
    }

    /**
     * Fragments and titles live in two parallel lists that addFrag always grows together, so one
     * position indexes both.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Returns the instance the pager holds at that position; after the activity is recreated,
     * that is the restored fragment, not the one created in setupViewPager.
     */
    public Fragment getPopulatedFragment(int position) {
        return (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 with result 101 refreshes the library tab; request code 101 with result
        // 101 refreshes the Quran Tracker tab. AdminQTActivity sets result 101 whenever it is
        // closed. Any other pair of codes is ignored.
        if (requestCode == 100) {
            if (resultCode == 101) {
                Fragment libFrag = getPopulatedFragment(5);
                try {
                    ((AdminLibraryFragment) libFrag).closeDialFromAdapter();
                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult: dial close::" + e.toString());
                }
                ((AdminLibraryFragment) libFrag).refreshData();
            }
        } else if (requestCode == 101) {
            if (resultCode == 101) {
                // If the cast or the refresh throws, the user gets a toast asking them to revisit
                // the screen.
                try {
                    ((AdminQTFragment) getPopulatedFragment(7)).refreshData();
                } catch (Exception e) {
                    Log.e(TAG, "onActivityResult: refreshing error:: " + e.toString());
                    Toast.makeText(_context, "error in refreshing students data. revisit please", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
