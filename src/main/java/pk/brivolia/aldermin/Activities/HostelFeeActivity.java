/*
 * Fetches a school's hostel fee schedules from a server and lists them as cards in a one-column
 * RecyclerView. onCreate reads the school id from the Intent and the database name from session
 * preferences, sets up the list with even spacing, then starts the getFeeSchedule task. That task
 * shows a spinning loader, makes the request off the UI thread and turns each schedule into a
 * ContentValues. On the UI thread it then shows either the list or an error text. The task and the
 * Activity share the result list and the views, so the views must be bound before the task runs.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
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
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.HostelFeeSchdlAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class HostelFeeActivity extends AppCompatActivity {

    /**
     * Used by the inner task and the listener, where "this" would not be the Activity.
     */
    Context _context = this;
    /**
     * Both are set in onCreate before the task starts and are sent as request parameters in
     * doInBackground.
     */
    String _schoolid, _dbname;
    String TAG = this.getClass().getSimpleName();

    ImageView imgvw_loader;
    TextView txtvw_error;
    RecyclerView rclrvw_feeschdl;

    SharedPreferences.Editor edtr_sess;
    SharedPreferences spref_sess;

    ArrayList<ContentValues> arrlst_cv_feeschdl;
    HostelFeeSchdlAdapter adap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hostel_fee);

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
            // Unlike the fallback in the catch, a missing extra gives null here, and that null is
            // what gets posted as the school id.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }

        // Session preferences are read through the application context. The database name falls
        // back to "404" when the TAG_DBNAME key has never been stored.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);

        txtvw_error = (TextView) findViewById(R.id.txtvw_error);

        rclrvw_feeschdl = (RecyclerView) findViewById(R.id.rclrvw_feeschdl);
        // One span makes the grid a vertical list. The decoration pads each card by 10dp,
        // converted to pixels, including the outer edges.
        GridLayoutManager grdmngr = new GridLayoutManager(_context, 1);
        rclrvw_feeschdl.setLayoutManager(grdmngr);
        int spanCount = 1;
        int spacing = dpToPx(10);
        boolean includeEdge = true;
        rclrvw_feeschdl.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        rclrvw_feeschdl.setItemAnimator(new DefaultItemAnimator());

        // Has to come after the view lookups above, because onPreExecute and onPostExecute touch
        // imgvw_loader, txtvw_error and rclrvw_feeschdl directly.
        new getFeeSchedule().execute();
    }

    /**
     * Scales by the screen density and rounds to the nearest pixel. For example, 10dp on a
     * density-2.0 screen gives 20.0, so 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Spreads a fixed gap across columns so every column ends up the same width, whatever the span
     * count.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Runs the fetch on a background thread. The parsed rows go into the Activity field
     * arrlst_cv_feeschdl and the outcome into bool_schdl, both read later in onPostExecute rather
     * than through the return value.
     */
    public class getFeeSchedule extends AsyncTask<String, String, String> {

        /**
         * Starts false, so any path that never reaches the success branch counts as a failure.
         */
        Boolean bool_schdl = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
        }

        @Override
        protected String doInBackground(String... params) {

            // Rebuilt on every run, so a new fetch never mixes its rows with those of an earlier
            // one.
            arrlst_cv_feeschdl = new ArrayList<>();

            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_SCHLID), _schoolid));
                param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                Log.e(TAG, "doInBackground: posting list::" + param.toString());

                JsonHandler jsonhand = new JsonHandler();
                // The school id and database name go out as GET parameters. A null response would
                // make the log line's toString throw, which sends control to the catch below.
                JSONObject jobj = jsonhand.makeHttpRequest(getResources().getString(R.string.url_slct_hostelfeeschdl_foradmin), "GET", param);
                Log.e(TAG, "doInBackground: json response::" + jobj.toString());

                int success = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Only a success value of exactly 1 counts. Any other number skips parsing and
                // leaves the flag false.
                if (success == 1) {

                    JSONArray jarr_feeschdl = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL));

                    for (int i = 0; i < jarr_feeschdl.length(); i++) {

                        JSONObject jobjecteachsubj = jarr_feeschdl.getJSONObject(i);

                        // Each row is copied into its own ContentValues under the same resource
                        // keys used in the JSON, for the adapter to read. If any one of the eight
                        // fields is missing, getString throws and the whole load fails.
                        ContentValues cv_feeschdl = new ContentValues();
                        cv_feeschdl.put(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_ID), jobjecteachsubj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_ID)));
                        cv_feeschdl.put(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_NAME), jobjecteachsubj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_NAME)));
                        cv_feeschdl.put(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_SDATE), jobjecteachsubj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_SDATE)));
                        cv_feeschdl.put(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_EDATE), jobjecteachsubj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_EDATE)));
                        cv_feeschdl.put(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_DUEDATE), jobjecteachsubj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_DUEDATE)));
                        cv_feeschdl.put(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_CSTMINST), jobjecteachsubj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_CSTMINST)));
                        cv_feeschdl.put(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_SCHLID), jobjecteachsubj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_SCHLID)));
                        cv_feeschdl.put(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_ACTIVE), jobjecteachsubj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_ACTIVE)));

                        arrlst_cv_feeschdl.add(cv_feeschdl);

                    }

                    // Reached even for an empty array, which then shows an empty list, not the
                    // error text.
                    bool_schdl = true;

                } else bool_schdl = false;

            } catch (Exception e) {
                // A parse or network failure midway can leave a partly filled list, but with the
                // flag false onPostExecute never shows it.
                bool_schdl = false;
                Log.e(TAG, "doInBackground: schdl fetch error::" + e.toString());
            }

            // The result string isn't used. onPostExecute decides what to show from bool_schdl
            // alone.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // The animation is cleared before hiding, so the rotate animation doesn't keep the
            // view drawing.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // Shows either the list or the error text, never both. A fresh adapter is built around
            // the list just filled in doInBackground.
            if (bool_schdl) {
                adap = new HostelFeeSchdlAdapter(_context, arrlst_cv_feeschdl);
                rclrvw_feeschdl.setAdapter(adap);
                rclrvw_feeschdl.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            } else {
                rclrvw_feeschdl.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }

}
