/*
 * Hosts nine HR-settings fragments in a ViewPager, with a TabLayout above it that shows their
 * titles. onCreate reads the starting tab position and school id from the intent, shows a
 * connectivity snackbar through ConnectivityCheck, builds the pager, and attaches the tabs. It
 * then jumps to the requested tab. The tab index passed by the caller refers to the order in which
 * setupViewPager adds the fragments.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Fragments.DepttypeFragment;
import pk.brivolia.aldermin.Fragments.EmpCatFragment;
import pk.brivolia.aldermin.Fragments.EmpGradeFragment;
import pk.brivolia.aldermin.Fragments.EmpPositionFragment;
import pk.brivolia.aldermin.Fragments.EmpWorkdayGroupFragment;
import pk.brivolia.aldermin.Fragments.HRSettDeptFragment;
import pk.brivolia.aldermin.Fragments.HolidayFragment;
import pk.brivolia.aldermin.Fragments.LeaveTypesFragment;
import pk.brivolia.aldermin.Fragments.PayrollCatFragment;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class HrSettingsTabActivity extends AppCompatActivity {
    Context _context = this;
    public  String _schoolid = "404";
    /**
     * Kept as a string because it arrives as a string extra; it is parsed only when the current
     * page is set.
     */
    String _tabposition = "404";
    ConnectivityCheck connchk;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_settings_tab);

        //setting toolbar as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //setting back button of toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try{
            _tabposition = getIntent().getStringExtra(getResources().getString(R.string.TAG_TABPOSITION));
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));

        }catch (Exception e){
            Log.e("AdminTabAct", "onCreate: intent fetch error::"+e.toString());
        }

        connchk = new ConnectivityCheck(_context);
        // The check runs against the window's root view so the snackbar can attach to the whole
        // screen.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(mViewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Called after the adapter is set, so the tabs are created from getPageTitle for each
        // page.
        tabLayout.setupWithViewPager(mViewPager);

        // Integer.valueOf throws NumberFormatException when the extra is missing or not numeric,
        // and there is no try here. A value past the end is clamped by ViewPager to the last page,
        // so "404" opens the ninth tab, Employee Work Day Groups.
        mViewPager.setCurrentItem(Integer.valueOf(_tabposition));
    }


    /**
     * Insertion order is tab order: index 0 is Employee Category and index 8 is Employee Work Day
     * Groups.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new EmpCatFragment(), "Employee Category");
        adapter.addFrag(new EmpPositionFragment(), "Employee Positions");
        adapter.addFrag(new EmpGradeFragment(), "Employee Grades");
        adapter.addFrag(new DepttypeFragment(), "Department Type");
        adapter.addFrag(new HRSettDeptFragment(), "Departments");
        adapter.addFrag(new PayrollCatFragment(), "Payroll Categories");
        adapter.addFrag(new LeaveTypesFragment(), "Leave Types");
        adapter.addFrag(new HolidayFragment(), "Holidays");
        adapter.addFrag(new EmpWorkdayGroupFragment(), "Employee Work Day Groups");
        viewPager.setAdapter(adapter);
    }

    /**
     * The two lists stay the same length because addFrag is the only method that adds to them, so
     * a position maps to a fragment and its matching title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager; FragmentPagerAdapter asks for it only
            // when the manager has no fragment for that position yet.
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
}
