/*
 * Loads a school's class timing sets and shows the timings of the chosen set. onCreate reads the
 * school id from the launching intent and the database name from shared preferences, wires the
 * toolbar, list and spinner, then starts getfilters. getfilters posts the database name and school
 * id, fills arrlst_filters and puts the set names into the spinner. Each selection the spinner
 * reports stores that set's id in slctdfltrid and starts getclstimings, which posts it with the
 * database name and hands the returned rows to ClsTmngsAdapter. Both tasks share the loader image,
 * and the spinner listener relies on arrlst_filters having been filled by getfilters first.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.ClsTmngsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ClsTimingActivity extends AppCompatActivity {

    /**
     * Shows one row per class timing; it gets a new ClsTmngsAdapter after each fetch that returns
     * rows.
     */
    RecyclerView rclrvw_clstmngs;
    ClsTmngsAdapter adap;
    /**
     * arrlst_clstmng holds the last fetched timings; arrlst_filters holds the timing sets in the
     * same order as the spinner entries, so a spinner position indexes straight into it.
     */
    ArrayList<ContentValues> arrlst_clstmng,arrlst_filters;

    Context _context;
    /**
     * One request helper serves both background tasks; each call posts a field list and returns
     * the parsed JSON reply.
     */
    JsonHandler jhndlr = new JsonHandler();

    ConnectivityCheck connchk;

    /**
     * "404" is the fallback for each of these ids and names when no real value was read.
     * slctdfltrid is the set id that getclstimings posts.
     */
    String _schoolid = "404", TAG="ClsTimngAct", _dbname="404", slctdfltrid="404";

    TextView txtvw_error;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Rotation applied to imgvw_loader while either task is running, and cleared when that task
     * finishes.
     */
    Animation anim_rotate;
    ImageView imgvw_loader;

    Spinner spnnr_fltr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cls_timing);

        _context = this;

        /**
         *    setting up actionbar
         */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         *    fetching school id passed with the intent
         */
        try {
            Intent intent = getIntent();
            // Only an exception while reading the intent resets the id to "404". An absent extra
            // is left as whatever getStringExtra returns.
            _schoolid = intent.getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString() );
            _schoolid = "404";
        }

        /***
         *   fetching application database name
         */
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // The database name is sent with every request made from this screen.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);

        rclrvw_clstmngs = (RecyclerView) findViewById(R.id.rclrvw_timings);

        spnnr_fltr = (Spinner) findViewById(R.id.spnnr_fltr);

        /**
         *     connectivity checker
         */
        connchk = new ConnectivityCheck(_context);
        // Its result is not checked, so the fetches below start whether or not a connection is
        // present.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());


        RecyclerView.LayoutManager mLayoutManager;

        /**
         * setting up grid view for recycler view with 1 column
         */
        mLayoutManager = new GridLayoutManager(_context, 1);
        rclrvw_clstmngs.setLayoutManager(mLayoutManager);
        rclrvw_clstmngs.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_clstmngs.setItemAnimator(new DefaultItemAnimator());

        spnnr_fltr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When sets were loaded, the spinner position picks the matching set id. When none
                // were loaded, the spinner holds only the placeholder entry and the id falls back
                // to "404".
                if(arrlst_filters.size()>0){
                    slctdfltrid = arrlst_filters.get(position).getAsString(getResources().getString(R.string.TAG_SI_CLSTMNGSET_ID));

                }else{
                    slctdfltrid = "404";
                }
                /*** initializing data fetch process
                 */
                new getclstimings().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Only the set list is fetched here; timings load once the spinner reports a selection.
        new getfilters().execute();

    }

    /***
     *    setting up action bar
     ***/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        /**
         *   if user clicks home
         */
        if (id == R.id.action_home) {
            // Home goes to AdminDashActivity, carrying the school id so that screen gets the same
            // school, then closes this screen.
            Intent intent = new Intent(_context, AdminDashActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(intent);
            finish();
        }
        // Always defers to the superclass, including after handling home.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // Scales by the display density and rounds to whole pixels, e.g. 10dp at density 2.0 gives
        // 20px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * creating grid layout spacing
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns; positions are mapped to a column with position % spanCount.
         */
        private int spanCount;
        private int spacing;
        /**
         * When true, the outer edges also get spacing; otherwise only the gaps between items do.
         */
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adapter position of the child, used to work out its column and whether it sits in
            // the first row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Each column gets a share of the outer spacing. With spanCount 1 and spacing 20,
                // column is always 0: left 20, right 20, top 20 for position 0 only, and bottom 20
                // for every item. That leaves a 20px gap between rows and around the list.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing. With spanCount 1, left and right are
                // both 0, and only items after the first get a top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     *    AsyncTask class to fetch data from server
     */
    public class getclstimings extends AsyncTask<String, String, String>{

        /**
         * Rows gathered by this task run; onPostExecute publishes them to arrlst_clstmng.
         */
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        @Override
        protected void onPreExecute() {
            /**
             * staring loader
             */
            imgvw_loader.setVisibility(View.VISIBLE);
            // The loader is shared with getfilters, so whichever task finishes first hides it.
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... strings) {
            /**
             *    initializing class timings list
             */
            arrlst_fetched = new ArrayList<ContentValues>();
            int i;
            /*** compiling posting list
             ***/
            List<NameValuePair> postinglist = new ArrayList<NameValuePair>();
            postinglist.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            // Sends the set id chosen in the spinner, or "404" when no set was available.
            postinglist.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_CLSTIMESETID), slctdfltrid));
            
            
            try {
                Log.e(TAG, "doInBackground: posting list::"+postinglist.toString() );
                // Any exception from the request or the parsing below is caught at the end. The
                // rows added before it stay, and a failure before the first row leaves the list
                // empty.
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_clstimings), "POST", postinglist);
                Log.e(TAG, "doInBackground: clstmng fetch response::"+json.toString() );

                // Rows are read only when the reply's success flag is 1. Any other value leaves
                // the list empty and shows the error text.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray arry_json = json.getJSONArray(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS));

                    for (i = 0; i < arry_json.length(); i++) {
                        JSONObject json_single = arry_json.getJSONObject(i);

                        /**
                         *     fetching important details
                         */
                        String  _clstmngid = json_single.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ID));
                        String  _clstmngname = json_single.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_NAME));
                        String  _stime = json_single.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_STIME));
                        String  _etime = json_single.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ETIME));
                        String  _isbreak = json_single.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ISBREAK));
                        String  _clstmngsetid = json_single.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_CLSTIMESETID));
                        String  _schlid = json_single.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_SCHLID));


                        // creating new ContentValues
                        ContentValues values = new ContentValues();


                        // adding each child node to ContentValues as key => values
                        values.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ID), _clstmngid);
                        values.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_NAME), _clstmngname);
                        values.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_STIME), _stime);
                        values.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ETIME), _etime);
                        values.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ISBREAK), _isbreak);
                        values.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_CLSTIMESETID), _clstmngsetid);
                        values.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_SCHLID), _schlid);

                        // adding class timing to class timings list
                        arrlst_fetched.add(values);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: clstiming fetch error::" + e.toString());
            }

            // The result is passed through arrlst_fetched, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            /**
             * stopping loader
             */
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Publishes this run's rows to the shared field before deciding which view to show.
            arrlst_clstmng = arrlst_fetched;
            try {
                // An empty result hides the list and shows the error text instead.
                if (arrlst_clstmng.size() > 0){
                    adap = new ClsTmngsAdapter(_context, arrlst_clstmng);
                    rclrvw_clstmngs.setAdapter(adap);
                    rclrvw_clstmngs.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }else {
                    rclrvw_clstmngs.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // A failure while binding the adapter is treated the same as an empty result.
                Log.e(TAG, "onPostExecute: bookfetch error::"+e.toString() );
                rclrvw_clstmngs.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     *    AsyncTask class to fetch data from server
     */
    public class getfilters extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            /**
             * staring loader
             */
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... strings) {
            /**
             *    initializing filters list
             */
            arrlst_filters = new ArrayList<ContentValues>();
            int i;
            /*** compiling posting list
             ***/
            List<NameValuePair> postinglist = new ArrayList<NameValuePair>();
            postinglist.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            // Sets are requested per school, using the id taken from the intent.
            postinglist.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_CLSTMNGSET_SCHLID), _schoolid));


            try {
                Log.e(TAG, "doInBackground: posting list::"+postinglist.toString() );
                // As with the timings, any exception is logged and leaves only the sets added
                // before it.
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_clstmngsets), "POST", postinglist);
                Log.e(TAG, "doInBackground: json response::"+json.toString() );

                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    // Sets are read only when the success flag is 1; otherwise the list stays
                    // empty and the placeholder is shown.
                    JSONArray arry_json = json.getJSONArray(getResources().getString(R.string.TAG_SI_CLSTMNGSET));

                    for (i = 0; i < arry_json.length(); i++) {
                        JSONObject json_single = arry_json.getJSONObject(i);

                        /**
                         *     fetching important details
                         */
                        String  _fltrid = json_single.getString(getResources().getString(R.string.TAG_SI_CLSTMNGSET_ID));
                        String  _fltrname = json_single.getString(getResources().getString(R.string.TAG_SI_CLSTMNGSET_NAME));

                        // creating new ContentValues
                        ContentValues values = new ContentValues();


                        // adding each child node to ContentValues as key => values
                        values.put(getResources().getString(R.string.TAG_SI_CLSTMNGSET_ID), _fltrid);
                        values.put(getResources().getString(R.string.TAG_SI_CLSTMNGSET_NAME), _fltrname);

                        // adding filter to filters list
                        arrlst_filters.add(values);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: filter fetch error::" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            /**
             * stopping loader
             */
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                // With sets present, the spinner lists their names; otherwise it shows a single
                // placeholder entry.
                if (arrlst_filters.size() > 0){

                    /**
                     *     fetching filters names
                     */
                    List<String> fltr_names = new ArrayList<String>();
                    // Names are added in list order, so spinner position i matches arrlst_filters
                    // entry i.
                    for(int f=0; f<arrlst_filters.size(); f++){
                        fltr_names.add(arrlst_filters.get(f).getAsString(getResources().getString(R.string.TAG_SI_CLSTMNGSET_NAME)));
                    }

                    /**
                     *     setting up adapter for filter dropdown
                     */
                    ArrayAdapter<String> fltr_adp = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, fltr_names);
                    spnnr_fltr.setAdapter(fltr_adp);
                    // Pre-sets the first set's id. The spinner listener also sets the id from the
                    // selected position when it reports a selection.
                    slctdfltrid = arrlst_filters.get(0).getAsString(getResources().getString(R.string.TAG_SI_CLSTMNGSET_ID));
                }else {
                    List<String> fltr_names = new ArrayList<String>();
                    // Placeholder entry. Since arrlst_filters is empty, selecting it makes the
                    // listener fall back to "404".
                    fltr_names.add("No Set Found");

                    ArrayAdapter<String> fltr_adp = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, fltr_names);
                    spnnr_fltr.setAdapter(fltr_adp);
                }
            } catch (Exception e) {
                // On failure the spinner gets the same placeholder, so the screen still shows a
                // selectable entry.
                Log.e(TAG, "onPostExecute: batchfetch error::"+e.toString() );

                List<String> fltr_names = new ArrayList<String>();
                fltr_names.add("No Set Found");

                ArrayAdapter<String> fltr_adp = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, fltr_names);
                spnnr_fltr.setAdapter(fltr_adp);
            }

        }
    }

}
