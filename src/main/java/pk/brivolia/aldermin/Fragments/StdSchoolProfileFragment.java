/*
 * Shows one student's school profile. When the view is created, the fragment reads session values
 * from shared preferences and the host tab activity. If the device is online it then runs the
 * getstds task, which posts the database name and user id to a server endpoint and turns each
 * returned student record into a ContentValues map. When the task ends, the first map goes to
 * populateData, which copies it into the fragment's string fields and writes them into text views
 * and an avatar found through the host activity. The ledger button sends those fields to another
 * screen as they stand at tap time, even if they are still empty before the fetch finishes.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdLedgerActivity;
import pk.brivolia.aldermin.Activities.StdMyStuffTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * A simple {@link Fragment} subclass.
 */
public class StdSchoolProfileFragment extends Fragment {

    /**
     * Replaced in onCreateView by the host activity's school id; "404" is only the value it has
     * before that copy.
     */
    String _schoolid = "404";
    /**
     * Database name read from session preferences and sent with every student fetch; stays "404"
     * when the preference is missing.
     */
    String _dbname = "404";
    String TAG="EmpEventFrag";
    Activity act;
    /**
     * Session values; each becomes "404" when its preference key is absent, because onCreateView
     * passes that string as the default.
     */
    String _userid = "",_familyid="",_projname="";
    SharedPreferences spref_sess;
    ConnectivityCheck connchk;
    SharedPreferences.Editor edtr_sess;
    JsonHandler jhndlr = new JsonHandler();
    /**
     * Student records parsed by the last fetch. It is rebuilt at the start of every doInBackground
     * run, and only its first entry is ever displayed.
     */
    ArrayList<ContentValues> arrlst_stds;
    ImageView imgvw_loader;
    /**
     * _stdid starts as the app-user id from preferences and is overwritten with the fetched
     * student id in populateData; _stdname is first and last name joined by one space.
     */
    String _stdid = "",_stdname="";
    /**
     * Filled from the class-name and batch-name fields of the fetched record, then forwarded to
     * the ledger screen.
     */
    String _stdclass="";
    String _stdbatch="";
    /**
     * Profile values copied from the fetched record by populateData; a key missing from the map
     * leaves its field null, since ContentValues.getAsString returns null for absent keys.
     */
    String _fname="";
    String _lname="";
    String _fathname="";
    String _mothrname="";
    String _gender="";
    String _dob="";
    String _cnic="";
    String _national="";
    String _country="";
    String _cityname="";
    String _addr1="";
    String _addr2="";
    String _phone="";
    String _mobile="";
    String _stdemail="";
    String _fathrmob="";
    String _fathreml="";
    String _mothrmob="";
    String _mothreml="";
    String _admissno="";
    String _rollno="";
    String _admissdate="";
    String _cat="";
    String _active="";
    /**
     * Picture file name; when usable it is appended to the root URL, project name and student
     * picture path to form the avatar URL.
     */
    String _pic="";
    Button btn_ledger,btn_rmrks;

