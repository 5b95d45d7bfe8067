/*
 * Shows a Quran-tracking summary for the student held by the parent AdminQTActivity: seven
 * counters read from the activity's getVals() ContentValues, plus a four-column grid of per-surah
 * progress fetched from a server. onCreateView reads the school id from the host and the db name
 * and user id from session preferences, binds the views and sets up the grid, then calls
 * populateData. populateData fills the counters at once and starts an AsyncTask that posts the
 * student id and db name, parses the returned surah array into ContentValues, and on the UI thread
 * shows either a new adapter or the error text. refreshSummary runs that same path again.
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

import pk.brivolia.aldermin.Activities.AdminQTActivity;
import pk.brivolia.aldermin.Adapters.QTPorgressGlanceAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class AdminQtSummaryFragment extends Fragment {
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    Activity act;
    /**
     * The "404" defaults stay in place when the preference keys are absent, and "0" replaces the
     * school id when the host cannot supply one.
     */
    String _schoolid = "404", _dbname = "404", TAG = "TaskFrag", _userid = "";
    RecyclerView rclrvw_progglance;
    QTPorgressGlanceAdapter adap;
    TextView txtvw_aayaweak, txtvw_numsurah, txtvw_aayanotmem, txtvw_ongoingprog, txtvw_numsurahrev, txtvw_revised, txtvw_notrevised;
    TextView txtvw_err_prog;
    ImageView imgvw_loader_prog;
    AdminQTActivity _parentAct;
    ArrayList<ContentValues> arrlst_cv_progglance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        try {
            // The cast throws when the fragment is hosted by any other activity, and the catch
            // then sets the school id to "0".
            _parentAct = (AdminQTActivity) act;
            _schoolid = _parentAct._schoolid;
        } catch (Exception ex) {
            _schoolid = "0";
        }
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // getString returns the "404" default when the key has not been stored in the session
            // preferences.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");
        } catch (Exception ex) {
            Log.e("SubjFrag", "onCreate: spref error::" + ex.toString());
        }
        View rootview = inflater.inflate(R.layout.fragment_admin_qt_summary, container, false);
        txtvw_numsurah = (TextView) rootview.findViewById(R.id.txtvw_numsurah);
        txtvw_aayanotmem = (TextView) rootview.findViewById(R.id.txtvw_numayaanotmem);
        txtvw_aayaweak = (TextView) rootview.findViewById(R.id.txtvw_numaayaweak);
        txtvw_ongoingprog = (TextView) rootview.findViewById(R.id.txtvw_ongoingprogress);
        txtvw_numsurahrev = (TextView) rootview.findViewById(R.id.txtvw_numsurah_rev);
        txtvw_revised = (TextView) rootview.findViewById(R.id.txtvw_numrevised);
        txtvw_notrevised = (TextView) rootview.findViewById(R.id.txtvw_notrevised);
        txtvw_err_prog = (TextView) rootview.findViewById(R.id.txtvw_error_prog);
        imgvw_loader_prog = (ImageView) rootview.findViewById(R.id.imgvw_loader_progress);

        rclrvw_progglance = (RecyclerView) rootview.findViewById(R.id.rclrvw_qtprogglance);

        // The span count of 4 must match the one given to the decoration below, because the
        // decoration finds each item's column as position % spanCount.
        GridLayoutManager lm = new GridLayoutManager(act, 4);
        rclrvw_progglance.setLayoutManager(lm);
        // dpToPx(0) yields 0 px, so every offset this decoration computes is 0 and the cells
        // touch; a non-zero dp value would enable the spacing.
        rclrvw_progglance.addItemDecoration(new GridSpacingItemDecoration(4, dpToPx(0), true));
        rclrvw_progglance.setItemAnimator(new DefaultItemAnimator());
        // This call must come after the findViewById calls, because populateData writes straight
        // into those views.
        populateData();
        return rootview;
    }

    public void populateData() {
        txtvw_numsurah.setText(_parentAct.getVals().getAsString(getResources().getString(R.string.TAG_QT_NUMOFSURAH)));
        txtvw_aayanotmem.setText(_parentAct.getVals().getAsString(getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED)));
        txtvw_aayaweak.setText(_parentAct.getVals().getAsString(getResources().getString(R.string.TAG_QT_AAYATWEAK)));
        // The stored value must be a numeric string, or Float.valueOf throws before the grid
        // request starts; e.g. "66.666" is shown as "66.7%".
        txtvw_ongoingprog.setText(String.format("%.1f", Float.valueOf(_parentAct.getVals().getAsString(getResources().getString(R.string.TAG_QT_ONGOINGPROGRESS)))) + "%");

        txtvw_numsurahrev.setText(_parentAct.getVals().getAsString(getResources().getString(R.string.TAG_QT_REV_NUMOFSURAH)));
        txtvw_revised.setText(_parentAct.getVals().getAsString(getResources().getString(R.string.TAG_QT_REV_REVISED)));
        txtvw_notrevised.setText(_parentAct.getVals().getAsString(getResources().getString(R.string.TAG_QT_REV_NOTREVISED)));

        new AsyncTask<String, String, String>() {
            // The background thread sets this flag and the list below, and onPostExecute reads
            // them afterward, because doInBackground returns nothing useful.
            Boolean bool_prog = false;
            ArrayList<ContentValues> lst_prog;

            @Override
            protected void onPreExecute() {
                imgvw_loader_prog.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
                imgvw_loader_prog.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... params) {
                // A fresh list on each run means a refresh never alters the list that the current
                // adapter already holds.
                lst_prog = new ArrayList<>();
                try {
                    /***** getting surah on going progress *****/
                    List<NameValuePair> nvp = new ArrayList<>();
                    nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_ID), _parentAct.getVals().getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID))));
                    nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                    Log.e(TAG, "doInBackground: posting list::" + nvp.toString());
                    JsonHandler jh = new JsonHandler();
                    // Sends the two name-value pairs as a POST request to the progress-glance URL
                    // and receives the parsed JSON reply.
                    JSONObject jo = jh.makeHttpRequest(getResources().getString(R.string.url_slct_QT_progglance), "POST", nvp);
                    Log.e(TAG, "doInBackground: json response::" + jo.toString());
                    // Only a success value of 1 fills the grid; any other value, or any exception
                    // such as a missing key, leads to the error text.
                    if (jo.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        JSONArray ja = jo.getJSONArray(getResources().getString(R.string.TAG_QURANSURAH));
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject cjo = ja.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            // Each row copies four string fields, read from and stored under the
                            // same resource-named keys, for the adapter to read.
                            cv.put(getResources().getString(R.string.TAG_QURANSURAH_ID), cjo.getString(getResources().getString(R.string.TAG_QURANSURAH_ID)));
                            cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAME), cjo.getString(getResources().getString(R.string.TAG_QURANSURAH_NAME)));
                            cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC), cjo.getString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC)));
                            cv.put(getResources().getString(R.string.TAG_SURAHPERC), cjo.getString(getResources().getString(R.string.TAG_SURAHPERC)));
                            lst_prog.add(cv);
                        }
                        // An empty surah array still counts as success, so an empty grid is shown
                        // instead of the error text.
                        bool_prog = true;
                    } else {
                        bool_prog = false;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "doInBackground: error::" + ex.toString());
                    bool_prog = false;
                }
                // The result is carried in bool_prog and lst_prog instead, so this return value is
                // ignored.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                imgvw_loader_prog.setVisibility(View.INVISIBLE);
                imgvw_loader_prog.clearAnimation();
                if (bool_prog) {
                    Log.e(TAG, "onPreExecute: progress:: true");
                    // Keeps the latest successful list on the fragment; a failed run leaves the
                    // previous list in place.
                    arrlst_cv_progglance = lst_prog;
                    // Each successful run builds a new adapter that replaces the old one, rather
                    // than updating it.
                    adap = new QTPorgressGlanceAdapter(act, lst_prog);
                    rclrvw_progglance.setAdapter(adap);
                    rclrvw_progglance.setVisibility(View.VISIBLE);
                    txtvw_err_prog.setVisibility(View.GONE);
                } else {
                    Log.e(TAG, "onPreExecute: progress:: false");
                    rclrvw_progglance.setVisibility(View.GONE);
                    txtvw_err_prog.setVisibility(View.VISIBLE);
                }

            }
        }.execute();
    }

    /**
     * Re-reads the counters from the activity's current values and fetches the grid again.
     */
    public void refreshSummary() {
        populateData();
    }

    /**
     * Gives grid items offsets so that gaps between columns come out equal even with integer
     * division, with or without outer edges.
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
            // getChildAdapterPosition gives the item's index in the adapter, which here sets both
            // its column and whether it is in the first row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // For example, with spanCount 4 and spacing 8: column 0 gets left 8 and right 2,
                // column 1 gets 6 and 4, and column 3 gets 2 and 8. Each inner gap sums to 8
                // (2+6), matching the outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only items in the first row (positions 0 to 3 for four columns) get top spacing;
                // every item gets bottom spacing, so rows stay evenly spaced.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 4 and spacing 8 give column 0 left 0 and right 6,
                // column 1 left 2 and right 4, and column 3 left 6 and right 0. Inner gaps still
                // sum to 8, and the outer sides get none.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Top spacing is skipped for the first row here, so it separates rows but leaves
                // the top edge flush.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // Converts density-independent pixels with the display's scale factor and rounds to whole
        // pixels, e.g. 8dp at density 2.0 becomes 16px, and 0dp stays 0.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));

    }
}
