/*
 * Loads a school's batches into a spinner, then loads the students of the chosen batch and class,
 * with their progress and revision fields, and shows them in a two-column grid. onCreateView reads
 * the school id from the host activity and the database name from session preferences, wires the
 * spinner and starts getClassBatch. When that finishes, it fills the spinner and presets the
 * selected ids to the first batch. Each spinner selection, or a call to refreshData, runs
 * getStudents, which posts those ids and hands the resulting rows to QTStudentAdapter. The
 * selected ids are fields shared between the UI thread and the tasks' background threads.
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
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.QTStudentAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class AdminQTFragment extends Fragment {
    /**
     * Log tag for every Log.e call here; it holds the runtime simple class name.
     */
    String TAG = getClass().getSimpleName();
    Activity act;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Rows currently shown in the grid. getStudents.onPostExecute replaces the whole list on each
     * fetch, so the adapter always gets the latest result.
     */
    ArrayList<ContentValues> arrlst_cv_std;
    /**
     * One ContentValues per batch, in the same order as the spinner items, so a spinner position
     * indexes straight into it. getClassBatch assigns a new list at the start of its background
     * work.
     */
    ArrayList<ContentValues> arrlst_cv_clsbatch;
    String _schoolid, _dbname;
    Spinner spnnr_classes;
    ImageView imgvw_loader, imgvw_loader_spnnr;
    Animation anim_rotate;
    RecyclerView rclrvw_students;
    TextView txtvw_error;
    QTStudentAdapter adap;

    /**
     * These are the ids getStudents posts. They keep these starting values until a batch list
     * loads or a spinner item is picked. With no batches, both become "404" and are sent to the
     * server unchanged.
     */
    String slctdbatchid = "404";
    String slctdclassid = "0";

    StaggeredGridLayoutManager mLayoutManager;
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();
        // The host must be AcademicsTabActivity; any other activity makes this cast throw
        // ClassCastException.
        _schoolid = ((AcademicsTabActivity)act)._schoolid;
        this.spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // "404" is returned when the key is missing. A thrown exception is only logged, which
            // leaves _dbname null, and null is then posted with each request.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString());
        }

        // Inflate the layout for this fragment
        View v =  inflater.inflate(R.layout.fragment_admin_qt, container, false);
        spnnr_classes = (Spinner)v.findViewById(R.id.spnnr_class);
        imgvw_loader_spnnr = (ImageView)v.findViewById(R.id.imgvw_loader_spnnr);
        imgvw_loader = (ImageView)v.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView)v.findViewById(R.id.txtvw_error);
        rclrvw_students = (RecyclerView) v.findViewById(R.id.rclrvw_students);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(act,2);
        rclrvw_students.setLayoutManager(gridLayoutManager);
        // dpToPx(0) is 0, so every offset the decoration computes is 0 and items sit edge to edge.
        rclrvw_students.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(0), true));
        rclrvw_students.setItemAnimator(new DefaultItemAnimator());
        spnnr_classes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

                    // The spinner adapter is built from this same list, so a non-empty list means
                    // index i is valid. An empty list means the only item is the "No Batch Found"
                    // placeholder, so both ids fall back to "404".
                    if (arrlst_cv_clsbatch.size()>0){
                        slctdbatchid = arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                        slctdclassid = arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));

                    } else {
                        slctdbatchid = "404";
                        slctdclassid = "404";
                    }


                // Each selection starts a new fetch; it does not cancel earlier ones. If fetches
                // overlap, whichever finishes last decides what the grid shows.
                new getStudents().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        new getClassBatch().execute();
        return v;
    }
    /**
     * Re-runs the student fetch with whatever batch and class ids are currently selected, without
     * reloading the batch list.
     */
    public void refreshData(){
        new getStudents().execute();
    }
    /**
     * Scales dp by the display density and rounds to whole pixels. For example, 8dp at density 2.0
     * gives 16px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    /**
     * Spreads a fixed spacing across grid columns so that every gap comes out the same width. All
     * the arithmetic is integer division on the item's column, which is its adapter position
     * modulo spanCount.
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
                // Example with spanCount 2, spacing 10: column 0 gets left 10 and right 5, and
                // column 1 gets left 5 and right 10. The outer edges are 10 and the middle gap is
                // 5+5=10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // With edges included, only the first row gets top space; every row gets bottom
                // space, so rows are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 2 and spacing 10 give column 0 left 0 and right 5, and
                // column 1 left 5 and right 0. The outer edges stay flush and the middle gap is
                // 10.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Here top space goes on every row except the first, so there is spacing only
                // between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * Posts the school id and database name, then turns the returned batch array into
     * arrlst_cv_clsbatch. On the UI thread it fills the spinner from that list.
     */
    public class getClassBatch extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

            imgvw_loader_spnnr.setVisibility(View.VISIBLE);
            // The spinner loader spins while the request runs; onPostExecute stops it.
            imgvw_loader_spnnr.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));

        }
        @Override
        protected String doInBackground(String... strings) {
            // A fresh list is made on every run, so stale batches never mix with new ones.
            arrlst_cv_clsbatch = new ArrayList<ContentValues>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
            try {
                // Any failure here lands in the catch, such as a null response making toString
                // throw. Rows added before the failure stay in the list.
                JSONObject jsonObject = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_batches), "POST", params);
                Log.e(TAG, "doInBackground: batchfetch response::"+jsonObject.toString());
                int success = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Any success value other than 1 leaves the list empty, and the spinner then shows
                // the placeholder.
                if (success == 1){
                    JSONArray jarr_batches = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                    // getString throws JSONException when a key is missing, which stops the loop
                    // at that batch; earlier batches are kept.
                    for(int i = 0; i<jarr_batches.length(); i++){
                        JSONObject jobj_batches = jarr_batches.getJSONObject(i);
                        String si_batches_id = jobj_batches.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                        String si_batches_name = jobj_batches.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        String si_batches_code = jobj_batches.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                        String si_batches_classid = jobj_batches.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        String si_batches_schlid = jobj_batches.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                        String si_batches_sdate = jobj_batches.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                        String si_batches_edate = jobj_batches.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                        String si_batches_stat = jobj_batches.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                        String si_batches_active = jobj_batches.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                        String si_classes_name = jobj_batches.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String si_classes_code = jobj_batches.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                        String si_classes_sectionname = jobj_batches.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ID),si_batches_id);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME),si_batches_name);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE),si_batches_code);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID),si_batches_classid);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID),si_batches_schlid);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE),si_batches_sdate);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE),si_batches_edate);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT),si_batches_stat);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE),si_batches_active);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME),si_classes_name);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE),si_classes_code);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME),si_classes_sectionname);

                        arrlst_cv_clsbatch.add(cv);
                    }
                }
            } catch (Exception e){
                Log.e(TAG, "doInBackground: batchfetch error::"+e.toString());
            }

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            imgvw_loader_spnnr.clearAnimation();
            // INVISIBLE keeps the loader's layout space, so the spinner row does not shift when it
            // hides.
            imgvw_loader_spnnr.setVisibility(View.INVISIBLE);
            try {
                if (arrlst_cv_clsbatch.size()>0){
                    List<String> list = new ArrayList<String>();
                    for (int i = 0; i<arrlst_cv_clsbatch.size(); i++){
                        // Each label reads "(class code section) - batch name". For example, code
                        // "5", section "A" and batch "Morning" give "(5 A) - Morning".
                        list.add("(" + arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_CODE)) +
                                " "+ arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME))+") - " +
                                arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));
                    }
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list);
                    spnnr_classes.setAdapter(dataAdapter);
                    // Presets the ids to the first batch so that getStudents has real ids even
                    // before the spinner reports a selection.
                    slctdbatchid = arrlst_cv_clsbatch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_cv_clsbatch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                } else {
                    // With no batches the spinner holds a single placeholder item. Selecting it
                    // takes the "404" branch in onItemSelected.
                    List<String> dftlist = new ArrayList<String>();
                    dftlist.add("No Batch Found");
                    ArrayAdapter<String> dftdataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, dftlist);
                    spnnr_classes.setAdapter(dftdataAdapter);
                }
            } catch (Exception e){
                // Errors while building the spinner fall back to the same single placeholder item.
                Log.e(TAG, "onPostExecute: batchfetch error::"+e.toString());
                List<String> dftlist = new ArrayList<String>();
                dftlist.add("No Batch Found");
                ArrayAdapter<String> dftdataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, dftlist);
                spnnr_classes.setAdapter(dftdataAdapter);
            }

        }
    }
    /**
     * Posts the selected batch id, class id and database name, and parses each returned student
     * into a ContentValues row. On the UI thread it shows the grid, or the error text when no rows
     * came back.
     */
    public class getStudents extends AsyncTask<String, String, String> {
        /**
         * Per-task result list. It is filled on the background thread and only put into
         * arrlst_cv_std in onPostExecute, so the shared field changes on the UI thread alone.
         */
        ArrayList<ContentValues> lst_std;
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation( act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);

        }
        @Override
        protected String doInBackground(String... strings) {
            lst_std = new ArrayList<ContentValues>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Reads the shared selected ids at the moment the background work starts.
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), slctdclassid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
            try {
                Log.e(TAG, "doInBackground: posting list::"+params.toString());
                JSONObject jsonObject = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_QT_std_bybatchandclass), "POST", params);
                Log.e(TAG, "doInBackground: response::"+jsonObject.toString());
                int success = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (success == 1){
                    JSONArray jarr_students = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    for(int i = 0; i<jarr_students.length(); i++){
                        JSONObject jobj_students = jarr_students.getJSONObject(i);
                        String si_students_id = jobj_students.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String si_students_fname = jobj_students.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String si_students_lname = jobj_students.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        // The batch and class ids are copied from the fragment's selection, not
                        // read from the response.
                        String si_students_batchid = slctdbatchid;
                        String si_students_classid = slctdclassid;
                        String si_students_fathername = jobj_students.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                        String si_students_addno = jobj_students.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                        String si_students_rollno = jobj_students.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String si_students_active = jobj_students.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                        String si_students_offcliId = jobj_students.getString(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));
                        String si_students_stdpic = jobj_students.getString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));

                        // The memorisation progress and revision counts are kept as the strings
                        // the server returned; no parsing or checks happen here.
                        String qt_std_prog_overallprog = jobj_students.getString(getResources().getString(R.string.TAG_QT_OVERALLPROGRESS));
                        String qt_std_prog_ongoingprog = jobj_students.getString(getResources().getString(R.string.TAG_QT_ONGOINGPROGRESS));
                        String qt_std_prog_numofsurah = jobj_students.getString(getResources().getString(R.string.TAG_QT_NUMOFSURAH));
                        String qt_std_prog_aayatnotmem = jobj_students.getString(getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED));
                        String qt_std_prog_aayatweak = jobj_students.getString(getResources().getString(R.string.TAG_QT_AAYATWEAK));
                        String qt_std_rev_noofsurah = jobj_students.getString(getResources().getString(R.string.TAG_QT_REV_NUMOFSURAH));
                        String qt_std_rev_revised = jobj_students.getString(getResources().getString(R.string.TAG_QT_REV_REVISED));
                        String qt_std_rev_notrevised = jobj_students.getString(getResources().getString(R.string.TAG_QT_REV_NOTREVISED));


                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID),si_students_id);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),si_students_fname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),si_students_lname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID),si_students_batchid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID),si_students_classid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME),si_students_fathername);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO),si_students_addno);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO),si_students_rollno);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE),si_students_active);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID),si_students_offcliId);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC),si_students_stdpic);
                        cv.put(getResources().getString(R.string.TAG_QT_OVERALLPROGRESS),qt_std_prog_overallprog);
                        cv.put(getResources().getString(R.string.TAG_QT_ONGOINGPROGRESS),qt_std_prog_ongoingprog);
                        cv.put(getResources().getString(R.string.TAG_QT_NUMOFSURAH),qt_std_prog_numofsurah);
                        cv.put(getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED),qt_std_prog_aayatnotmem);
                        cv.put(getResources().getString(R.string.TAG_QT_AAYATWEAK),qt_std_prog_aayatweak);
                        cv.put(getResources().getString(R.string.TAG_QT_REV_NUMOFSURAH),qt_std_rev_noofsurah);
                        cv.put(getResources().getString(R.string.TAG_QT_REV_REVISED),qt_std_rev_revised);
                        cv.put(getResources().getString(R.string.TAG_QT_REV_NOTREVISED),qt_std_rev_notrevised);



                        lst_std.add(cv);
                    }
                }
            } catch (Exception e){
                // A failed request or a missing key ends parsing; rows parsed before it are still
                // shown.
                Log.e(TAG, "doInBackground: StdFetch Error::"+e.toString());
            }

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            imgvw_loader.clearAnimation();
            // GONE frees the loader's space once loading ends, unlike the spinner loader, which
            // uses INVISIBLE.
            imgvw_loader.setVisibility(View.GONE);
            // The shared list is swapped for this task's result even when it is empty, so an empty
            // fetch clears the old rows.
            arrlst_cv_std = lst_std;
            try {
                // A new adapter is built on every successful fetch. An empty result, including a
                // failed request or a success value other than 1, hides the grid and shows the
                // error text.
                if (arrlst_cv_std.size()>0){
                    adap = new QTStudentAdapter(act, arrlst_cv_std);
                    rclrvw_students.setAdapter(adap);
                    rclrvw_students.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    // empty
                    rclrvw_students.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){
                Log.e(TAG, "onPostExecute: std fetch error::"+e.toString());
                rclrvw_students.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }

}
