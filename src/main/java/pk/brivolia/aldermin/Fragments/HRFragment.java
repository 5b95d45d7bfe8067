/*
 * Shows the HR menu of an admin screen. Each image button either opens an HR activity with the
 * school id, shows a short toast, or, for the payroll-view button, runs a server permission check
 * before opening the payroll screen. The school id is read from the hosting AdminTabActivity when
 * the view is built, and every click handler shares it through the _schoolid field. The check runs
 * as an AsyncTask: it shows a progress dialog, posts session values from shared preferences on a
 * background thread, and records the outcome in a flag. On the main thread it then either starts
 * EmpPayrollActivity or shows a refusal toast.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.AdminTabActivity;
import pk.brivolia.aldermin.Activities.EmpAttndManageActivity;
import pk.brivolia.aldermin.Activities.EmpLeaveAcivity;
import pk.brivolia.aldermin.Activities.EmpManageActivity;
import pk.brivolia.aldermin.Activities.EmpPayrollActivity;
import pk.brivolia.aldermin.Activities.HRSettingsActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class HRFragment extends Fragment {


    /**
     * Overwritten in onCreateView with the host activity's value, so this initial value only holds
     * before the view exists.
     */
    String _schoolid="404";

    /**
     * Host activity cached in onCreateView; it is the Context for intents, toasts, the progress
     * dialog and preferences, including inside the AsyncTask.
     */
    Activity act;

    /**
     * Some field names differ from their layout ids: imgbtn_subj is bound to imgbtn_asssub,
     * imgbtn_emppayroll to imgbtn_payroll, and imgbtn_payroll to imgbtn_payrollview.
     */
    ImageButton imgbtn_sett,imgbtn_empmanage,imgbtn_subj,imgbtn_empleave,
    imgbtn_empattend,imgbtn_emppayroll,imgbtn_payroll,imgbtn_payslip;

    String TAG=getClass().getSimpleName();
    public HRFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        act=getActivity();
        // The cast requires the host to be an AdminTabActivity, otherwise a ClassCastException is
        // thrown; the id is re-read each time the view is rebuilt.
        _schoolid=((AdminTabActivity)act)._schoolid;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v= inflater.inflate(R.layout.fragment_hr, container, false);
        imgbtn_sett=(ImageButton)v.findViewById(R.id.imgbtn_sett);
        imgbtn_empmanage=(ImageButton)v.findViewById(R.id.imgbtn_empmanage);
        imgbtn_subj=(ImageButton)v.findViewById(R.id.imgbtn_asssub);
        imgbtn_empleave=(ImageButton)v.findViewById(R.id.imgbtn_empleave);
        imgbtn_empattend=(ImageButton)v.findViewById(R.id.imgbtn_empattend);
        imgbtn_emppayroll=(ImageButton)v.findViewById(R.id.imgbtn_payroll);
        imgbtn_payroll=(ImageButton)v.findViewById(R.id.imgbtn_payrollview);
        imgbtn_payslip=(ImageButton)v.findViewById(R.id.imgbtn_payslip);

        imgbtn_sett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(act,HRSettingsActivity.class);
                // The extra key is the text of the TAG_SI_SCHOOLS_ID string resource, so the
                // started activity must read it with that same resource.
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(i);
            }
        });

        imgbtn_empleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(act, EmpLeaveAcivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(i);
            }
        });


        imgbtn_empmanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(act, EmpManageActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(i);
            }
        });

        imgbtn_subj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               Toast.makeText(act,getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_empattend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent i=new Intent(act, EmpAttndManageActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(i);
            }
        });


        imgbtn_emppayroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Toast.makeText(act,getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });


        imgbtn_payroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              // A new task object is needed on every click because an AsyncTask instance can be
              // executed only once; a second execute throws IllegalStateException.
              new checkPayrollPermission().execute();

            }
        });

        imgbtn_payslip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast.makeText(act,getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });





        return v;
    }


    /**
     * Asks the server whether the session user may read the employee payslips page, and routes to
     * the payroll screen only on a granted read right.
     */
    public class checkPayrollPermission extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
         * the main thread; starting at false makes every path that never sets it a refusal.
         */
        Boolean bool_perm=false;
        /**
         * Built when the task object is constructed, which happens on the click thread, using the
         * cached activity.
         */
        ProgressDialog dialProg=new ProgressDialog(act);
        @Override
        protected void onPreExecute() {

            dialProg.setMessage("checking permissions. please wait");
            dialProg.show();
        }


        @Override
        protected String doInBackground(String... strings) {


            SharedPreferences spref_sess=act.getSharedPreferences(act.getResources().getString(R.string.spref_sess),act.MODE_PRIVATE);
            // A missing key yields the default "0", and that value is posted unchanged.
            String dbname=spref_sess.getString(act.getResources().getString(R.string.TAG_DBNAME),"0");
            String userid=spref_sess.getString(act.getResources().getString(R.string.TAG_APPUSERS_USERID),"0");


            List<NameValuePair> lst_nv_jsnPars=new ArrayList<NameValuePair>();
            lst_nv_jsnPars.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid));
            lst_nv_jsnPars.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),dbname));
            lst_nv_jsnPars.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_APPUSERS_USERID),userid));
            // This literal names the page whose rights are being requested.
            lst_nv_jsnPars.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_USER_RIGHTS_PAGEID),"employee_payslips_pg_id"));

            try {

                // If this returns null, the getInt call below throws a NullPointerException, which
                // the catch turns into a refusal.
                JSONObject json_access_perm=new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_access_permission),"POST",lst_nv_jsnPars);
                // getInt and getString throw JSONException when a key is absent, which also ends
                // in the catch with access denied.
                int int_success=json_access_perm.getInt(getResources().getString(R.string.TAG_SUCCESS));
                String jsonmsg=json_access_perm.getString(getResources().getString(R.string.TAG_MSG));


                if(int_success==1){

                    JSONArray jsarr_appaccessdetails=json_access_perm.getJSONArray(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS));
                    if(jsarr_appaccessdetails.length()>0){
                        //get objects
                        JSONObject js_firstgroup=jsarr_appaccessdetails.getJSONObject(0);

                        // Only the first group and its first rights entry are consulted; an empty
                        // rights array leaves bool_perm at false.
                        JSONArray jsarr_siuserrights=js_firstgroup.getJSONArray("si_user_rights");
                        if(jsarr_siuserrights.length()>0){
                            JSONObject js_firstrights=jsarr_siuserrights.getJSONObject(0);
                            String str_recread=js_firstrights.getString(getResources().getString(R.string.TAG_SI_USER_RIGHTS_RECREAD));
                            String str_recwrte=js_firstrights.getString(getResources().getString(R.string.TAG_SI_USER_RIGHTS_RECWRITE));
                            String str_recdel=js_firstrights.getString(getResources().getString(R.string.TAG_SI_USER_RIGHTS_RECDEL));
                            // Only the read flag decides access, for example a first entry whose
                            // read value is "1" grants it and "0" refuses it.
                            if(str_recread.equals("1")){
                                bool_perm=true;
                            }else {
                                bool_perm=false;
                            }

                        }



                    }else {

                        bool_perm=false;
                        Log.e(TAG, "doInBackground: no user right found" );

                    }

                }else {

                    bool_perm=false;
                    Log.e(TAG, "doInBackground: no group found" );

                }


            }catch (Exception e){
                // Any failure in the request or parsing denies access and is logged.
                bool_perm=false;
                Log.e(TAG, "doInBackground: permission fetch error:: "+e.toString() );
            }

            // The outcome travels through bool_perm, not through this return value.
            return null;
        }


        @Override
        protected void onPostExecute(String s) {

            // The dialog is dismissed before navigating or toasting, so it never outlives the
            // check.
            dialProg.dismiss();

            if (bool_perm){

                Intent i = new Intent(act, EmpPayrollActivity.class);

                i.putExtra(act.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                act.startActivity(i);
            }else {

                Toast.makeText(act, "you are not permitted to access this data.", Toast.LENGTH_SHORT).show();

            }




        }
    }


}
