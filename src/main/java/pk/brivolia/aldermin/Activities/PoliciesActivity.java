/*
 * Shows a school's policies filtered by policy type and lets the user create new ones, exchanging
 * JSON with a remote backend through JsonHandler. onCreate wires the views and starts
 * getpolicytypes, which fills the top spinner. Selecting a type in that spinner sets slctdid and
 * policytypename and runs getpolicies, whose rows feed a PoliciesAdapter in the RecyclerView. The
 * add button builds a dialog that loads policy types and departments into its own spinners,
 * validates the form, posts the new policy and then reloads the list. Every request carries the
 * school id from the launching intent and the database name from the session preferences, and
 * activity fields pass selections and fetched lists between the background and main-thread halves
 * of each AsyncTask.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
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

import pk.brivolia.aldermin.Adapters.PoliciesAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class PoliciesActivity extends AppCompatActivity {

    //view
    TextView txtvw_error;
    ImageView imgvw_loader;

    //layout
    RecyclerView rclrvw_1;
    /**
     * Main policy type filter; its selection callback, not onCreate, is what sets slctdid and
     * starts each policy list load.
     */
    Spinner spnnr1;

    //objects
    Context _context = this;
    /**
     * Stays "404" only until onCreate replaces it with the intent extra; it is sent as the school
     * filter in the type, department and insert requests.
     */
    public String _schoolid = "404";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Read from session preferences in onCreate with "404" as the default, and sent under
     * TAG_DBNAME with every request this screen makes.
     */
    String _dbname = "404";
    Animation anim_rotate;
    /**
     * Rebuilt by getpolicytypes; spinner position i maps to index i here, which the spinner1
     * selection listener relies on when it reads the id and name.
     */
    ArrayList<ContentValues> arrlst_poltype;
    /**
     * Stays null until the first getpolicies background run with a real slctdid; each such run
     * replaces it with a fresh list before the request.
     */
    public ArrayList<ContentValues> arrlst_policies;
    PoliciesAdapter adap;
    /**
     * "404" means no policy type is selected, and getpolicies then skips the network request
     * entirely.
     */
    String slctdid = "404";
    /**
     * Handed to PoliciesAdapter on every list load; it keeps "404" until the main spinner reports
     * a selection for a non-empty type list.
     */
    String policytypename = "404";
    /**
     * Holds the most recently built new-policy dialog so the cancel and create handlers, which
     * only run after show(), can dismiss it; each opening of the dialog replaces it.
     */
    AlertDialog alertDial;
    ConnectivityCheck connchk;
    Button btn_add;

    /**
     * Dialog-only lists, rebuilt in the background on each dialog opening and indexed by the
     * dialog spinner positions in their selection listeners.
     */
    ArrayList<ContentValues> arrlst_cv_poltypes;
    ArrayList<ContentValues> arrlst_cv_depts;

    /**
     * "0" means nothing chosen and is rejected by the create-form checks. These fields are not
     * reset when a new dialog opens, so they hold whatever an earlier dialog last set until the
     * new fetches overwrite them.
     */
    String slctd_dept_id = "0",slctd_dept_name="0";
    String TAG = "0";
    String slctd_poltypeid = "0",slctd_poltypename = "0";

    /**
     * Shared handler for the two screen-level tasks; the dialog tasks each construct their own
     * JsonHandler.
     */
    JsonHandler jhndlr = new JsonHandler();

    /**
     * Order: toolbar, session data, add-dialog wiring, spinner listener, list layout, then
     * getpolicytypes; that task's completion leads, through the spinner's selection callback, to
     * the first getpolicies run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policies);
        Toolbar _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        _toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar back arrow just closes this screen.
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Mode 0 is Context.MODE_PRIVATE; the preference file name comes from a string resource
        // shared with the rest of the app.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess = spref_sess.edit();
        try {
            // getStringExtra returns null when the extra is absent, so the "404" default is
            // replaced by null in that case.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            Log.e("PoliciesAct", "onCreate: schoolid::" + _schoolid);
            // "404" is returned when the session holds no database name.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception e) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + e.toString());
        }
        rclrvw_1 = (RecyclerView) findViewById(R.id.rclrvw_policy);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        btn_add = (Button) findViewById(R.id.btn_add);
        anim_rotate = AnimationUtils.loadAnimation(PoliciesActivity.this, R.anim.rotate);
        spnnr1 = (Spinner) findViewById(R.id.spinner);
        connchk = new ConnectivityCheck(_context);
        // Connectivity is checked once here, with the window's root view passed in; later requests
        // do not repeat this check except in the create button.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Each click builds a brand-new dialog view with its own widgets, two fetch tasks and
        // listeners; nothing from an earlier dialog's widgets is reused.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(_context);
                alertDialog.setTitle("New Policy");

                // Inflated with no parent because the AlertDialog becomes its container when
                // setView is called below.
                View itemView = View.inflate(_context,R.layout.dial_new_policy,null);

                final EditText edtxt_title = (EditText) itemView.findViewById(R.id.edtxt_policytype);
                final EditText edtxt_year = (EditText) itemView.findViewById(R.id.edtxt_policyyear);
                final EditText edtxt_desc = (EditText) itemView.findViewById(R.id.edtxt_desc);
                final EditText edtxt_additional = (EditText) itemView.findViewById(R.id.edtxt_additional);
                final TextView txtvw_desccount = (TextView) itemView.findViewById(R.id.txtvw_desccount);
                final TextView txtvw_additionalcount = (TextView) itemView.findViewById(R.id.txtvw_additionalcount);
                final Spinner spnnr_poltype = (Spinner) itemView.findViewById(R.id.spnnr_policytype);
                final Spinner spnnr_depts = (Spinner) itemView.findViewById(R.id.spnnr_depts);
                final CheckBox chkbx_active = (CheckBox) itemView.findViewById(R.id.chkbx_active);
                final ImageView imgvw_loader_poltype = (ImageView) itemView.findViewById(R.id.imgvw_loader_policytype);
                final ImageView imgvw_loader_depts = (ImageView) itemView.findViewById(R.id.imgvw_loader_depts);
                final ImageView imgvw_loader_final = (ImageView) itemView.findViewById(R.id.imgvw_loader2);
                final Button btn_cncl = (Button) itemView.findViewById(R.id.btn_cncl);
                final Button btn_create = (Button) itemView.findViewById(R.id.btn_create);
                // fetch policy types && depts
                AsyncTask<String, String, String> getpoltypedeprt_aync = new AsyncTask<String, String, String>() {
                    // Set on the background thread and read in onPostExecute; the task's String
                    // result is always null and carries nothing.
                    Boolean bool_poltype = false;

                    @Override
                    protected void onPreExecute() {
                        // A one-item placeholder adapter shows progress until onPostExecute
                        // replaces it.
                        List<String> list = new ArrayList<String>();
                        list.add("Searching policy types......");
                        ArrayAdapter dataAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, list);
                        spnnr_poltype.setAdapter(dataAdapter);
                        imgvw_loader_poltype.setVisibility(View.VISIBLE);
                        imgvw_loader_poltype.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        // Recreated on every run so types from an earlier dialog are not mixed
                        // into this one.
                        arrlst_cv_poltypes = new ArrayList<ContentValues>();
                        List<NameValuePair> list_Get = new ArrayList<NameValuePair>();
                        list_Get.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID),_schoolid));
                        list_Get.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));

                        try {
                            Log.e(TAG, "doInBackground: policytype posting list::" + list_Get.toString());
                            JSONObject jobj_custudents = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_policytypes_foradmin), "GET", list_Get);
                            Log.e(TAG, "doInBackground: policytype json response::" + jobj_custudents.toString());
                            // Only a success value of 1 counts; any other value, or any exception
                            // from the request or a missing key, leaves bool_poltype false and the
                            // spinner shows "no policy type found".
                            if (jobj_custudents.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                JSONArray jArr_result = jobj_custudents.getJSONArray(getResources().getString(R.string.TAG_SI_POLICY_TYPES));
                                for (int i = 0; i < jArr_result.length(); i++) {
                                    JSONObject jobj = jArr_result.getJSONObject(i);
                                    ContentValues cv = new ContentValues();
                                    // Each row copies four columns under the same keys the JSON
                                    // uses, so later lookups use identical resource strings.
                                    cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID), jobj.getString(getResources()
                                            .getString(R.string.TAG_SI_POLICY_TYPES_ID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE), jobj.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)));
                                    cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID), jobj.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE), jobj.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE)));
                                    arrlst_cv_poltypes.add(cv);
                                }
                                bool_poltype = true;
                            } else {
                                bool_poltype = false;
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "doInBackground: policytype fetch error::" + e.toString());
                            bool_poltype = false;
                        }
                        return null;
                    }

                    // Stops the spinner loader first, then either fills the spinner or leaves the
                    // failure placeholder.
                    @Override
                    protected void onPostExecute(String poltype) {
                        imgvw_loader_poltype.clearAnimation();
                        imgvw_loader_poltype.setVisibility(View.INVISIBLE);
                        // Labels are added in arrlst_cv_poltypes order, so a spinner position
                        // indexes the same element in the list.
                        if (bool_poltype == true) {
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < arrlst_cv_poltypes.size(); i++) {
                                list.add(arrlst_cv_poltypes.get(i).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)));
                            }
                            ArrayAdapter dataAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, list);
                            spnnr_poltype.setAdapter(dataAdapter);
                            // Preselects the first element because the spinner starts at position
                            // 0; e.g. types A (id 3) and B (id 7) give slctd_poltypeid "3" until B
                            // is picked, then "7".
                            slctd_poltypeid = arrlst_cv_poltypes.get(0).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID));
                            slctd_poltypename = arrlst_cv_poltypes.get(0).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE));
                            spnnr_poltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    slctd_poltypeid = arrlst_cv_poltypes.get(position).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID));
                                    slctd_poltypename = arrlst_cv_poltypes.get(position).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        } else {
                            // On failure slctd_poltypeid keeps its previous value, which is "0" on
                            // the first dialog and makes the create checks fail.
                            List<String> list = new ArrayList<String>();
                            list.add("no policy type found.....");
                            ArrayAdapter dataAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, list);
                            spnnr_poltype.setAdapter(dataAdapter);
                        }
                    }
                };
                getpoltypedeprt_aync.execute();
                // Departments load via POST on the admin endpoint; with the default AsyncTask
                // executor execute() runs tasks one at a time on a single background thread, so
                // this request follows the policy type request.
                AsyncTask<String, String, String> getdepts_aync = new AsyncTask<String, String, String>() {
                    Boolean bool_depts = false;

                    @Override
                    protected void onPreExecute() {
                        List<String> list = new ArrayList<String>();
                        list.add("Searching departments......");
                        ArrayAdapter dataAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, list);
                        spnnr_depts.setAdapter(dataAdapter);
                        imgvw_loader_depts.setVisibility(View.VISIBLE);
                        imgvw_loader_depts.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        // Recreated on every run, for the same reason as the policy type list.
                        arrlst_cv_depts = new ArrayList<ContentValues>();
                        List<NameValuePair> list_Post = new ArrayList<NameValuePair>();
                        list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
                        list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

                        try {
                            JSONObject jobj_custudents = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_depts_foradmin), "POST", list_Post);

                            // Same rule as for policy types: only success 1 with a parsable array
                            // sets bool_depts true.
                            if (jobj_custudents.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                JSONArray jArr_result = jobj_custudents.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTS));
                                for (int i = 0; i < jArr_result.length(); i++) {
                                    JSONObject jobj = jArr_result.getJSONObject(i);
                                    ContentValues cv = new ContentValues();
                                    // Ten columns are copied per department, though the dialog
                                    // only reads the id, department name and type id columns
                                    // afterwards.
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ID), jobj.getString(getResources()
                                            .getString(R.string.TAG_SI_DEPTS_ID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), jobj.getString(getResources()
                                            .getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CODE), jobj.getString(getResources()
                                            .getString(R.string.TAG_SI_DEPTS_CODE)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_HOD), jobj.getString(getResources()
                                            .getString(R.string.TAG_SI_DEPTS_HOD)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE)));
                                    arrlst_cv_depts.add(cv);
                                }
                                bool_depts = true;
                            } else {
                                bool_depts = false;
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "doInBackground: depts fetch error::" + e.toString());
                            bool_depts = false;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String depts) {
                        imgvw_loader_depts.clearAnimation();
                        imgvw_loader_depts.setVisibility(View.INVISIBLE);
                        // Labels are department names in list order, keeping spinner positions
                        // aligned with arrlst_cv_depts indices.
                        if (bool_depts == true) {
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < arrlst_cv_depts.size(); i++) {
                                list.add(arrlst_cv_depts.get(i).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                            }
                            ArrayAdapter dataAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, list);
                            spnnr_depts.setAdapter(dataAdapter);
                            // Preselects the first department to match the spinner's initial
                            // position 0, so validation sees a real id without a user selection.
                            slctd_dept_id = arrlst_cv_depts.get(0).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                            slctd_dept_name = arrlst_cv_depts.get(0).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID));
                            spnnr_depts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                    slctd_dept_id = arrlst_cv_depts.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                                    slctd_dept_name = arrlst_cv_depts.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        } else {
                            // On failure slctd_dept_id keeps its previous value, "0" on the first
                            // dialog, which the create checks reject.
                            List<String> list = new ArrayList<String>();
                            list.add("no department found.....");
                            ArrayAdapter dataAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, list);
                            spnnr_depts.setAdapter(dataAdapter);
                        }
                    }
                };
                getdepts_aync.execute();

                // Live character counter for the description, zero-padded to at least four digits:
                // 7 characters show "0007", 123 show "0123", and 12345 show "12345" since the
                // width is a minimum.
                edtxt_desc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        txtvw_desccount.setText("" + String.format("%04d", edtxt_desc.getText().length()));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Same counter rule for the additional info field; this field is otherwise never
                // validated and may be posted empty.
                edtxt_additional.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        txtvw_additionalcount.setText("" + String.format("%04d", edtxt_additional.getText().length()));
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Cancel just dismisses the current dialog; any fetch task still running completes
                // against the detached views.
                btn_cncl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDial.dismiss();
                    }
                });
                // Checks connectivity on each click, snapshots the inputs, runs every validation
                // check, and posts only when none failed.
                btn_create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConnectivityCheck connch = new ConnectivityCheck(_context);
                        if (connch.isConnected() == true) {
                            // Final copies taken at click time, so the background request uses
                            // these values even if the spinners or fields change while it runs.
                            final String poltype= slctd_poltypeid,
                                    deptype = slctd_dept_id,
                                    title = edtxt_title.getText().toString(),
                                    year = edtxt_year.getText().toString(),
                                    desc = edtxt_desc.getText().toString(),
                                    additionalinfo = edtxt_additional.getText().toString();
                            // All checks run rather than stopping at the first failure, so every
                            // bad field shows its error in one pass.
                            int errorcount = 0;
                            String tik = "0";
                            // The active flag is sent as the string "1" when checked and "0"
                            // otherwise.
                            if (chkbx_active.isChecked() == true) {
                                tik = "1";
                            } else {
                                tik = "0";
                            }
                            // "0" is the unselected sentinel from the fields above, so a failed or
                            // pending fetch yields this toast.
                            if (poltype.equalsIgnoreCase("0") || poltype.equals("") || poltype.equals(null) || poltype.isEmpty()) {
                                Toast.makeText(_context, "no policy type selected", Toast.LENGTH_SHORT).show();
                                errorcount++;
                            }
                            if (deptype.equalsIgnoreCase("0") || deptype.equals("") || deptype.equals(null) || deptype.isEmpty()) {
                                Toast.makeText(_context, "no depart type selected", Toast.LENGTH_SHORT).show();
                                errorcount++;
                            }
                            // A title of exactly "0" is treated the same as an empty one.
                            if (title.equalsIgnoreCase("0") || title.equals("") || title.equals(null) || title.isEmpty()) {
                                edtxt_title.setError(getResources().getString(R.string.err_empty));
                                errorcount++;
                            }
                            if (year.equalsIgnoreCase("0") || year.equals("") || year.equals(null) || year.isEmpty()) {
                                edtxt_year.setError(getResources().getString(R.string.err_empty));
                                errorcount++;
                            }
                            if (desc.equalsIgnoreCase("0") || desc.equals("") || desc.equals(null) || desc.isEmpty()) {
                                edtxt_desc.setError(getResources().getString(R.string.err_empty));
                                errorcount++;
                            }
                            // Independent of the empty check: an empty title fails both, counting
                            // 2, and the second setError message replaces the first; a
                            // three-letter title fails only this check.
                            if (title.length() < 4) {
                                edtxt_title.setError(getResources().getString(R.string.err_minval4));
                                errorcount++;
                            }
                            // Only the length is checked, so any four or more characters pass as a
                            // year; the description has no minimum length.
                            if (year.length() < 4) {
                                edtxt_year.setError(getResources().getString(R.string.err_minval4));
                                errorcount++;
                            }
                            if(errorcount==0){
                                // Copied into a final local so the anonymous task below can
                                // capture it.
                                final String active = tik;
                                AsyncTask<String, String, String> async = new AsyncTask<String, String, String>() {
                                    Boolean bool_newpol = false;
                                    @Override
                                    protected void onPreExecute() {
                                        imgvw_loader_final.setVisibility(View.VISIBLE);
                                        imgvw_loader_final.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.rotate));

                                    }
                                    @Override
                                    protected String doInBackground(String... strings) {
                                        try{
                                            List<NameValuePair> list_Post = new ArrayList<NameValuePair>();
                                            // Nine fields are posted: type id, department id,
                                            // school id, title, year, description, additional
                                            // info, active flag and database name.
                                            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICIES_TYPEID),poltype));
                                            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICIES_DEPTID),deptype));
                                            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICIES_SCHLID),_schoolid));
                                            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICIES_TITLE),title));
                                            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICIES_YEAR),year));
                                            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICIES_DESC),desc));
                                            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICIES_INFO),additionalinfo));
                                            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICIES_ACTIVE),active));
                                            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                                            Log.e(TAG, "doInBackground: policy posting list::" + list_Post.toString());
                                            JSONObject jobj_custudents = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_ins_policy),"POST",list_Post);
                                            Log.e(TAG, "doInBackground: policy json response::" + jobj_custudents.toString());
                                            // Only success 1 marks the insert as done; other
                                            // values and exceptions leave bool_newpol false.
                                            if(jobj_custudents.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                                                bool_newpol = true;
                                            }else{
                                                bool_newpol = false;
                                            }
                                        }catch (Exception e){
                                            bool_newpol = false;
                                            Log.e(TAG, "doInBackground: new policy error::"+e.toString());
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        // Hides the dialog loader whether or not the insert
                                        // succeeded.
                                        imgvw_loader_final.setVisibility(View.INVISIBLE);
                                        imgvw_loader_final.clearAnimation();
                                        // On success the dialog closes and fetchPolicies reloads
                                        // using slctdid, the main spinner's type, which may differ
                                        // from the new policy's type; on failure the dialog stays
                                        // open with the inputs intact for a retry.
                                        if(bool_newpol == true){
                                            //success
                                            Toast.makeText(_context,"New Policy Created",Toast.LENGTH_SHORT).show();
                                            alertDial.dismiss();
                                            fetchPolicies();
                                        }else{
                                            //error
                                            Toast.makeText(_context,getResources().getString(R.string.err_somethingwrong),Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                };
                                async.execute();
                            }

                        } else {
                            // Offline: only a toast is shown and nothing is validated or posted.
                            Toast.makeText(_context, getResources().getString(R.string.err_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                alertDialog.setView(itemView);
                // Stored before show() so the cancel and create handlers, which cannot fire until
                // the dialog is visible, find it assigned.
                alertDial = alertDialog.create();
                alertDial.show();
            }
        });
        // Android spinners report an initial selection after a new adapter is laid out, so this
        // also fires once getpolicytypes sets the adapter, starting the first policy load.
        spnnr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The placeholder "No Policy Type Found" item leaves arrlst_poltype empty, so
                // slctdid becomes "404" and fetchPolicies makes no request; policytypename keeps
                // its old value in that branch.
                if (arrlst_poltype.size() > 0) {
                    slctdid = arrlst_poltype.get(position).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID));
                    policytypename = arrlst_poltype.get(position).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE));
                } else {
                    slctdid = "404";
                }
                fetchPolicies();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // One column makes the grid a plain vertical list; spacing is 10dp converted to pixels.
        int _columns = 1;
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), _columns);
        rclrvw_1.setLayoutManager(mLayoutManager);
        rclrvw_1.addItemDecoration(new PoliciesActivity.GridSpacingItemDecoration(_columns, dpToPx(10), true));
        rclrvw_1.setItemAnimator(new DefaultItemAnimator());
        // Starts the chain: policy types, then the spinner selection, then policies.
        new getpolicytypes().execute();
    }

    /**
     * A new instance each time because an AsyncTask instance can only be executed once.
     */
    public void fetchPolicies() {
        new getpolicies().execute();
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

        // Home opens the admin dashboard for the same school and closes this screen; the result of
        // super is still returned.
        if (id == R.id.action_home) {
            Intent _intent = new Intent(PoliciesActivity.this, AdminDashActivity.class);
            _intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(_intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads policies for slctdid and shows them, or the error text when there are none.
     */
    public class getpolicies extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // Uses the shared activity animation and loader, also used by getpolicytypes.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // With slctdid "404" no request is made and arrlst_policies keeps whatever it last
            // held, null before any successful start.
            if (!slctdid.equals("404")) {
                // Replaced before the request, so a failed or unsuccessful response leaves an
                // empty list and the error text is shown.
                arrlst_policies = new ArrayList<ContentValues>();
                List<NameValuePair> list_Post = new ArrayList<NameValuePair>();
                list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID), slctdid));
                list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                try {
                    JSONObject jobj_policies = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_policies), "POST", list_Post);
                    Log.e("PolicyAct", "doInBackground: policies json response::" + jobj_policies.toString());
                    // Each row of a success-1 response copies ten fields, including the department
                    // name read under the departments key.
                    int success = jobj_policies.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if (success == 1) {
                        JSONArray jarr_Result = jobj_policies.getJSONArray(getResources().getString(R.string.TAG_SI_POLICIES));
                        if (jarr_Result.length() > 0) {
                            for (int i = 0; i < jarr_Result.length(); i++) {
                                JSONObject _jobj = jarr_Result.getJSONObject(i);
                                String
                                        ID = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_ID)),
                                        title = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_TITLE)),
                                        typeid = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_TYPEID)),
                                        deptid = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_DEPTID)),
                                        schlid = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_SCHLID)),
                                        year = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_YEAR)),
                                        desc = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_DESC)),
                                        info = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_INFO)),
                                        active = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_ACTIVE)),
                                        depart = _jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                                ContentValues cv = new ContentValues();
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_ID), ID);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_TITLE), title);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_TYPEID), typeid);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_DEPTID), deptid);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_SCHLID), schlid);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_YEAR), year);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_DESC), desc);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_INFO), info);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_ACTIVE), active);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), depart);
                                arrlst_policies.add(cv);
                            }
                        }

                    }
                } catch (Exception e) {
                    // Rows parsed before an exception stay in arrlst_policies and are still
                    // displayed by onPostExecute.
                    Log.e("PoliciesAct", "doInBackground: PolAct error::" + e.toString());
                }
            }
            return null;
        }

        /**
         * A new PoliciesAdapter is built on every load, passing the current policytypename along
         * with the rows.
         */
        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                // A null list throws here; the catch below then shows the error text instead of
                // the list.
                if (arrlst_policies.size() > 0) {
                    adap = new PoliciesAdapter(PoliciesActivity.this, arrlst_policies, policytypename);
                    rclrvw_1.setAdapter(adap);
                    rclrvw_1.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    rclrvw_1.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Covers both a list that was never built and any failure creating or attaching
                // the adapter.
                Log.e("PolAct", "onPostExecute: policy adap error::" + e.toString());
                rclrvw_1.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the school's policy types for the main spinner via POST on the non-admin endpoint.
     */
    public class getpolicytypes extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            Log.e("PolicyAct", "onPreExecute: ploicy type started");
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e("PolicyAct", "onPreExecute: ploicy type background");
            // Recreated before the request so a failure leaves an empty list and the placeholder
            // branch runs.
            arrlst_poltype = new ArrayList<ContentValues>();
            List<NameValuePair> list_Post = new ArrayList<NameValuePair>();
            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID), _schoolid));
            list_Post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            try {
                Log.e("PolicyAct", "doInBackground: policytype posting list::" + list_Post.toString());
                JSONObject jobj_type = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_policytypes), "POST", list_Post);
                // success is read before logging, so a response without that key throws, skips the
                // log and is caught below.
                int success = jobj_type.getInt(getResources().getString(R.string.TAG_SUCCESS));
                Log.e("PolicyAct", "doInBackground: jsonresponse::" + jobj_type.toString());
                if (success == 1) {
                    JSONArray jarr_Result = jobj_type.getJSONArray(getResources().getString(R.string.TAG_SI_POLICY_TYPES));
                    if (jarr_Result.length() > 0) {
                        for (int i = 0; i < jarr_Result.length(); i++) {
                            JSONObject _jobj = jarr_Result.getJSONObject(i);
                            String ID = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID));
                            String type = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE));
                            String schlid = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID));
                            String active = _jobj.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE));
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID), ID);
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE), type);
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID), schlid);
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE), active);
                            arrlst_poltype.add(cv);
                        }
                    }

                }
            } catch (Exception e) {
                Log.e("PolicyTypeAct", "doInBackground: type fetch error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("PolicyAct", "onPreExecute: ploicy type finish");
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Fills the spinner with type names in list order and presets slctdid to the first id;
            // the spinner's selection callback then sets policytypename and runs getpolicies.
            if (arrlst_poltype.size() > 0) {
                List<String> poltype_name = new ArrayList<String>();
                for (int i = 0; i < arrlst_poltype.size(); i++) {
                    poltype_name.add(arrlst_poltype.get(i).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)));
                }
                ArrayAdapter dataAdapter = new ArrayAdapter<String>(PoliciesActivity.this, android.R.layout.simple_spinner_item, poltype_name);
                spnnr1.setAdapter(dataAdapter);
                slctdid = arrlst_poltype.get(0).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID));
            } else {
                // The placeholder has no entry in arrlst_poltype, which the selection listener
                // detects through the size check.
                List<String> poltype_name = new ArrayList<String>();
                poltype_name.add("No Policy Type Found");
                ArrayAdapter dataAdapter = new ArrayAdapter<String>(PoliciesActivity.this, android.R.layout.simple_spinner_item, poltype_name);
                spnnr1.setAdapter(dataAdapter);
            }
        }
    }

    /**
     * Gives grid cells equal spacing by splitting each gap between the two neighbouring cells'
     * offsets.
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
            // The column is the position modulo spanCount, so the calculation assumes every item
            // spans exactly one cell.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division rounds down; with spanCount 3 and spacing 30, columns 0, 1 and
                // 2 get left 30, 20, 10 and right 10, 20, 30, so inner gaps total 30 and the outer
                // edges get 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // The first row gets top spacing and every item gets bottom spacing, so rows are
                // separated by one spacing value and the list has spacing above and below. With
                // the single column used here, each item gets spacing on all four sides, top only
                // for item 0.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 30 give columns 0, 1, 2 left 0, 10, 20
                // and right 20, 10, 0, so only inner gaps of 30 appear, and top spacing starts
                // from the second row.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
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
        // Scales by screen density and rounds to the nearest pixel: 10dp at density 2.0 gives
        // 20px, and at 1.5 gives 15px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
