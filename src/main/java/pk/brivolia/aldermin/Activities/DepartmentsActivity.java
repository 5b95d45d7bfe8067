/*
 * Shows a school's departments in a single-column list loaded from a server, and lets the user add
 * a department through a dialog. onCreate reads the school id from the launching intent and the
 * database name from session preferences, wires up the toolbar, the list and the new-department
 * button, then starts getDepts. getDepts POSTs both values, fills arrlst_cv_depts with one
 * ContentValues per department and passes that list to DepartmentsAdapter. The dialog first
 * fetches department types into arrlst_cv_depttypes for its spinner and records the chosen type in
 * slctd_depttype_id. It then checks the form and, after a successful insert, puts the new row at
 * the front of arrlst_cv_depts and refreshes the adapter.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.DepartmentsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class DepartmentsActivity extends AppCompatActivity {

    /**
     * Holds the dialog most recently built by the new-department button; the cancel button and a
     * successful create both dismiss whatever this field refers to at that moment.
     */
    AlertDialog alertDial;

    /**
     * Session preferences, opened in onCreate under a name taken from a string resource; only read
     * here, for the database name and user id.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    Context _context = this;
    /**
     * School id from the launching intent and sent with every request; getStringExtra returns null
     * when the extra is absent, so this can become null rather than keep "0".
     */
    public String _schoolid = "0";
    String TAG = this.getClass().getSimpleName();
    /**
     * Both are replaced in onCreate by preference values, which fall back to "404" when their key
     * is missing.
     */
    String _id = "0", _dbname = "0";

    /**
     * Type chosen in the dialog's spinner. It is empty until the type list loads or an item is
     * selected, and it is set to "0" when no real type is available; the create check rejects both
     * values.
     */
    String slctd_depttype_id = "", slctd_depttype_name = "";

    Button btn_newdept;
    ImageView imgvw_loader;
    TextView txtvw_err;
    public RecyclerView rclrvw_depts;

    /**
     * Passed to DepartmentsAdapter; getDepts replaces it with a new list on each run, and the
     * create flow inserts into it before calling notifyDataSetChanged.
     */
    public ArrayList<ContentValues> arrlst_cv_depts;
    /**
     * Department types in server order; the spinner's entries are built in the same order, so
     * spinner position i is index i here.
     */
    ArrayList<ContentValues> arrlst_cv_depttypes;

    /**
     * Stays null when the first load returns no departments or fails; the create flow builds it on
     * demand in that case.
     */
    DepartmentsAdapter adap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_departments);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // A missing extra yields null here without throwing, so the catch below only covers
            // failures in the resource or preference lookups.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            Log.e("PoliciesAct", "onCreate: schoolid::" + _schoolid);

            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intentfetch error::" + e.toString());
        }

        btn_newdept = (Button) findViewById(R.id.btn_newdept);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        txtvw_err = (TextView) findViewById(R.id.txtvw_error);
        rclrvw_depts = (RecyclerView) findViewById(R.id.rclrvw_depts);

        new ConnectivityCheck(_context).isConnected_snackbar(getWindow().getDecorView().getRootView());

        // One span gives a single-column list; the decoration below gets the same span count so
        // its column math agrees with the layout.
        final GridLayoutManager manager = new GridLayoutManager(_context, 1);
        rclrvw_depts.setLayoutManager(manager);
        // 10dp is converted to pixels for this screen; with includeEdge, each card gets this gap
        // on the left, right and bottom, and only the first card also gets it on top.
        rclrvw_depts.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_depts.setItemAnimator(new DefaultItemAnimator());

        // Each tap builds a new dialog; its views, the type lookup and every listener are created
        // again and capture this dialog's views.
        btn_newdept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle("New department");

                final View view_newdept = View.inflate(_context, R.layout.dial_new_dept, null);

                final Spinner spinner_types = (Spinner) view_newdept.findViewById(R.id.spnnr_depttype);
                final EditText edtxt_deptname = (EditText) view_newdept.findViewById(R.id.edtxt_deptname);
                final EditText edtxt_deptcode = (EditText) view_newdept.findViewById(R.id.edtxt_deptcode);
                final EditText edtxt_hodname = (EditText) view_newdept.findViewById(R.id.edtxt_hod);
                final EditText edtxt_contact = (EditText) view_newdept.findViewById(R.id.edtxt_contact);
                final EditText edtxt_ext = (EditText) view_newdept.findViewById(R.id.edtxt_extnum);
                final EditText edtxt_loc = (EditText) view_newdept.findViewById(R.id.edtxt_loc);
                final CheckBox chkbox_active = (CheckBox) view_newdept.findViewById(R.id.chkbx_active);
                final ImageView imgvw_loader2 = (ImageView) view_newdept.findViewById(R.id.imgvw_loader2);
                Button btn_cancel = (Button) view_newdept.findViewById(R.id.btn_close);
                Button btn_create = (Button) view_newdept.findViewById(R.id.btn_create);

                //feed spinner here
                new AsyncTask<String, String, String>() {
                    // Set on the background thread and read in onPostExecute.
                    Boolean bool_depttype = false;

                    @Override
                    protected void onPreExecute() {
                        // Placeholder entry shown while the request runs; it does not match any
                        // type.
                        List<String> nulllist = new ArrayList<>();
                        nulllist.add("Searching department types......");
                        ArrayAdapter<String> adap = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, nulllist);
                        spinner_types.setAdapter(adap);

                        imgvw_loader2.setVisibility(View.VISIBLE);
                        imgvw_loader2.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        // Replaced before the request, so a failed fetch leaves an empty list
                        // rather than the previous dialog's types.
                        arrlst_cv_depttypes = new ArrayList<>();

                        List<NameValuePair> nameValuePairs = new ArrayList<>();
                        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID), _schoolid));
                        nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

                        try {
                            JSONObject jo = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_depttype_foradmin), "POST", nameValuePairs);
                            // The array is read only when the success value is 1; any other value,
                            // or a thrown network or JSON exception, leaves the flag false.
                            if (jo.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                JSONArray ja = jo.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTTYPE));

                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject temp_jo = ja.getJSONObject(i);

                                    //fetch all data from json object
                                    ContentValues cv = new ContentValues();
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID), temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE), temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID), temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE), temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE)));

                                    arrlst_cv_depttypes.add(cv);
                                }

                                bool_depttype = true;
                            } else {
                                bool_depttype = false;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "doInBackground: depttype fetch error::" + e.toString());
                            bool_depttype = false;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // The loader is stopped before either branch, so it clears on success and
                        // on failure alike.
                        imgvw_loader2.clearAnimation();
                        imgvw_loader2.setVisibility(View.INVISIBLE);

                        // A successful reply with an empty array is handled like a failure and
                        // shows the error entry.
                        if (bool_depttype && arrlst_cv_depttypes.size() > 0) {
                            List<String> typeslist = new ArrayList<>();
                            for (int i = 0; i < arrlst_cv_depttypes.size(); i++) {
                                typeslist.add(arrlst_cv_depttypes.get(i).getAsString(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));
                            }
                            ArrayAdapter<String> adap = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, typeslist);
                            spinner_types.setAdapter(adap);

                            //fill default values
                            slctd_depttype_id = arrlst_cv_depttypes.get(0).getAsString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                            slctd_depttype_name = arrlst_cv_depttypes.get(0).getAsString(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                        } else {
                            //err
                            List<String> errlist = new ArrayList<>();
                            errlist.add("no department type found.....");
                            ArrayAdapter<String> adap = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, errlist);
                            spinner_types.setAdapter(adap);
                        }
                    }
                }.execute();

                // Registered right after execute, while the fetch may still be running; a
                // placeholder row selected before the types arrive ends in either the size check
                // or the catch, and both set the values to "0".
                spinner_types.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            if (arrlst_cv_depttypes.size() > 0) {
                                // Index i is valid because the spinner's entries were built from
                                // this list in the same order.
                                slctd_depttype_id = arrlst_cv_depttypes.get(i).getAsString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                                slctd_depttype_name = arrlst_cv_depttypes.get(i).getAsString(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                            } else {
                                slctd_depttype_id = "0";
                                slctd_depttype_name = "0";
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onItemSelected: spnnr_types error::" + e.toString());
                            slctd_depttype_id = "0";
                            slctd_depttype_name = "0";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDial.dismiss();
                    }
                });

                btn_create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Values are copied into finals so the insert task below captures what was
                        // on screen at the moment of the tap.
                        final String departtype = slctd_depttype_id;
                        final String departname = edtxt_deptname.getText().toString();
                        final String departcode = edtxt_deptcode.getText().toString();
                        final String hod = edtxt_hodname.getText().toString();
                        final String contact = edtxt_contact.getText().toString();
                        final String ext = edtxt_ext.getText().toString();
                        final String loc = edtxt_loc.getText().toString();

                        // The active flag is sent as "1" when checked and "0" otherwise.
                        String activetemp = "0";
                        if (chkbox_active.isChecked()) {
                            activetemp = "1";
                        } else {
                            activetemp = "0";
                        }

                        final String active = activetemp;

                        // Every check runs, so each bad field shows its own error; the request is
                        // sent only when none of the checks failed.
                        int errcount = 0;

                        // An empty id means no type was ever selected; "0" means the spinner held
                        // a placeholder or the selection failed.
                        if (departtype.equalsIgnoreCase("")
                                || departtype.equalsIgnoreCase(null)
                                || departtype.isEmpty()
                                || departtype.equalsIgnoreCase("0")) {
                            errcount++;
                            Toast.makeText(_context, "No Type selected", Toast.LENGTH_SHORT).show();
                        }
                        if (departname.equalsIgnoreCase("")
                                || departname.equalsIgnoreCase(null)
                                || departname.isEmpty()) {
                            errcount++;
                            edtxt_deptname.setError(getResources().getString(R.string.err_empty));
                        }
                        if (departcode.equalsIgnoreCase("")
                                || departcode.equalsIgnoreCase(null)
                                || departcode.isEmpty()) {
                            errcount++;
                            edtxt_deptcode.setError(getResources().getString(R.string.err_empty));
                        }
                        if (hod.equalsIgnoreCase("")
                                || hod.equalsIgnoreCase(null)
                                || hod.isEmpty()) {
                            errcount++;
                            edtxt_hodname.setError(getResources().getString(R.string.err_empty));
                        }
                        if (contact.equalsIgnoreCase("")
                                || contact.equalsIgnoreCase(null)
                                || contact.isEmpty()) {
                            errcount++;
                            edtxt_contact.setError(getResources().getString(R.string.err_empty));
                        }
                        if (loc.equalsIgnoreCase("")
                                || loc.equalsIgnoreCase(null)
                                || loc.isEmpty()) {
                            errcount++;
                            edtxt_loc.setError(getResources().getString(R.string.err_empty));
                        }

                        //validate
                        if (departname.length() < 4) {
                            errcount++;
                            edtxt_deptname.setError(getResources().getString(R.string.err_minval4));
                        }
                        if (hod.length() < 5) {
                            errcount++;
                            edtxt_hodname.setError(getResources().getString(R.string.err_minval5));
                        }
                        if (loc.length() < 5) {
                            errcount++;
                            edtxt_loc.setError(getResources().getString(R.string.err_minval5));
                        }
