/*
 * Shows a school's employees filtered by department type, using two background fetches that run
 * one after the other. onCreate reads the school id from the launching intent and the database
 * name from the session preferences, sets up the spinner and a one-column RecyclerView, then
 * starts getdeparts. getdeparts posts to the server, fills arrlst_cv_depttype and loads the type
 * names into the spinner. Picking a spinner item stores that type's id in slctddeptid and starts
 * getemps, which posts the database name and that id, turns each returned employee into a
 * ContentValues and hands the list to EmpDetailsAdapter. The string "404" marks a value that has
 * not been set.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import pk.brivolia.aldermin.Adapters.EmpDetailsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpDetailsActivity extends AppCompatActivity {
    /**
     * Kept as the activity itself so it can be passed to ConnectivityCheck.
     */
    Context _context = this;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Written by the spinner listener with the selected type's name; it keeps its old value when
     * the empty-list branch runs.
     */
    public String depttypename = "404";
    ConnectivityCheck connchk;
    Animation anim_rotate;
    ImageView imgvw_loader;
    TextView txtvw_error;

    Spinner spnnr_departs;
    RecyclerView rclrvw_emps;
    EmpDetailsAdapter adap;

    /**
     * Holds the last employee list a getemps run actually built; it stays null until a run with a
     * real department id finishes.
     */
    ArrayList<ContentValues> arrlst_cv_emps;
    /**
     * Rebuilt on every getdeparts run; the spinner listener indexes it by spinner position, so its
     * order must match the spinner entries.
     */
    ArrayList<ContentValues> arrlst_cv_depttype;

    /**
     * getemps skips its request while slctddeptid is still "404", so nothing is fetched until a
     * real department type is selected.
     */
    String _schoolid = "404", _dbname = "404", slctddeptid = "404";
    /**
     * One JsonHandler instance is used by both background tasks.
     */
    JsonHandler jhndlr = new JsonHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views, listeners and layout are all set up before getdeparts starts, because its
        // onPostExecute fills the spinner and the listener then starts getemps.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Toolbar Back button Listener
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // getting session
        spref_sess = getApplicationContext().
                getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // getStringExtra returns null rather than throwing when the extra is absent, so
            // _schoolid can end up null instead of "404".
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception e) {
            Log.e("EmpMangAct", "onCreate: intent fetch error::" + e.toString());
        }

        // fetching views from XML
        imgvw_loader = findViewById(R.id.imgvw_loader);
        spnnr_departs = findViewById(R.id.spnnr_departs);
        rclrvw_emps = findViewById(R.id.rclrvw_emps);
        txtvw_error = findViewById(R.id.txtvw_error);

        // loading animation
        anim_rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);

        // Connectivity check
        connchk = new ConnectivityCheck(_context);
        // Any result of this check is discarded, so the department fetch below runs whether or not
        // a connection is available.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        spnnr_departs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When no types were loaded, the spinner shows only the placeholder entry, so this
                // check avoids indexing an empty list and leaves getemps with "404", which skips
                // the request.
                if (arrlst_cv_depttype.size() > 0)
                {
                    slctddeptid = arrlst_cv_depttype.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                    depttypename = arrlst_cv_depttype.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                }
                else
                {
                    slctddeptid = "404";
                }

                // Get employees according to department type
                new getemps().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //loading no of items in a row
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        rclrvw_emps.setLayoutManager(mLayoutManager);
        // With one column, every item's column is 0, so each item gets the full spacing on the
        // left and right, a bottom gap, and the first item also gets a top gap; 10dp is 20px on a
        // density-2 screen.
        rclrvw_emps.addItemDecoration(new EmpDetailsActivity.GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_emps.setItemAnimator(new DefaultItemAnimator());

        // Load Data
        new getdeparts().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including home, is still passed on to the superclass after the check below.
        int id = item.getItemId();


        if (id == R.id.action_home) {
            // The school id is passed on so the dashboard opens for the same school, and this
            // screen is finished so it is not left on the back stack.
            Intent ii = new Intent(this, AdminDashActivity.class);
            ii.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(ii);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    // Custom Grid for RecyclerView
    // Subclass of RecyclerView.ItemDecoration that controls position, dimensions and drawing properties of views inside the RecyclerView
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        /**
         * spanCount is the number of columns, spacing is the gap in pixels, and includeEdge
         * decides whether the outer edges get spacing too.
         */
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        // Retrieve any offsets for the given item
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is the adapter position modulo the span count, so items fill rows from
            // left to right.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, each column's left and right offsets add up so every gap and both
                // outer edges equal spacing; for spanCount 3 and spacing 30, columns get
                // left/right of 30/10, 20/20 and 10/30, using integer division.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap; each later row's top gap comes from the
                // bottom gap of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get nothing and inner gaps still total spacing;
                // for spanCount 3 and spacing 30, columns get left/right of 0/20, 10/10 and 20/0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets a top gap, so gaps appear only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // applyDimension multiplies dp by the screen density, and the result is rounded to whole
        // pixels; 10dp at density 1.5 gives 15px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    // Fetch emps Detailed Async Class
    public class getemps extends AsyncTask<String, String, String> {
        /**
         * Left null when the request is skipped, which onPostExecute uses to tell "not fetched"
         * apart from "fetched but empty".
         */
        ArrayList<ContentValues> arrlst_fetched;

        @Override
        protected void onPreExecute() {
            //Starting loading animation
            imgvw_loader.startAnimation(anim_rotate);
            // The loader is shared with getdeparts, so whichever task finishes first hides it.
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            // The list is created only when a request is actually made, so a "404" id leaves
            // arrlst_fetched null.
            if (!slctddeptid.equals("404")) {
                arrlst_fetched = new ArrayList<ContentValues>();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE), slctddeptid));
                // getting employees by making HTTP request
                try {
                    // Any exception from the request or from parsing below is caught and logged,
                    // leaving arrlst_fetched with whatever rows were added before the failure.
                    JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_emps_bydepttype), "POST", params);
                    Log.e("EmpDetAct", "doInBackground: emp fetch response::" + json.toString());
                    int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));

                    // Any other success value leaves the list empty, so the error text is shown.
                    if (success == 1) {

                        JSONArray fetchedObj = json.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                        for (int i = 0; i < fetchedObj.length(); i++) {
                            JSONObject c = fetchedObj.getJSONObject(i);

                            // Storing each json item in variable

                            String _empid = c.getString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                            String _empoffid = c.getString(getResources().getString(R.string.TAG_SI_EMPS_OFFID));
                            String _empfname = c.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME));
                            String _emplname = c.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME));
                            String _empfathername = c.getString(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME));
                            String _empgender = c.getString(getResources().getString(R.string.TAG_SI_EMPS_GENDER));
                            String _empdob = c.getString(getResources().getString(R.string.TAG_SI_EMPS_DOB));
                            String _empqualification = c.getString(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION));
                            String _emptaddr = c.getString(getResources().getString(R.string.TAG_SI_EMPS_TADDR));
                            String _emppaddr = c.getString(getResources().getString(R.string.TAG_SI_EMPS_PADDR));
                            String _empcnic = c.getString(getResources().getString(R.string.TAG_SI_EMPS_CNIC));
                            String _empmobile = c.getString(getResources().getString(R.string.TAG_SI_EMPS_MOBILE));
                            String _empemail = c.getString(getResources().getString(R.string.TAG_SI_EMPS_EMAIL));
                            String _empexpdet = c.getString(getResources().getString(R.string.TAG_SI_EMPS_EXPDET));
                            String _empdepttype = c.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE));
                            String _empdept = c.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPT));
                            String _empcategory = c.getString(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY));
                            String _empposition = c.getString(getResources().getString(R.string.TAG_SI_EMPS_POSITION));
                            String _empgrade = c.getString(getResources().getString(R.string.TAG_SI_EMPS_GRADE));
                            String _empbasicsalary = c.getString(getResources().getString(R.string.TAG_SI_EMPS_BASICSALARY));
                            String _emppic = c.getString(getResources().getString(R.string.TAG_SI_EMPS_PIC));
                            String _emphiredate = c.getString(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE));
                            String _empresigndate = c.getString(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE));
                            String _empschlid = c.getString(getResources().getString(R.string.TAG_SI_EMPS_SCHLID));
                            String _empactive = c.getString(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE));

                            // JOIN
                            String _empposname = c.getString(getResources().getString(R.string.TAG_SI_EMPPOS_NAME));
                            String _emddepartmentname = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                            String _empcategoryname = c.getString(getResources().getString(R.string.TAG_SI_EMPCAT_NAME));

                            // Setting values in an array of contentvalues
                            ContentValues cv_data = new ContentValues();
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_ID), _empid);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_OFFID), _empoffid);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME), _empfname);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME), _emplname);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME), _empfathername);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_GENDER), _empgender);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_DOB), _empdob);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION), _empqualification);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_TADDR), _emptaddr);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_PADDR), _emppaddr);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_CNIC), _empcnic);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_MOBILE), _empmobile);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_EMAIL), _empemail);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_EXPDET), _empexpdet);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE), _empdepttype);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_DEPT), _empdept);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY), _empcategory);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_POSITION), _empposition);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_GRADE), _empgrade);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_BASICSALARY), _empbasicsalary);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_PIC), _emppic);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE), _emphiredate);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE), _empresigndate);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_SCHLID), _empschlid);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE), _empactive);

                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPPOS_NAME), _empposname);
                            cv_data.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), _emddepartmentname);
                            cv_data.put(getResources().getString(R.string.TAG_SI_EMPCAT_NAME), _empcategoryname);

                            // adding ContentValues to ArrayList
                            arrlst_fetched.add(cv_data);
                        }

                    }
                } catch (Exception ec) {
                    Log.e("EmpDetAct", "doInBackground: emp fetch error::" + ec.toString());
                }
            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            // When no request was made, the previous list is kept and shown again.
            if (arrlst_fetched != null) arrlst_cv_emps = arrlst_fetched;

            //stopping loading animation
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            try {
                // On the first run with no fetched list, arrlst_cv_emps is still null; the
                // resulting exception is caught below and the error text is shown.
                if (arrlst_cv_emps.size() > 0) {
                    // A new adapter is built on each successful fetch instead of updating the
                    // existing one.
                    adap = new EmpDetailsAdapter(EmpDetailsActivity.this, arrlst_cv_emps);
                    rclrvw_emps.setAdapter(adap);
                    rclrvw_emps.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    // An empty result hides the list and shows the error text in its place.
                    rclrvw_emps.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }

            } catch (Exception ec) {
                Log.e("EmpDetAct", "doInBackground: emp fetch error::" + ec.toString());
                rclrvw_emps.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    // Fetch Departments Types Async Class
    public class getdeparts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            //Starting loading animation
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            // Cleared before the request, so a failed fetch leaves an empty list and the
            // placeholder branch runs.
            arrlst_cv_depttype = new ArrayList<ContentValues>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            // Department types are requested by school id, while employees are later requested by
            // department type id.
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
            // getting department types by making HTTP request
            try {
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_depttype), "POST", params);
                Log.e("EmpDetAct", "doInBackground: depttype json response::" + json.toString());
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));

                if (success == 1) {

                    // getString below throws on a missing key, which stops the loop; types already
                    // added stay in the list.
                    JSONArray fetchedDepts = json.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTTYPE));
                    for (int i = 0; i < fetchedDepts.length(); i++) {
                        JSONObject c = fetchedDepts.getJSONObject(i);

                        // Storing each json item in variable

                        String _deptid = c.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                        String _deptdepttype = c.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                        String _deptschl = c.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID));
                        String _deptactive = c.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE));


                        // Setting values in an array of contentvalues
                        ContentValues cv_data = new ContentValues();
                        cv_data.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID), _deptid);
                        cv_data.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE), _deptdepttype);
                        cv_data.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID), _deptschl);
                        cv_data.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE), _deptactive);


                        // adding ContentValues to ArrayList
                        arrlst_cv_depttype.add(cv_data);
                    }

                }
            } catch (Exception ec) {
                Log.e("EmpDetAct", "doInBackground: depttype error::" + ec.toString());
            }


            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns, so the spinner can be filled here.
         */
        protected void onPostExecute(String file_url) {

            //stopping loading animation
            imgvw_loader.setVisibility(View.GONE);
            // Stops the rotation started in onPreExecute after the view is hidden.
            imgvw_loader.clearAnimation();

            try {
                // displaying depts in spinner
                if (arrlst_cv_depttype.size() > 0) {
                    // Labels are added in list order, so spinner position i matches
                    // arrlst_cv_depttype index i, which the spinner listener depends on.
                    List<String> depttype = new ArrayList<String>();
                    for (int i = 0; i < arrlst_cv_depttype.size(); i++)
                        depttype.add(arrlst_cv_depttype.get(i).getAsString(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EmpDetailsActivity.this, android.R.layout.simple_spinner_item, depttype);

                    spnnr_departs.setAdapter(dataAdapter);

                    // Preselects the first type's id; the spinner listener overwrites it, and
                    // depttypename, whenever an item is selected.
                    slctddeptid = arrlst_cv_depttype.get(0).getAsString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));

                } else {
                    // The placeholder label is not added to arrlst_cv_depttype, so the listener
                    // sees size 0 and keeps the id at "404".
                    List<String> depttype = new ArrayList<String>();
                    depttype.add("No Departments Found");
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(EmpDetailsActivity.this, android.R.layout.simple_spinner_item, depttype);

                    spnnr_departs.setAdapter(dataAdapter);
                }
            } catch (Exception ec) {
                // Failures are only logged, so the spinner is left without an adapter.
                Log.e("EmpDetAct", "doInBackground: depttype error::" + ec.toString());
            }
        }
    }

}
