/*
 * Loads a school's department types from a server into a one-column list, showing a spinning
 * loader during the request and an error text on failure. onCreateView takes the school id from
 * the hosting HrSettingsTabActivity and the database name from the session preferences, builds the
 * RecyclerView, then runs getDeptType. Its doInBackground posts both values, turns each returned
 * type into a ContentValues in a shared list and records in bool_depttype whether the parse
 * finished; onPostExecute reads that flag to choose between DeptTypeAdapter and the error text.
 * GridSpacingItemDecoration and dpToPx supply the row padding in pixels.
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
import android.support.annotation.Nullable;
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
import pk.brivolia.aldermin.Adapters.DeptTypeAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class DepttypeFragment extends Fragment {

    Activity act;
    RecyclerView rclrvw_depttype;
    TextView txtvw_error;
    /**
     * Replaced in onCreateView by the host's id before the task posts it.
     */
    String _schoolid = "404";
    String _dbname;
    String TAG = this.getClass().getSimpleName();
    ConnectivityCheck connchk;
    /**
     * Filled on the worker thread in doInBackground and handed to the adapter in onPostExecute,
     * which AsyncTask runs only after doInBackground returns.
     */
    ArrayList<ContentValues> arrlst_cv_depttype;
    DeptTypeAdapter adap;
    ImageView imgvw_loader;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        act  = getActivity();

        // The unchecked cast means this fragment must be hosted by HrSettingsTabActivity.
        _schoolid = ((HrSettingsTabActivity)act)._schoolid;

        Context spref_context = act.getApplicationContext();
        String sess_prefs_name = getResources().getString(R.string.spref_sess);
        int sess_prefs_id = act.MODE_PRIVATE;
        spref_sess = spref_context.getSharedPreferences(sess_prefs_name, sess_prefs_id);
        edtr_sess = spref_sess.edit();
        try{
            // "404" is the fallback when the session holds no database name, and it is posted
            // unchanged.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString());
        }

        // false because the fragment manager attaches the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_depttype, container, false);

        imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) view.findViewById(R.id.txtvw_error);
        rclrvw_depttype = (RecyclerView) view.findViewById(R.id.rclrvw_depttypes);

        GridLayoutManager layoutManager = new GridLayoutManager(act, 1);
        rclrvw_depttype.setLayoutManager(layoutManager);
        rclrvw_depttype.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_depttype.setItemAnimator(new DefaultItemAnimator());

       // Runs after every view lookup above, since the task's callbacks touch the loader, list and
       // error views.
       new getDeptType().execute();

        return view;
    }

    public class getDeptType extends AsyncTask<String,String,String>{

        /**
         * Set in doInBackground and read in onPostExecute; true only when the server answered with
         * success 1 and every entry parsed.
         */
        Boolean bool_depttype = false;

        @Override
        protected void onPreExecute() {
            // The rotate animation is loaded anew on each run rather than kept in a field.
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Recreated per run so entries from an earlier fetch never linger.
            arrlst_cv_depttype = new ArrayList<>();
            try {
                List<NameValuePair> nmvp_slctdept = new ArrayList<>();
                nmvp_slctdept.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                // The school id is posted under the employee-category school key, while each
                // returned entry is read with the department-type school key below.
                nmvp_slctdept.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPCAT_SCHLID), _schoolid));
                Log.e(TAG, "doInBackground: posting list::"+nmvp_slctdept.toString());
                JsonHandler jhndlr = new JsonHandler();
                JSONObject jobj_slctdept = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_depttype_foradmin),
                        "POST", nmvp_slctdept);
                Log.e(TAG, "doInBackground: json response::"+jobj_slctdept.toString());
                int val_success = jobj_slctdept.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Any success value other than 1 leaves the flag false and the error text shown.
                if(val_success==1){
                    JSONArray jary_depttype = jobj_slctdept.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTTYPE));
                    // Every entry must hold the four department-type keys; the same strings key
                    // both the JSON and the ContentValues, so DeptTypeAdapter reads the server's
                    // field names.
                    for(int i=0;i<jary_depttype.length();i++){
                        JSONObject jobj_depttype = jary_depttype.getJSONObject(i);
                        String tag_deptype_id = jobj_depttype.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                        String tag_deptype_type = jobj_depttype.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                        String tag_deptype_schlid = jobj_depttype.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID));
                        String tag_deptype_active = jobj_depttype.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE));
                        ContentValues cv_deptype = new ContentValues();
                        cv_deptype.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID), tag_deptype_id);
                        cv_deptype.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE), tag_deptype_type);
                        cv_deptype.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID), tag_deptype_schlid);
                        cv_deptype.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE), tag_deptype_active);
                        arrlst_cv_depttype.add(cv_deptype);
                    }
                    // Reached only after the loop ends, so a success with an empty array still
                    // counts as success and shows an empty list rather than the error text.
                    bool_depttype=true;
                }else{
                    bool_depttype=false;
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: dept fetch error::"+e.toString());
                // A missing key, bad JSON or failed request clears the flag, so entries added
                // before the failure are not shown.
                bool_depttype=false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // Chosen by the flag, not by list size, unlike a check on whether anything was parsed.
            if(bool_depttype){
                adap = new DeptTypeAdapter(act , arrlst_cv_depttype);
                rclrvw_depttype.setAdapter(adap);
                rclrvw_depttype.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else{
                rclrvw_depttype.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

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
                // With the single column used here, column is always 0, so left and right both
                // equal spacing; with 2 columns and spacing 20, column 1 gets left 20 - 20/2 = 10
                // and right 2*20/2 = 20.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row takes a top gap and every row takes a bottom gap, keeping one
                // spacing between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Edgeless layout: with 2 columns and spacing 20, column 0 gets left 0 and right
                // 20 - 10 = 10, column 1 gets left 10 and right 0, and rows after the first get a
                // top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    // Converting dp to pixel
    private int dpToPx(int dp) {
        Resources r = getResources();
        // Converts using the display density, rounded to the nearest pixel; 10 dp at density 3.0
        // gives 30 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

}
