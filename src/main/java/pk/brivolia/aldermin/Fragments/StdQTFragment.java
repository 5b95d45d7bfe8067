/*
 * Shows one student's QT summary: session values come from shared preferences, then a background
 * task fetches the summary and fills the counters and a four-column grid of per-surah entries.
 * onCreateView must look up every view before starting getSummary, because onPreExecute and
 * onPostExecute write straight to those fields. doInBackground fills the task's seven count
 * strings and the fragment-level list arrlst_cv_progglance. onPostExecute reads them back on the
 * main thread and picks either the grid or the error text. GridSpacingItemDecoration splits the
 * spacing around the grid cells.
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

import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.QTPorgressGlanceAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdQTFragment extends Fragment {
    Activity act;
    StdAcademicsTabActivity _parentAct;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Replaced at the start of each doInBackground run and handed to the adapter only when that
     * run sets bool_qtsumm.
     */
    ArrayList<ContentValues> arrlst_cv_progglance;
    QTPorgressGlanceAdapter adap;
    ImageView imgvw_loader_ht,imgvw_loader_rt,imgvw_loader_prog;
    RecyclerView rclrvw_progglance;
    TextView txtvw_error_prog;
    String TAG = getClass().getSimpleName();
    //dataFetch
    String _dbname,_projname,_stdid="0",_schoolid;

    TextView txtvw_numsurahs,txtvw_notmem,txtvw_aayaweak,txtvw_ongoingprog;
    TextView txtvw_rev_numsurah,txtvw_rev_revised,txtvw_rev_notrevised;
    TextView txtvw_overallperc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();
        try{
            // If the host is not StdAcademicsTabActivity, the cast throws and _schoolid falls back
            // to "0", leaving _parentAct null.
            _parentAct = (StdAcademicsTabActivity) act;
            _schoolid = _parentAct._schoolid;
        }catch (Exception e){_schoolid="0";}
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Activity.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // Missing keys give "404" for the database name and the err_notfound string for the
            // others, so _stdid's initial "0" survives only if a read throws.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(act.getResources().getString(R.string.TAG_PROJNAME), act.getResources().getString(R.string.err_notfound));
            _stdid = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), act.getResources().getString(R.string.err_notfound));
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString() );
        }

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_std_qt, container, false);

        //inits

        imgvw_loader_ht = (ImageView)rootView.findViewById(R.id.imgvw_loader_hifz);
        imgvw_loader_rt = (ImageView)rootView.findViewById(R.id.imgvw_loader_revision);
        imgvw_loader_prog = (ImageView)rootView.findViewById(R.id.imgvw_loader_progress);
        txtvw_numsurahs = (TextView)rootView.findViewById(R.id.txtvw_numsurah);
        txtvw_notmem = (TextView)rootView.findViewById(R.id.txtvw_numayaanotmem);
        txtvw_aayaweak = (TextView)rootView.findViewById(R.id.txtvw_numaayaweak);
        txtvw_ongoingprog = (TextView)rootView.findViewById(R.id.txtvw_ongoingprogress);
        txtvw_rev_numsurah = (TextView)rootView.findViewById(R.id.txtvw_numsurah_rev);
        txtvw_rev_revised = (TextView)rootView.findViewById(R.id.txtvw_numrevised);
        txtvw_rev_notrevised = (TextView)rootView.findViewById(R.id.txtvw_notrevised);

        txtvw_error_prog = (TextView)rootView.findViewById(R.id.txtvw_error_prog);
        rclrvw_progglance = (RecyclerView)rootView.findViewById(R.id.rclrvw_qtprogglance);
        // The four columns must match the spanCount given to the decoration below, or its column
        // math shifts.
        GridLayoutManager layoutManager =
                new GridLayoutManager(act, 4);
        rclrvw_progglance.setLayoutManager(layoutManager);
        // dpToPx(0) is 0, so every offset the decoration computes is 0 and the cells sit flush.
        rclrvw_progglance.addItemDecoration(new GridSpacingItemDecoration(4, dpToPx(0), true));
        rclrvw_progglance.setItemAnimator(new DefaultItemAnimator());

        // A new task is started each time the view is created, and only after all the view fields
        // above are set.
        new getSummary().execute();

        return rootView;
    }

    public class getSummary extends AsyncTask<String, String, String> {
        /**
         * Every path through doInBackground assigns all seven strings, either from the JSON or as
         * "0", so onPostExecute never reads them unset.
         */
        String ongoingprog,numsurah,notmem,weak,rev_numsurah,rev_revised,rev_notrevised;
        Boolean bool_qtsumm=false;
        @Override
        protected void onPreExecute() {
            // Only the two summary loaders spin here, and imgvw_loader_prog is left as the layout
            // declares it.
            imgvw_loader_ht.setVisibility(View.VISIBLE);
            imgvw_loader_rt.setVisibility(View.VISIBLE);
            imgvw_loader_ht.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader_rt.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
        }

        @Override
        protected String doInBackground(String... arg0) {
            //fetching summary details

            arrlst_cv_progglance = new ArrayList<ContentValues>();
            try {
                //making posting list
                List<NameValuePair> fl = new ArrayList<NameValuePair>();
                // The request carries the student id and database name as GET parameters, keyed by
                // the same tag strings used elsewhere in the app.
                fl.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_ID), _stdid));
                fl.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                Log.e(TAG, "doInBackground: summ fetch posting list::"+fl.toString() );

                JsonHandler jsonHandler = new JsonHandler();
                JSONObject json = jsonHandler.makeHttpRequest(getResources().getString(R.string.url_slct_QT_stdsumm_bystdid), "GET", fl);
                Log.e(TAG, "doInBackground: summ fetch json response::"+json.toString() );
                // Only a success value of 1 counts as data; any other value falls to the all-zero
                // branch and shows the error text.
                int result = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (result == 1) {

                    ongoingprog = json.getString(getResources().getString(R.string.TAG_QT_ONGOINGPROGRESS));
                    numsurah = json.getString(getResources().getString(R.string.TAG_QT_NUMOFSURAH));
                            notmem = json.getString(getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED));
                            weak = json.getString(getResources().getString(R.string.TAG_QT_AAYATWEAK));
                    rev_numsurah = json.getString(getResources().getString(R.string.TAG_QT_REV_NUMOFSURAH));
                            rev_revised = json.getString(getResources().getString(R.string.TAG_QT_REV_REVISED));
                            rev_notrevised = json.getString(getResources().getString(R.string.TAG_QT_REV_NOTREVISED));

                    JSONArray jarr_surah = json.getJSONArray(getResources().getString(R.string.TAG_QURANSURAH));
                    JSONObject json_surah;
                    ContentValues cv_surah;
                    // Each array element becomes one ContentValues holding four keys, stored under
                    // the same key strings as the JSON fields.
                    for (int i = 0; i < jarr_surah.length(); i++) {
                        json_surah = jarr_surah.getJSONObject(i);

                        cv_surah = new ContentValues();
                        cv_surah.put(getResources().getString(R.string.TAG_QURANSURAH_ID), json_surah.getString(getResources().getString(R.string.TAG_QURANSURAH_ID)));
                        cv_surah.put(getResources().getString(R.string.TAG_QURANSURAH_NAME), json_surah.getString(getResources().getString(R.string.TAG_QURANSURAH_NAME)));
                        cv_surah.put(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC), json_surah.getString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC)));
                        cv_surah.put(getResources().getString(R.string.TAG_SURAHPERC), json_surah.getString(getResources().getString(R.string.TAG_SURAHPERC)));
                        arrlst_cv_progglance.add(cv_surah);
                    }

                    // Set only after every surah entry parsed, so a mid-loop exception leaves it
                    // false.
                    bool_qtsumm =true;
                }
                else
                {
                    //no qt data in the db
                    ongoingprog = "0";numsurah = "0";notmem = "0";weak = "0";rev_numsurah = "0";rev_revised = "0";rev_notrevised = "0";
                    bool_qtsumm =false;
                }

            } catch (Exception e) {
                //fetch failed
                bool_qtsumm =false;
                ongoingprog = "0";numsurah = "0";notmem = "0";weak = "0";rev_numsurah = "0";rev_revised = "0";rev_notrevised = "0";
                Log.e(TAG, "doInBackground: summary fetch error::" + e.toString());
            }
            // The result is carried in the task's fields rather than the return value, so
            // onPostExecute ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            //filling views here
            imgvw_loader_ht.clearAnimation();
            imgvw_loader_rt.clearAnimation();
            imgvw_loader_ht.setVisibility(View.GONE);
            imgvw_loader_rt.setVisibility(View.GONE);

            // The adapter is built only on success; otherwise any earlier adapter stays attached
            // but hidden.
            if(bool_qtsumm) {
                adap = new QTPorgressGlanceAdapter(act, arrlst_cv_progglance);
                rclrvw_progglance.setAdapter(adap);
                rclrvw_progglance.setVisibility(View.VISIBLE);
                txtvw_error_prog.setVisibility(View.GONE);
            }
            else{
                rclrvw_progglance.setVisibility(View.GONE);
                txtvw_error_prog.setVisibility(View.VISIBLE);
            }

            // Rounds to one decimal in the default locale, e.g. "72.46" becomes "72.5%", and the
            // zero fallback becomes "0.0%".
            txtvw_ongoingprog.setText(String.format("%.1f",Float.valueOf(ongoingprog))+"%");

            txtvw_numsurahs.setText(numsurah);
            txtvw_notmem.setText(notmem);
            txtvw_aayaweak.setText(weak);
            txtvw_rev_numsurah.setText(rev_numsurah);
            txtvw_rev_revised.setText(rev_revised);
            txtvw_rev_notrevised.setText(rev_notrevised);
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, e.g. 8dp at density 2.0 gives 16px
     * after rounding.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Spreads a fixed spacing across columns so that each gap between cells adds up to exactly
     * spacing.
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
            // Columns come from the adapter position modulo spanCount, which assumes every item
            // spans one column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 4 and spacing 16, the lefts are 16, 12, 8, 4 and the rights are
                // 4, 8, 12, 16, so each inner gap (right plus next left) is 16 and both outer
                // edges are 16.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset; every item gets a bottom inset, so rows are
                // separated by spacing too.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 4 and spacing 16, the lefts are 0, 4, 8, 12 and the rights are
                // 12, 8, 4, 0, so the outer edges are 0 and each inner gap is 16.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // The first row gets no top inset here, so spacing appears only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
