/*
 * Loads the class batches assigned to the signed-in employee and shows the students of the chosen
 * batch, with their progress figures, in a two-column grid. onCreateView reads the school id from
 * the host activity and the database name and employee id from session preferences, binds the
 * views, attaches the spinner listener and starts getClassBatch. getClassBatch fills
 * arrlst_cv_clsbatch and the spinner; each spinner selection stores slctdbatchid and slctdclassid
 * and starts getStudents, which posts them and hands the rows to EmpQTStudentAdapter or shows the
 * error text. The tasks share these fields, and their background halves read them off the main
 * thread.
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

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.EmpQTStudentAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpQTFragment extends Fragment {
    /**
     * Session preferences opened in onCreateView; the editor is created alongside them.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    String _schoolid ;
    String _dbname ;

    Spinner spnnr_classes;
    ArrayList<ContentValues>arrlst_cv_clsbatch;
    ArrayList<ContentValues>arrlst_cv_std;

    /**
     * "404" is the marker for no selected batch; getClassBatch replaces both ids with the first
     * batch's ids once batches arrive.
     */
    String slctdbatchid = "404";
    String slctdclassid = "0";

    TextView txtvw_error;
    ImageView imgvw_loader;
    ImageView imgvw_loader_spnnr;
    Animation anim_rotate;

    /**
     * Log tag taken from the runtime class's simple name, so a subclass would log under its own
     * name.
     */
    String TAG = getClass().getSimpleName();
    /**
     * Replaced in onCreateView by the stored employee id, or "404" when the key is absent.
     */
    String _empid  = "0";
    Activity act;
    RecyclerView rclrvw_students;
    EmpQTStudentAdapter adap;
    StaggeredGridLayoutManager mLayoutManager;

    public EmpQTFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();


        // The host must be EmpAcademicsTabActivity; any other activity makes this cast throw
        // ClassCastException.
        _schoolid = ((EmpAcademicsTabActivity)act)._schoolid;


        Context cntx = act.getApplicationContext();
        // The preference file name comes from a string resource, so every screen using that
        // resource reads the same session store.
        spref_sess = cntx.getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);

        edtr_sess = spref_sess.edit();
        // A missing key yields "404" rather than null. If reading throws, _dbname keeps its
        // previous value and _empid stays "0", and both are still posted later.
        try{
            _dbname =spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");

            _empid =spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),"404");
        }catch(Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString() );
        }

        View v =  inflater.inflate(R.layout.fragment_emp_qt, container, false);

        spnnr_classes = (Spinner)v.findViewById(R.id.spnnr_class);
        imgvw_loader_spnnr = (ImageView)v.findViewById(R.id.imgvw_loader_spnnr);
        imgvw_loader = (ImageView)v.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView)v.findViewById(R.id.txtvw_error);
        rclrvw_students = (RecyclerView)v.findViewById(R.id.rclrvw_students);
        // Two spans here must match the spanCount of 2 given to GridSpacingItemDecoration, or the
        // decoration computes columns the manager does not use.
        GridLayoutManager manager = new GridLayoutManager(act, 2);
        rclrvw_students.setLayoutManager(manager);
        // dpToPx(0) is 0, so the decoration below adds no offsets and only fixes where spacing
        // would go if this value were raised.
        int spacingInPixels = dpToPx(0);
        rclrvw_students.addItemDecoration(new GridSpacingItemDecoration(2,spacingInPixels, true));
        rclrvw_students.setItemAnimator(new DefaultItemAnimator());

        spnnr_classes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An empty list means no batches were loaded, so the only spinner row is the
                // placeholder and both ids fall back to "404".
                if(arrlst_cv_clsbatch.size()>0){
                    slctdbatchid = arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }else{
                    slctdbatchid = "404";
                    slctdclassid = "404";
                }

                // Every selection, including the first one the spinner reports after an adapter is
                // set, starts a fresh student fetch with the ids just stored.
                new getStudents().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Only the batch list is requested here; students load through the spinner listener.
        new getClassBatch().execute();
        return v;
    }

    /**
     * applyDimension multiplies dp by the screen density; for example 8 dp at density 2.0 gives
     * 16.0, rounded to 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits a fixed spacing between neighbouring grid cells so that every column ends up the same
     * width and gaps stay even.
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
            // Columns are derived from the adapter position alone, so this only holds for a grid
            // where every item spans one column.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer arithmetic with spanCount 2 and spacing 16: column 0 gets left 16, right
                // 8; column 1 gets left 8, right 16. Inner gaps are 8+8=16 and both outer edges
                // are 16.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; since every item gets a bottom offset,
                // each row gap equals one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 2 and spacing 16 give column 0 left 0, right 8 and
                // column 1 left 8, right 0, so only the inner gap of 16 remains.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing, leaving the top edge flush.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * Fetches the employee's batches over HTTP and fills the class spinner.
     */
    public class getClassBatch extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            // The spinner loader spins only while this task runs; onPostExecute stops and hides
            // it.
            imgvw_loader_spnnr.setVisibility(View.VISIBLE);
            imgvw_loader_spnnr.startAnimation(AnimationUtils.loadAnimation(act,R.anim.rotate));

        }

        @Override
        protected String doInBackground(String... args) {
            // The shared list is replaced at the start of background work; the spinner listener
            // reads this same field on the main thread.
            arrlst_cv_clsbatch = new ArrayList<ContentValues>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The employee id, school id and database name from onCreateView are posted as form
            // parameters.
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMPS_ID),_empid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_BATCHES_SCHLID),_schoolid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            try{
                // Any exception here, such as a failed request or a missing key, is logged and
                // leaves the list with whatever rows were added before it.
                JSONObject json = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_batches_byempid), "POST", params);
                Log.e(TAG, "doInBackground: batchfetch response::"+json.toString() );
                // Rows are read only when the success field equals 1; otherwise the list stays
                // empty and the spinner shows the placeholder.
                if(json.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    JSONArray arr = json.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                    // Each batch is copied into ContentValues under the same resource keys used to
                    // read it, so later lookups by those keys find the values.
                    for(int i=0;i<arr.length();i++){
                        JSONObject obj = arr.getJSONObject(i);
                        String b_id = obj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                        String b_nm = obj.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        String b_cd = obj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                        String b_clsid = obj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        String b_schlid = obj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                        String b_sdate = obj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                        String b_edate = obj.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                        String b_stat = obj.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                        String b_actv = obj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                        String c_nm = obj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String c_cd = obj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                        String c_sec = obj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                        ContentValues cv = new ContentValues();

                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ID),b_id);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME),b_nm);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE),b_cd);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID),b_clsid);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID),b_schlid);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE),b_sdate);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE),b_edate);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT),b_stat);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE),b_actv);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME),c_nm);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE),c_cd);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME),c_sec);
                        arrlst_cv_clsbatch.add(cv);
                    }

                }

            }catch(Exception e){
                Log.e(TAG, "doInBackground: batchfetch error::"+e.toString() );

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // INVISIBLE keeps the loader's layout space, unlike the student loader, which uses
            // GONE.
            imgvw_loader_spnnr.clearAnimation();
            imgvw_loader_spnnr.setVisibility(View.INVISIBLE);
            try{
                if(arrlst_cv_clsbatch.size()>0){
                    List<String>items = new ArrayList<String>();
                    for(int i=0;i<arrlst_cv_clsbatch.size();i++){
                        // Each label reads "(class code section) - batch name"; for example code
                        // 5, section A and batch B1 give "(5 A) - B1". Labels follow list order,
                        // so spinner position i maps to arrlst_cv_clsbatch index i.
                        items.add("("+arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_CODE))+" "+arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME))+") - "+arrlst_cv_clsbatch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));

                    }

                    ArrayAdapter<String>adap = new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,items);
                    spnnr_classes.setAdapter(adap);
                    // The ids are preset to the first batch, matching the spinner's default
                    // position 0.
                    slctdbatchid = arrlst_cv_clsbatch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_cv_clsbatch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));

                }else{
                    // The ids are not reset here; the listener sets both to "404" when it sees the
                    // empty list.
                    List<String>items = new ArrayList<String>();
                    items.add("No Batch Found");
                    ArrayAdapter<String>adap = new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,items);
                    spnnr_classes.setAdapter(adap);
                }
            }catch(Exception e){
                Log.e(TAG, "onPostExecute: batchfetch error::"+e.toString() );
                // On any error the spinner falls back to the same single placeholder row.
                List<String>items = new ArrayList<String>();
                items.add("No Batch Found");
                ArrayAdapter<String>adap = new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,items);
                spnnr_classes.setAdapter(adap);
            }
        }
    }
    /**
     * Fetches the students of the selected batch and class and shows them in the grid or reveals
     * the error text.
     */
    public class getStudents extends AsyncTask<String,String,String>{
        /**
         * Built per task and published to arrlst_cv_std only in onPostExecute, which runs on the
         * main thread.
         */
        ArrayList<ContentValues> lst_std;

        @Override
        protected void onPreExecute() {
            // The animation starts before the view is made visible; onPostExecute clears it and
            // hides the loader with GONE.
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act,R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... args) {
            lst_std = new ArrayList<ContentValues>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The ids are read when doInBackground runs, so a selection made after execute but
            // before this point is the one sent.
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID),slctdbatchid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID),slctdclassid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            try{
                Log.e(TAG, "doInBackground: posting list::"+params.toString() );

                JSONObject json = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_QT_std_bybatchandclass), "POST", params);
                Log.e(TAG, "doInBackground: response::"+json.toString() );

                // Rows are read only when the success flag is 1; any other value leaves lst_std
                // empty and shows the error text.
                if(json.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    JSONArray arr = json.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    for(int i=0;i<arr.length();i++){
                        JSONObject obj = arr.getJSONObject(i);
                        String std_id = obj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String std_fnm = obj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String std_lnm = obj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        // Batch and class ids come from the current selection rather than the
                        // response, so every row carries the ids that were posted.
                        String std_bid =slctdbatchid;
                        String std_cid =slctdclassid;
                        String std_fnm2 = obj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                        String std_addno = obj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                        String std_rollno = obj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String std_actv = obj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                        String std_offid = obj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));
                        String std_pic = obj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));
                        // The progress fields are stored as returned strings, unparsed;
                        // EmpQTStudentAdapter reads them by these resource keys.
                        String std_ovrallpgrss = obj.getString(getResources().getString(R.string.TAG_QT_OVERALLPROGRESS));
                        String std_ongoing = obj.getString(getResources().getString(R.string.TAG_QT_ONGOINGPROGRESS));
                        String nsurah = obj.getString(getResources().getString(R.string.TAG_QT_NUMOFSURAH));
                        String aayanotmem = obj.getString(getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED));
                        String aayaweak = obj.getString(getResources().getString(R.string.TAG_QT_AAYATWEAK));
                        String r_nsurah = obj.getString(getResources().getString(R.string.TAG_QT_REV_NUMOFSURAH));
                        String r_rev = obj.getString(getResources().getString(R.string.TAG_QT_REV_REVISED));
                        String r_nrev = obj.getString(getResources().getString(R.string.TAG_QT_REV_NOTREVISED));


                        // A missing field makes getString throw, which ends the loop and keeps
                        // only the earlier students.
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID),std_id);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),std_fnm);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),std_lnm);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID),std_bid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID),std_cid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME),std_fnm2);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO),std_addno);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO),std_rollno);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE),std_actv);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID),std_offid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC),std_pic);
                        cv.put(getResources().getString(R.string.TAG_QT_OVERALLPROGRESS),std_ovrallpgrss);
                        cv.put(getResources().getString(R.string.TAG_QT_ONGOINGPROGRESS),std_ongoing);
                        cv.put(getResources().getString(R.string.TAG_QT_NUMOFSURAH),nsurah);
                        cv.put(getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED),aayanotmem);
                        cv.put(getResources().getString(R.string.TAG_QT_AAYATWEAK),aayaweak);
                        cv.put(getResources().getString(R.string.TAG_QT_REV_NUMOFSURAH),r_nsurah);
                        cv.put(getResources().getString(R.string.TAG_QT_REV_REVISED),r_rev);
                        cv.put(getResources().getString(R.string.TAG_QT_REV_NOTREVISED),r_nrev);
                        lst_std.add(cv);
                    }

                }

            }catch(Exception e){
                Log.e(TAG, "doInBackground: StdFetch Error::"+e.toString() );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // The shared list is replaced on every fetch and a new adapter is built from it, so
            // the grid never mixes batches.
            arrlst_cv_std = lst_std;
            try{
                // An empty result, including one caused by a failed request, hides the grid and
                // shows txtvw_error.
                if(arrlst_cv_std.size()>0){
                    adap = new EmpQTStudentAdapter(act,arrlst_cv_std);
                    rclrvw_students.setAdapter(adap);
                    rclrvw_students.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }else{
                    rclrvw_students.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                // Any error while building the adapter falls back to the same error view as an
                // empty result.
                Log.e(TAG, "onPostExecute: std fetch error::"+e.toString() );
                rclrvw_students.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
