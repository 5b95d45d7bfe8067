/*
 * Loads the students linked to the signed-in family from a web service and lets the user open one
 * student's profile. When the view is created, it takes the school id from its host activity,
 * reads the database name and family id from the session preferences, wires the spinner and
 * button, then starts the getstds task. That task posts the two session values, turns each
 * returned student into a ContentValues kept in the shared arrlst_stds list, and then fills the
 * spinner with names on the main thread. The button hands the ContentValues at the spinner's
 * current position, with the school id, to StdProfileActivity.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.ParAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdMyStuffTabActivity;
import pk.brivolia.aldermin.Activities.StdProfileActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ParStdProfileFragment extends Fragment {

    ImageView imgvw_loader;
    Spinner spnnr_std;
    Button btn_view;
    ConnectivityCheck connchk;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * "404" is the default this fragment uses for any value it has not yet obtained, including
     * preference keys that are absent.
     */
    String _schoolid = "404";
    String _familyid;
    String _dbname = "404";
    String TAG = "TaskFrag";
    /**
     * slctdstdid holds the id of the student picked in the spinner, or "404" while the list is
     * empty.
     */
    String sdate="404",edate="404",slctdstdid = "404";
    int mm=0,yy=0,dd=0;
    int mm2=0,yy2=0,dd2=0;
    JsonHandler jhndlr = new JsonHandler();
    Activity act;
    /**
     * Shared by the background task, the spinner listener and the button. Once the adapter is set,
     * index i here matches spinner position i, because the spinner labels are built from this list
     * in the same order.
     */
    ArrayList<ContentValues> arrlst_stds;
    Animation anim_rotate;
    public ParStdProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        act = getActivity();
        try{
            // Tries each host activity type in turn, and a failed cast moves on to the next one.
            // An exception from the last cast is not caught, so a host that is none of the three
            // stops onCreateView with that exception.
            _schoolid = ((ParAcademicsTabActivity)act)._schoolid;
        }catch (Exception e){
            try {
                _schoolid = ((StdAcademicsTabActivity)act)._schoolid;
            }catch (Exception ee){
                _schoolid = ((StdMyStuffTabActivity)act)._schoolid;
            }
        }

        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try{

            // Both values fall back to "404" when the key is missing, and the request later sends
            // them exactly as read.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID),"404");




        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+ e.toString());
        }
        Calendar cal = Calendar.getInstance();
        dd = cal.get(Calendar.DAY_OF_MONTH);
        mm = cal.get(Calendar.MONTH);
        yy = cal.get(Calendar.YEAR);

        dd2 = cal.get(Calendar.DAY_OF_MONTH);
        mm2 = cal.get(Calendar.MONTH);
        yy2 = cal.get(Calendar.YEAR);



        // The rotate animation and the loader view must exist before execute() at the end of this
        // method, because getstds.onPreExecute runs inside that call and starts the animation on
        // imgvw_loader.
        anim_rotate= AnimationUtils.loadAnimation(act,R.anim.rotate);








        View v = inflater.inflate(R.layout.fragment_par_std_profile, container, false);

        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);
        spnnr_std = (Spinner) v.findViewById(R.id.spnnr_std);
        btn_view = (Button) v.findViewById(R.id.btn_view);


        // The listener maps spinner position straight to a list index, so it depends on the
        // adapter being built from arrlst_stds in order.
        spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the spinner shows only the "No Student Found" placeholder, the list is
                // empty, so position 0 has no student and the id is reset to "404".
                if (arrlst_stds.size()>0){
                    slctdstdid = arrlst_stds.get(position).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                }else {
                    slctdstdid = "404";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at click time, not at load. When offline, only the error
                // toast is shown and no activity is started.
                connchk = new ConnectivityCheck(getContext());
                if (connchk.isConnected()) {
                    // The guard keeps the empty-list placeholder from being used as an index. The
                    // button is also disabled in that case by onPostExecute.
                    if (arrlst_stds.size()>0){
                        Intent i = new Intent(act,StdProfileActivity.class);
                        // ContentValues is Parcelable, so the whole student record travels in the
                        // intent under "stddetails", read at the spinner's current position rather
                        // than from slctdstdid.
                        i.putExtra("stddetails",arrlst_stds.get(spnnr_std.getSelectedItemPosition()));
                        i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                        startActivity(i);
                    }
                }else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                }
            }
        });


        // Runs last, after the views are found and the listeners are set, because the task's
        // callbacks touch imgvw_loader, spnnr_std and btn_view.
        new getstds().execute();

        return v;
    }

    /**
     * Fetches the family's students off the main thread. The parsed result is not returned; it is
     * left in the fragment's arrlst_stds field for onPostExecute and the listeners to read.
     */
    public class getstds extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            //start loader here
            imgvw_loader.startAnimation(anim_rotate);
            // The loader stays visible and spinning until onPostExecute hides it, whether the
            // fetch succeeds or fails.
            imgvw_loader.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {

            // Each run starts a fresh list, so a repeated fetch never keeps students from an
            // earlier response.
            arrlst_stds = new ArrayList<ContentValues>();
            int success=0;

            List<NameValuePair> nvp = new ArrayList<>();

            nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
            // The POST body carries only the database name and family id, keyed by the same
            // resource strings the session preferences use.
            nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_FAMILY_ID),_familyid));

            try {
                String url = getResources().getString(R.string.url_slct_std_byfamilyid);
                JSONObject jobj_resp = jhndlr.makeHttpRequest(url, "POST", nvp);
                // If the handler returns null, this toString call throws, and the catch below
                // leaves the list empty.
                Log.e(TAG, "doInBackground: json response::" + jobj_resp.toString());
                success = jobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));

                // Only a success value of exactly 1 leads to parsing. Any other value returns with
                // an empty list, and the spinner then shows the placeholder.
                if (success==1){
                    JSONArray jarr_stds = jobj_resp.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));


                    // Each getString throws if its key is absent, which jumps straight to the
                    // catch. Students added before that point stay in the list and the rest are
                    // dropped. For example, if the third entry lacks a field, the list ends up
                    // holding only the first two.
                    for (int i = 0; i < jarr_stds.length(); i++) {
                        JSONObject jo_stds = jarr_stds.getJSONObject(i);

                        String stdid = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String fname = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String lname = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String fathername = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                        String addmissionno = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                        String rollno = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String active = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                        String classid = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String mothername = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME));
                        String gender = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER));
                        String dob = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_DOB));
                        String cnic = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC));
                        String national = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL));
                        String countryname = jo_stds.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));
                        String cityname = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME));
                        String addr1 = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1));
                        String addr2 = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2));
                        String phne = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE));
                        String moblie = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE));
                        String email = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL));
                        String fmoblie = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE));
                        String femail = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL));
                        String mmoblie = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE));
                        String memail = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL));
                        String admissiondate = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE));
                        String catname = jo_stds.getString(getResources().getString(R.string.TAG_SI_STDCAT_NAME));
                        String stdpic = jo_stds.getString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));
                        String cname = jo_stds.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String bname = jo_stds.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));

                        // The record uses the same resource strings as keys that the JSON used as
                        // names, so later readers look fields up with those strings.
                        ContentValues cv_std = new ContentValues();

                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID),stdid);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),fname);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),lname);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME),fathername);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO),addmissionno);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO),rollno);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE),active);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID),classid);
                        cv_std.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME),cname);
                        cv_std.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME),bname);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME),mothername);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER),gender);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_DOB),dob);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC),cnic);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL),national);
                        cv_std.put(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME),countryname);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME),cityname);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1),addr1);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2),addr2);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE),phne);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE),moblie);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL),email);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE),fmoblie);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL),femail);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE),mmoblie);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL),memail);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE),admissiondate);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STDCAT_NAME),catname);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC),stdpic);
                        // StdProfileActivity reads the student's id and picture under the session's names
                        cv_std.put(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),stdid);
                        cv_std.put(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC),stdpic);

                        // List order follows the server's array order, which becomes the spinner
                        // order.
                        arrlst_stds.add(cv_std);//adding populated object into arraylist


                    }

                }
            }catch (Exception e){
                // Any failure is only logged, so the user just sees whatever was parsed before it,
                // possibly nothing.
                Log.e(TAG, "doInBackground: StdfetchError::"+e.toString() );
            }

            // The String result is unused; the data reaches onPostExecute through arrlst_stds.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Hides and stops the loader before any other branch, so it is cleared even when
            // building the spinner fails.
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            try {
                if (arrlst_stds.size()>0) {

                    if (arrlst_stds.size() > 0) {
                        List<String> list = new ArrayList<String>();

                        for (int i = 0; i < arrlst_stds.size(); i++) {
                            // Each label is the first name, a space, then the last name. First
                            // name "A" and last name "B" give "A B".
                            list.add(arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " "+arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list);
                        spnnr_std.setAdapter(adapter);
                        // The button is enabled only when at least one real student is listed.
                        btn_view.setEnabled(true);
                    }else {
                        List<String> list = new ArrayList<String>();
                        list.add("No Student Found");
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list);
                        spnnr_std.setAdapter(adapter);
                        btn_view.setEnabled(false);
                    }
                }else{
                    List<String> list = new ArrayList<String>();
                    list.add("No Student Found");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list);
                    spnnr_std.setAdapter(adapter);
                    // With no students, a single placeholder entry is shown and the button is
                    // disabled, so the click handler cannot open a profile.
                    btn_view.setEnabled(false);
                }
            }catch (Exception e){
                // If building the spinner throws, the same placeholder and disabled button are
                // used, so the screen never keeps a half-built list.
                List<String> list = new ArrayList<String>();
                list.add("No Student Found");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list);
                spnnr_std.setAdapter(adapter);
                btn_view.setEnabled(false);
                Log.e(TAG, "onPostExecute: stdfetch error::"+e.toString() );
            }
        }
    }


}
