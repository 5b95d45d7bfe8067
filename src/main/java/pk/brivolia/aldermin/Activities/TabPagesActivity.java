/*
 * Builds one shared layout for every host: a toolbar with a back arrow, a ViewPager and a
 * TabLayout tied to it. A subclass's addPages fills lst_frag and lst_titles through addFrag before
 * the adapter is set. The adapter reads both lists by position, so each title must be added
 * together with its page. The TAG_TABPOSITION extra is parsed as an integer to pick the opening
 * page, and the school id is kept in a public field. The menu's home item closes the screen, just
 * as the back arrow does.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

/**
 * Common body of the tab hosts that a section screen opens: a toolbar, and a ViewPager of pages
 * with their tabs. The school id and the page to open come as the TAG_SI_SCHOOLS_ID and
 * TAG_TABPOSITION extras; each host adds its pages, in tab order, in addPages.
 */
public abstract class TabPagesActivity extends AppCompatActivity {

    ConnectivityCheck connchk;
    public String _schoolid = "404";
    String _tabposition = "404";
    /**
     * Evaluated for each instance, so each subclass logs under its own class name, for example
     * StdCollabTabActivity.
     */
    String TAG = getClass().getSimpleName();
    Context _context = this;
    ViewPager mViewPager;
    /**
     * Page i and title i belong together. addFrag adds to both lists at once, which keeps their
     * sizes equal.
     */
    final List<Fragment> lst_frag = new ArrayList<>();
    final List<String> lst_titles = new ArrayList<>();

    /** Adds this host's pages with addFrag, in the order of their tab positions. */
    abstract void addPages();

    void addFrag(Fragment fragment, String title) {
        lst_frag.add(fragment);
        lst_titles.add(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academics_tab);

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
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
        }
        connchk = new ConnectivityCheck(_context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Must run before setAdapter, because getCount reads the size of lst_frag; an empty list
        // would give a pager with no pages.
        addPages();
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the stored instance. FragmentPagerAdapter asks for a page only when it
                // holds no fragment for that position.
                return lst_frag.get(position);
            }

            @Override
            public int getCount() {
                return lst_frag.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return lst_titles.get(position);
            }
        });

        TabLayout ll_tabs = (TabLayout) findViewById(R.id.tabs);
        ll_tabs.setupWithViewPager(mViewPager);

        // The extra is parsed as a decimal integer, so "2" opens the third tab.
        mViewPager.setCurrentItem(Integer.valueOf(_tabposition));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home action closes the host, the same as the back arrow.
        if (item.getItemId() == R.id.action_home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
