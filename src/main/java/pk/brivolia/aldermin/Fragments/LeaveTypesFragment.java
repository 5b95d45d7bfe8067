/*
 * Lists the leave types set up for a school. When its view is created, the fragment takes the
 * school id from the hosting HrSettingsTabActivity and a database name from the session
 * preferences, prepares a one-column RecyclerView with spacing, and starts getLeaveType. That task
 * spins a loader, requests the leave types over HTTP in the background and turns each record into
 * a ContentValues entry. On the UI thread it then shows them through a LeaveTypeAdapter, or shows
 * the error text instead. The fragment fields, the views and the result list are shared between
 * the fragment and its task.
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
import pk.brivolia.aldermin.Adapters.LeaveTypeAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class LeaveTypesFragment extends Fragment {

    String TAG = this.getClass().getSimpleName(),_dbname;
    Activity act;
    TextView txtvw_error;
    ImageView imgvw_loader;
    /**
     * Replaced at the start of each getLeaveType run and read only in onPostExecute, after the
     * background work has finished.
     */
    ArrayList<ContentValues> arrlst_cv_leavetype;
    LeaveTypeAdapter adap;
    ConnectivityCheck connchk;
    RecyclerView rclrvw_leavetype;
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
        // Requires an HrSettingsTabActivity host; any other activity makes the cast throw
        // ClassCastException before the layout is inflated.
        _schoolid = ((HrSettingsTabActivity)act)._schoolid;

        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // The stored database name, or "404" when none is saved; it travels with each leave
            // type request.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }catch (Exception e){
            Log.e("SubjFrag","onCreate: spref error::"+e.toString());
        }


        View fragview = inflater.inflate(R.layout.fragment_leave_types, container,
                false);
        imgvw_loader = (ImageView) fragview.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) fragview.findViewById(R.id.txtvw_error);
        rclrvw_leavetype = (RecyclerView) fragview.findViewById(R.id.rclrvw_leavetype);
        // One span turns the grid into a single column; the decoration below is given the same
        // span count so that its column math agrees.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(act, 1);
        rclrvw_leavetype.setLayoutManager(mLayoutManager);
        int spanCount = 1;
        int spacing = dpToPx(10);
        boolean includeEdge = true;
        rclrvw_leavetype.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        rclrvw_leavetype.setItemAnimator(new DefaultItemAnimator());



        // Must come after the views are found, because execute calls onPreExecute synchronously
        // and that uses imgvw_loader; every view creation issues a new request.
        new getLeaveType().execute();
        return fragview;
    }

    /**
     * Spreads one spacing value across the columns of a row, so that inner and outer gaps come out
     * the same width.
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
                // Worked case, spanCount 2 and spacing 20: column 0 gets left 20 and right 10,
                // column 1 gets left 10 and right 20, so the middle gap is 10 + 10 = 20, like the
                // edges. Here the span is 1, so each item gets the full spacing left and right.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Top spacing only on the first row; each later row sits under the previous row's
                // bottom inset, which keeps vertical gaps single.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Edge-free variant: the outermost columns get zero outer inset, and rows after
                // the first get top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * get leavetype
     */
    public class getLeaveType extends AsyncTask<String,String,String> {

        /**
         * The task's real result, set in doInBackground and checked in onPostExecute, because
         * doInBackground always returns null.
         */
        Boolean bool_leavetype = false;

        @Override
        protected void onPreExecute() {
            // Starts the spinner on the UI thread just before the background request begins.
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // A fresh list per run keeps repeated fetches from stacking results.
            arrlst_cv_leavetype = new ArrayList<ContentValues>();
            List<NameValuePair> listnvp = new ArrayList<>();
            // The request carries two parameters, the school id and the database name, which are
            // sent by GET to the leave type URL.
            listnvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
            listnvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {

                Log.e(TAG, "doInBackground: posting list::"+listnvp.toString() );

                JsonHandler jsnhndlr = new JsonHandler();
                JSONObject jsonObject = jsnhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_leavetype_foradmin), "GET", listnvp);
                Log.e(TAG, "doInBackground: leavetype json response::"+jsonObject.toString() );
                // The response counts as valid only when its success value equals 1; any other
                // number, or a missing success key, ends in the error view.
                int tagsuccess = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (tagsuccess == 1) {
                    JSONArray arry_obj = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE));
                    JSONObject obj_data;
                    ContentValues cv;

                    // Copies seven fields from each array element into a ContentValues, under the
                    // same resource strings that name the JSON fields; a single absent field
                    // aborts the whole loop through the catch.
                    for (int i = 0; i < arry_obj.length(); i++) {
                        obj_data = arry_obj.getJSONObject(i);
                        cv = new ContentValues();

                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_ID), obj_data.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME), obj_data.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_CODE), obj_data.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_CODE)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_MAXLEAVECOUNT), obj_data.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_MAXLEAVECOUNT)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_ENABLECARRY), obj_data.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_ENABLECARRY)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_SCHLID), obj_data.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_SCHLID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_ACTIVE), obj_data.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_ACTIVE)));

                        arrlst_cv_leavetype.add(cv);

                    }

                    // An empty array is still a success, so an empty list is bound and the error
                    // text is hidden.
                    bool_leavetype = true;
                } else {
                    bool_leavetype =false;
                }

            } catch (Exception e) {
                Log.e(TAG, "doInBackground: payrollcat fetch error::"+e.toString() );
                // Any thrown exception, whether network, parsing or a missing key, marks the run
                // as failed; entries copied before it are kept in the list but never displayed.
                bool_leavetype =false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Back on the UI thread: the spinner stops in both outcomes before the list or the
            // error view is chosen.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            if (bool_leavetype == true){
                // Each successful run builds a new adapter over the list this run filled.
                adap = new LeaveTypeAdapter(act,arrlst_cv_leavetype);
                rclrvw_leavetype.setAdapter(adap);
                rclrvw_leavetype.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else{
                rclrvw_leavetype.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // Scales dp by the screen density and rounds to the nearest pixel; for example, 10 dp at
        // density 2.0 gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
