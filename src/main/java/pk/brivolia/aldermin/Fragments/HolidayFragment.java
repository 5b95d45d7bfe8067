/*
 * Shows a school's holidays in a scrolling list. When its view is created, the fragment reads the
 * school id from the hosting HrSettingsTabActivity and a database name from the session
 * preferences, sets up a one-column RecyclerView with even spacing, and starts getHolidays. That
 * task shows a spinning loader and fetches the holidays over HTTP on a background thread, copying
 * each record into a ContentValues list. Back on the UI thread it either binds that list to a
 * HolidayAdapter or shows the error text. The task and the fragment share the list, the views and
 * the school and database fields.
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
import pk.brivolia.aldermin.Adapters.HolidayAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class HolidayFragment extends Fragment {

    String TAG = this.getClass().getSimpleName(),_dbname;
    Activity act;
    TextView txtvw_error;
    ImageView imgvw_loader;
    /**
     * Rebuilt on the worker thread by every getHolidays run, then handed to the adapter in
     * onPostExecute once the task has finished.
     */
    ArrayList<ContentValues> arrlst_cv_holidays;
    HolidayAdapter adap;
    ConnectivityCheck connchk;
    RecyclerView rclrvw_holiday;
    String _schoolid = "404";


    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        act = getActivity();
        // The cast requires the host to be an HrSettingsTabActivity; any other host throws
        // ClassCastException here, before the view is built.
        _schoolid = ((HrSettingsTabActivity)act)._schoolid;

        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // Falls back to "404" when the session holds no database name; whatever is read here
            // is sent with every holiday request.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }catch (Exception e){
            Log.e("SubjFrag","onCreate: spref error::"+e.toString());
        }


        View fragview = inflater.inflate(R.layout.fragment_holiday, container,
                false);
        imgvw_loader = (ImageView) fragview.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) fragview.findViewById(R.id.txtvw_error);
        rclrvw_holiday = (RecyclerView) fragview.findViewById(R.id.rclrvw_holiday);
        // A GridLayoutManager with one span behaves like a vertical list; its span count must
        // match the spanCount given to the decoration below, so that columns are computed the same
        // way.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(act, 1);
        rclrvw_holiday.setLayoutManager(mLayoutManager);
        int spanCount = 1;
        int spacing = dpToPx(10);
        boolean includeEdge = true;
        rclrvw_holiday.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        rclrvw_holiday.setItemAnimator(new DefaultItemAnimator());



        // Started last because execute runs onPreExecute at once on this thread, and that needs
        // imgvw_loader to be found already; each time the view is created, a fresh request starts.
        new getHolidays().execute();
        return fragview;
    }

    /**
     * Adds spacing around grid cells so that gaps stay equal: each column's left and right insets
     * are slices of one spacing value, and neighbouring slices add up to it.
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
                // Example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
                // column 1 gets 20 and 20, and column 2 gets 10 and 30. Every gap, edges included,
                // therefore totals 30. With this fragment's single span, each item gets the full
                // spacing on both sides.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset; later rows rely on the row above's bottom
                // inset, so vertical gaps are not doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get zero inset and only the gaps between items
                // receive spacing, with top space added from the second row on.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * get holidays
     */
    public class getHolidays extends AsyncTask<String,String,String>{

        /**
         * Carries the outcome from doInBackground to onPostExecute; the task returns null, so this
         * field, not the result string, decides which view is shown.
         */
        Boolean bool_holiday = false;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the spinner is visible for the
            // whole request.
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // A new list for each run, so a repeated fetch never appends to earlier results.
            arrlst_cv_holidays = new ArrayList<ContentValues>();
            List<NameValuePair> listnvp = new ArrayList<>();
            listnvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
            listnvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {

                Log.e(TAG, "doInBackground: posting list::"+listnvp.toString() );

                JsonHandler jsnhndlr = new JsonHandler();
                JSONObject jsonObject = jsnhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_holidays_foradmin), "GET", listnvp);
                Log.e(TAG, "doInBackground: leavetype json response::"+jsonObject.toString() );
                // Only a success value of exactly 1 counts as a valid answer; any other value, or
                // a missing key that makes getInt throw, leads to the error view.
                int tagsuccess = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (tagsuccess == 1) {
                    JSONArray arry_obj = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_HOLIDAYS));
                    JSONObject obj_data;
                    ContentValues cv;

                    // Each element becomes one ContentValues whose six keys are the same resource
                    // strings used to read the JSON fields; a single missing field throws and
                    // fails the whole fetch.
                    for (int i = 0; i < arry_obj.length(); i++) {
                        obj_data = arry_obj.getJSONObject(i);
                        cv = new ContentValues();

                        cv.put(getResources().getString(R.string.TAG_SI_HOLIDAYS_ID), obj_data.getString(getResources().getString(R.string.TAG_SI_HOLIDAYS_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_HOLIDAYS_NAME), obj_data.getString(getResources().getString(R.string.TAG_SI_HOLIDAYS_NAME)));
                        cv.put(getResources().getString(R.string.TAG_SI_HOLIDAYS_SDATE), obj_data.getString(getResources().getString(R.string.TAG_SI_HOLIDAYS_SDATE)));
                        cv.put(getResources().getString(R.string.TAG_SI_HOLIDAYS_EDATE), obj_data.getString(getResources().getString(R.string.TAG_SI_HOLIDAYS_EDATE)));
                        cv.put(getResources().getString(R.string.TAG_SI_HOLIDAYS_SCHLID), obj_data.getString(getResources().getString(R.string.TAG_SI_HOLIDAYS_SCHLID)));
                        cv.put(getResources().getString(R.string.TAG_SI_HOLIDAYS_ACTIVE), obj_data.getString(getResources().getString(R.string.TAG_SI_HOLIDAYS_ACTIVE)));

                        arrlst_cv_holidays.add(cv);

                    }

                    // A success with an empty array still counts: the adapter gets an empty list
                    // and the error text stays hidden.
                    bool_holiday = true;
                } else {
                    bool_holiday =false;
                }

            } catch (Exception e) {
                Log.e(TAG, "doInBackground: holiday fetch error::"+e.toString() );
                // Any exception, such as a network or JSON failure, ends the fetch as a failure;
                // items already copied stay in the list but are not shown.
                bool_holiday =false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Runs on the UI thread after doInBackground, so the views can be touched here; the
            // loader is hidden for both outcomes.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            if (bool_holiday == true){
                adap = new HolidayAdapter(act,arrlst_cv_holidays);
                rclrvw_holiday.setAdapter(adap);
                rclrvw_holiday.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else{
                rclrvw_holiday.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the display density, and Math.round gives whole pixels;
        // for example, 10 dp at density 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
