/*
 * Runs the sign-in screen: it checks for a forced update, offers previously used login ids in a
 * dropdown, validates the typed id and password, and posts them with the push-notification token
 * through the inner logincheck task. When the server reports success, that task rebuilds several
 * local tables from the response, gathers the user's profile into a name/value list, and stores it
 * in the session preferences before opening the dashboard that matches the role. State passes
 * through activity fields: the click handler fills _email, _pass and _tokenpushnott, the
 * background step sets _ROLE and lst_nmpair_loginvals, and onPostExecute reads them on the UI
 * thread. The order is therefore fixed: click, onPreExecute, doInBackground with progress updates,
 * then onPostExecute.
 */
package pk.brivolia.aldermin.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.CryptionHandler;
import pk.brivolia.aldermin.Utilities.DbHandler;
import pk.brivolia.aldermin.Utilities.ForceUpdateChecker;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Activity that owns the login widgets, the three preference files and the helpers used by the
 * background login task; the task is an inner class so it can read and write these fields
 * directly.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Captured at construction so anonymous listeners and the inner task can build dialogs, toasts
     * and system services without qualifying LoginActivity.this.
     */
    Context _context = this;
    JsonHandler jhndlr;
    DbHandler dbhandler;
    TextInputLayout txtinplt_pass;
    AutoCompleteTextView autocmplttxtvw1;
    EditText edtxt_pass;
    Button btn_login;
    TextView txtvw_version;
    ConnectivityCheck connchk;
    RelativeLayout parentview;
    /**
     * Set on every click before any request is made; true means no usable push token was obtained,
     * and the login request is then not sent at all.
     */
    Boolean bool_notoken =  false;
    List<NameValuePair> lst_nmpair_loginvals;
    List<NameValuePair> lst_nmpair_userrights;
    List<NameValuePair> lst_nmpair_accessdet;
    Animation anim_rotate;
    ImageView imgvw_loader;
    SharedPreferences spref_verify;
    SharedPreferences spref_sess;
    SharedPreferences spref_autocomplete;
    SharedPreferences.Editor edtr_verify;
    SharedPreferences.Editor edtr_sess;
    SharedPreferences.Editor edtr_autocomplete;
    /**
     * Filled by the click handler and read by the background task; _pass holds the encrypted form
     * by the time the task runs, and _email may be upper-cased by the task.
     */
    String _email,_pass;
    /**
     * Written in doInBackground from the user row and read in onPostExecute to choose the
     * dashboard; it stays empty when no user row arrived.
     */
    String _ROLE= "";
    /**
     * Both default to "0" when the verification preferences lack the key, and that value is then
     * sent and stored in the session as is.
     */
    String _dbname="";
    String _projname="";
    /**
     * Overwritten on each click with the current token, or "0" when none could be read, and posted
     * with the credentials.
     */
    String _tokenpushnott;
    String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        //checking for update
        checkUpdate();
        // The three files are opened by names from string resources: verification supplies the
        // database and project names, sess receives the logged-in profile, and autocomplete holds
        // one entry per login id that succeeded.
        spref_verify = getApplicationContext().getSharedPreferences(this.getResources().getString(R.string.spref_verification), 0);
        edtr_verify = spref_verify.edit();
        spref_sess = getApplicationContext().getSharedPreferences(this.getResources().getString(R.string.spref_sess), 0);
        edtr_sess = spref_sess.edit();
        spref_autocomplete = getApplicationContext().getSharedPreferences(this.getResources().getString(R.string.spref_autocomplete), 0);
        edtr_autocomplete = spref_autocomplete.edit();
        // Read once at creation, so a change to the verification preferences made later shows up
        // only when this screen is created again.
        _dbname = spref_verify.getString(this.getResources().getString(R.string.TAG_APP_ENTITIES_DBNAME), "0");
        _projname = spref_verify.getString(this.getResources().getString(R.string.TAG_APP_ENTITIES_PROJNAME), "0");
        //Widget handlers
        parentview = (RelativeLayout) findViewById(R.id.activity_login);
        txtinplt_pass = (TextInputLayout) findViewById(R.id.input_layout_pass);
        autocmplttxtvw1 = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        edtxt_pass = (EditText) findViewById(R.id.input_pass);
        txtvw_version = (TextView) findViewById(R.id.txtvw_version);
        btn_login = (Button) findViewById(R.id.btn_login);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        anim_rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        jhndlr = new JsonHandler();
        dbhandler = new DbHandler(this);
        connchk = new ConnectivityCheck(this);
        //displaying version
        txtvw_version.setText("V " + getAppVersion(_context));
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
        //setting autocomplete from the saved emails
        List<String> lst_all_autocompletes = new ArrayList<String>();
        // Each pass calls spref_to_arrlst again, so the autocomplete preferences are read and
        // converted twice per saved entry; only the keys, which are the saved login ids, go into
        // the dropdown.
        for(int cnt=0; cnt < spref_to_arrlst(spref_autocomplete).size(); cnt++)
        {
            lst_all_autocompletes.add(spref_to_arrlst(spref_autocomplete).get(cnt).getName());
        }
        // The adapter is filled once here, so an id saved by a later successful login is offered
        // only after the screen is recreated.
        ArrayAdapter<String> autocomplete_adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line, lst_all_autocompletes);
        autocmplttxtvw1.setAdapter(autocomplete_adapter);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new checker is made per click, so the network state is tested at the moment of
                // the tap rather than at screen creation.
                connchk = new ConnectivityCheck(LoginActivity.this);
                if(connchk.isConnected())
                {
                    //getting push notification token
                    _tokenpushnott = FirebaseInstanceId.getInstance().getToken();
                    int error=1;
                    try {
                        // A null token makes the first equals call throw NullPointerException,
                        // which the catch turns into the same no-token outcome; the literal text
                        // "null" is also treated as missing.
                        if (_tokenpushnott.equals("") || _tokenpushnott.equals(null) || _tokenpushnott.equals("null") || _tokenpushnott.isEmpty()) {
                            bool_notoken =  true;
                            _tokenpushnott = "0";
                        } else {
                            bool_notoken =  false;
                        }
                    }catch (Exception e){Log.e(TAG, "onClick: no token error::"+e.toString());bool_notoken =  true;
                        _tokenpushnott = "0"; }

                    //proceed to check
                    if(!bool_notoken) {

                        _email = autocmplttxtvw1.getText().toString();
                        _pass = edtxt_pass.getText().toString();
                        // Both values must be non-empty for error to end at 0: an empty id leaves
                        // it at 1, and an empty password adds 1; only the password field shows an
                        // error message.
                        if (_email.equals("") || _email.isEmpty() | _email.equals(null)) {
                            error = 1;
                        } else {
                            error = 0;
                        }
                        if (_pass.equals("") || _pass.equals(null) || _pass.isEmpty()) {
                            showerror(txtinplt_pass, "*Value cannot be empty");
                            error++;
                        } else {
                            // The typed password is replaced by the value returned from
                            // CryptionHandler.encrypt, so the request and nothing else in this
                            // class sees that returned value rather than the plain text.
                            CryptionHandler cryp = new CryptionHandler(LoginActivity.this);
                            _pass = cryp.encrypt(_pass);      //encrypting the pass received
                        }

                        if (error == 0) {
                            // The field gets a fresh handler before cleardata runs, and the
                            // background task uses this same field for its deletes and inserts.
                            dbhandler = new DbHandler(LoginActivity.this);
                            dbhandler.cleardata();         //first clearing all data
                            // Started only when both fields passed; the task reads _email, _pass,
                            // _dbname and _tokenpushnott from the activity at run time.
                            new logincheck().execute();    // if no err then login and get data
                        }
                    }else{
                        // Reached when no push token was available, even though the connectivity
                        // check above passed.
                        Toast.makeText(_context,"Unable to connect to data source" , Toast.LENGTH_SHORT).show();
                    }
                }else {  connchk.isConnected_snackbar(getWindow().getDecorView().getRootView()); }
            }
        });
        // auto complete view on touch
        autocmplttxtvw1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the view's own handling, so focus and the
                // dropdown behave as normal.
                return false;
            }
        });
        // password field on touch clears the error
        edtxt_pass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the password field removes any earlier empty-value error before the
                // user types again.
                hideerror(txtinplt_pass);
                return false;
            }
        });
        // password field on key presses clears the error
        edtxt_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {hideerror(txtinplt_pass);}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // keyboard "go" key submits the login
        edtxt_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action submits; other editor actions fall through, and returning
                // false lets the default handling continue.
                if(actionId== EditorInfo.IME_ACTION_GO)
                {
                    // performClick runs the same checks as a tap on the button, so the keyboard
                    // route cannot skip validation.
                    btn_login.performClick();
                    InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden after the click has run, using the decor view's
                    // window token.
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

    }

    /**
     * Asks ForceUpdateChecker to call back with an update link; the listener shows a dialog whose
     * every exit closes this screen.
     */
    private void checkUpdate() {
        try {
            ForceUpdateChecker.with(LoginActivity.this).onUpdateNeeded(new ForceUpdateChecker.OnUpdateNeededListener() {
                @Override
                public void onUpdateNeeded(final String updateUrl) {
                    Log.e(TAG, "onUpdateNeeded: True");
                    AlertDialog dialog = new AlertDialog.Builder(_context)
                            .setTitle("New version available")
                            .setMessage("Please, update app to new version to avoid any disturbance.")
                            .setPositiveButton("Update",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the link with ACTION_VIEW so an external app
                                            // such as a browser or store handles it; NEW_TASK lets
                                            // that app start outside this activity's task.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    }).setNegativeButton("No, thanks",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining an update closes the login screen, so the
                                            // app cannot be used past this point without updating.
                                            finish();
                                        }
                                    }).create();
                    dialog.show();
                    // AlertDialog buttons dismiss the dialog, so this listener also runs after
                    // Update is chosen, and the login screen finishes in every case once the
                    // dialog closes.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }).check();

        }
        catch (Exception e){
            Log.e(TAG, "onCreate: force update error::" + e.toString());
        }
    }

    /**
     * Background login: sends the credentials, and on success rewrites local tables and builds the
     * session list; onPostExecute then saves the session and routes by role.
     */
    public class logincheck extends AsyncTask<String, String, String> {
        /**
         * True only once the server returned success 1; the outer catch resets it to false, while
         * failures in the inner role and country blocks leave it true.
         */
        Boolean bool_login = false;
        /**
         * Created when the task object is made, which happens in the click handler on the UI
         * thread, so the dialog is bound to this activity.
         */
        ProgressDialog dial_prog  = new ProgressDialog(_context);

        @Override
        protected void onPreExecute()
        {
            dial_prog.setMessage("Processing. please wait.");
            dial_prog.show();
        }
        @Override
        protected String doInBackground(String... params)
        {
            //converting non-email ids to upper case
            if(!Patterns.EMAIL_ADDRESS.matcher(_email).matches())
            {
                _email = _email.toUpperCase();
            }
            // Four pairs are posted: login id, encrypted password, database name and push token,
            // under keys taken from string resources.
            List<NameValuePair> lst_Nmpair = new ArrayList<>();
            lst_Nmpair.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), _email));
            lst_Nmpair.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), _pass));
            lst_Nmpair.add(new BasicNameValuePair(getResources().getString(R.string.TAG_APP_ENTITIES_DBNAME), _dbname));
            lst_Nmpair.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_TOKENPUSHNOTT), _tokenpushnott));
            Log.e("LoginAct", "doInBackground: Posting List size::" + lst_Nmpair.size() );
            JSONObject jobj;
            try {

                Log.e(TAG, "doInBackground: error chk :: 1");
                jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_logincheck), "POST", lst_Nmpair);
                Log.e(TAG, "doInBackground: error chk :: a");
                // These log lines call getJSONArray on five keys before success is checked, so a
                // response missing any of those arrays throws into the outer catch and is reported
                // as a failed login.
                Log.e("LoginAct", "doInBackground: Json Response: 'app_activities'::" + jobj.getJSONArray(getResources().getString(R.string.TAG_APP_ACTIVITIES)).toString() );
                Log.e(TAG, "doInBackground: error chk :: b");
                Log.e("LoginAct", "doInBackground: Json Response: 'application_users' count::" + jobj.getJSONArray(getResources().getString(R.string.TAG_SI_APPUSERS)).length() );
                Log.e("LoginAct", "doInBackground: Json Response: 'access det'::" + jobj.getJSONArray(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS)).toString() );
                Log.e("LoginAct", "doInBackground: Json Response: 'user rights'::" + jobj.getJSONArray(getResources().getString(R.string.TAG_SI_USER_RIGHTS)).toString() );
                Log.e("LoginAct", "doInBackground: Json Response: 'schools'::" + jobj.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLS)).toString() );
                Log.e(TAG, "doInBackground: error chk :: c");
                Log.e(TAG, "doInBackground: error chk :: 2");
                int success = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                String message = jobj.getString(getResources().getString(R.string.TAG_MSG));
                // checking result
                Log.e(TAG, "doInBackground: login check success:: " + success);
                Log.e(TAG, "doInBackground: login check message:: "   + message);
                Log.e(TAG, "doInBackground: error chk :: 3");
                // Any other success value leaves bool_login false, so onPostExecute shows the
                // incorrect credentials snackbar; the message is only logged.
                if (success == 1)
                {
                    // publishProgress hands the text to onProgressUpdate on the UI thread, which
                    // replaces the progress dialog message.
                    publishProgress("Login Successfull. preparing data.");
                    bool_login = true;
                    JSONArray jarr_users = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_APPUSERS));
                    JSONArray jarr_accessdet = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS));
                    JSONArray jarr_userrights = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_USER_RIGHTS));
                    JSONArray jarr_schools  = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLS));
                    JSONArray jarr_activities  = jobj.getJSONArray(getResources().getString(R.string.TAG_APP_ACTIVITIES));
                    Log.e(TAG, "doInBackground: error chk :: 4");
                    //user row values
                    String _userid="",_adminid="",_sysid="";
                    String _officialid="",_firstname="",_lastname="",_gender="";
                    String _userpic="",_password="",_active="",_belongto="";
                    String _userrole="",_tokenpushnott="";
                    // These locals, like _tokenpushnott above, shadow the activity fields of the
                    // same name, so values read here go into the session list without changing the
                    // fields.
                    String _dob, _cnic,_national, _countryid,_cityname,_addr1,_phne,_moble,_email;  //details filled in per role below
                    String _familyid="404";
                    // Stays null unless the student branch reads every field it needs, and in that
                    // case it supplies extra session entries keyed by the student row's own column
                    // names.
                    JSONObject jobj_stdrow = null;  //the student's own row, kept for the student's profile
                    String personal_det="";
                    // Every personal value starts as "404" so that any value a role branch does
                    // not read still has a non-null entry in the session list.
                    _dob     = _cnic = _national = _countryid = "404";
                    _cityname= _addr1= _phne = _moble = _email = "404";
                    Log.e(TAG, "doInBackground: error chk :: 5");
                    // With an empty user array none of the local tables is rewritten and
                    // lst_nmpair_loginvals is not rebuilt, although bool_login is already true.
                    if(jarr_users.length() > 0)
                    {
                        // Only the first row of the users array is used, whatever its length.
                        JSONObject jobj_usersrow = jarr_users.getJSONObject(0);
                        _userid     = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID));
                        _adminid    = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ADMINID));
                        _sysid      = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID));
                        _officialid = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID));
                        _firstname  = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME));
                        _lastname   = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME));
                        _gender     = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER));
                        _userpic    = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC));
                        _password   = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD));
                        _active     = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACTIVE));
                        _belongto   = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_BELONGTO));
                        _userrole   = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERROLE));
                        _tokenpushnott   = jobj_usersrow.getString(getResources().getString(R.string.TAG_SI_APPUSERS_TOKENPUSHNOTT));
                        // Stored in a field because onPostExecute, which runs after this method
                        // returns, needs it to pick the dashboard.
                        _ROLE = _userrole;//for next process
                        // role specific details; a failed read keeps the remaining values at "404"
                        try {
                            Log.e(TAG, "doInBackground: user role :: "   + _belongto+" "+_userrole);
                            // The branch is chosen by both the belong-to value and the role;
                            // system admins read from the admin accounts array, while user
                            // accounts read from the employee, student or family array according
                            // to role.
                            if (_belongto.equals("system") && _userrole.equals(getResources().getString(R.string.TAG_ROLE_ADMIN)))
                            {
                                _dob        = "404";
                                _cnic       = "404";
                                _cityname   = "404";
                                _addr1      = "404";
                                _phne       = "404";
                                _moble      = "404";
                                _email      = "404";
                                _countryid  = "404";
                                _familyid   = "404";
                                JSONArray jarr_adminaccnts = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_ADMINACCNTS));
                                // personal_det is set before the first row is read, so its value
                                // is kept even if a later getString throws.
                                personal_det = "sysadmin";
                                // As with the users array, only row 0 of the role array is read.
                                JSONObject jobj_row = jarr_adminaccnts.getJSONObject(0);
                                _dob        = jobj_row.getString(getResources().getString(R.string.TAG_SI_ADMINACCNTS_DOB));
                                _cnic       = jobj_row.getString(getResources().getString(R.string.TAG_SI_ADMINACCNTS_CNIC));
                                _countryid  = jobj_row.getString(getResources().getString(R.string.TAG_SI_ADMINACCNTS_COUNTRYID));
                                _cityname   = jobj_row.getString(getResources().getString(R.string.TAG_SI_ADMINACCNTS_CITYNAME));
                                _addr1      = jobj_row.getString(getResources().getString(R.string.TAG_SI_ADMINACCNTS_ADDR));
                                _phne       = jobj_row.getString(getResources().getString(R.string.TAG_SI_ADMINACCNTS_PHONE));
                                _moble      = jobj_row.getString(getResources().getString(R.string.TAG_SI_ADMINACCNTS_MOBILE));
                                _email      = jobj_row.getString(getResources().getString(R.string.TAG_SI_ADMINACCNTS_EMAIL));
                            }
                            else if (_belongto.equals("user") && _userrole.equals(getResources().getString(R.string.TAG_ROLE_ADMIN)))
                            {
                                // User admins share the employee array and fields with employees,
                                // but phone, family id, city and country are forced to "404" here.
                                JSONArray jarr_emps = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                                personal_det = "employee";
                                JSONObject jobj_row = jarr_emps.getJSONObject(0);
                                _dob        = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_DOB));
                                _cnic       = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_CNIC));
                                _addr1      = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_PADDR));
                                _moble      = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_MOBILE));
                                _email      = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_EMAIL));
                                // department is read but not kept
                                jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPT));
                                _phne       = "404";
                                _familyid   = "404";
                                _cityname   = "404";
                                _countryid  = "404";
                            }
                            else if (_belongto.equals("user") && _userrole.equals(getResources().getString(R.string.TAG_ROLE_EMP)))
                            {
                                // The employee branch leaves _phne and _familyid at their initial
                                // "404" values because nothing else in this branch sets them.
                                JSONArray jarr_emps = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                                personal_det = "employee";
                                JSONObject jobj_row = jarr_emps.getJSONObject(0);
                                _dob        = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_DOB));
                                _cnic       = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_CNIC));
                                _addr1      = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_PADDR));
                                _moble      = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_MOBILE));
                                _email      = jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_EMAIL));
                                // department is read but not kept
                                jobj_row.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPT));
                                _cityname   = "404";
                                _countryid  = "404";
                            }
                            else if (_belongto.equals("user") && _userrole.equals(getResources().getString(R.string.TAG_ROLE_STD)))
                            {
                                // Students are the only role that fills _national; it and the
                                // family id come from the same first row.
                                JSONArray jarr_emps = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                                personal_det = "student";
                                JSONObject jobj_row = jarr_emps.getJSONObject(0);
                                _dob        = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_DOB));
                                _cnic       = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC));
                                _national   = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL));
                                _countryid  = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_COUNTRYID));
                                _cityname   = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME));
                                _addr1      = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1));
                                _phne       = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE));
                                _moble      = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE));
                                _email      = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL));
                                _familyid   = jobj_row.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FAMILYID));
                                // Kept only after all student fields above were read without an
                                // exception, so a partial student row never adds extra session
                                // entries.
                                jobj_stdrow = jobj_row;
                                Log.e(TAG, "doInBackground: student family id::"+_familyid);
                            }
                            else if (_belongto.equals("user") && _userrole.equals(getResources().getString(R.string.TAG_ROLE_PARENT)))
                            {
                                // Parents read from the family array, and their family id is the
                                // one later stored under the family id key; _national keeps its
                                // "404" start value.
                                JSONArray jarr_emps = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_FAMILY));
                                Log.e("login act", "doInBackground: login family jsonarr count::"+ jarr_emps.length() );
                                personal_det = "parent";
                                JSONObject jobj_row = jarr_emps.getJSONObject(0);
                                _cnic       = jobj_row.getString(getResources().getString(R.string.TAG_SI_FAMILY_CNIC));
                                _addr1      = jobj_row.getString(getResources().getString(R.string.TAG_SI_FAMILY_ADDR));
                                _phne    = jobj_row.getString(getResources().getString(R.string.TAG_SI_FAMILY_PHONE));
                                _moble      = jobj_row.getString(getResources().getString(R.string.TAG_SI_FAMILY_MOBILE));
                                _email      = jobj_row.getString(getResources().getString(R.string.TAG_SI_FAMILY_EMAIL));
                                _familyid      = jobj_row.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID));
                                _countryid  = "404";
                                _cityname   = "404";
                                _dob        = "404";
                            }
                            else
                            {
                                _dob        = "404";
                                _cnic       = "404";
                                _addr1      = "404";
                                _moble      = "404";
                                _email      = "404";
                                _countryid  = "404";
                                _familyid   = "404";
                                _cityname   = "404";
                                personal_det = "";
                            }
                        }
                        catch (Exception e){ Log.e("LoginAct", "doInBackground: mode array fetch error::" + e.toString() );}
                        //saving the data locally
                        publishProgress("Synchronizing offline data");
                        Log.e(TAG, "doInBackground: error chk :: 6");
                        // session values
                        lst_nmpair_loginvals = new ArrayList<NameValuePair>();
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERID)     ,_userid));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ADMINID) ,_adminid));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID)  ,_sysid));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID),_officialid));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),_firstname));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),_lastname));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER),_gender));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC),_userpic));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD),_password));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACTIVE),_active));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_BELONGTO),_belongto));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERROLE),_userrole));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_TOKENPUSHNOTT),_tokenpushnott));
                        //dbname and projname
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_PROJNAME),_projname));
                        //personal tag
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DOB)    ,    _dob));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_CNIC)    ,   _cnic));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_NATIONAL),   _national));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_COUNTRY)    ,_countryid));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_CITY)    ,    _cityname));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_ADDR)    ,    _addr1));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_PHONE)    ,    _phne));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_MOBILE)    ,   _moble));
                        lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_EMAIL)    ,   _email));
                        //family tag only for parents and students
                        if(personal_det.equals("parent") || personal_det.equalsIgnoreCase("student"))
                            lst_nmpair_loginvals.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_FAMILY_ID)    ,   _familyid));
                        //student row under its own keys
                        if(jobj_stdrow != null)
                            for(Iterator<String> keys = jobj_stdrow.keys(); keys.hasNext(); )
                            {
                                String key = keys.next();
                                lst_nmpair_loginvals.add(new BasicNameValuePair(key, jobj_stdrow.getString(key)));
                            }

                        // access data insert
                        dbhandler.delete(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS));
                        ArrayList<ArrayList<NameValuePair>> lst_inarr = new ArrayList<>();
                        for(int i=0 ;i < jarr_accessdet.length(); i++)
                        {
                            JSONObject jobj_row2 = jarr_accessdet.getJSONObject(i);
                            List<NameValuePair> lst_row = new ArrayList<>();
                            // Each access row copies six columns under the same key names; a row
                            // missing one of them makes getString throw into the outer catch.
                            lst_row.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_ID), jobj_row2.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_ID))));
                            lst_row.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_USERID), jobj_row2.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_USERID))));
                            lst_row.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_GROUPID), jobj_row2.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_GROUPID))));
                            lst_row.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID), jobj_row2.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID))));
                            lst_row.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_ISDEFAULT), jobj_row2.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_ISDEFAULT))));
                            lst_row.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_ACTIVE), jobj_row2.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_ACTIVE))));
                            // The cast succeeds because lst_row was created as an ArrayList.
                            lst_inarr.add((ArrayList<NameValuePair>) lst_row);
                        }
                        dbhandler.insert(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS), lst_inarr);
                        Log.e(TAG, "doInBackground: error chk :: 7");
                        // sync schools & branches
                        publishProgress("Synchronizing Schools and Branches.");
                        Log.e(TAG, "doInBackground: error chk :: 8");
                        ArrayList<ArrayList<NameValuePair>> lst_inschools = new ArrayList<>();
                        // The schools table is cleared and refilled the same way, copying all 22
                        // columns listed below for every school row.
                        dbhandler.delete(getResources().getString(R.string.TAG_SI_SCHOOLS));
                        for(int i=0 ;i < jarr_schools.length(); i++)
                        {
                            JSONObject jobj_row2 = jarr_schools.getJSONObject(i);
                            List<NameValuePair> lst_row2 = new ArrayList<>();
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ADDRESS), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ADDRESS))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE1), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE1))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE2), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE2))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_MOBILE), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_MOBILE))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_EMAIL), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_EMAIL))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_COUNTRYID), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_COUNTRYID))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_CITYNAME), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_CITYNAME))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_INSTTYPE), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_INSTTYPE))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_STDATTENDTYPE), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_STDATTENDTYPE))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_STARTDAY), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_STARTDAY))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEARSTART), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEARSTART))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEAREND), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEAREND))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKNAME), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKNAME))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKBRANCH), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKBRANCH))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKACCNT), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKACCNT))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_GRADINGSYS), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_GRADINGSYS))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_LOGO), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_LOGO))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ADMINID), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ADMINID))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ISDEFAULT), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ISDEFAULT))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ACTIVE), jobj_row2.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ACTIVE))));
                            lst_inschools.add((ArrayList<NameValuePair>) lst_row2);
                        }
                        dbhandler.insert(getResources().getString(R.string.TAG_SI_SCHOOLS), lst_inschools);
                        // activities list
                        dbhandler.delete(getResources().getString(R.string.TAG_APP_ACTIVITIES));
                        ArrayList<ArrayList<NameValuePair>> lst_inactivities = new ArrayList<>();
                        for(int i=0 ;i < jarr_activities.length(); i++)
                        {
                            JSONObject jobj_row2 = jarr_activities.getJSONObject(i);
                            List<NameValuePair> lst_row2 = new ArrayList<>();
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_APP_ACTIVITIES_ID), jobj_row2.getString(getResources().getString(R.string.TAG_APP_ACTIVITIES_ID))));
                            lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_APP_ACTIVITIES_NAME), jobj_row2.getString(getResources().getString(R.string.TAG_APP_ACTIVITIES_NAME))));
                            lst_inactivities.add((ArrayList<NameValuePair>) lst_row2);
                        }
                        dbhandler.insert(getResources().getString(R.string.TAG_APP_ACTIVITIES), lst_inactivities);
                        // countries list, read offline by the profile screen; a failed fetch leaves it empty
                        try {
                            dbhandler.delete(getResources().getString(R.string.TAG_SI_COUNTRIES));
                            // A second request, a GET with no parameters, made after the login
                            // data is stored; it has its own try, so failing here does not change
                            // bool_login.
                            JSONObject jobj_countries = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_countries), "GET", new ArrayList<NameValuePair>());
                            JSONArray jarr_countries = jobj_countries.getJSONArray(getResources().getString(R.string.TAG_SI_COUNTRIES));
                            ArrayList<ArrayList<NameValuePair>> lst_incountries = new ArrayList<>();
                            for(int i=0 ;i < jarr_countries.length(); i++)
                            {
                                JSONObject jobj_row2 = jarr_countries.getJSONObject(i);
                                List<NameValuePair> lst_row2 = new ArrayList<>();
                                lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_COUNTRIES_ID), jobj_row2.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID))));
                                lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE), jobj_row2.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE))));
                                lst_row2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME), jobj_row2.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME))));
                                lst_incountries.add((ArrayList<NameValuePair>) lst_row2);
                            }
                            dbhandler.insert(getResources().getString(R.string.TAG_SI_COUNTRIES), lst_incountries);
                        }
                        catch (Exception e){ Log.e("LoginAct", "doInBackground: countries fetch error::" + e.toString() );}


                    }//jarr_users.length() > 0 condition
                }//the login successful condition
            }
            catch (Exception e)
            {
                Log.e("LoginAct", "doInBackground: logincheck error:"+e.toString() );
                bool_login =false;
            }
            // The result is unused; onPostExecute reads bool_login and the fields set above
            // instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            // Only the first published string is shown; an empty call would throw on values[0] and
            // show a fixed fallback text.
            try{dial_prog.setMessage(values[0]);}catch(Exception e){dial_prog.setMessage("error in showing message");}
        }
        @Override
        protected void onPostExecute(String result)
        {
            // The dialog is dismissed before the outcome is handled, so it is closed on both
            // success and failure.
            dial_prog.dismiss();
            if(bool_login)
            {
                Calendar cal = Calendar.getInstance();
                int date = cal.get(Calendar.DATE);
                int month = cal.get(Calendar.MONTH);
                int yr = cal.get(Calendar.YEAR);
                int hr = cal.get(Calendar.HOUR_OF_DAY);
                int min =  cal.get(Calendar.MINUTE);
                int sec = cal.get(Calendar.SECOND);
                // The autocomplete key is the login id as sent, and the value is a timestamp like
                // 5-2-<year>|14:7:9 for DATE 5, MONTH 2, HOUR_OF_DAY 14, MINUTE 7, SECOND 9; MONTH
                // counts from 0 and nothing is zero-padded. Logging in again with the same id
                // overwrites its entry.
                edtr_autocomplete.putString(_email, date+"-"+month+"-"+yr+"|"+hr+":"+min+":"+sec);
                edtr_autocomplete.commit();
                Log.e(TAG, "onPostExecute: session posting list size:: "+lst_nmpair_loginvals.size());
                // When built, the list holds at least 24 pairs, plus the family id and student
                // columns where they apply.
                if(lst_nmpair_loginvals.size() > 0)
                {
                    for(int cnt=0; cnt < lst_nmpair_loginvals.size(); cnt++)
                    {
                        NameValuePair nmpair = lst_nmpair_loginvals.get(cnt);
                        // Every value is stored as a string under its pair name; earlier session
                        // keys not in this list are kept, since the editor is never cleared here.
                        edtr_sess.putString(nmpair.getName(), nmpair.getValue());
                    }
                    // commit writes synchronously on the UI thread, so the session is on disk
                    // before the dashboard activity starts.
                    edtr_sess.commit();
                    // forwarding to the dashboard of the role
                    Log.e("LoginAct", "onPostExecute: user role::" +_ROLE);
                    // Routing uses only the role, compared case-insensitively, so system admins
                    // and user admins both open AdminDashActivity.
                    if(_ROLE.equalsIgnoreCase(LoginActivity.this.getResources().getString(R.string.TAG_ROLE_ADMIN)))
                    {
                        Intent intnt = new Intent(LoginActivity.this, AdminDashActivity.class);
                        startActivity(intnt);
                        finish();
                    }
                    else if(_ROLE.equalsIgnoreCase(LoginActivity.this.getResources().getString(R.string.TAG_ROLE_EMP)))
                    {
                        Intent intnt = new Intent(LoginActivity.this, EmpDashActivity.class);
                        startActivity(intnt);
                        finish();
                    }
                    else if(_ROLE.equalsIgnoreCase(LoginActivity.this.getResources().getString(R.string.TAG_ROLE_STD)))
                    {
                        Intent intnt = new Intent(LoginActivity.this, StdDashActivity.class);
                        startActivity(intnt);
                        finish();
                    }
                    else if(_ROLE.equalsIgnoreCase(LoginActivity.this.getResources().getString(R.string.TAG_ROLE_PARENT)))
                    {
                        Intent intnt = new Intent(LoginActivity.this, ParentDashActivity.class);
                        startActivity(intnt);
                        finish();
                    }
                    else
                    {
                        Intent intnt = new Intent(LoginActivity.this, EmpDashActivity.class);
                        startActivity(intnt);
                        finish();

                    }
                }

            }
            else
            {
                // Shown for every failure: a wrong password, success other than 1, a missing array
                // or a network error that the outer catch handled.
                Snackbar.make(parentview, "*Incorrect Email or Password!", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Enabling the error before setting it makes the layout reserve space for the message below
     * the field.
     */
    public void showerror(TextInputLayout txtinplt , String msg)
    {
        txtinplt.setErrorEnabled(true);
        txtinplt.setError(msg);
    }

    /**
     * Clears the message and turns the error area off, undoing showerror.
     */
    public void hideerror(TextInputLayout txtinplt) {
        txtinplt.setErrorEnabled(false);
        txtinplt.setError(null);
    }

    /**
     * Turns every preference entry into a name/value pair with the value as text, in the map's
     * iteration order; for the autocomplete file the names are login ids and the values are
     * timestamps.
     */
    public ArrayList<NameValuePair> spref_to_arrlst(SharedPreferences _spref)
    {
        List<NameValuePair> lst = new ArrayList<NameValuePair>();
        Map<String, ?> all_map =_spref.getAll();
        for(Map.Entry<String,?> entry : all_map.entrySet()){

            lst.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }
        Log.e("SyncOnExit", "spref_to_arrlst: item count::"+lst.size());
        // The cast is valid because lst was created as an ArrayList.
        return (ArrayList<NameValuePair>) lst;
    }

    /**
     * Returns the app's versionName with all ASCII letters and dashes removed, or "0.0" when the
     * package info cannot be found.
     */
    public String getAppVersion(Context context) {
        String result = "0.0";
        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // For example 2.0.1-rc2 becomes 2.0.12, because digits that follow removed letters
            // stay in place.
            result = result.replaceAll("[a-zA-Z]|-", ""); //remove letters and dashes
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return result;
    }
}
