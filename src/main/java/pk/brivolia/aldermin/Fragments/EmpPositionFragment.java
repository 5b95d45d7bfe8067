/*
 * Fetches the employee positions defined for a school and lists them in a single-column
 * RecyclerView, with a spinning loader during the request and an error text on failure.
 * onCreateView takes the school id from HrSettingsTabActivity and the database name from session
 * preferences, builds the list view, then starts getEmpPositions. That task's background step
 * sends both values and turns each JSON position into a ContentValues row holding its id, name,
 * category id and name, active state and school id. Its UI-thread step binds the rows to
 * EmpPosAdapter only when the whole response was parsed.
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
import pk.brivolia.aldermin.Adapters.EmpPosAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpPositionFragment extends Fragment {

    RecyclerView rclrvw_emppos;

    /**
     * Rebuilt on each getEmpPositions run and read by onPostExecute once the background step ends.
     */
    ArrayList<ContentValues> arrlst_cv_emppos;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    EmpPosAdapter adap;
    Activity act;

    ImageView imgvw_loader;
    TextView txtvw_error;

    ConnectivityCheck connchk;

    /**
     * _dbname has no default here; it is set only from preferences, where a missing key yields
     * "404".
     */
    String _schoolid = "404", _dbname;

    /**
     * Resolves at runtime to the simple class name, "EmpPositionFragment" for this class.
     */
    String TAG = this.getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        act = getActivity();

        // The host must be HrSettingsTabActivity; any other activity makes this cast throw a
        // ClassCastException from onCreateView.
        _schoolid = ((HrSettingsTabActivity) act)._schoolid;

        spref_sess = act.getApplicationContext().getSharedPreferences
                (getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        View view = inflater.inflate(R.layout.fragment_emp_position, container, false);

        imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) view.findViewById(R.id.txtvw_error);
        rclrvw_emppos = (RecyclerView) view.findViewById(R.id.rclrvw_emppos);

        GridLayoutManager glm = new GridLayoutManager(act, 1);
        rclrvw_emppos.setLayoutManager(glm);
        // Span count 1 with edges included gives every row a gap of dpToPx(10) on its left, right
        // and bottom, and gives the first row a gap on top as well.
        rclrvw_emppos.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_emppos.setItemAnimator(new DefaultItemAnimator());

        // Runs on every view creation, so returning to the tab fetches the positions again.
        new getEmpPositions().execute();

        return view;
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Adds equal gaps around list items, sharing the spacing between neighbouring columns.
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
                // With spanCount 1 and spacing 20, column is 0, so left = 20 - 0 = 20 and right =
                // 1 * 20 / 1 = 20.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap; the bottom gap on every row keeps rows one
                // spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides stay flush and the top gap appears only from the
                // second row on.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)

                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public class getEmpPositions extends AsyncTask<String, String, String> {

        /**
         * Becomes true only after the loop has parsed every position, and onPostExecute decides by
         * this flag alone.
         */
        Boolean bool_emppos = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // A fresh list each run, so a failed run never shows rows from an earlier one.
            arrlst_cv_emppos = new ArrayList<>();

            try {

                List<NameValuePair> params = new ArrayList<>();

                params.add(
                        new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),
                                _dbname));
                params.add(
                        new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPCAT_SCHLID),
                                _schoolid));

                Log.e(TAG, "doInBackground: posting list::" + params.toString());

                JsonHandler jhndlr = new JsonHandler();

                // Passes "GET" as the method, with the database name and school id as parameters,
                // to the URL in R.string.url_slct_emppos_foradmin.
                JSONObject jobj_response = jhndlr.makeHttpRequest(
                        getResources().getString(R.string.url_slct_emppos_foradmin), "GET", params);

                Log.e(TAG, "doInBackground: json response::" + jobj_response.toString());

                // A success value of 1 is required; a null response or a missing key throws into
                // the catch below.
                if (jobj_response.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {

                    JSONArray jarr_emppos = jobj_response.getJSONArray(getResources().getString(R.string.TAG_SI_EMPPOS));

                    for (int i = 0; i < jarr_emppos.length(); i++) {

                        JSONObject jobj_emppos = jarr_emppos.getJSONObject(i);

                        String emppos_id = jobj_emppos.getString(getResources().getString(R.string.TAG_SI_EMPPOS_ID));
                        String emppos_name = jobj_emppos.getString(getResources().getString(R.string.TAG_SI_EMPPOS_NAME));

                        // A missing key in any single position object throws, which abandons the
                        // whole list, not just that entry.
                        String emppos_emcaid = jobj_emppos.getString(getResources().getString(R.string.TAG_SI_EMPPOS_EMPCATID));
                        String emppos_active_stts = jobj_emppos.getString(getResources().getString(R.string.TAG_SI_EMPPOS_ACTIVE));
                        String emppos_schoolid = jobj_emppos.getString(getResources().getString(R.string.TAG_SI_EMPPOS_SCHLID));
                        // The category name is read from each position object itself, so every row
                        // carries it for the adapter.
                        String emppos_empcatname = jobj_emppos.getString(getResources().getString(R.string.TAG_SI_EMPCAT_NAME));

                        ContentValues cv_emppos = new ContentValues();
                        cv_emppos.put(getResources().getString(R.string.TAG_SI_EMPPOS_ID), emppos_id);
                        cv_emppos.put(getResources().getString(R.string.TAG_SI_EMPPOS_NAME), emppos_name);
                        cv_emppos.put(getResources().getString(R.string.TAG_SI_EMPPOS_EMPCATID), emppos_emcaid);
                        cv_emppos.put(getResources().getString(R.string.TAG_SI_EMPPOS_ACTIVE), emppos_active_stts);
                        cv_emppos.put(getResources().getString(R.string.TAG_SI_EMPPOS_SCHLID), emppos_schoolid);
                        cv_emppos.put(getResources().getString(R.string.TAG_SI_EMPCAT_NAME), emppos_empcatname);

                        arrlst_cv_emppos.add(cv_emppos);

                    }

                    // Set after the loop so that a parse failure partway through never counts as
                    // success.
                    bool_emppos = true;

                } else {
                    bool_emppos = false;
                }

            } catch (Exception e) {
                Log.e(TAG, "doInBackground: pos fetch error::" + e.toString());
                bool_emppos = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // When the flag is true, even an empty array is bound and shown, with the error text
            // hidden; any failure shows the error text, even if some rows were parsed.
            if (bool_emppos) {

                adap = new EmpPosAdapter(act, arrlst_cv_emppos);
                rclrvw_emppos.setAdapter(adap);

                rclrvw_emppos.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            } else {
                rclrvw_emppos.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }

}
