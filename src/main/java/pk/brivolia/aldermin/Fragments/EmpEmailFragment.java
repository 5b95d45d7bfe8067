/*
 * Runs an in-app mail screen for an employee, with three tabs that switch between a compose form,
 * an inbox list and a sent list. When the view is created it reads the school id from the hosting
 * activity and the database name and user id from session preferences, then starts two background
 * tasks: one loads the possible recipients and the other loads the inbox and sent items. The send
 * button builds one parameter list per recipient, either from names typed into two chip fields or
 * from whole groups ticked in checkboxes, and a third task posts those lists to the server one by
 * one. The send handler looks typed names up in the recipient lists that the first task fills, so
 * individual sending depends on that task having finished.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmailDetActivity;
import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.CustomTools.ChipsMutliAutoCmpltTxtvw;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Must be hosted by EmpCollabTabActivity, because onCreateView casts the activity to that type to
 * read its school id; any other host throws a ClassCastException there.
 */
public class EmpEmailFragment extends Fragment {

    /**
     * "404" is the placeholder for values not yet read, and it is also the default passed to
     * getString. A missing preference therefore leaves the field as "404", and that string is what
     * gets sent to the server.
     */
    String _schoolid="404",_dbname="404",TAG="ParEmaiFrag";
    /**
     * arr_tchrs and arr_stds hold the suggestion names for the two chip fields.
     * getreciepentlist.onPostExecute rebuilds them by splitting a "|"-joined string.
     */
    String arr_tchrs[],arr_stds[],arr_dept[],_batchid="404",_classid="404";
    /**
     * _userid is the signed-in employee's id. It goes out as the sender on every mail and is the
     * key getemails uses to fetch both inbox and sent items.
     */
    String _familyid,_userid="404";
    Activity act;
    /**
     * Set from the current calendar in onCreateView. Calendar.MONTH is zero-based, so mm and mm2
     * run 0 to 11, not 1 to 12.
     */
    int mm=0,yy=0,dd=0,mm2=0,yy2=0,dd2=0;
    /**
     * Session preferences are opened in onCreateView under the file name stored in
     * R.string.spref_sess.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    Button btn_compose,btn_inbox,btn_sent;
    ScrollView scrlvw_compose,scrlvw_inbox,scrlvw_sent;
    RadioGroup radgrp_1;
    RadioButton radbtn_ind,radbtn_bulk;
    LinearLayout lnlt_inbox,lnlt_sent,lnlt_ind,lnlt_bulk;
    ConnectivityCheck connchk;
    /**
     * One JsonHandler is shared by all three tasks. Each makeHttpRequest returns a JSONObject, and
     * its success flag must equal 1 before any payload is read.
     */
    JsonHandler jhndlr=new JsonHandler();
    TextView txtvw_error_inbox,txtvw_error_sent;
    /**
     * arrlst_inbox and arrlst_sent are replaced by getemails. The three recipient lists are
     * replaced by getreciepentlist, and each of their ContentValues is keyed by the same resource
     * strings as the JSON fields.
     */
    ArrayList<ContentValues>arrlst_inbox,arrlst_sent,arrlst_reciepents_emps,arrlst_reciepents_stds,arrlst_reciepents_family;
    /**
     * Holds one name/value list per recipient. The send click handler assigns a fresh list each
     * time, and sendmail reads it in order.
     */
    ArrayList<List<NameValuePair>>arrlst_lst_final;
    /**
     * A single rotate animation is shared by the compose loader and both list loaders; each task
     * starts it when it begins and clears it when it finishes.
     */
    Animation anim_rotate;
    ImageView imgvw_loader,imgvw_loader_inbox,imgvw_loader_sent;
    CheckBox chkbx_emps,chkbx_stds,chkbx_par;
    /**
     * Chip fields whose text is a comma-separated list of "first last" names. The send handler
     * splits that text on commas.
     */
    ChipsMutliAutoCmpltTxtvw mu_emp,mu_std;
    EditText edtxt_subj,edtxt_content,edtxt_stdemail,edtxt_empemail;
    ImageButton imgbtn_send;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity is cached here because the tasks and click handlers use it as their
        // Context.
        act=getActivity();
        _schoolid=((EmpCollabTabActivity)act)._schoolid;
        // MODE_PRIVATE keeps the session file readable by this app only.
        spref_sess=act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess=spref_sess.edit();

