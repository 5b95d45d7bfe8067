/*
 * Lets a user pick a batch and a student, enter a remark subject, an author and the remark text,
 * and post the remark to a server. onCreate reads the school id from the intent and a database
 * name from shared preferences, then starts getbatch to fill the batch spinner. Each batch
 * selection starts getstd, which fills the student spinner for that batch and class, and the
 * submit button validates the input, builds lst_final and starts submitremark. The three AsyncTask
 * classes share state with the activity only through its fields: the fetched lists, the selected
 * ids and lst_final. The string "404" marks an id or value that is not set.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class RmrksStdActivity extends AppCompatActivity {

    /**
     * The activity itself, used for adapters, toasts, the animation and the connectivity check;
     * the inner task classes reach it as their outer instance.
     */
    Context context = this;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Both keep the "404" marker until onCreate replaces them, and both are posted with the server
     * requests as they stand.
     */
    String _schoolid = "404", _dbname = "404";

    String TAG = "RmrkClsAct";

    Spinner spnnr_batch, spnnr_std;
    EditText edtxt_rmrksub, edtxt_rmrkby, edtxt_rmrk;
    /**
     * Each list holds one ContentValues row per parsed server entry, in the same order as the
     * labels in its spinner, so the selection listeners can index them by spinner position.
     */
    ArrayList<ContentValues> arrlst_batch, arrlst_std;
    TextInputLayout txtinp_rmrksub, txtinp_rmrkby, txtinp_rmrk;
    TextView txtvw_error;
    ImageButton imgbtn_submit;

    /**
     * One loader view is shared by all three tasks: each starts the rotation and shows it in
     * onPreExecute, then clears and hides it in onPostExecute.
     */
    ImageView imgvw_loader;
    Animation anim_rotate;

    //SELECTED variables
    String slctdbatchid = "404", slctdclassid = "404", slctstdid = "404";
    //variabels to get from widgets
    String rmrksub, rmrkby, rmrk, stdid, batchid, classid, schlid, datess;
    //connection utils
    JsonHandler jhndlr = new JsonHandler();
    /**
     * Built in onCreate with this activity as its context.
     */
    ConnectivityCheck connchk;

    //list to add final parameters for posting
    List<NameValuePair> lst_final = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rmrks_std);

        // The toolbar acts as the action bar, so the menu inflated in onCreateOptionsMenu appears
        // on it.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation closes the screen without posting anything.
                finish();
            }
        });

        //getting intent data
        try {
            // If reading the extra throws, the catch below puts back the "404" marker so later
            // checks and requests still see a string.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }

        //shared pref database name fetch
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // The database name is sent with every request in this class; "404" is used when the key
        // is absent from the preferences.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        //initializing animations
        anim_rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);

        //initialization of views
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        imgbtn_submit = (ImageButton) findViewById(R.id.imgbtn_submit);
        edtxt_rmrksub = (EditText) findViewById(R.id.input_rmrksub);
        edtxt_rmrkby = (EditText) findViewById(R.id.input_rmrkby);
        edtxt_rmrk = (EditText) findViewById(R.id.input_rmrk);
        txtinp_rmrksub = (TextInputLayout) findViewById(R.id.input_layout_rmrksub);
        txtinp_rmrkby = (TextInputLayout) findViewById(R.id.input_layout_rmrkby);
        txtinp_rmrk = (TextInputLayout) findViewById(R.id.input_layout_rmrk);
        spnnr_batch = (Spinner) findViewById(R.id.spnnr_batch);
        spnnr_std = (Spinner) findViewById(R.id.spnnr_std);
        //INTERNET CONNECTION
        connchk=new ConnectivityCheck(context);
        // The connection is checked only here, once at creation; the later fetches and the submit
        // do not repeat the check.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        //edittext change listeners
        edtxt_rmrksub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the subject field clears the error that a failed submit put on it;
                // turning the error off also removes the space reserved for it.
                txtinp_rmrksub.setErrorEnabled(false);
                txtinp_rmrksub.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtxt_rmrkby.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same clearing as for the subject field, for the author field.
                txtinp_rmrkby.setErrorEnabled(false);
                txtinp_rmrkby.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtxt_rmrk.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same clearing as for the subject field, for the remark field.
                txtinp_rmrk.setErrorEnabled(false);
                txtinp_rmrk.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //spinner item change listeners
        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the batch list is empty the spinner shows only the "No Batch Found" label,
                // so position 0 has no row behind it and both ids fall back to "404".
                if (arrlst_batch.size() > 0) {
                    slctdbatchid = arrlst_batch.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batch.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                } else {
                    slctdbatchid = "404";
                    slctdclassid = "404";
                }
                // Every batch selection, the placeholder included, starts a fresh student fetch;
                // with "404" ids the request still goes out and normally returns no students.
                new getstd().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with arrlst_std; with an empty list the spinner holds only the
                // "No Student Found" label, so the id goes back to "404".
                if (arrlst_std.size() > 0) {
                    slctstdid = arrlst_std.get(position).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                } else {
                    slctstdid = "404";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //button click listeners
        imgbtn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read when the button is pressed, not while typing, so the latest text
                // and the current spinner selections are what get posted.
                rmrksub = edtxt_rmrksub.getText().toString();
                rmrkby = edtxt_rmrkby.getText().toString();
                rmrk = edtxt_rmrk.getText().toString();
                stdid = slctstdid;
                batchid = slctdbatchid;
                classid = slctdclassid;
                schlid = _schoolid;
                Calendar calendar = Calendar.getInstance();
                int mYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based
                int mMonth = calendar.get(Calendar.MONTH) + 1;
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Month and day are not zero-padded: a Calendar month index of 2 becomes 3, so day
                // 5 of that month gives a string like YYYY-3-5.
                datess = mYear + "-" + mMonth + "-" + mDay;

                // Checks run in order: batch, student, subject, author, remark. The first that
                // fails shows its message and stops the rest. Text fields equal to "404" count as
                // empty, so a field holding exactly that text is refused.
                if (!slctdbatchid.equals("404") && !slctdbatchid.equals("")) {
                    if (!slctstdid.equals("404") && !slctstdid.equals("")) {
                        if (!rmrksub.equals("") && !rmrksub.equals("404")) {
                            if (!rmrkby.equals("") && !rmrkby.equals("404")) {
                                if (!rmrk.equals("") && !rmrk.equals("404")) {
                                    // A new list on each valid submit keeps entries from an
                                    // earlier attempt, including the database name submitremark
                                    // appends, from piling up.
                                    lst_final = new ArrayList<>();
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_SUB), rmrksub));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_RMRKBY), rmrkby));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_RMRK), rmrk));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_STDID), stdid));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_BATCHID), batchid));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_CLSID), classid));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_SCHLID), schlid));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_MODAT), datess));
                                    // lst_final now holds eight pairs; submitremark adds the
                                    // database name before posting.
                                    new submitremark().execute();
                                } else {
                                    txtinp_rmrk.setErrorEnabled(true);
                                    // The error stays shown until the user types in that field,
                                    // when its TextWatcher clears it.
                                    txtinp_rmrk.setError("*value cannot be null");
                                }


                            } else {
                                txtinp_rmrkby.setErrorEnabled(true);
                                txtinp_rmrkby.setError("*value cannot be null");
                            }

                        } else {
                            txtinp_rmrksub.setErrorEnabled(true);
                            txtinp_rmrksub.setError("*value cannot be null");
                        }


                    } else {
                        // Reached while the student list is still loading or empty, because getstd
                        // resets slctstdid to "404" before fetching.
                        Snackbar.make(v, "Please select a Student", Snackbar.LENGTH_SHORT).show();
                    }

                } else {
                    // Reached when getbatch found no batch or has not yet finished.
                    Snackbar.make(v, "Please select a Batch", Snackbar.LENGTH_SHORT).show();
                }


            }
        });

        //fetch batches
        new getbatch().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.action_home:
                // The home action opens the dashboard with the same school id, then finishes this
                // screen so it is not left on the back stack.
                Intent intent_dash = new Intent(context, AdminDashActivity.class);
                intent_dash.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent_dash);
                finish();
            // The home case has no break of its own and falls through to here, so the superclass
            // handler runs in both cases.
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the students of the selected batch and class. It is started by every batch selection
     * and reads slctdbatchid and slctdclassid as they stand when doInBackground runs.
     */
    public class getstd extends AsyncTask<String, String, String> {
        /**
         * Rows are collected here on the worker thread and handed to arrlst_std only in
         * onPostExecute, so the UI thread never indexes a list that is still being filled.
         */
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        @Override
        protected void onPreExecute() {
            // No student is chosen while the fetch runs, so a submit meanwhile is refused instead
            // of posting the previous batch's student under the new batch id.
            arrlst_std = new ArrayList<>();
            slctstdid = "404";
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Each run starts from an empty list, so a failed request leaves no rows from an
            // earlier batch.
            arrlst_fetched = new ArrayList<>();
            List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
            // The request posts three pairs: batch id, class id and database name.
            paramsPost.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchid));
            paramsPost.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), slctdclassid));
            paramsPost.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                Log.e(TAG, "doInBackground: posting list::" + paramsPost.toString());
                JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_bybatchandclass), "POST", paramsPost);
                Log.e(TAG, "doInBackground: response::" + jsonObject.toString());
                // Only a success value of 1 leads to parsing; any other value leaves the list
                // empty, and the spinner then shows "No Student Found".
                int scs = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (scs == 1) {
                    JSONArray jsnarr = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    for (int i = 0; i < jsnarr.length(); i++) {
                        JSONObject jsnobj = jsnarr.getJSONObject(i);
                        // Every field is read with getString, so a missing key throws and ends the
                        // loop; rows already added stay in arrlst_fetched and are still shown.
                        String stdid = jsnobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String fname = jsnobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String lname = jsnobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String fathname = jsnobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                        String adms = jsnobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                        String rolno = jsnobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String actve = jsnobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                        ContentValues cntntvals = new ContentValues();
                        cntntvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), stdid);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), fname);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), lname);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), fathname);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), adms);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), rolno);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), actve);
                        arrlst_fetched.add(cntntvals);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: StdFetch Error::" + e.toString());
            }


            // Results reach onPostExecute through arrlst_fetched, not through the return value, which
            // is always null.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The swap happens on the UI thread, after which the listener on spnnr_std indexes the
            // new list.
            arrlst_std = arrlst_fetched;
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            try {
                if (arrlst_std.size() > 0) {
                    List<String> list_spnnr_strings = new ArrayList<>();
                    for (int i = 0; i < arrlst_std.size(); i++) {
                        // Each label is first name, a space, then last name, in the same order as
                        // arrlst_std.
                        String item = arrlst_std.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " + arrlst_std.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        list_spnnr_strings.add(item);
                    }
                    ArrayAdapter stateAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, list_spnnr_strings);
                    spnnr_std.setAdapter(stateAdapter);
                    // The first student is chosen by default to match the spinner's starting
                    // position, so a submit works even if the user never touches the student
                    // spinner.
                    slctstdid = arrlst_std.get(0).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                } else {
                    // slctstdid stays "404" from onPreExecute here, so a submit is refused with
                    // the student message.
                    List<String> list_spnnr_strings = new ArrayList<>();
                    String item = "No Student Found";
                    list_spnnr_strings.add(item);

                    ArrayAdapter stateAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, list_spnnr_strings);
                    spnnr_std.setAdapter(stateAdapter);
                }
            } catch (Exception e) {
                // A failure while building the adapter is only logged; the spinner keeps whatever
                // adapter it had before.
                Log.e(TAG, "onPostExec: stdfetch error::" + e.toString());

            }

        }
    }

    /**
     * Loads the school's batches once, from onCreate, and fills the batch spinner; its results
     * also drive the first student fetch through the batch selection listener.
     */
    public class getbatch extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The list is rebuilt from scratch on each run and filled directly, with no separate
            // buffer as in getstd.
            arrlst_batch = new ArrayList<>();
            List<NameValuePair> paramsPost = new ArrayList<NameValuePair>();
            // The request posts two pairs: school id and database name.
            paramsPost.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
            paramsPost.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_batches), "POST", paramsPost);
                Log.e(TAG, "doInBackground: batchfetch response::" + jsonObject.toString());
                // As in getstd, only a success value of 1 is parsed; any other value or an
                // exception leaves the list empty.
                int scs = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (scs == 1) {
                    JSONArray jsnarr = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                    for (int i = 0; i < jsnarr.length(); i++) {
                        JSONObject jsnobj = jsnarr.getJSONObject(i);
                        String cnid = jsnobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                        String cnname = jsnobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        String cncode = jsnobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                        String clsid = jsnobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        String schlid = jsnobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                        String sdate = jsnobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                        String edate = jsnobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                        String stat = jsnobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                        String active = jsnobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                        // Each batch row also carries its class name, code and section, which the
                        // spinner label uses.
                        String clname = jsnobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String clcode = jsnobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                        String clsection = jsnobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                        ContentValues cntntvals = new ContentValues();
                        cntntvals.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), cnid);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), cnname);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), cncode);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), clsid);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), schlid);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), sdate);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), edate);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), stat);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), active);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), clname);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), clcode);
                        cntntvals.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), clsection);
                        // A missing key in any entry throws and stops the loop, leaving only the
                        // batches parsed before it.
                        arrlst_batch.add(cntntvals);
                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: batchfetch error::" + e.toString());
            }


            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                if (arrlst_batch.size() > 0) {
                    List<String> list_spnnr_strings = new ArrayList<>();
                    for (int i = 0; i < arrlst_batch.size(); i++) {
                        // The label takes the form "(class code section) - batch name"; for
                        // example class code 5, section A and batch name X give "(5 A) - X".
                        String item = "(" + arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_CODE)) +
                                " " + arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)) + ") - " +
                                arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        list_spnnr_strings.add(item);
                    }
                    ArrayAdapter stateAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, list_spnnr_strings);
                    spnnr_batch.setAdapter(stateAdapter);
                    // The first batch's ids are set at once so they are valid before the spinner
                    // reports its first selection.
                    slctdbatchid = arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                } else {
                    // With no batches the ids keep their previous values, "404" on first load, so
                    // a submit asks for a batch.
                    List<String> list_spnnr_strings = new ArrayList<>();
                    String item = "No Batch Found";
                    list_spnnr_strings.add(item);

                    ArrayAdapter stateAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, list_spnnr_strings);
                    spnnr_batch.setAdapter(stateAdapter);
                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExec: batchfetch error::" + e.toString());
            }

        }
    }

    /**
     * Posts the remark held in lst_final and closes the screen when the server reports success.
     */
    public class submitremark extends AsyncTask<String, String, String> {

        /**
         * Set on the worker thread in doInBackground and read on the UI thread in onPostExecute;
         * it stays false unless the server returns a success value of 1.
         */
        Boolean bool_sbmt = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // The click handler only starts this task after filling lst_final, so an empty
                // list here means nothing to post and counts as a failure.
                if (lst_final.size() > 0) {
                    // The database name is appended here rather than in the click handler, so the
                    // posted list has nine pairs.
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                    Log.e(TAG, "doInBackground: posting list::" + lst_final.toString());
                    JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_ins_stdrmrk), "POST", lst_final);
                    // A missing success key throws and is caught below, which counts as a failed
                    // insert.
                    int success = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    Log.e(TAG, "doInBackground: remark response::" + jsonObject.toString());
                    if (success == 1) {
                        Log.e(TAG, "doInBackground: remark inserted successfully::" + jsonObject.toString());
                        bool_sbmt = true;
                    } else {
                        Log.e(TAG, "doInBackground: insertion error::" + jsonObject.toString());
                        bool_sbmt = false;
                    }
                } else {
                    bool_sbmt = false;

                }

            } catch (Exception e) {
                Log.e(TAG, "doInBackground: submit error::" + e.toString());
                // Any error in the request or the parsing is reported to the user the same way as
                // a server-side failure.
                bool_sbmt = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // On success the activity finishes; on failure it stays open with the input kept, so
            // the user can press submit again.
            if (bool_sbmt) {
                Toast.makeText(context,"Data Inserted Successfully",Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context,"Error in inserting data",Toast.LENGTH_SHORT).show();
            }

        }

    }
}