//async
                        if (errcount == 0) {
                            // Posts the new department; the dialog stays open while it runs and
                            // reuses the same loader icon as the type fetch.
                            new AsyncTask<String, String, String>() {
                                // newid stays "0" unless the server reports success and returns an
                                // id.
                                Boolean bool_newdept = false;
                                String newid = "0";

                                @Override
                                protected void onPreExecute() {
                                    imgvw_loader2.setVisibility(View.VISIBLE);
                                    imgvw_loader2.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                                }

                                @Override
                                protected String doInBackground(String... strings) {
                                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                                    // The keys match the row keys getDepts reads, plus the
                                    // database name that every request carries.
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), departtype));
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), departname));
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_CODE), departcode));
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_HOD), hod));
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), contact));
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), ext));
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), loc));
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), active));
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
                                    nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

                                    try {
                                        Log.e(TAG, "doInBackground: new depart posting list::" + nameValuePairs.toString());
                                        JSONObject jo = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_ins_department), "POST", nameValuePairs);
                                        Log.e(TAG, "doInBackground: new depart json response::" + jo.toString());
                                        if (jo.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                            // Read only on success; a reply without "newid" makes
                                            // getString throw, and the catch turns that into a
                                            // failure.
                                            newid = jo.getString("newid");
                                            bool_newdept = true;
                                        } else {
                                            bool_newdept = false;
                                            newid = "0";
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "doInBackground: new depart error::" + e.toString());
                                        bool_newdept = false;
                                        newid = "0";
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    // The loader is hidden before the branch, so it stops whether
                                    // or not the insert worked.
                                    imgvw_loader2.setVisibility(View.INVISIBLE);
                                    imgvw_loader2.clearAnimation();

                                    if (bool_newdept) {
                                        // The row is built locally from the form values under the
                                        // same keys getDepts uses, so it can be shown next to
                                        // fetched rows without a reload.
                                        ContentValues cv = new ContentValues();
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ID), newid);
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), departname);
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CODE), departcode);
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_HOD), hod);
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), departtype);
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), contact);
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), ext);
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), loc);
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid);
                                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), active);

                                        // Index 0 puts the new department at the top of the list.
                                        arrlst_cv_depts.add(0, cv);

                                        // The dialog closes only on success.
                                        alertDial.dismiss();

                                        // no adapter yet when the list was empty on load
                                        if (adap == null) {
                                            adap = new DepartmentsAdapter(_context, arrlst_cv_depts);
                                            rclrvw_depts.setAdapter(adap);
                                            rclrvw_depts.setVisibility(View.VISIBLE);
                                            txtvw_err.setVisibility(View.GONE);
                                        }
                                        // Runs for both an existing and a newly created adapter;
                                        // the list then scrolls to the new first row.
                                        adap.notifyDataSetChanged();
                                        rclrvw_depts.smoothScrollToPosition(0);
                                        Toast.makeText(_context, "Department created successfully", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // On failure the dialog stays open with its inputs, so the
                                        // user can correct them and tap create again.
                                        Snackbar.make(getWindow().getDecorView().getRootView(), "something's wrong!!", Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }
                    }
                });

                //alert
                builder.setView(view_newdept);
                // Created after every listener is set and stored in alertDial so that the buttons
                // can dismiss it.
                alertDial = builder.create();
                alertDial.show();
            }
        });
