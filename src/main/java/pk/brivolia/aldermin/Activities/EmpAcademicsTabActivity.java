/*
 * Hosts the employee academics sections as seven swipeable tabs and opens on the tab index the
 * caller passed. onCreate reads the tab index and school id from the intent, builds the fragments
 * in setupViewPager, links the tab strip to the pager and only then selects the starting page. The
 * adapter keeps lst_frags pointing at the fragments the pager actually shows, so
 * getPopulatedFragment returns the live instance for a position.
 */
package pk.brivolia.aldermin.Activities;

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
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import pk.brivolia.aldermin.Fragments.EmpAttendFragment;
import pk.brivolia.aldermin.Fragments.EmpDiaryFragment;
import pk.brivolia.aldermin.Fragments.EmpInventFragment;
import pk.brivolia.aldermin.Fragments.EmpLibraryFragment;
import pk.brivolia.aldermin.Fragments.EmpQTFragment;
import pk.brivolia.aldermin.Fragments.EmpRemarkFragment;
import pk.brivolia.aldermin.Fragments.EmpTimetableFragment;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class EmpAcademicsTabActivity extends AppCompatActivity {

    ConnectivityCheck connchk;
    public ArrayList<NameValuePair> arrlst_nmpair_rmrks;
    /**
     * Tab index as text; onCreate parses it with Integer.valueOf, so it must be numeric, and index
     * i selects the i-th fragment added in setupViewPager.
     */
    String _tabposition = "404";
    public String _schoolid = "404";

    private ViewPager mViewPager;

    private List<Fragment> lst_frags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_academics_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            _tabposition = getIntent().getStringExtra(getResources().getString(R.string.TAG_TABPOSITION));
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception _exp) {
            Log.e("AdminTabAct", "onCreate: intent fetch error::" + _exp.toString());
        }
        connchk = new ConnectivityCheck(this);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Starts empty each time the activity is created.
        arrlst_nmpair_rmrks = new ArrayList<NameValuePair>();
        mViewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(mViewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(mViewPager);
        // The page is selected after setAdapter and setupWithViewPager so the index refers to the
        // built pages and the tab strip follows it.
        mViewPager.setCurrentItem(Integer.valueOf(_tabposition));
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of additions fixes the tab indices that the drawer buttons send, from 0 for
        // the diary to 6 for the Quran tracker. Titles are added in the same order so each title
        // lines up with its page.
        lst_frags = new ArrayList<Fragment>();
        lst_frags.add(new EmpDiaryFragment());
        lst_frags.add(new EmpTimetableFragment());
        lst_frags.add(new EmpAttendFragment());
        lst_frags.add(new EmpRemarkFragment());
        lst_frags.add(new EmpLibraryFragment());
        lst_frags.add(new EmpInventFragment());
        lst_frags.add(new EmpQTFragment());

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(lst_frags.get(0), "School Diary");
        adapter.addFrag(lst_frags.get(1), "Time Table");
        adapter.addFrag(lst_frags.get(2), "Attendance");
        adapter.addFrag(lst_frags.get(3), "Remarks");
        adapter.addFrag(lst_frags.get(4), "Library");
        adapter.addFrag(lst_frags.get(5), "Inventory");
        adapter.addFrag(lst_frags.get(6), "Quran Tracker");
        viewPager.setAdapter(adapter);
    }

    /**
     * Returns the fragment at pos, which after instantiateItem is the instance attached to the
     * pager rather than the one built in setupViewPager; a pos outside 0 to 6 throws.
     */
    public Fragment getPopulatedFragment(int pos) {
        return lst_frags.get(pos);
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

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * When the activity is recreated, the FragmentManager can return a fragment it restored
         * instead of calling getItem. Writing that instance into both lists keeps them pointing at
         * the fragment the user actually sees.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            lst_frags.set(position, fragment);
            return fragment;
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
}