    public StdSchoolProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Collects session state first, wires both buttons, and starts the fetch only when a
     * connection is present. The inflated view is returned so that populateData can later find its
     * widgets through the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        act = getActivity();
        // Two tab activities can host this fragment. Under the second one, the cast to the first
        // throws ClassCastException, and the catch reads the same public field from the second.
        // Under any other host the second cast throws out of this method.
        try {
            _schoolid = ((StdMyStuffTabActivity) act)._schoolid;

        }catch (Exception e){
            _schoolid = ((StdAcademicsTabActivity) act)._schoolid;
        }
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // Every lookup falls back to "404", so a missing key gives that string rather than
            // null. A failure here is only logged, and fields read before it keep their new
            // values.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");
            // The app-user id serves as _stdid for the remarks URL until populateData replaces it
            // with the fetched student id.
            _stdid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
            Log.e(TAG, "onCreateView: familyid::"+_familyid);

        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }
        // The same connectivity helper gates both the initial fetch and the remarks button.
        connchk = new ConnectivityCheck(act);

        View view = inflater.inflate(R.layout.fragment_std_school_profile, container, false);
        imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
        btn_ledger = (Button) view.findViewById(R.id.btn_ledger);
        btn_rmrks = (Button) view.findViewById(R.id.btn_rmrks);
        // Opens the remarks report in an external viewer. Only the URL is built here; nothing is
        // fetched in-app.
        btn_rmrks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connchk.isConnected()){
                    try {
                        // The URL template is cut at every "-" and the three values are spliced
                        // between the first three pieces. A template "A-B-C" gives A + project + B
                        // + student id + C. With fewer than three pieces the indexing throws and
                        // the catch shows the toast.
                        String[] arr = getResources().getString(R.string.url_rprt_stdrmrks).split("-");
                        String url =arr[0]+_projname+arr[1]+_stdid+arr[2]+_schoolid;
                        Log.e(TAG, "onClick: remarks url::---"+url+"---" );
                        Intent intent_url = new Intent(Intent.ACTION_VIEW);
                        intent_url.setData(Uri.parse(url));
                        // ACTION_VIEW lets the system choose an app for the URI. If none can
                        // handle it, startActivity throws and the catch below shows the generic
                        // toast.
                        startActivity(intent_url);
                    }catch (Exception e){
                        Toast.makeText(act, "Something's wrong", Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // Offline: the helper shows a snackbar on the window's root view, and no URL
                    // is opened.
                    connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
                }
            }
        });
        // No connectivity check here. The extras carry the current field values, which are still
        // empty strings if the fetch has not completed.
        btn_ledger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(act, StdLedgerActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), _fname);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), _lname);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_ID), _stdid);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), _stdclass);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), _stdbatch);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID), _schoolid);
                startActivity(i);
            }
        });
        // The fetch runs once per view creation. Offline, only a toast appears and the profile
        // stays empty, because nothing in this class retries.
        if (connchk.isConnected()) {

            new getstds().execute();
        } else {
            Toast.makeText(act, getResources().getString(R.string.err_internet), Toast.LENGTH_SHORT).show();
        }
        return view;
    }
    /**
     * Inner task, so it shares the fragment's fields directly. The background step fills
     * arrlst_stds and the UI-thread step reads it; the task's return value carries nothing.
     */
    public class getstds extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The loader image spins for the whole request and is hidden again in onPostExecute.
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            ContentValues cv;
            // Made before the request, so onPostExecute always sees a list, empty when the request
            // or parsing fails early.
            arrlst_stds = new ArrayList<ContentValues>();

            // The request body holds two name/value pairs, keyed by resource strings: the database
            // name and the user id.
            List<NameValuePair> nvpairs = new ArrayList<>();
            nvpairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            nvpairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_USERID), _userid));


            JSONObject json_resp;
            try {
                // Synchronous POST on the background thread. If the handler returns null, the
                // toString on the next line throws and the catch leaves the list empty.
                json_resp = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_byuserid), "POST", nvpairs); //here we make http request and pass the url defined in the resource file
                Log.e(TAG, "doInBackground: json response::"+json_resp.toString());
                // Records are parsed only when the success value is 1. Any other value leaves the
                // list empty, and the UI then reports "No data found".
                int success = json_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));//get the success tag no in response
                if (success == 1) {
                    JSONArray jarrStd = json_resp.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    // Every field is read with getString, which throws for a missing key. That
                    // ends the loop, but records added before it stay in the list.
                    for (int i = 0; i < jarrStd.length(); i++) {
                        JSONObject jobjc = jarrStd.getJSONObject(i);
                        String stdid = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String stdfname = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String stdlname = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String stdfathrnm = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                        String stdadmisno = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                        String stdrollno = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String stdactive = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                        String stdclsid = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String stdmothrname = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME));
                        String stdgenderid = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER));
                        String stddob = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_DOB));
                        String stdcnic = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC));
                        String stdnationalid = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL));
                        String stdcountryid = jobjc.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));
                        String stdcitynm = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME));
                        String stdaddr1 = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1));
                        String stdaddr2 = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2));
                        String stdphne = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE));
                        String stdmobl = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE));
                        String stdemail = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL));
                        String stdfathrmob = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE));
                        String stdfathreml = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL));
                        String stdmothrmob = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE));
                        String stdmothreml = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL));
                        String stdadmissdt = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE));
                        String stdcat = jobjc.getString(getResources().getString(R.string.TAG_SI_STDCAT_NAME));
                        String stdpic = jobjc.getString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));
                        String stdclsname = jobjc.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String stdbatchname = jobjc.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));

                        // The map keys are the same resource strings used as JSON keys, which is
                        // how populateData reads the values back.
                        cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), stdid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), stdfname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), stdlname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), stdfathrnm);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), stdadmisno);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), stdrollno);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), stdactive);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), stdclsid);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), stdclsname);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), stdbatchname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME), stdmothrname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER), stdgenderid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_DOB), stddob);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC), stdcnic);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL), stdnationalid);
                        cv.put(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME), stdcountryid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME), stdcitynm);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1), stdaddr1);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2), stdaddr2);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE), stdphne);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE), stdmobl);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL), stdemail);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE), stdfathrmob);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL), stdfathreml);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE), stdmothrmob);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL), stdmothreml);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE), stdadmissdt);
                        cv.put(getResources().getString(R.string.TAG_SI_STDCAT_NAME), stdcat);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC), stdpic);
                        arrlst_stds.add(cv);
                    }

                }


            } catch (Exception e) {
                // Errors are only logged. The list keeps whatever records were added before the
                // failure.
                Log.e(TAG, "doInBackground: StdfetchError::" + e.toString());
            }
            // The result travels through arrlst_stds, so onPostExecute ignores its parameter.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader is stopped before the result is checked, so it disappears on success, on
            // an empty result and on error.
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            Log.e(TAG, "onPostExecute: arrlststd size::"+arrlst_stds.size());
            Log.e(TAG, "onPostExecute: arrlststd::"+arrlst_stds.toString());
            try {
                // Only the first record is shown, even when the server returns several.
                if (arrlst_stds.size()>0){
                    populateData(arrlst_stds.get(0));
                }else {
                    Toast.makeText(act, "No data found", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // populateData catches its own errors, so this handler only sees failures outside
                // it, such as showing the toast.
                Toast.makeText(act, "Error in fetcing data", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "onPostExecute: stdfetch error::"+e.toString() );
            }
        }
    }

    /**
     * Copies one record into the fragment fields, then writes them to the screen. Both stages sit
     * in separate try blocks, so a failure in copying still lets the display stage run with
     * whatever the fields hold.
     */
    public void populateData(ContentValues _cv_std){

        // An exception partway through stops the copying, and later fields keep their previous
        // values, which are empty strings on the first run.
        try {
            Log.e(TAG, "onCreate: getintent response::" + _cv_std);
            _stdid = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
            _stdname = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " +
                    _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
            _stdclass = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
            _stdbatch = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
            _fname = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
            _lname = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
            _fathname = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
            _mothrname = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME));
            _gender = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER));
            _dob = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_DOB));
            _cnic = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC));
            _national = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL));
            _country = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));
            _cityname = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME));
            _addr1 = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1));
            _addr2 = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2));
            _phone = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE));
            _mobile = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE));
            _stdemail = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL));
            _fathrmob = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE));
            _fathreml = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL));
            _mothrmob = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE));
            _mothreml = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL));
            _admissno = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
            _rollno = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
            _admissdate = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE));
            _cat = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STDCAT_NAME));
            _active = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
            _pic = _cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));

            Log.e(TAG, "onCreate: getintent response:: class::" + _stdclass);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: getintent error::" + e.toString());
        }


        // The widgets are looked up through the activity rather than this fragment's view. An id
        // not found in the activity gives null, and the first setText on it throws into the catch
        // at the end.
        TextView txtvw_name = (TextView) act.findViewById(R.id.txtvw_name);
        TextView txtvw_class = (TextView) act.findViewById(R.id.txtvw_class);
        TextView txtvw_batch = (TextView) act.findViewById(R.id.txtvw_batch);
        TextView txtvw_fname = (TextView) act.findViewById(R.id.txtvw_fname);
        TextView txtvw_lname = (TextView) act.findViewById(R.id.txtvw_lname);
        TextView txtvw_fathernm = (TextView) act.findViewById(R.id.txtvw_fathernm);
        TextView txtvw_mothernm = (TextView) act.findViewById(R.id.txtvw_mothernm);
        TextView txtvw_gender = (TextView) act.findViewById(R.id.txtvw_gender);
        TextView txtvw_dob = (TextView) act.findViewById(R.id.txtvw_dob);
        TextView txtvw_cnic = (TextView) act.findViewById(R.id.txtvw_cnic);
        TextView txtvw_nationality = (TextView) act.findViewById(R.id.txtvw_nationality);
        TextView txtvw_country = (TextView) act.findViewById(R.id.txtvw_country);
        TextView txtvw_city = (TextView) act.findViewById(R.id.txtvw_city);
        TextView txtvw_addr1 = (TextView) act.findViewById(R.id.txtvw_addr1);
        TextView txtvw_addr2 = (TextView) act.findViewById(R.id.txtvw_addr2);
        TextView txtvw_pnum = (TextView) act.findViewById(R.id.txtvw_pnum);
        TextView txtvw_mobile = (TextView) act.findViewById(R.id.txtvw_mobile);
        TextView txtvw_stdemail = (TextView) act.findViewById(R.id.txtvw_stdemail);
        TextView txtvw_fathermobile = (TextView) act.findViewById(R.id.txtvw_fathermobile);
        TextView txtvw_fatheremail = (TextView) act.findViewById(R.id.txtvw_fatheremail);
        TextView txtvw_mothermobile = (TextView) act.findViewById(R.id.txtvw_mothermobile);
        TextView txtvw_motheremail = (TextView) act.findViewById(R.id.txtvw_motheremail);
        TextView txtvw_admissno = (TextView) act.findViewById(R.id.txtvw_admissno);
        TextView txtvw_rollno = (TextView) act.findViewById(R.id.txtvw_rollno);
        TextView txtvw_admissdate = (TextView) act.findViewById(R.id.txtvw_admissdate);
        TextView txtvw_categ = (TextView) act.findViewById(R.id.txtvw_categ);
        TextView txtvw_stat = (TextView) act.findViewById(R.id.txtvw_stat);

        ImageView imgvw_avatar = (ImageView) act.findViewById(R.id.imgvw_avatar);

        try{
            // Empty, "404" and the literal text "null" all select the default avatar. A null _pic
            // throws on the first equals, and the catch below also sets the default avatar.
            if (_pic.equals("") || _pic.equals(null) || _pic.equals("404")|| _pic.isEmpty() || _pic.equalsIgnoreCase("null")){ //checking if stdpic  is empty/null/404
                imgvw_avatar.setImageResource(R.drawable.ic_avatar);                                       //then setting up the default avatar image
            }else {
                // Root URL, project name, "/", picture path and file name are concatenated with no
                // other separators. Root R, project P, path S and file f give "RP/Sf".
                String _strimgurl = getResources().getString(R.string.url_root) + _projname + "/" +getResources().getString(R.string.url_pics_stds) + _pic ;
                Log.e(TAG, "onCreate: imageurl::" + _strimgurl);
                // Glide loads the image asynchronously into the avatar view, tied to the
                // activity's lifecycle.
                Glide.with(act).load(_strimgurl).into(imgvw_avatar);
            }
        }catch (Exception e){
            imgvw_avatar.setImageResource(R.drawable.ic_avatar);                                       //then setting up the default avatar image
        }

        // All display steps share one try block. The first exception skips every setText and
        // placeholder check after it.
        try {
            txtvw_name.setText(_stdname);
            txtvw_class.setText(_stdclass);
            txtvw_batch.setText(_stdbatch);
            txtvw_fname.setText(_fname);
            txtvw_lname.setText(_lname);
            txtvw_fathernm.setText(_fathname);
            txtvw_mothernm.setText(_mothrname);
            txtvw_gender.setText(_gender);
            txtvw_dob.setText(_dob);
            txtvw_cnic.setText(_cnic);
            txtvw_nationality.setText(_national);
            txtvw_country.setText(_country);
            txtvw_city.setText(_cityname);
            txtvw_addr1.setText(_addr1);
            txtvw_addr2.setText(_addr2);
            txtvw_pnum.setText(_phone);
            txtvw_mobile.setText(_mobile);
            txtvw_stdemail.setText(_stdemail);
            txtvw_fathermobile.setText(_fathrmob);
            txtvw_fatheremail.setText(_fathreml);
            txtvw_mothermobile.setText(_mothrmob);
            txtvw_motheremail.setText(_mothreml);
            txtvw_admissno.setText(_admissno);
            txtvw_rollno.setText(_rollno);
            // Expects year-month-day separated by "-". The month part "03" picks index 2 of the
            // months array, so the text becomes day, month name, year. A wrong shape or a
            // non-numeric month throws here, and category, status and every placeholder below are
            // then skipped.
            String[] _admdt = _admissdate.split("-");
            String _admissdt = _admdt[2] + " " + getResources().getStringArray(R.array.arr_months)[Integer.valueOf(_admdt[1]) - 1] + " " + _admdt[0];
            txtvw_admissdate.setText(_admissdt);
            txtvw_categ.setText(_cat);
            // Only "1", compared case-insensitively, shows Active; every other value shows
            // In-Active.
            if (_active.equalsIgnoreCase("1")) {
                txtvw_stat.setText("Active");
            } else {
                txtvw_stat.setText("In-Active");
            }

            // These checks run after the raw values are shown and overwrite them. "null" is
            // matched because JSONObject.getString turns a JSON null into that text. A field that
            // is itself null throws on its first equals and ends the block.
            if (_addr1.equals("") || _addr1.equals(null) || _addr1.equalsIgnoreCase("null")) {
                txtvw_addr1.setText("*no address defined");
            }
            if (_addr2.equals("") || _addr2.equals(null) || _addr2.equalsIgnoreCase("null")) {
                txtvw_addr2.setText("*no address defined");
            }
            if (_phone.equals("") || _phone.equals(null) || _phone.equalsIgnoreCase("null")) {
                txtvw_pnum.setText("*no phone number defined");
            }
            if (_mobile.equals("") || _mobile.equals(null) || _mobile.equalsIgnoreCase("null")) {
                txtvw_mobile.setText("*no mobile number defined");
            }
            if (_stdemail.equals("") || _stdemail.equals(null) || _stdemail.equalsIgnoreCase("null")) {
                txtvw_stdemail.setText("*no email defined");
            }
            if (_fathrmob.equals("") || _fathrmob.equals(null) || _fathrmob.equalsIgnoreCase("null")) {
                txtvw_fathermobile.setText("*no mobile number defined");
            }
            if (_fathreml.equals("") || _fathreml.equals(null) || _fathreml.equalsIgnoreCase("null")) {
                txtvw_fatheremail.setText("*no email defined");
            }
            if (_mothrmob.equals("") || _mothrmob.equals(null) || _mothrmob.equalsIgnoreCase("null")) {
                txtvw_mothermobile.setText("*no mobile number defined");
            }
            if (_mothreml.equals("") || _mothreml.equals(null) || _mothreml.equalsIgnoreCase("null")) {
                txtvw_motheremail.setText("*no email defined");
            }
            // The roll number gets the same placeholder treatment, last in the block, so any
            // earlier failure leaves its raw value shown.
            if (_rollno.equals("") || _rollno.equals(null) || _rollno.equalsIgnoreCase("null")) {
                txtvw_rollno.setText("*no roll number defined");
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: data population error::" + e.toString());
        }

    }
}