//async
        new getDepts().execute();
    }

    /**
     * Converts density-independent pixels to whole pixels for this display; for example, 10dp at
     * density 2.0 gives 20.0, which rounds to 20, and at density 1.33 gives 13.3, which rounds to
     * 13.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Adds spacing around each item in a grid of spanCount columns so that the gaps between and
     * around items are equal; with includeEdge the outer edges also get the full gap, without it
     * only the inner gaps do.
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
            // The column comes from the adapter position; with this screen's span count of 1 it is
            // always 0.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division splits the gap across columns. With 3 columns and spacing 30,
                // column 0 gets left 30 and right 10, column 1 gets 20 and 20, and column 2 gets
                // 10 and 30, so each inner gap totals 30. With one column, both sides get the full
                // spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap, while every row gets a bottom gap, so rows
                // are one spacing apart rather than two.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, 3 columns and spacing 30 give column 0 left 0 and right 20,
                // column 1 left 10 and right 10, and column 2 left 20 and right 0; inner gaps
                // still total 30 and the outer sides get nothing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets a top gap, which places spacing only between
                // rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Loads the school's departments and shows either the list or the error text; it is started
     * once at the end of onCreate.
     */
    public class getDepts extends AsyncTask<String, String, String> {
        /**
         * Set on the background thread and read in onPostExecute to choose what to show.
         */
        Boolean bool_dept = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
        }

        @Override
        protected String doInBackground(String... strings) {
            // A new list on every run, so after a failure it is empty rather than null, and the
            // create flow can still add to it.
            arrlst_cv_depts = new ArrayList<>();

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                Log.e(TAG, "doInBackground: posting list::" + nameValuePairs.toString());
                JSONObject jo = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_depts_foradmin), "POST", nameValuePairs);
                Log.e(TAG, "doInBackground: json response::" + jo.toString());
                // The array is read only when the success value is 1; every entry must hold all
                // ten keys, otherwise getString throws and the whole load counts as failed.
                if (jo.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray ja = jo.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTS));

                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject temp_jo = ja.getJSONObject(i);

                        //fetch all data from json object here
                        String depts_id = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                        String depts_dept = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                        String depts_code = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_CODE));
                        String depts_hod = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_HOD));
                        String depts_typeid = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID));
                        String depts_contact = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT));
                        String depts_extno = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO));
                        String depts_loc = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION));
                        String depts_schlid = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID));
                        String depts_active = temp_jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE));

                        //put all data in content values
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ID), depts_id);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), depts_dept);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CODE), depts_code);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_HOD), depts_hod);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), depts_typeid);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), depts_contact);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), depts_extno);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), depts_loc);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), depts_schlid);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), depts_active);

                        //add to arraylist
                        arrlst_cv_depts.add(cv);
                    }

                    bool_dept = true;
                } else {
                    bool_dept = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: dept fetch error::" + e.toString());
                bool_dept = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);

            // A successful but empty reply and a failed one look the same to the user: the list is
            // hidden and the error text is shown, and adap stays null in both cases.
            if (bool_dept) {
                if (arrlst_cv_depts.size() > 0) {
                    //recycler
                    adap = new DepartmentsAdapter(_context, arrlst_cv_depts);
                    rclrvw_depts.setAdapter(adap);

                    rclrvw_depts.setVisibility(View.VISIBLE);
                    txtvw_err.setVisibility(View.GONE);
                } else {
                    rclrvw_depts.setVisibility(View.GONE);
                    txtvw_err.setVisibility(View.VISIBLE);
                }
            } else {
                rclrvw_depts.setVisibility(View.GONE);
                txtvw_err.setVisibility(View.VISIBLE);
            }
        }
    }
}
