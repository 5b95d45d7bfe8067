/*
 * Loads the school's workday groups from a server and shows them in a single-column RecyclerView.
 * onCreateView reads the school id from the host activity and the database name from the session
 * preferences, sets up the list and its spacing, then starts getWrkdaygrps. That task runs a
 * rotating loader, fetches and parses the JSON on a worker thread, and on the UI thread either
 * hands the rows to EmpWorkdayGroupAdapter or shows the error text instead.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import pk.brivolia.aldermin.Adapters.EmpWorkdayGroupAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpWorkdayGroupFragment extends Fragment {

    String _schoolid = "404";
    String _dbname;
    String TAG = getClass().getSimpleName();
    ImageView imgvw_loader;
    TextView txtvw_error;
    RecyclerView rclrvw_wrkdaygrp;
    EmpWorkdayGroupAdapter adap;
    ArrayList<ContentValues> arrlst_cv_wrkdaygrp;
    Activity act;

    ConnectivityCheck connchk;

    // shared preferences cmds
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The host must be HrSettingsTabActivity, otherwise this cast throws ClassCastException.
        _schoolid = ((HrSettingsTabActivity) act)._schoolid;

        // starting shared preferences
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // Falls back to "404" when no database name is stored, and the value is sent unchanged
            // with the request.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception spref_err) {
            Log.e("SubjFrag", "onCreate: spref error::" + spref_err.toString());
        }

        View rootview = inflater.inflate(R.layout.fragment_emp_workday_group, container, false);

        imgvw_loader = (ImageView) rootview.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) rootview.findViewById(R.id.txtvw_error);
        rclrvw_wrkdaygrp = (RecyclerView) rootview.findViewById(R.id.rclrvw_wrkdaysgrp);
        GridLayoutManager grdlayoutmgr = new GridLayoutManager(act, 1);
        rclrvw_wrkdaygrp.setLayoutManager(grdlayoutmgr);

        // To Add a space in grid items
        rclrvw_wrkdaygrp.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_wrkdaygrp.setItemAnimator(new DefaultItemAnimator());

        new getWrkdaygrps().execute();

        return rootview;
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the display density and the result is rounded to whole
        // pixels, so 10dp at density 1.5 gives 15px and at density 2.0 gives 20px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Every gap between neighbouring columns adds up to spacing, so all columns end up the same
     * width. With includeEdge true, the outer left and right edges and the first row's top also
     * get spacing. With it false, those edges get none. Integer division can drop a pixel.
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
                // Worked example with spanCount 3 and spacing 30: column 0 gets left 30 and right
                // 10, column 1 gets 20 and 20, and column 2 gets 10 and 30. Each inner gap is then
                // 10+20 or 20+10 = 30. Here spanCount is 1, so every item gets spacing on both
                // sides.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset, and later rows rely on the bottom offset
                // of the row above, so vertical gaps stay at spacing rather than doubling.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the first column's left and the last column's right come out as
                // 0, and rows after the first take their gap as a top offset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public class getWrkdaygrps extends AsyncTask<String, String, String> {
        /**
         * This flag is written on the worker thread and read in onPostExecute, which AsyncTask
         * runs after doInBackground returns.
         */
        Boolean bool_wrkdaygrp = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list on each run, so a repeated fetch never appends to earlier rows.
            arrlst_cv_wrkdaygrp = new ArrayList<>();

            List<NameValuePair> l = new ArrayList<>();
            l.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
            l.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            try {
                Log.e(TAG, "doInBackground: posting list::" + l.toString());
                // Sent as GET. Any exception from the request or from parsing lands in the catch
                // below and ends as the error state.
                JSONObject jobj = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_wrkdaygrp_foradmin), "GET", l);
                Log.e(TAG, "doInBackground: leavetype json response::" + jobj.toString());

                // Rows are built only when the success field equals 1, and anything else leaves
                // the flag false.
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP));
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobjobj = jarr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        // Each field is copied as a string under the same key it has in the JSON.
                        // If an item lacks a key, getString throws and the loop stops, and the
                        // catch sets the flag false so none of the rows are shown.
                        cv.put(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_ID), jobjobj.getString(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_NAME), jobjobj.getString(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_NAME)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_ACTIVE), jobjobj.getString(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_ACTIVE)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_SCHLID), jobjobj.getString(getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_SCHLID)));

                        arrlst_cv_wrkdaygrp.add(cv);
                    }
                    bool_wrkdaygrp = true;
                } else {
                    bool_wrkdaygrp = false;
                }
            } catch (Exception ex) {
                Log.e(TAG, "doInBackground: wrkdaygrp fetch error::" + ex.toString());
                bool_wrkdaygrp = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // After a run, either the list or the error text is visible, never both.
            if (bool_wrkdaygrp) {
                adap = new EmpWorkdayGroupAdapter(act, arrlst_cv_wrkdaygrp);
                rclrvw_wrkdaygrp.setAdapter(adap);
                rclrvw_wrkdaygrp.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            } else {
                rclrvw_wrkdaygrp.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }


}