        // If reading any preference throws, the remaining fields keep their "404" defaults and the
        // screen still loads.
        try {
            //setting session values
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _familyid=spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
            _userid=spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID),"404");

        }catch (Exception e) {Log.e("SubjFrag", "onCreate: spref error::" + e.toString());}

        //getDateNTimeNDay
        Calendar now = Calendar.getInstance();
        // The same instant is copied into both the dd/mm/yy and the dd2/mm2/yy2 sets.
        dd = now.get(Calendar.DAY_OF_MONTH);
        mm = now.get(Calendar.MONTH);
        yy = now.get(Calendar.YEAR);
        dd2 = now.get(Calendar.DAY_OF_MONTH);
        mm2 = now.get(Calendar.MONTH);
        yy2 = now.get(Calendar.YEAR);

        anim_rotate=AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View innerView = inflater.inflate(R.layout.fragment_emp_email,container, false);
        btn_compose=(Button)innerView.findViewById(R.id.btn_compose);
        btn_inbox=(Button)innerView.findViewById(R.id.btn_inbox);
        btn_sent=(Button)innerView.findViewById(R.id.btn_sent);
        scrlvw_compose=(ScrollView)innerView.findViewById(R.id.scrlvw_compose);
        scrlvw_inbox=(ScrollView)innerView.findViewById(R.id.scrlvw_inbox);
        scrlvw_sent=(ScrollView)innerView.findViewById(R.id.scrlvw_sent);
        radgrp_1=(RadioGroup)innerView.findViewById(R.id.radgrp_1);
        radbtn_ind=(RadioButton)innerView.findViewById(R.id.radbtn_ind);
        radbtn_bulk=(RadioButton)innerView.findViewById(R.id.radbtn_bulk);
        lnlt_inbox=(LinearLayout)innerView.findViewById(R.id.lnlt_inbox);
        lnlt_sent=(LinearLayout)innerView.findViewById(R.id.lnlt_sent);
        lnlt_ind=(LinearLayout)innerView.findViewById(R.id.lnlt_individual);
        lnlt_bulk=(LinearLayout)innerView.findViewById(R.id.lnlt_bulk);
        txtvw_error_inbox=(TextView)innerView.findViewById(R.id.txtvw_error_inbox);
        txtvw_error_sent=(TextView)innerView.findViewById(R.id.txtvw_error_sent);
        chkbx_emps=(CheckBox)innerView.findViewById(R.id.chkbx_emps);
        chkbx_par=(CheckBox)innerView.findViewById(R.id.chkbx_prnt);
        chkbx_stds=(CheckBox)innerView.findViewById(R.id.chkbx_std);
        edtxt_subj=(EditText)innerView.findViewById(R.id.edtxt_subject);
        edtxt_content=(EditText)innerView.findViewById(R.id.edtxt_content);
        imgvw_loader=(ImageView)innerView.findViewById(R.id.imgvw_loader);
        imgvw_loader_inbox=(ImageView)innerView.findViewById(R.id.imgvw_loader_inbox);
        imgvw_loader_sent=(ImageView)innerView.findViewById(R.id.imgvw_loader_sent);
        imgbtn_send=(ImageButton)innerView.findViewById(R.id.imgbtn_send);
        mu_emp=(ChipsMutliAutoCmpltTxtvw)innerView.findViewById(R.id.multiAutoCompleteTextView1);
        mu_std=(ChipsMutliAutoCmpltTxtvw)innerView.findViewById(R.id.multiAutoCompleteTextView2);
        // Each of the three tab buttons shows its own scroll view, hides the other two, and gives
        // itself the dark background while the others get the light one. A new tab has to update
        // all three handlers so that exactly one pane stays visible.
        btn_compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrlvw_compose.setVisibility(View.VISIBLE);
                scrlvw_inbox.setVisibility(View.GONE);
                scrlvw_sent.setVisibility(View.GONE);

                btn_compose.setBackgroundResource(R.drawable.slctr_btn_green_dark);
                btn_inbox.setBackgroundResource(R.drawable.slctr_btn_green);
                btn_sent.setBackgroundResource(R.drawable.slctr_btn_green);
            }
        });
        btn_inbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrlvw_compose.setVisibility(View.GONE);
                scrlvw_inbox.setVisibility(View.VISIBLE);
                scrlvw_sent.setVisibility(View.GONE);

                btn_compose.setBackgroundResource(R.drawable.slctr_btn_green);
                btn_inbox.setBackgroundResource(R.drawable.slctr_btn_green_dark);
                btn_sent.setBackgroundResource(R.drawable.slctr_btn_green);
            }
        });
        btn_sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrlvw_compose.setVisibility(View.GONE);
                scrlvw_inbox.setVisibility(View.GONE);
                scrlvw_sent.setVisibility(View.VISIBLE);

                btn_compose.setBackgroundResource(R.drawable.slctr_btn_green);
                btn_inbox.setBackgroundResource(R.drawable.slctr_btn_green);
                btn_sent.setBackgroundResource(R.drawable.slctr_btn_green_dark);
            }
        });
        // Switches the compose form between the individual layout, with chip fields, and the bulk
        // layout, with group checkboxes. The send handler reads the same checked id to choose how
        // it builds recipients.
        radgrp_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId==R.id.radbtn_ind){
                    lnlt_ind.setVisibility(View.VISIBLE);
                    lnlt_bulk.setVisibility(View.GONE);

                }
                else if (checkedId==R.id.radbtn_bulk){
                    lnlt_ind.setVisibility(View.GONE);
                    lnlt_bulk.setVisibility(View.VISIBLE);

                }
            }
        });
        imgbtn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked again on every tap, so a connection lost after the
                // screen opened shows the toast in the else branch instead of starting a send.
                connchk=new ConnectivityCheck(getContext());
                if (connchk.isConnected())
                {
                    //common values form bulk and individual
                    String subjtxt=edtxt_subj.getText().toString();
                    String msgtxt=edtxt_content.getText().toString();
                    //check for mode of sending email
                    if (radgrp_1.getCheckedRadioButtonId()==R.id.radbtn_ind)
                    {

                        // When a suggestion is picked, CommaTokenizer appends ", " after it, so a
                        // field holding two picks reads like "F1 L1, F2 L2, ".
                        String empnames=mu_emp.getText().toString();
                        String stdnames=mu_std.getText().toString();
                        // For "F1 L1, F2 L2, " the split gives ["F1 L1", " F2 L2", " "], so the
                        // loops below stop at length-1 and skip the trailing whitespace token. An
                        // empty field splits into [""], which has length 1, so its loop runs zero
                        // times.
                        String arremp[]=empnames.split("\\,");
                        String arrstd[]=stdnames.split("\\,");

                        //check for data validity
                        if (arremp.length<1)
                            Toast.makeText(act,"Please select a reciepent",Toast.LENGTH_SHORT).show();
                        else if (arrstd.length<1)
                            Toast.makeText(act,"Please select a reciepent",Toast.LENGTH_SHORT).show();
                        else if (msgtxt.equals(""))
                            edtxt_content.setError("*value cannot be null");
                        else
                        {

                            // A fresh list is built per tap, so recipients from an earlier send
                            // are never carried over.
                            arrlst_lst_final=new ArrayList<List<NameValuePair>>();
                            //emp emails
                            for (int i=0;i<arremp.length-1;i++)
                            {
                                //get userid
                                String uname=arremp[i].trim();
                                // If no recipient matches the typed name, userid stays "" and the
                                // entry is still added, so the request goes out with an empty
                                // receiver id.
                                String userid="";
                                // This linear search compares "first last" from
                                // arrlst_reciepents_emps, trimmed and case-insensitive, with the
                                // token. When two employees share a name, break keeps the first
                                // one's user id.
                                for (int j=0;j<arrlst_reciepents_emps.size();j++)
                                {
                                    ContentValues cval=arrlst_reciepents_emps.get(j);
                                    String matchtxt=(cval.getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME))+" "+cval.getAsString(getResources().getString(R.string.TAG_SI_EMPS_LNAME))).trim();
                                    if (matchtxt.equalsIgnoreCase(uname))
                                    {
                                        userid=cval.getAsString(getResources().getString(R.string.TAG_SI_EMPS_USERID));
                                        break;
                                    }
                                }
                                // Every recipient gets the same seven pairs: receiver id, the
                                // current user as sender, subject, message, status "unread",
                                // school id and database name. Only the receiver id changes
                                // between entries.
                                List<NameValuePair>lpara=new ArrayList<NameValuePair>();
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID),userid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID),_userid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT),subjtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE),msgtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT),"unread"));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID),_schoolid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                                arrlst_lst_final.add(lpara);

                            }
                            //std emails
                            for (int i=0;i<arrstd.length-1;i++)
                            {
                                //get userid
                                String uname=arrstd[i].trim();
                                String userid="";
                                for (int j=0;j<arrlst_reciepents_stds.size();j++)
                                {
                                    ContentValues cval=arrlst_reciepents_stds.get(j);
                                    String matchtxt=(cval.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))+" "+cval.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME))).trim();
                                    if (matchtxt.equalsIgnoreCase(uname))
                                    {
                                        userid=cval.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_USERID));
                                        break;
                                    }
                                }
                                List<NameValuePair>lpara=new ArrayList<NameValuePair>();
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID),userid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID),_userid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT),subjtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE),msgtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT),"unread"));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID),_schoolid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                                arrlst_lst_final.add(lpara);
                            }

                            // Both chip fields empty ends up here: each splits into [""], both
                            // loops run zero times, and the list stays empty, so the toast shows
                            // instead of a send.
                            if (arrlst_lst_final.size()>0)
                                new sendmail().execute();
                            else
                                Toast.makeText(getContext(),"Please select Reciepent",Toast.LENGTH_SHORT).show();



                        }

                    }
                    else if (radgrp_1.getCheckedRadioButtonId()==R.id.radbtn_bulk)
                    {

                        // In bulk mode every member of each ticked group is added without any name
                        // matching.
                        arrlst_lst_final=new ArrayList<List<NameValuePair>>();

                        //checkbox functionality/normalilzing list
                        if (chkbx_emps.isChecked())
                        {
                            for (int i=0;i<arrlst_reciepents_emps.size();i++)
                            {
                                ContentValues cval=arrlst_reciepents_emps.get(i);
                                //final list preparation
                                List<NameValuePair>lpara=new ArrayList<NameValuePair>();
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID),cval.getAsString(getResources().getString(R.string.TAG_SI_EMPS_USERID))));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID),_userid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT),subjtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE),msgtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT),"unread"));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID),_schoolid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                                arrlst_lst_final.add(lpara);
                            }
                        }
                        if (chkbx_par.isChecked())
                        {
                            for (int i=0;i<arrlst_reciepents_family.size();i++)
                            {
                                ContentValues cval=arrlst_reciepents_family.get(i);
                                //final list preparation
                                List<NameValuePair>lpara=new ArrayList<NameValuePair>();
                                // Family recipients are addressed by the value stored under
                                // TAG_SI_FAMILY_UID, not by the family id key.
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID),cval.getAsString(getResources().getString(R.string.TAG_SI_FAMILY_UID))));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID),_userid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT),subjtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE),msgtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT),"unread"));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID),_schoolid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                                arrlst_lst_final.add(lpara);
                            }
                        }
                        if (chkbx_stds.isChecked())
                        {
                            for (int i=0;i<arrlst_reciepents_stds.size();i++)
                            {
                                ContentValues cval=arrlst_reciepents_stds.get(i);
                                //final list preparation
                                List<NameValuePair>lpara=new ArrayList<NameValuePair>();
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID),cval.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_USERID))));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID),_userid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT),subjtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE),msgtxt));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT),"unread"));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID),_schoolid));
                                lpara.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                                arrlst_lst_final.add(lpara);
                            }
                        }

                        //check for data validity
                        if (arrlst_lst_final.size()>0)
                        {
                            if (msgtxt.equals(""))

                            edtxt_content.setError("*value cannot be null");
                            else
                                new sendmail().execute();


                        }
                        else
                            Toast.makeText(getContext(),"Please Select Reciepents",Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    // No connection means nothing is built or sent and the compose fields keep
                    // their text.
                    Toast.makeText(getContext(),getContext().getResources().getString(R.string.err_internet),Toast.LENGTH_LONG).show();
                }

            }
        });
        //calling reciepents getter
        new getreciepentlist().execute();
        //getting email
        new getemails().execute();
        return innerView;
    }
    /**
     * Fetches every employee, student and family record for the school, stores them as
     * ContentValues lists used for sending, and then builds the name suggestions for the two chip
     * fields.
     */
    public class getreciepentlist extends AsyncTask<String,String,String>
    {

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The lists are replaced before the request, so on any failure they end up empty, or
            // hold only the entries parsed before the error.
            arrlst_reciepents_emps=new ArrayList<>();
            arrlst_reciepents_stds=new ArrayList<>();
            arrlst_reciepents_family=new ArrayList<>();
            List<NameValuePair>lpara=new ArrayList<NameValuePair>();
            lpara.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
            lpara.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid));
            try {
                // The request POSTs the database name and school id. Any success value other than
                // 1 leaves all three lists empty without an error being logged.
                JSONObject jobj=jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_reciepents_forempemail), "POST", lpara);
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    // All three arrays are read before any is parsed, so if the response lacks one
                    // of them getJSONArray throws and every list stays empty.
                    JSONArray jarr_emps=jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                    JSONArray jarr_std=jobj.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    JSONArray jarr_family=jobj.getJSONArray(getResources().getString(R.string.TAG_SI_FAMILY));
                    if (jarr_emps.length()>0)
                    {
                        for (int i=0;i<jarr_emps.length();i++)
                        {
                            JSONObject jobj2=jarr_emps.getJSONObject(i);
                            ContentValues cval=new ContentValues();
                            // Each value is stored under the same resource-string key as its JSON
                            // field, so later code reads names and ids back with those same keys.
                            cval.put(getResources().getString(R.string.TAG_SI_EMPS_ID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMPS_ID)));
                            cval.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME),jobj2.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME)));
                            cval.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME),jobj2.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
                            cval.put(getResources().getString(R.string.TAG_SI_EMPS_USERID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID)));
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT),jobj2.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                            arrlst_reciepents_emps.add(cval);
                        }
                    }
                    if (jarr_std.length()>0)
                    {
                        for (int i=0;i<jarr_std.length();i++)
                        {
                            JSONObject jobj2=jarr_std.getJSONObject(i);
                            ContentValues cval=new ContentValues();
                            cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID),jobj2.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID)));
                            cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),jobj2.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)));
                            cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),jobj2.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                            cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_USERID),jobj2.getString(getResources().getString(R.string.TAG_SI_STUDENTS_USERID)));
                            arrlst_reciepents_stds.add(cval);
                        }
                    }

                    if (jarr_family.length()>0)
                    {
                        for (int i=0;i<jarr_family.length();i++)
                        {
                            JSONObject jobj2=jarr_family.getJSONObject(i);
                            ContentValues cval=new ContentValues();
                            cval.put(getResources().getString(R.string.TAG_SI_FAMILY_ID),jobj2.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID)));
                            cval.put(getResources().getString(R.string.TAG_SI_FAMILY_FNAME),jobj2.getString(getResources().getString(R.string.TAG_SI_FAMILY_FNAME)));
                            cval.put(getResources().getString(R.string.TAG_SI_FAMILY_LNAME),jobj2.getString(getResources().getString(R.string.TAG_SI_FAMILY_LNAME)));
                            cval.put(getResources().getString(R.string.TAG_SI_FAMILY_UID),jobj2.getString(getResources().getString(R.string.TAG_SI_FAMILY_UID)));
                            arrlst_reciepents_family.add(cval);
                        }
                    }

                }
            }
            catch (Exception e)
            {
                // The catch covers both network and JSON failures, and the task still continues to
                // onPostExecute with whatever was parsed.
                Log.e(TAG, "doInBackground: reciepent fetch error::"+e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            //setting emp recipents to adapter
            String str1="";
            // Names are joined with "|" and split again. For two employees "F1 L1" and "F2 L2" the
            // string is "F1 L1|F2 L2|", and the split drops the trailing empty piece, giving ["F1
            // L1", "F2 L2"]. An empty list gives "", which splits into [""], a single blank
            // suggestion.
            for (int i=0;i<arrlst_reciepents_emps.size();i++)
            {
                str1+=arrlst_reciepents_emps.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_EMPS_FNAME))+" "+
                        arrlst_reciepents_emps.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_EMPS_LNAME))+"|";
            }
            arr_tchrs=str1.split("\\|");
            ArrayAdapter adpter_emp=new ArrayAdapter(act,android.R.layout.simple_dropdown_item_1line, arr_tchrs );
            mu_emp.setAdapter(adpter_emp);
            // CommaTokenizer lets the field hold several names and appends ", " after each
            // completion. The send handler's comma split and its length-1 loop bound depend on
            // that separator.
            mu_emp.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

            //setting std reciepents to adapter
            String str2="";
            for (int i=0;i<arrlst_reciepents_stds.size();i++)
            {
                str2+=arrlst_reciepents_stds.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))+" "+
                        arrlst_reciepents_stds.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_LNAME))+"|";
            }
            // Student suggestions are built the same way. A first or last name that contains "|"
            // would be split into two suggestions.
            arr_stds=str2.split("\\|");
            ArrayAdapter adpter_std=new ArrayAdapter(act,android.R.layout.simple_dropdown_item_1line, arr_stds );
            mu_std.setAdapter(adpter_std);
            mu_std.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        }
    }
    /**
     * Posts each prepared parameter list to the insert-email URL, one request per recipient, and
     * reports on a Snackbar whether all of them succeeded.
     */
    public class sendmail extends AsyncTask<String,String,String>
    {
        /**
         * bool_emailsent is overwritten on every request, so at the end it reflects only the last
         * one. The result shown to the user comes from arrlst_lst_error.
         */
        Boolean bool_emailsent=false;
        /**
         * Collects each parameter list whose request failed or threw, so the count of failures
         * equals its size.
         */
        ArrayList<List<NameValuePair>>arrlst_lst_error=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {


            // Requests run one after another on the background thread. A failed recipient does not
            // stop the loop, so the remaining recipients are still tried.
            for (int i=0;i<arrlst_lst_final.size();i++)
            {
                List<NameValuePair>lpara=arrlst_lst_final.get(i);
                try {
                    JSONObject jobj=jhndlr.makeHttpRequest(getResources().getString(R.string.url_ins_email),"POST",lpara);
                    if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){

                        bool_emailsent=true;
                    }
                    else {
                        bool_emailsent=false;
                        arrlst_lst_error.add(lpara);
                    }
                }
                catch (Exception e)
                {
                    // An exception, such as a network failure or a response without the success
                    // key, counts as a failed recipient in the same way as a success value other
                    // than 1.
                    Log.e(TAG, "doInBackground: emailsend error::" +e.toString());
                    bool_emailsent=false;
                    arrlst_lst_error.add(lpara);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String ss) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // The loader is hidden first, and the Snackbar is skipped when the fragment no longer
            // has a view. getView returns null once the view has been destroyed while the requests
            // were running.
            if (getView()==null)
                return;
            if (arrlst_lst_error.size()>0)
            {
                // The indefinite Snackbar stays until its action is tapped. The empty OK listener
                // only lets the built-in action dismiss it, and failed recipients are not retried.
                Snackbar.make(getView(), "Error in sending Email to some users", Snackbar.LENGTH_INDEFINITE)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
            }
            else{
                Snackbar.make(getView(), "Email Send Successfully", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
    }
    /**
     * Loads both the inbox and the sent items for the current user in one request, then rebuilds
     * the two lists as tappable rows that open the detail screen.
     */
    public class getemails extends AsyncTask<String,String,String>
    {

        @Override
        protected void onPreExecute() {
            imgvw_loader_inbox.setVisibility(View.VISIBLE);
            imgvw_loader_inbox.startAnimation(anim_rotate);
            imgvw_loader_sent.setVisibility(View.VISIBLE);
            imgvw_loader_sent.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... params) {
            // Both lists are replaced before the request, so a failed fetch shows the "empty" text
            // in both tabs instead of stale rows.
            arrlst_inbox=new ArrayList<>();
            arrlst_sent=new ArrayList<>();
            //prepairing parameters
            List<NameValuePair>lpara=new ArrayList<NameValuePair>();
            lpara.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
            // The current user's id is sent under the sender-id key, and the response is expected
            // to hold both an inbox array and a sent array.
            lpara.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID),_userid));
            try {
                JSONObject jobj=jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_email_bysndrid),"POST",lpara);
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1)
                {
                    // The inbox is parsed first. If it throws partway through, the sent array is
                    // never read and arrlst_sent stays empty.
                    JSONArray jarr_inbox=jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMAIL_INBOX));
                    for (int i=0;i<jarr_inbox.length();i++)
                    {
                        JSONObject jobj2=jarr_inbox.getJSONObject(i);
                        ContentValues cval=new ContentValues();
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_ID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_ID)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MSGCODE),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MSGCODE)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID)));
                        // The display names come under literal keys rather than resource strings,
                        // and the rows read them back with the same literals.
                        cval.put("reciever_name",jobj2.getString("reciever_name"));
                        cval.put("sender_name",jobj2.getString("sender_name"));
                        arrlst_inbox.add(cval);
                    }

                    JSONArray jarr_sent=jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM));
                    for (int i=0;i<jarr_sent.length();i++)
                    {
                        JSONObject jobj2=jarr_sent.getJSONObject(i);
                        ContentValues cval=new ContentValues();
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_ID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_ID)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SENDRUSERID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SENDRUSERID)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_RCVRUSERID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_RCVRUSERID)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SCHLID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SCHLID)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_EMAILINBOXID),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_EMAILINBOXID)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SUBJECT),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SUBJECT)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_MESSAGE),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_MESSAGE)));
                        cval.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_DTTIME),jobj2.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_DTTIME)));
                        cval.put("reciever_name",jobj2.getString("reciever_name"));
                        cval.put("sender_name",jobj2.getString("sender_name"));
                        arrlst_sent.add(cval);
                    }
                }
            }
            catch (Exception e) {Log.e(TAG, "doInBackground: emailfetch error::");}
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader_inbox.setVisibility(View.GONE);
            imgvw_loader_inbox.clearAnimation();
            imgvw_loader_sent.setVisibility(View.GONE);
            imgvw_loader_sent.clearAnimation();
            // removeAllViews also removes the error text and the loader, because they are children
            // of the same layout. They are added back first so they stay above the rows on every
            // reload.
            lnlt_inbox.removeAllViews();
            lnlt_inbox.addView(txtvw_error_inbox); lnlt_inbox.addView(imgvw_loader_inbox);
            if (arrlst_inbox.size()>0)
            {
                txtvw_error_inbox.setVisibility(View.GONE);
                for (int i=0;i<arrlst_inbox.size();i++)
                {
                    final ContentValues cv=arrlst_inbox.get(i);
                    View innrvw= View.inflate(act,R.layout.row_email, null);
                    LinearLayout lnlt_outer=(LinearLayout)innrvw.findViewById(R.id.lnlt_container);
                    TextView txtvw_name=(TextView)innrvw.findViewById(R.id.txtvw_name);
                    TextView txtvw_date=(TextView)innrvw.findViewById(R.id.txtvw_date);
                    TextView txtvw_subject=(TextView)innrvw.findViewById(R.id.txtvw_subject);
                    TextView txtvw_msg=(TextView)innrvw.findViewById(R.id.txtvw_msg);
                    ImageView imgvw_stat=(ImageView)innrvw.findViewById(R.id.imgvw_stat);
                    //process data
                    String arr1[]=cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME)).split(" ");
                    String arr2[]=arr1[0].split("\\-");
                    String arr3[]=arr1[1].split("\\:");
                    String stat=cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT));
                    String date=arr2[2]+" "+act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr2[1])-1]+", "+arr2[0]+" - "+arr1[1];
                    //setting data
                    txtvw_name.setText(cv.getAsString("sender_name"));
                    txtvw_date.setText(date);
                    txtvw_subject.setText(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT)));
                    // The message is rendered with Html.fromHtml, so tags in the body are shown as
                    // formatting rather than as text.
                    txtvw_msg.setText(Html.fromHtml(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE))));
                    // Only a status equal to "unread", ignoring case, gets the unread icon and the
                    // darker background. Any other status value is shown as read.
                    if (stat.equalsIgnoreCase("unread")){
                        imgvw_stat.setImageResource(R.drawable.ic_unread);
                        lnlt_outer.setBackgroundResource(R.drawable.slctr_btn_grey);
                    }
                    else {
                        imgvw_stat.setImageResource(R.drawable.ic_read);
                        lnlt_outer.setBackgroundResource(R.drawable.slctr_btn_greylt);
                    }
                    // cv is final so the listener can use it. ContentValues is Parcelable, so the
                    // whole row goes to EmailDetActivity as one extra, together with mode "inbox".
                    lnlt_outer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intnt=new Intent(act,EmailDetActivity.class);
                            intnt.putExtra("vals",cv);
                            intnt.putExtra("mode","inbox");
                            startActivity(intnt);
                        }
                    });
                    lnlt_inbox.addView(innrvw);
                }
            }
            else
                txtvw_error_inbox.setVisibility(View.VISIBLE);

            // The sent list is rebuilt with the same remove-then-re-add order as the inbox, so its
            // error text and loader stay at the top.
            lnlt_sent.removeAllViews();
            lnlt_sent.addView(txtvw_error_sent); lnlt_sent.addView(imgvw_loader_sent);
            if (arrlst_sent.size()>0)
            {
                txtvw_error_sent.setVisibility(View.GONE);
                for (int i=0;i<arrlst_sent.size();i++)
                {
                    final ContentValues cv=arrlst_sent.get(i);
                    View innrvw= View.inflate(act,R.layout.row_email, null);
                    LinearLayout lnlt_outer=(LinearLayout)innrvw.findViewById(R.id.lnlt_container);
                    TextView txtvw1=(TextView)innrvw.findViewById(R.id.txtvw1);
                    TextView txtvw_name=(TextView)innrvw.findViewById(R.id.txtvw_name);
                    TextView txtvw_date=(TextView)innrvw.findViewById(R.id.txtvw_date);
                    TextView txtvw_subject=(TextView)innrvw.findViewById(R.id.txtvw_subject);
                    TextView txtvw_msg=(TextView)innrvw.findViewById(R.id.txtvw_msg);
                    ImageView imgvw_stat=(ImageView)innrvw.findViewById(R.id.imgvw_stat);
                    // Sent rows have no read state, so the status icon is made INVISIBLE. Unlike
                    // GONE, this keeps the row layout aligned with inbox rows.
                    imgvw_stat.setVisibility(View.INVISIBLE);
                    //process data
                    String arr1[]=cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_DTTIME)).split(" ");
                    String arr2[]=arr1[0].split("\\-");
                    String arr3[]=arr1[1].split("\\:");
                    String date=arr2[2]+" "+act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr2[1])-1]+", "+arr2[0]+" - "+arr1[1];
                    //setting data
                    txtvw1.setText("sent to: ");
                    txtvw_name.setText(cv.getAsString("reciever_name"));
                    txtvw_date.setText(date);
                    txtvw_subject.setText(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SUBJECT)));
                    txtvw_msg.setText(Html.fromHtml(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_MESSAGE))));
                    lnlt_outer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intnt=new Intent(act,EmailDetActivity.class);
                            intnt.putExtra("vals",cv);
                            // Mode "sent" tells EmailDetActivity that the values carry sent-item
                            // keys rather than inbox keys.
                            intnt.putExtra("mode","sent");
                            startActivity(intnt);
                        }
                    });
                    lnlt_sent.addView(innrvw);
                }
            }
            else
                txtvw_error_sent.setVisibility(View.VISIBLE);
        }
    }



}
