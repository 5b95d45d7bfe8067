/*
 * Shows the students of one school batch at a time. On start it POSTs the school id and the
 * session database name to fetch the school's batches and fills a spinner with them. Each spinner
 * selection then POSTs the chosen batch id to fetch that batch's students into a one-column card
 * list. The two background tasks pass state through activity fields: getbatches fills
 * arrlst_batches, the spinner listener copies the chosen batch's id, name and class label into
 * slctdbatchdid, batchname and slctdclassname, and getstudents reads those fields as it builds
 * each student's record. A rotating loader image shows while either task runs, and an error text
 * replaces the list when a load yields no students.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import pk.brivolia.aldermin.Adapters.StdDetAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdDetActivity extends AppCompatActivity {

    //variable and objects declaration
    Context context = this;
    /**
     * Its selection listener drives every student load: each reported selection starts a new
     * getstudents task.
     */
    Spinner spnnr_batch;
    Animation anim_rotate;
    ImageView imgvw_loader;
    TextView txtvw_error;
    RecyclerView rclrvw_stds;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    StdDetAdapter adap;
    /**
     * Sent with the batch request and passed back to the dashboard by the home menu item; it stays
     * "404" when reading the intent extra throws.
     */
    public String _schoolid = "404";//storing school id
    String TAG = "StdDetAct"; //for general logs
    /**
     * Read from the session preferences in onCreate and sent with both requests; it is "404" when
     * the session holds no database name.
     */
    String _dbname = "404";   //storing database name
    JsonHandler jhndlr = new JsonHandler();
    ConnectivityCheck connchk;
    /**
     * This is the value getstudents posts, so with no batches the student request still goes out,
     * carrying "404".
     */
    String slctdbatchdid = "404"; //in case of 404 it means no batch found to select from
    /**
     * Class name and section joined by a space, set only by the spinner listener and copied into
     * every student record, so it is null until the first selection is reported.
     */
    String slctdclassname;
    /**
     * Name of the selected batch, set by the spinner listener next to slctdclassname and copied
     * into every student record.
     */
    String batchname = "404";
    /**
     * Replaced by a new list at the start of each getbatches background run; spinner positions
     * index straight into it because the spinner labels are built from it in the same order.
     */
    ArrayList<ContentValues> arrlst_batches;
    /**
     * Points at the list of the most recently finished getstudents task, and the adapter is built
     * over this same list.
     */
    ArrayList<ContentValues> arrlst_stds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_std_det);
        //setting toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //setting back button
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon only closes this screen; it does not open the dashboard the way
                // the home menu item does.
                finish();
            }
        });
        //getting school id from intent
        try {
            // The school id is only carried through to the batch request and the home navigation;
            // no check is made on its value here.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }
        //fetching session object
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess = spref_sess.edit();
        //fetching database name
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        //initializing animation
        anim_rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        //initialize views
        spnnr_batch = (Spinner) findViewById(R.id.spnnr_batch);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        rclrvw_stds = (RecyclerView) findViewById(R.id.rclrvw_stds);
        //check connectivity with internet
        connchk = new ConnectivityCheck(context);
        // Connectivity is checked once on start, against the window's root view.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
        //setting adapter of std
        int _colcount = 1;
        // One span gives a single full-width column, and the same count is passed to the
        // decoration so its column arithmetic matches the layout.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), _colcount);
        rclrvw_stds.setLayoutManager(gridLayoutManager);
        // Spacing is 10 dp converted to pixels, with outer edges included, so each card gets space
        // on both sides and the first card also gets space above it.
        rclrvw_stds.addItemDecoration(new GridSpacingItemDecoration(_colcount, dpToPx(10), true));
        rclrvw_stds.setItemAnimator(new DefaultItemAnimator());

        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // arrlst_batches is empty when the batch request failed or returned none; the
                // spinner then holds only the "No Batch Found" label, so there is no batch at that
                // position and the id falls back to "404".
                if (arrlst_batches.size() > 0) {
                    //batch id

                    slctdbatchdid = arrlst_batches.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    batchname = arrlst_batches.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                    // The class label is class name, a space, then section name; for example,
                    // class "Nine" with section "A" gives "Nine A".
                    slctdclassname = arrlst_batches.get(position).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME)) + " " + arrlst_batches.get(position).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                } else {
                    slctdbatchdid = "404";
                }
                // Every reported selection starts a fresh student request, the "404" case
                // included, so the list or error text is refreshed after each change of batch.
                new getstudents().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the batches load here; students load once the spinner reports a selection after
        // getbatches has set its adapter.
        new getbatches().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item opens the dashboard for the same school and closes this screen; every
        // item, this one included, still falls through to the super call.
        if (id == R.id.action_home) {
            //send to dashboard
            Intent inthome = new Intent(context, AdminDashActivity.class);
            inthome.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(inthome);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // applyDimension scales dp by screen density: 10 dp at density 2.0 gives 20.0, which
        // rounds to 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Must equal the layout manager's span count, or column = position % spanCount will not
         * match where the item actually sits.
         */
        private int spanCount;
        private int spacing;
        /**
         * Chooses whether the outer left, right and top edges get spacing (true) or only the gaps
         * between items do (false).
         */
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Position 0 to 2 with spanCount 3 give columns 0, 1 and 2; with spanCount 1, as set
            // here, every item is column 0.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Multiplying before dividing stops integer division from truncating
                // spacing/spanCount early. With spanCount 3 and spacing 30, the columns get
                // left/right 30/10, 20/20 and 10/30, so each inner gap adds up to 30 and both
                // outer edges get 30; with spanCount 1 each item gets the full spacing on both
                // sides.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; later rows sit below the previous row's
                // bottom offset, which keeps the gaps from doubling.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                // Every item gets bottom spacing, and this serves as the gap above the next row.
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0: with spanCount 3 and spacing 30, left/right
                // are 0/20, 10/10 and 20/0, so inner gaps still add up to 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Top spacing goes on every row except the first, and no bottom is set, so spacing
                // falls only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Fetches the school's batches and fills the spinner; its background step replaces
     * arrlst_batches, which the spinner listener later reads by position.
     */
    public class getbatches extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before the background step; the loader image is shared with
         * getstudents, so whichever task finishes first hides it.
         */
        @Override
        protected void onPreExecute() {
            //starting loader
            imgvw_loader.startAnimation(anim_rotate);
            //making visible
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        /**
         * Returns null; the result reaches the UI only through arrlst_batches, which onPostExecute
         * reads after this returns.
         */
        @Override
        protected String doInBackground(String... params) {
            //creating batch array list
            arrlst_batches = new ArrayList<>();
            //preparing to send post data
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The request body carries the school id and the session database name, each keyed by
            // a string resource.
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {

                // If the request or parsing throws, including a missing key in any batch, the
                // catch below logs it and the list keeps the batches added before the failure.
                JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_batches), "POST", nameValuePairs);
                Log.e(TAG, "doInBackground: batchfetch response::" + jsonObject.toString());
                int _succ = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Any success value other than 1 leaves the list empty, and onPostExecute then
                // shows "No Batch Found".
                if (_succ == 1) {
                    JSONArray _jsonarr = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                    for (int i = 0; i < _jsonarr.length(); i++) {
                        JSONObject _jsobj = _jsonarr.getJSONObject(i);
                        String _batch_id = _jsobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                        String _batch_name = _jsobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        String _batch_code = _jsobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                        String _batch_class_id = _jsobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        String _batch_school_id = _jsobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                        String _batch_sdate = _jsobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                        String _batch_edate = _jsobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                        String _batch_stats = _jsobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                        String _batch_active = _jsobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                        //relational data
                        String _batch_class_name = _jsobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        //class code
                        String _class_code = _jsobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                        // Every key here is read with getString, so one batch missing a field ends
                        // the loop for that batch and all later ones.
                        String batch_class_section = _jsobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                        //content values to store batch data
                        ContentValues contval = new ContentValues();
                        // Each value is stored under the same resource key it was read with, so
                        // the listener and onPostExecute read it back by that key.
                        contval.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), _batch_id);
                        contval.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), _batch_name);
                        contval.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), _batch_code);
                        contval.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), _batch_class_id);
                        contval.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _batch_school_id);
                        contval.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), _batch_sdate);
                        contval.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), _batch_edate);
                        contval.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), _batch_stats);
                        contval.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), _batch_active);
                        //relational data
                        contval.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), _batch_class_name);
                        contval.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), _class_code);
                        contval.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), batch_class_section);
                        //adding content values to array list
                        arrlst_batches.add(contval);

                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: batch fetch error::" + e.toString());
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //stopping and hiding progress bar
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Setting an adapter makes the spinner report position 0 to the listener set in
            // onCreate, which fills the batch name and class label and starts getstudents; the
            // first batch id is also assigned here directly.
            try {
                //checking array list length
                if (arrlst_batches.size() > 0) {
                    //loading the batch list in spinner
                    List<String> _batches_list = new ArrayList<>();
                    //adding batches to list as list item
                    for (int i = 0; i < arrlst_batches.size(); i++) {
                        // Each label is "(class code section) batch name"; for example, code "C9",
                        // section "A" and batch "Morning" give "(C9 A) Morning".
                        _batches_list.add("(" + arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_CODE)) + " " + arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)) + ") " + arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));
                    }
                    //initializing array adapter
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, _batches_list);
                    //binding adapter to spinner
                    spnnr_batch.setAdapter(adapter);
                    //setting first batch id as selected Batch
                    slctdbatchdid = arrlst_batches.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                } else {
                    //no batch found
                    List<String> _batches_list = new ArrayList<>();
                    // A single placeholder label keeps the spinner selectable; selecting it finds
                    // arrlst_batches empty and posts the "404" id.
                    _batches_list.add("No Batch Found");
                    //initializing array adapter
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, _batches_list);
                    //binding adapter to spinner
                    spnnr_batch.setAdapter(adapter);
                }

            } catch (Exception e) {
                // A failure here is only logged, and the spinner keeps whatever adapter it had
                // before.
                Log.e(TAG, "onPostExecute: batch fetch erro::" + e.toString());
            }
        }
    }

    /**
     * Fetches the students of slctdbatchdid and shows them; a new instance is created and run for
     * each spinner selection.
     */
    public class getstudents extends AsyncTask<String, String, String> {

        //students loaded by this task only
        ArrayList<ContentValues> stds;

        /**
         * Shows the same shared loader as getbatches; a second task started while one is running
         * restarts the same animation.
         */
        @Override
        protected void onPreExecute() {
            //starting loader
            imgvw_loader.startAnimation(anim_rotate);
            //making visible
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            //creating array list for student
            stds = new ArrayList<>();
            //preparing post data
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            // slctdbatchdid is read when the background step runs, so the request uses whichever
            // batch is selected at that moment.
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchdid));

            try {
                // A failed request or a missing key is logged in the catch below; stds then stays
                // empty or partly filled, and a partial list is still shown.
                JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_bybatch), "POST", nameValuePairs);
                Log.e(TAG, "doInBackground: stdfetchresponse::" + jsonObject.toString());
                int _succ = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Any success value other than 1 leaves stds empty, and the error text is shown.
                if (_succ == 1) {
                    //fetching student array from jsonobject
                    JSONArray _jsonarr = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    //looping through json array and storing in content values
                    for (int i = 0; i < _jsonarr.length(); i++) {
                        //creates json object for current student
                        JSONObject _jsobj = _jsonarr.getJSONObject(i);
                        //std data
                        String _stdid = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String _stdfname = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String _stdlname = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String _stdfathername = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                        String _stdaddmno = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                        String _stdrollno = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String _stdactive = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                        String _stdclassid = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String _stdmothername = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME));
                        String _stdgender = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER));
                        String _stddob = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_DOB));
                        String _stdcnic = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC));
                        String _stdnation = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL));
                        //relational data
                        String _stdcountryname = _jsobj.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));
                        String _stdcityname = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME));
                        String _stdaddr1 = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1));
                        String _stdaddr2 = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2));
                        String _stdphn = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE));
                        String _stdmbl = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE));
                        String _stdemail = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL));
                        String _stdfathermbl = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE));
                        String _stdfatheremail = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL));
                        String _stdmothermbl = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE));
                        String _stdmotheremail = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL));
                        String _stdaddmissiondate = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE));
                        String _stdcat_name = _jsobj.getString(getResources().getString(R.string.TAG_SI_STDCAT_NAME));
                        //std pic link
                        String _stdpiclink = _jsobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));
                        //storing student data to content values
                        ContentValues con = new ContentValues();
                        //std data
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), _stdid);
                        // StdProfileActivity reads the student's id and picture under the session's names
                        con.put(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), _stdid);
                        con.put(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), _stdpiclink);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), _stdfname);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), _stdlname);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), _stdfathername);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), _stdaddmno);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), _stdrollno);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), _stdactive);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), _stdclassid);
                        //class name
                        con.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), slctdclassname);
                        // Like the class label above, the batch name comes from the activity's
                        // selection fields rather than the response, so every student of this task
                        // gets the same two values.
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), batchname);

                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME), _stdmothername);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER), _stdgender);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_DOB), _stddob);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC), _stdcnic);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL), _stdnation);
                        //relational data
                        con.put(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME), _stdcountryname);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME), _stdcityname);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1), _stdaddr1);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2), _stdaddr2);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE), _stdphn);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE), _stdmbl);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL), _stdemail);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE), _stdfathermbl);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL), _stdfatheremail);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE), _stdmothermbl);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL), _stdmotheremail);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE), _stdaddmissiondate);
                        con.put(getResources().getString(R.string.TAG_SI_STDCAT_NAME), _stdcat_name);
                        //picture link
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC), _stdpiclink);
                        //adding content values to array list
                        stds.add(con);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: std fetch error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //stoping loader and hiding it
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Each task assigns its own list here, so the list on screen is the one from whichever
            // task posts last.
            arrlst_stds = stds;
            //checking wheather array list len is > 0 or not
            try {
                // An empty list swaps the recycler for the error text. This happens whether the
                // batch had no students, the success value was not 1, or the request failed.
                if (arrlst_stds.size() > 0) {
                    //setting array list
                    adap = new StdDetAdapter(context, arrlst_stds);
                    // A fresh adapter is built over the new list on each load rather than updating
                    // the previous one.
                    rclrvw_stds.setAdapter(adap);
                    //unhiding recycler view and hiding txtvw error
                    rclrvw_stds.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    //make recycle view gone and txtvw_error as visible
                    rclrvw_stds.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Only logged; the recycler and error text keep whatever visibility they had
                // before.
                Log.e(TAG, "onPostExecute: stdfetch error::" + e.toString());
            }

        }
    }
}
