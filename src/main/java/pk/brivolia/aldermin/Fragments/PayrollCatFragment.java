/*
 * Shows the school's payroll categories as a one-column list. onCreateView takes the school id
 * from the host activity and the database name from session preferences, sets up the RecyclerView
 * and starts getPayrollCat. That task animates a spinner, fetches JSON on a background thread into
 * arrlst_cv_payrollcat and records the outcome in a flag. Its onPostExecute then either hands the
 * list to PayrollCatAdapter or shows the error text.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.HrSettingsTabActivity;
import pk.brivolia.aldermin.Adapters.PayrollCatAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class PayrollCatFragment extends Fragment{

    // declaring views
    RecyclerView rclrvw_payrollcat;
    /**
     * Rotating spinner, shown in onPreExecute and hidden in onPostExecute.
     */
    ImageView imgvw_loader;
    /**
     * Shown instead of the list when the request fails, throws, or does not report success.
     */
    TextView txtvw_error;

    // declaration sharedpreference related
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    // general declaration
    Activity act;
    PayrollCatAdapter adap;

    /**
     * Evaluated per instance, so log lines carry the runtime class's simple name.
     */
    String TAG = getClass().getSimpleName();

    // strings
    String _schoolid = "404", _dbname;

    // arraylists
    ArrayList<ContentValues> arrlst_cv_payrollcat;

    // connectivity object
    ConnectivityCheck connchk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();
        // The host must be an HrSettingsTabActivity; any other host makes this cast throw
        // ClassCastException before the layout is inflated.
        _schoolid = ((HrSettingsTabActivity) act)._schoolid;

        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try{
            // Falls back to "404" when the session holds no database name; the value is sent as a
            // request parameter on every fetch.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString());
        }
        View rootview = inflater.inflate(R.layout.fragment_payroll_cat, container, false);

        // initializing views

        imgvw_loader = (ImageView) rootview.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) rootview.findViewById(R.id.txtvw_error);
        rclrvw_payrollcat = (RecyclerView) rootview.findViewById(R.id.rclrvw_payrollcat);
        // A span count of 1 gives a single column, and the decoration below gets the same span
        // count so its column maths match.
        final GridLayoutManager lytmgr = new GridLayoutManager(act, 1);
        rclrvw_payrollcat.setLayoutManager(lytmgr);
        int spacingInPixels = dpToPx(10);
        rclrvw_payrollcat.addItemDecoration(new GridSpacingItemDecoration(1, spacingInPixels, true));
        rclrvw_payrollcat.setItemAnimator(new DefaultItemAnimator());

        // Started only after the views are bound, because onPreExecute and onPostExecute touch the
        // spinner, list and error text; each recreation of the view starts a new fetch.
        new getPayrollCat().execute();

        return rootview;
    }

    /**
     * applyDimension multiplies by the screen density, so on a density of 2.0, 10 dp becomes 20 px
     * after rounding.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Splits one spacing value between neighbouring columns so every item gets equal gaps, with
     * integer division rounding down each share.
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
            final int childPosition = parent.getChildAdapterPosition(view);
            // With the span count of 1 used here, the column is always 0.
            final int column = childPosition % spanCount;
            if (includeEdge) {
                // Example with 3 spans and spacing 30: column 1 gets left 30 - 1*30/3 = 20 and
                // right 2*30/3 = 20, and edge columns still get the full 30 on the outer side.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap; later rows are separated by the bottom gap of
                // the row above.
                if (childPosition < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get no gap and the inner gaps add up to one
                // spacing value: with 3 spans and spacing 30, column 0 gets left 0 and right 20.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (childPosition >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    // async classes

    public class getPayrollCat extends AsyncTask<String, String, String>{

        /**
         * Written in doInBackground and read in onPostExecute, which runs after it on the main
         * thread; the String result is always null and is not used.
         */
        Boolean bool_payrollcat = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // A fresh list on each run, so a second execution never adds to an earlier result.
            arrlst_cv_payrollcat = new ArrayList<>();

            List<NameValuePair> prms = new ArrayList<>();

            prms.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));

            prms.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {

                Log.e(TAG, "doInBackground: posting list::"+prms.toString());

                JSONObject jobj = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_payrollcat_foradmin), "GET", prms);

                Log.e(TAG, "doInBackground: json response::"+jobj.toString());

                // Any success value other than 1 is treated as a failure.
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){

                    JSONArray jarr_payrollcat = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT));

                    for (int i=0; i<jarr_payrollcat.length(); i++){

                        JSONObject jb = jarr_payrollcat.getJSONObject(i);

                        ContentValues cv_payrollcat = new ContentValues();


                        // Each value is stored under the same resource key it is read from, and
                        // jb.getString throws when a key is absent, which sends control to the
                        // catch.
                        cv_payrollcat.put(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_ID), jb.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_ID)));

                        cv_payrollcat.put(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_NAME), jb.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_NAME)));

                        cv_payrollcat.put(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_TYPE), jb.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_TYPE)));

                        cv_payrollcat.put(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_SCHLID), jb.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_SCHLID)));

                        cv_payrollcat.put(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_ACTIVE), jb.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_ACTIVE)));


                        arrlst_cv_payrollcat.add(cv_payrollcat);

                    }

                    // An empty array still counts as success, so an empty list is shown rather
                    // than the error text.
                    bool_payrollcat = true;

                }else {

                    bool_payrollcat = false;

                }

            }catch (Exception e){
                // Catches a failed request, a missing key, or a null response (then jobj.toString
                // throws); rows parsed before the error stay in the list but are never shown,
                // because the flag is false.
                Log.e(TAG, "doInBackground: payrollcat fetch error::"+e.toString());
                bool_payrollcat = false;
            }

            return null;
        }

        /**
         * Runs on the main thread; it stops the spinner and then shows exactly one of the list or
         * the error text.
         */
        @Override
        protected void onPostExecute(String s) {

            // hiding loader
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // Each successful run creates a new PayrollCatAdapter over the list built in
            // doInBackground.
            if (bool_payrollcat){
                // setting adapter
                adap = new PayrollCatAdapter(act, arrlst_cv_payrollcat);
                rclrvw_payrollcat.setAdapter(adap);

                // showing view
                rclrvw_payrollcat.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);

            }else {
                rclrvw_payrollcat.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }
}
