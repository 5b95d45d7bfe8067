/*
 * Shows a one-column list of employee grades for the school selected in the host
 * HrSettingsTabActivity. onCreateView reads the school id from that activity and the database name
 * from the session preferences, then sets up the RecyclerView and starts getEmpGrades. That task
 * spins a loader, requests the grades through JsonHandler on a background thread and turns each
 * JSON row into ContentValues keyed by the same resource strings. Back on the UI thread it either
 * gives the rows to EmpGradeAdapter or shows the error text. The row list and a success flag are
 * shared between the task's background and UI steps.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.view.animation.Animation;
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
import pk.brivolia.aldermin.Adapters.EmpGradeAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpGradeFragment extends Fragment {

    Activity act;
    String TAG = this.getClass().getSimpleName();
    /**
     * Holds "404" only until onCreateView copies the id from the host activity.
     */
    String _schoolid="404";
    String _dbname;

    ImageView imgvw_loader;
    TextView txtvw_error;

    RecyclerView rclrvw_empgrade;
    EmpGradeAdapter adap;
    ArrayList<ContentValues> arrlst_cv_empgrade;

    ConnectivityCheck connchk;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    public EmpGradeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        act=getActivity();
        // The cast requires the fragment to be hosted by HrSettingsTabActivity; any other host
        // throws ClassCastException here.
        _schoolid=((HrSettingsTabActivity)act)._schoolid;
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // Falls back to "404" when no database name is stored; if reading fails, the error is
            // only logged and _dbname stays null.
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        } catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString() );
        }

        // Inflate the layout for this fragment
        View vw_root = inflater.inflate(R.layout.fragment_emp_grade, container, false);

        imgvw_loader = (ImageView) vw_root.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) vw_root.findViewById(R.id.txtvw_error);

        rclrvw_empgrade = (RecyclerView) vw_root.findViewById(R.id.rclrvw_empgrade);
        // One span makes this a plain vertical list; the decoration below must get the same span
        // count.
        GridLayoutManager grdlyotmngr = new GridLayoutManager(act,1);
        rclrvw_empgrade.setLayoutManager(grdlyotmngr);
        // With one span and includeEdge true, each item gets the full spacing on left, right and
        // bottom, and the first item also gets it on top.
        rclrvw_empgrade.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_empgrade.setItemAnimator(new DefaultItemAnimator());

        // Started last because the task reads _dbname, _schoolid and the views assigned above; a
        // new fetch runs each time the view is recreated.
        new getEmpGrades().execute();
        return vw_root;
    }

    /**
     * Scales by screen density and rounds, e.g. 10 dp at density 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits the spacing across columns so every column keeps the same width.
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
            // Items fill rows left to right, so the remainder is the column, e.g. position 4 with
            // 3 spans is column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with 3 spans and spacing 30: column 1 gets left 30 - 10 = 20 and right
                // 2*30/3 = 20, and each neighbouring pair of insets adds up to the full 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only first-row items get a top inset; lower rows are separated by the bottom
                // inset of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get no inset, e.g. column 0 gets left 0, and only
                // rows after the first get a top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /**
     *  A background task to fetch the employee grades
     *  of the current school
     */

    public class getEmpGrades extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute to choose between list and error view;
         * it starts false.
         */
        Boolean bool_empgrade = false;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the spinner shows for the whole
            // request.
            Animation rotation = AnimationUtils.loadAnimation(act, R.anim.rotate);
            imgvw_loader.startAnimation(rotation);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params1) {

            // A new list on each run, so rows from an earlier fetch are not kept.
            arrlst_cv_empgrade = new ArrayList<ContentValues>();

            try {
                // Building Posting Parameters
                List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                // Request keys come from string resources, the same ones used to read the
                // response.
                postParams.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                postParams.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPCAT_SCHLID), _schoolid));


                Log.e(TAG, "doInBackground: posting list::"+ postParams.toString() );


                JsonHandler jHandler = new JsonHandler();
                JSONObject json = jHandler.makeHttpRequest(getResources().getString(R.string.url_slct_empgrade_foradmin), "GET", postParams);

                Log.e(TAG, "doInBackground: json response::" + json.toString());


                // Only a success value of 1 fills the list; any other value leads to the error
                // view.
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));

                if (success == 1) {

                    JSONArray arr_jsnobj = json.getJSONArray(getResources().getString(R.string.TAG_SI_EMPGRADE));

                    // An empty array still counts as success and gives an empty list.
                    for (int i = 0; i < arr_jsnobj.length(); i++) {

                        JSONObject jsn = arr_jsnobj.getJSONObject(i);

                        ContentValues cVal = new ContentValues();

                        // Each row must have all seven keys; a missing one throws JSONException,
                        // which drops the whole fetch into the catch below.
                        cVal.put(getResources().getString(R.string.TAG_SI_EMPGRADE_ID),
                                jsn.getString(getResources().getString(R.string.TAG_SI_EMPGRADE_ID)));

                        cVal.put(getResources().getString(R.string.TAG_SI_EMPGRADE_NAME),
                                jsn.getString(getResources().getString(R.string.TAG_SI_EMPGRADE_NAME)));

                        cVal.put(getResources().getString(R.string.TAG_SI_EMPGRADE_PRIORITY),
                                jsn.getString(getResources().getString(R.string.TAG_SI_EMPGRADE_PRIORITY)));

                        cVal.put(getResources().getString(R.string.TAG_SI_EMPGRADE_WRKNGDAYSGRPID),
                                jsn.getString(getResources().getString(R.string.TAG_SI_EMPGRADE_WRKNGDAYSGRPID)));

                        cVal.put(getResources().getString(R.string.TAG_SI_EMPGRADE_SCHLID),
                                jsn.getString(getResources().getString(R.string.TAG_SI_EMPGRADE_SCHLID)));

                        cVal.put(getResources().getString(R.string.TAG_SI_EMPGRADE_ACTIVE),
                                jsn.getString(getResources().getString(R.string.TAG_SI_EMPGRADE_ACTIVE)));

                        cVal.put(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_NAME),
                                jsn.getString(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_NAME)));

                        arrlst_cv_empgrade.add(cVal);

                    }

                    // Set only after every row parsed without an exception.
                    bool_empgrade = true;

                } else {
                    bool_empgrade = false;
                }

            } catch (Exception e) {

                // Any failure in the request or parsing ends here, so the error text is shown.
                Log.e(TAG, "doInBackground: pos fetch error::" + e.toString());
                bool_empgrade = false;

            }


            // The result is unused; the outcome travels through bool_empgrade and
            // arrlst_cv_empgrade.
            return null;
        }


        @Override
        protected void onPostExecute(String s) {

            // The loader is stopped and hidden whichever way the fetch ended.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);


            if (bool_empgrade) {

                // A new adapter is built from the freshly filled list instead of updating an old
                // one.
                adap = new EmpGradeAdapter(act, arrlst_cv_empgrade);
                rclrvw_empgrade.setAdapter(adap);
                rclrvw_empgrade.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);

            } else {

                // The list is hidden so that only the error text shows.
                rclrvw_empgrade.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }


    }
}
