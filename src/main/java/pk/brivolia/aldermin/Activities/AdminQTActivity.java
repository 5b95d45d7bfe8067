/*
 * Shows three tracker tabs (summary, hifz and revision) for one school. It reads a ContentValues
 * bundle under "vals" and the school id from the launching intent. getVals hands out that bundle,
 * and getFragmentFromList hands out the fragment instances built in setupViewPager. Both the
 * toolbar arrow and the back button close the activity with result code 101, so the caller sees
 * the same code either way.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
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

import pk.brivolia.aldermin.Fragments.AdminQtHifzTrackerFragment;
import pk.brivolia.aldermin.Fragments.AdminQtRevisionTrackerFragment;
import pk.brivolia.aldermin.Fragments.AdminQtSummaryFragment;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class AdminQTActivity extends AppCompatActivity {
    String TAG = getClass().getSimpleName();
    Context _context = this;
    /**
     * Bundle from the "vals" extra; it becomes an empty ContentValues when reading the intent
     * throws.
     */
    ContentValues _cv;
    /**
     * School id from the intent; it keeps "404" only if reading the intent throws.
     */
    public String _schoolid = "404";
    List<Fragment> lst_frag;
    private ViewPager mViewPager;
    ConnectivityCheck connchk;
    String _tabposition = "404";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_qt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives 101, the same code the
                // back button gives.
                AdminQTActivity.this.setResult(101);
                AdminQTActivity.this.finish();
            }
        });
        try {
            _cv = getIntent().getParcelableExtra("vals");
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            Log.e(TAG, "onCreate: vals:: " + _cv);
        } catch (Exception e) {
            _cv = new ContentValues();
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
        }

        // Setup the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        setupViewPager(mViewPager);

        TabLayout ll_tabs = (TabLayout) findViewById(R.id.tabs);
        ll_tabs.setupWithViewPager(mViewPager);
    }




    /**
     * Positions are 0 summary, 1 hifz tracker and 2 revision tracker; getFragmentFromList indexes
     * this same list.
     */
    private void setupViewPager(ViewPager viewPager) {
        lst_frag = new ArrayList<>();
        lst_frag.add(new AdminQtSummaryFragment());
        lst_frag.add(new AdminQtHifzTrackerFragment());
        lst_frag.add(new AdminQtRevisionTrackerFragment());
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(lst_frag.get(0), "Summary");
        adapter.addFrag(lst_frag.get(1), "Hifz Tracker");
        adapter.addFrag(lst_frag.get(2), "Revision Tracker");
        viewPager.setAdapter(adapter);
    }

    /**
     * Two parallel lists are filled together by addFrag, so a single position gives both the
     * fragment and its tab title.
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

    public ContentValues getVals() {
        return _cv;
    }

    /**
     * Reads straight from lst_frag, not through the pager adapter, so it returns the instance this
     * onCreate built for that index.
     */
    public Fragment getFragmentFromList(int pos) {
        return lst_frag.get(pos);
    }

    @Override
    public void onBackPressed() {
        // setResult has to come before super.onBackPressed, which finishes the activity with
        // whatever result is set at that moment.
        setResult(101);
        super.onBackPressed();
    }
}
