/*
 * Builds a messaging screen with three panes, compose, inbox and sent, which the three top buttons
 * switch between by changing their visibility. On view creation it takes the school id from the
 * hosting activity and the database name, student id and user id from the session preferences,
 * then starts three background tasks: one loads inbox and sent messages, one loads the school
 * head, and one loads the class teachers as checkboxes. Sending gathers the checked teachers, plus
 * the head if that box is ticked and the head has loaded, and checks that subject and body are
 * filled. It then builds one request list per recipient for sendmail, which posts them one by one.
 * The tasks share the jhndlr helper and pass data through fields such as arrlst_clstchrs,
 * arrlst_chkboxs and cv_sysadmin, which the send handler reads.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Needs a StdCollabTabActivity as host, since onCreateView casts getActivity() to that type and a
 * different host fails with ClassCastException.
 */
public class StdEmailFragment extends Fragment {

    /**
     * The identifiers hold "404" until onCreateView replaces them, and they keep "404" when a
     * preference key is missing, because that is the default passed to every getString call.
     */
    String _schoolid = "404";
    String _dbname = "404";
    /**
     * Starts empty, but onCreateView overwrites it with the stored value or "404", so requests
     * never send the empty string.
     */
    String _stdid = "";
    String TAG = "ParEmaiFrag";
    String _batchid = "404";
    String _classid = "404";
String _userid = "404";
    /**
     * Host activity cached in onCreateView; background tasks and row listeners use it for
     * resources and for starting EmailDetActivity.
     */
    Activity act;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ConnectivityCheck connchk;
    /**
     * arrlst_clstchrs is filled by getclassteachers in reply order, and its indexes must match
     * arrlst_chkboxs so that checkbox i selects teacher i; arrlst_inbox and arrlst_sent are
     * rebuilt by getemails on every run.
     */
    ArrayList<ContentValues>arrlst_stds,arrlst_inbox,arrlst_sent,arrlst_clstchrs;
    /**
     * One name/value list per recipient, rebuilt on each valid send and consumed by sendmail.
     */
    ArrayList<List<NameValuePair>>arrlst_lst_final;
    List<NameValuePair>lst_final;
    /**
     * Recipients chosen for the current send: checked teachers first, then the head if ticked.
     */
    ArrayList<ContentValues>arrlst_slctdemps;
    Button btn_compose,btn_inbox,btn_sent;
    ScrollView scrlvw_compose,scrlvw_inbox ,scrlvw_sent;
    LinearLayout lnlt_inbox,lnlt_sent;
    TextView txtvw_error_inbox,txtvw_error_sent,txtvw_error_clstchr;
    TableLayout tbllt_clstchr;
    EditText edtxt_stdemail,edtxt_subj,edtxt_content,edtxt_empemail;
    CheckBox chkbx_head;
    /**
     * Created only when getclassteachers finds at least one teacher; each box is added in the same
     * order as arrlst_clstchrs.
     */
    ArrayList<CheckBox>arrlst_chkboxs;
    ImageView imgvw_loader,imgvw_loader_inbox,imgvw_loader_sent;
    Animation anim_rotate;
    ImageButton imgbtn_send;

    /**
     * Set from the current calendar in onCreateView; mm and mm2 come from Calendar.MONTH, so they
     * run from 0 to 11.
     */
    int mm=0,yy=0,dd=0;
    int mm2=0,yy2=0,dd2=0;
    String[] arr_users = {"ayla", "Bilal", "Cyrus", "Dario", "Emil", "Faris", "Gavin", "Hana"};

    public StdEmailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below needs the activity, so act is captured before any task starts.
        act = getActivity();
        // Reads the school id straight from the host's field rather than from preferences.
        _schoolid = ((StdCollabTabActivity)act)._schoolid;
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // Any exception from resources or preferences is logged and leaves the "404" defaults
            // in place.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _stdid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),"404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID),"404");
        }
        catch (Exception e)
        {
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString() );
        }

        //get current month,year,day
        Calendar dated = Calendar.getInstance();
        dd = dated.get(Calendar.DAY_OF_MONTH);
        mm = dated.get(Calendar.MONTH);
        yy = dated.get(Calendar.YEAR);
        dd2 = dated.get(Calendar.DAY_OF_MONTH);
        mm2 = dated.get(Calendar.MONTH);
        yy2 = dated.get(Calendar.YEAR);
        // One rotation animation is shared by all three loader images.
        anim_rotate = AnimationUtils.loadAnimation(getActivity(),R.anim.rotate);
        View vw_rtl = inflater.inflate(R.layout.fragment_std_email, container, false);
        btn_compose = (Button)vw_rtl.findViewById(R.id.btn_compose);
        btn_inbox = (Button)vw_rtl.findViewById(R.id.btn_inbox);
        btn_sent= (Button)vw_rtl.findViewById(R.id.btn_sent);
        scrlvw_compose = (ScrollView)vw_rtl.findViewById(R.id.scrlvw_compose);
        scrlvw_inbox = (ScrollView)vw_rtl.findViewById(R.id.scrlvw_inbox);
        scrlvw_sent = (ScrollView)vw_rtl.findViewById(R.id.scrlvw_sent);
        lnlt_inbox = (LinearLayout)vw_rtl.findViewById(R.id.lnlt_inbox);
        lnlt_sent = (LinearLayout)vw_rtl.findViewById(R.id.lnlt_sent);
        txtvw_error_inbox = (TextView)vw_rtl.findViewById(R.id.txtvw_error_inbox);
        txtvw_error_sent= (TextView)vw_rtl.findViewById(R.id.txtvw_error_sent);
        txtvw_error_clstchr = (TextView)vw_rtl.findViewById(R.id.txtvw_error_clstchr);
        chkbx_head= (CheckBox)vw_rtl.findViewById(R.id.chkbx_camphead);
        tbllt_clstchr = (TableLayout) vw_rtl.findViewById(R.id.tbllt_clstchrs);
        edtxt_subj = (EditText) vw_rtl.findViewById(R.id.edtxt_subject);
        edtxt_content = (EditText) vw_rtl.findViewById(R.id.edtxt_content);
        imgvw_loader = (ImageView)vw_rtl.findViewById(R.id.imgvw_loader);
        imgvw_loader_inbox = (ImageView)vw_rtl.findViewById(R.id.imgvw_loader_inbox);
        imgvw_loader_sent= (ImageView)vw_rtl.findViewById(R.id.imgvw_loader_sent);
        imgbtn_send= (ImageButton) vw_rtl.findViewById(R.id.imgbtn_send);
        // Created before the tasks run so getclassteachers can append to it and the send loop can
        // read its size even when no teachers arrive.
        arrlst_clstchrs= new ArrayList<>();
        // Each of the three tab handlers makes its own pane visible, hides the other two and gives
        // its own button the dark background while the other two get the light one.
        btn_compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //--show compose layout
                scrlvw_compose.setVisibility(View.VISIBLE);
                scrlvw_inbox.setVisibility(View.GONE);
                scrlvw_sent.setVisibility(View.GONE);
                //-- compose layout button selected
                btn_compose.setBackgroundResource(R.drawable.slctr_btn_green_dark);
                btn_inbox.setBackgroundResource(R.drawable.slctr_btn_green);
                btn_sent.setBackgroundResource(R.drawable.slctr_btn_green);

            }
        });
        btn_inbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //--show inbox layout
                scrlvw_compose.setVisibility(View.GONE);
                scrlvw_inbox.setVisibility(View.VISIBLE);
                scrlvw_sent.setVisibility(View.GONE);
                //-- inbox layout button selected
                btn_compose.setBackgroundResource(R.drawable.slctr_btn_green);
                btn_inbox.setBackgroundResource(R.drawable.slctr_btn_green_dark);
                btn_sent.setBackgroundResource(R.drawable.slctr_btn_green);
            }
        });
        btn_sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //--show sent layout
                scrlvw_compose.setVisibility(View.GONE);
                scrlvw_inbox.setVisibility(View.GONE);
                scrlvw_sent.setVisibility(View.VISIBLE);
                //-- sent layout button selected
                btn_compose.setBackgroundResource(R.drawable.slctr_btn_green);
                btn_inbox.setBackgroundResource(R.drawable.slctr_btn_green);
                btn_sent.setBackgroundResource(R.drawable.slctr_btn_green_dark);
            }
        });
        // Send handler: it checks connectivity, gathers recipients, validates the fields and, only
        // when nothing failed, builds the per-recipient lists and starts sendmail.
        imgbtn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //-----check internet connectivity
                connchk = new ConnectivityCheck((getContext()));
                // Without a connection nothing is gathered or validated, and only the internet
                // error toast is shown.
                if (connchk.isConnected()) {
            //Collect the compose field values
            lst_final = new ArrayList<>();
            List<NameValuePair> lst_vals = new ArrayList<>();
            Calendar cd = Calendar.getInstance();
            String dd, mm2, yy2, hr, mi, ss, curr_dateandtime;
            dd = String.valueOf(cd.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH counts from 0, so the month part of this timestamp runs from 0 to 11.
            mm2 = String.valueOf(cd.get(Calendar.MONTH));
            yy2 = String.valueOf(cd.get(Calendar.YEAR));
            hr = String.valueOf(cd.get(Calendar.HOUR_OF_DAY));
            mi = String.valueOf(cd.get(Calendar.MINUTE));
            ss = String.valueOf(cd.get(Calendar.SECOND));
            curr_dateandtime = dd + "-" + mm2 + "-" + yy2 + " " + hr + ":" + mi + ":" + ss;
            String _sub = edtxt_subj.getText().toString();//subject
            String _body = edtxt_content.getText().toString();//body
            //#Take result from checked checkboxes
            arrlst_slctdemps = new ArrayList<>();
            // Pairs arrlst_clstchrs with arrlst_chkboxs by position; if the teacher list is empty
            // the loop does not run and arrlst_chkboxs is never read.
            for (int i = 0; i < arrlst_clstchrs.size(); i++) {
                if (arrlst_chkboxs.get(i).isChecked()) {
                    arrlst_slctdemps.add(arrlst_clstchrs.get(i));
                }
            }
             //---------------for head principal
                if (chkbx_head.isChecked() && cv_sysadmin != null) {
                    arrlst_slctdemps.add(cv_sysadmin);
                }
            Log.e(TAG, "onClick: selected emp arrlstcv::"+arrlst_slctdemps.toString() );
            //<Validations for email fields
            int _valid=0;
            if (arrlst_slctdemps.size()==0)
            {
                Toast.makeText(act, "Please select a reciepent", Toast.LENGTH_SHORT).show();
                _valid++;
            }
            if (_body.equals(""))
            {
                edtxt_content.setError("*value cannot be null");
                _valid++;
            }
            if (_sub.equals(""))
            {
                edtxt_subj.setError("*value cannot be null");
                _valid++;
            }
            // -#Validations for email end#-

            //One nameValuePair list per reciepent for sending to the server:
                    if (_valid==0)
                    {
                        //put email inbox values in the list
                      arrlst_lst_final = new ArrayList<>();
                        // One list per recipient, each with seven pairs that differ only in the
                        // receiver id; for example, two selected teachers give two lists sharing
                        // sender, subject, body, status, school and database name.
                        for (int j=0; j<arrlst_slctdemps.size();j++)
                        {
                            ContentValues cv_tmp = arrlst_slctdemps.get(j);
                            List<NameValuePair>lst_vals1 = new ArrayList<>();
                            // The receiver id is read from the recipient's ContentValues under the
                            // employee user id key, the same key getclassteachers stores.
                            lst_vals1.add(new BasicNameValuePair(getResources()
                                    .getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID), cv_tmp.getAsString(getResources()
                                    .getString(R.string.TAG_SI_EMPS_USERID))));
                            lst_vals1.add(new BasicNameValuePair(getResources()
                                    .getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID), _userid));
                            lst_vals1.add(new BasicNameValuePair(getResources()
                                    .getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT), _sub));
                            lst_vals1.add(new BasicNameValuePair(getResources()
                                    .getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE), _body));
                            // New messages are sent with status "unread", which the inbox rows
                            // test to choose the unread icon and background.
                            lst_vals1.add(new BasicNameValuePair(getResources()
                                    .getString(R.string.TAG_SI_EMAIL_INBOX_STAT), "unread"));
                            lst_vals1.add(new BasicNameValuePair(getResources()
                                    .getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID), _schoolid));
                            lst_vals1.add(new BasicNameValuePair(getResources()
                                    .getString(R.string.TAG_DBNAME), _dbname));
                            arrlst_lst_final.add(lst_vals1);
                        }

                        Log.e(TAG, "onClick: final list::"+lst_final.toString() );
                        // An AsyncTask instance can execute only once, so each send creates a new
                        // one.
                        new sendmail().execute();
        }
                }
                //--internet check
                else
        {
            // Shown for longer than the validation toast, and the compose fields are left
            // untouched.
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet),Toast.LENGTH_LONG).show();
        }
            }
        });

        // All three tasks start on each view creation; with the default serial executor of
        // execute, their background parts run in this order.
        new getemails().execute();
        new getschlheads().execute();
        new getclassteachers().execute();

        return vw_rtl;
    }
    /**
     * Posts each per-recipient list built by the send handler to the insert-email URL, then
     * reports one overall result.
     */
    public class sendmail extends AsyncTask<String , String , String>{
      /**
       * True only when every post succeeds: any failing post reports the whole send as failed.
       */
      Boolean bool_emailsent =false;
        @Override
        protected void onPreExecute() {
            // Uses the compose-pane loader, which is separate from the inbox and sent loaders.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // With no lists the flag starts false and the error snackbar is shown. For example,
            // with three lists whose second reply has success 0, the flag starts true, turns false
            // at the second, and the third post still runs but cannot set it back to true.
            bool_emailsent = arrlst_lst_final.size() > 0;
            for (int i1=0;i1<arrlst_lst_final.size();i1++)
            {
                Log.e(TAG, "doInBackground: posting list::"+arrlst_lst_final.get(i1).toString());
                List<NameValuePair>lst_vals1 = arrlst_lst_final.get(i1);
            try
            {
                // Each recipient is a separate POST, so a failure partway leaves earlier messages
                // already stored.
                JSONObject js = jhndlr.makeHttpRequest(getResources().getString(R.string.url_ins_email),"POST",lst_vals1);
                Log.e(TAG, "doInBackground: email json response::"+js.toString() );
                // A reply without the success key throws JSONException, which the catch below
                // treats as a failed send.
                int succ = js.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (succ!=1)
                    bool_emailsent =false;
    }
            catch (Exception e)
            {
                Log.e(TAG, "doInBackground: emailsend error::"+e.toString() );
                bool_emailsent =false;
            }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader is stopped before the view check so it is cleared even when the fragment
            // view is gone.
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Snackbar needs the fragment's view, so nothing more happens if the view was
            // destroyed while the task ran.
            if (getView() == null) return;
            if (bool_emailsent)
            {
                Snackbar.make(getView(),"email sent",Snackbar.LENGTH_SHORT).show();
                // performClick runs the inbox tab handler, switching panes and button backgrounds
                // exactly as a tap would.
                btn_inbox.performClick();
                // Reloads both lists so the new message appears under sent items.
                new getemails().execute();
                // Only subject and body are cleared; recipient checkboxes keep their state.
                edtxt_content.setText("");
                edtxt_subj.setText("");
            }
           else
            {
                Snackbar.make(getView(),"Error in sending Email",Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the teachers for the current student and shows them as checkboxes, three per table
     * row.
     */
    public class getclassteachers extends AsyncTask<String , String , String>{
        Boolean bool_clstchrs = false;
        @Override
        protected void onPreExecute() {
            Log.e(TAG, "doInBackground: email clstchr fetch started");
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The request carries the database name and the student id read from preferences.
                List<NameValuePair>lst_vals = new ArrayList<>();
                lst_vals.add(new BasicNameValuePair(getResources()
                        .getString(R.string.TAG_DBNAME), _dbname));
                lst_vals.add(new BasicNameValuePair(getResources()
                        .getString(R.string.TAG_SI_STUDENTS_ID), _stdid));

                Log.e(TAG, "doInBackground: email clstchr fetch posting list::"+lst_vals.toString());
                JSONObject js= jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_clstchr_forstd),"POST",lst_vals);
                Log.e(TAG, "doInBackground: email clstchr fetch json response::"+js.toString() );
                int succ = js.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (succ==1)
                {

                    // If the reply lacks success 1, nothing is added and onPostExecute shows the
                    // error text.
                    JSONArray jar_users = js.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                    //Get recipient users, skipping repeated user ids
                 List<Integer>list_empids = new ArrayList<>();
                    // Seeded with 0, so a user id of 0 is treated as already seen and never added.
                    // Ids 12, 12, 7, for example, give two entries, 12 then 7.
                    list_empids.add(0);
                    for (int i=0;i<jar_users.length();i++)
                    {
                        JSONObject jso = jar_users.getJSONObject(i);

                        // Integer.valueOf throws NumberFormatException on a non-numeric id; the
                        // outer catch then ends the loop, keeping teachers already added and
                        // dropping the rest.
                        if (!(list_empids.contains(Integer.valueOf(jso.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID))))))
                        {
                            list_empids.add(Integer.valueOf(jso.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID))));
                            // Each entry keeps user id, first name, last name and subject name;
                            // the send handler later reads the user id back from it.
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_USERID), jso.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID)));
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME),jso.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME)));
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME),jso.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME),jso.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
                            arrlst_clstchrs.add(cv);
                        }



                    }
                }

            }
            catch (Exception e)
            {
                Log.e(TAG, "doInBackground: cls tchr fetch error::"+e.toString() );

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // A failed or empty fetch hides the table and shows the error text instead.
                if (arrlst_clstchrs.size() > 0) {
                    //fill the teachers three per row
                    Boolean bool_fill = false;
                    // Replaces any earlier checkbox list so its indexes line up with
                    // arrlst_clstchrs again.
                    arrlst_chkboxs = new ArrayList<>();
                    // Clears rows from an earlier run before rebuilding.
                    tbllt_clstchr.removeAllViews();

                    // Each row comes from row3_chkbox with three checkboxes; only the ones filled
                    // here are made visible.
                    TableRow tblrw_row = (TableRow) View.inflate(getContext(), R.layout.row3_chkbox, null);
                    CheckBox ch1 = (CheckBox) tblrw_row.findViewById(R.id.chkbox1);
                    CheckBox ch2 = (CheckBox) tblrw_row.findViewById(R.id.chkbox2);
                    CheckBox ch3 = (CheckBox) tblrw_row.findViewById(R.id.chkbox3);
                    Log.e(TAG, "onPostExecute: clstchr list size::"+arrlst_clstchrs.size() );
                    ContentValues cv;
                    // i is the next free slot in the current row, from 0 to 2.
                    int i = 0;
                    for (int i1 = 0; i1 < arrlst_clstchrs.size(); i1++) {
                        cv = arrlst_clstchrs.get(i1);
                        Log.e(TAG, "onPostExecute: clst chr id::"+cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_USERID)) );
                        String _teacherfname = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME));
                        String _subject = cv.getAsString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));
                        String name = _teacherfname + " - " + _subject;
                        if (i == 0) {
                            ch1.setText(name);
                            ch1.setVisibility(View.VISIBLE);
                            arrlst_chkboxs.add(ch1);

                            i++;
                            bool_fill = false;
                        } else if (i == 1) {
                            ch2.setText(name);
                            ch2.setVisibility(View.VISIBLE);
                            arrlst_chkboxs.add(ch2);
                            i++;
                            bool_fill = false;
                        } else if (i == 2) {
                            ch3.setText(name);
                            ch3.setVisibility(View.VISIBLE);
                            arrlst_chkboxs.add(ch3);

                            //add the full row to the table
                            bool_fill = true;
                            tbllt_clstchr.addView(tblrw_row);

                            //initialize row again to continue when next items come
                            tblrw_row = (TableRow) View.inflate(getContext(), R.layout.row3_chkbox, null);
                            ch1 = (CheckBox) tblrw_row.findViewById(R.id.chkbox1);
                            ch2 = (CheckBox) tblrw_row.findViewById(R.id.chkbox2);
                            ch3 = (CheckBox) tblrw_row.findViewById(R.id.chkbox3);
                            i = 0;
                        }
                        //add the last, partly filled row
                        if (i1 == (arrlst_clstchrs.size() - 1) && (bool_fill==false))
                        {
                            tbllt_clstchr.addView(tblrw_row);
                        }
                    }
                    tbllt_clstchr.setVisibility(View.VISIBLE);
                    txtvw_error_clstchr.setVisibility(View.GONE);

                } else {
                    tbllt_clstchr.setVisibility(View.GONE);
                    txtvw_error_clstchr.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "onPostExecute: clst tchr populating error::"+e.toString() );
                // A failure while building rows hides the table, although rows added before it
                // stay inside the hidden table.
                tbllt_clstchr.setVisibility(View.GONE);
                txtvw_error_clstchr.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Request helper shared by all four tasks; getschlheads replaces it, so later requests from
     * any task use the new instance.
     */
    JsonHandler jhndlr  = new JsonHandler();
      /**
       * Head of the school as read by getschlheads; the send handler adds it as a recipient only
       * when it is non-null.
       */
      ContentValues cv_sysadmin;
    /**
     * Loads the school head so the head checkbox can show a name and be used as a recipient.
     */
    public class getschlheads extends AsyncTask<String , String , String>
    {
        Boolean bool_headpres = false;
        @Override
        protected String doInBackground(String... strings) {
            jhndlr = new JsonHandler();
            List<NameValuePair> lst_vals = new ArrayList<NameValuePair>();
            // sending schoolid and dbname
            lst_vals.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid));
            lst_vals.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            try {
                Log.e(TAG, "doInBackground: schlhead posting list::" + lst_vals.toString());
                JSONObject jso = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_schlhead), "POST", lst_vals);
                Log.e(TAG, "doInBackground: schlhead json response::" + jso.toString());

                int res = jso.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (res == 1) {
                    bool_headpres = true;
                    // Only the first entry of the "systemadmin" array is used; an empty array
                    // throws, which the catch turns into bool_headpres false with cv_sysadmin left
                    // as it was.
                    JSONArray jar_sysadmin = jso.getJSONArray("systemadmin");
                    JSONObject jsoadmin = jar_sysadmin.getJSONObject(0);
                    // cv_sysadmin is assigned before its fields are read, so a later getString
                    // failure leaves it non-null with only some keys.
                    cv_sysadmin = new ContentValues();
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), jsoadmin.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME)));
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), jsoadmin.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME)));
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), jsoadmin.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID)));
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), jsoadmin.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID)));
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), jsoadmin.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID)));


                }
                else {
                    bool_headpres = false;
                }
            }
            catch (Exception e) {
                bool_headpres = false;
                Log.e(TAG, "doInBackground: schlhead fetch error::" + e.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            try {
                // If cv_sysadmin is still null the getAsString call throws NullPointerException,
                // and the catch labels the box "no head".
                chkbx_head.setText("Head Administrator- (" +
                        cv_sysadmin.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME))
                        + " "+cv_sysadmin.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME))+")");

            }
            catch (Exception e)
            {
                chkbx_head.setText("no head");
            }
            }
    }


    /**
     * Loads the user's inbox and sent messages in one request and rebuilds both list panes.
     */
    public class getemails extends AsyncTask<String , String , String>{
        @Override
        protected void onPreExecute() {
            imgvw_loader_inbox.setVisibility(View.VISIBLE);
            imgvw_loader_inbox.startAnimation(anim_rotate);
            imgvw_loader_sent.setVisibility(View.VISIBLE);
            imgvw_loader_sent.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Fresh lists on every run, so a reload replaces the previous messages instead of
            // adding to them.
            arrlst_inbox= new ArrayList<>();
            arrlst_sent = new ArrayList<>();
            List<NameValuePair>lst_vals = new ArrayList<NameValuePair>();
            lst_vals.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            // The session user id goes in under the sender key, and one reply holds both the inbox
            // and sent arrays.
            lst_vals.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID), _userid));
             try {
                Log.e(TAG, "doInBackground: email fetching posting list::"+lst_vals.toString());

                JSONObject js = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_email_bysndrid),"POST",lst_vals);
                Log.e(TAG, "doInBackground: emailfetch json response::"+js.toString() );
                int succ = js.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (succ==1)
                {
                    // A missing key throws and is caught below, leaving whatever messages were
                    // parsed before it.
                    JSONArray jar_inbox = js.getJSONArray(getResources().getString( R.string.TAG_SI_EMAIL_INBOX));
                    for (int i=0; i<jar_inbox.length();i++)
                    {
                        JSONObject jso = jar_inbox.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_ID),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MSGCODE),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MSGCODE)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID)));
                        // The display names use literal keys, and the rows and EmailDetActivity
                        // read them back under those same keys.
                        cv.put("reciever_name",jso.getString("reciever_name"));
                        cv.put("sender_name",jso.getString("sender_name"));
                        arrlst_inbox.add(cv);

                    }

                    //Sent Items
                    JSONArray jar_sent = js.getJSONArray(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM));

                    for (int i=0;i<jar_sent.length();i++)
                    {
                        JSONObject jso = jar_sent.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_ID), jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SENDRUSERID),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SENDRUSERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_RCVRUSERID),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_RCVRUSERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SCHLID),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SCHLID)));
                         cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_EMAILINBOXID),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_EMAILINBOXID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SUBJECT),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SUBJECT)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_MESSAGE),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_MESSAGE)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_DTTIME),jso.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_DTTIME)));
                        cv.put("reciever_name",jso.getString("reciever_name"));
                        cv.put("sender_name",jso.getString("sender_name"));
                        arrlst_sent.add(cv);


                    }

                }

            } catch (Exception e) {
                // Only the fact of a failure is logged; onPostExecute then shows the error text
                // for an empty list.
                Log.e(TAG, "doInBackground: emailfetch error::" );
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Both loaders are stopped whether or not the fetch succeeded.
            imgvw_loader_inbox.setVisibility(View.GONE);
            imgvw_loader_inbox.clearAnimation();
            imgvw_loader_sent.setVisibility(View.GONE);
            imgvw_loader_sent.clearAnimation();
            // The error text and loader live inside the same container, so after clearing old rows
            // they are added back before the new rows.
            lnlt_inbox.removeAllViews();
            lnlt_inbox.addView(txtvw_error_inbox);
            lnlt_inbox.addView(imgvw_loader_inbox);
            if (arrlst_inbox.size() > 0) {
                txtvw_error_inbox.setVisibility(View.GONE);
                ContentValues cv;
                for(int i=0 ; i<arrlst_inbox.size() ;  i++)
                {
                    cv = arrlst_inbox.get(i);
                    // Each message gets its own row_email view, and a tap on its container opens
                    // the detail screen.
                    View vw_play = View.inflate(act,R.layout.row_email,null);
                    final LinearLayout _vw_container = (LinearLayout) vw_play.findViewById(R.id.lnlt_container);
                    TextView txtvw_name = (TextView) vw_play.findViewById(R.id.txtvw_name);
                    TextView txtvw_datetime = (TextView) vw_play.findViewById(R.id.txtvw_date);
                    TextView txtvw_subj = (TextView) vw_play.findViewById(R.id.txtvw_subject);
                    TextView txtvw_msg = (TextView) vw_play.findViewById(R.id.txtvw_msg);
                    ImageView imgvw_stat = (ImageView) vw_play.findViewById(R.id.imgvw_stat);

                    String _datetime = cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME));
                    String _stat = cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT));


                    //----get each part of date time&& convert all into string
                    String[] arr_spltdt= _datetime.split(" ");
                    String[] arr_date= arr_spltdt[0].split("\\-");
                    String[] arr_time= arr_spltdt[1].split("\\:");
                    String date =_datetime;
                    if (_stat.equalsIgnoreCase("unread"))
                        imgvw_stat.setImageResource(R.drawable.ic_unread);
                    else
                        imgvw_stat.setImageResource(R.drawable.ic_read);
                    // A value of the form A-B-C T comes out as C, the month name at arr_months
                    // index B-1, a comma, A, a dash and T; a B of 3 picks the third month name.
                    date = (arr_date[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr_date[1]) - 1] + ", " + arr_date[0] + " - " + arr_spltdt[1]);


                    txtvw_name.setText(cv.getAsString("sender_name"));
                    txtvw_datetime.setText(date);
                    txtvw_subj.setText(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT)));

                        // The message text is rendered as HTML, so tags in the body show as
                        // formatting.
                        txtvw_msg.setText(Html.fromHtml(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE))));


                    // The status comparison ignores case, so any spelling of "unread" gets the
                    // darker background; any other status counts as read.
                    if (_stat.equalsIgnoreCase("unread"))
                    _vw_container.setBackgroundResource(R.drawable.slctr_btn_grey);
                    else
                        _vw_container.setBackgroundResource(R.drawable.slctr_btn_greylt);

                    // A final copy is needed because the anonymous listener cannot capture cv,
                    // which is reassigned on each loop pass.
                    final ContentValues finalCv = cv;
                    _vw_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent in_detactivity = new Intent(act, EmailDetActivity.class);
                            // The detail screen receives the whole ContentValues and a mode string
                            // telling it which key set to expect.
                            in_detactivity.putExtra("vals",finalCv);
                            in_detactivity.putExtra("mode","inbox");
                            startActivity(in_detactivity);
                        }
                    });

                    lnlt_inbox.addView(vw_play);
                }

            } else {
                //show error message


                txtvw_error_inbox.setVisibility(View.VISIBLE);


            }


            // The sent pane is rebuilt the same way as the inbox, using the sent-item keys.
            lnlt_sent.removeAllViews();
            lnlt_sent.addView(txtvw_error_sent);
            lnlt_sent.addView(imgvw_loader_sent);
            if (arrlst_sent.size() > 0) {
                txtvw_error_sent.setVisibility(View.GONE);
                ContentValues cv;

                Log.e(TAG, "onPostExecute: sent emails/////////////////////////////////////////////////////////" );
                for(int i=0 ; i<arrlst_sent.size() ;  i++)
                {
                    cv = arrlst_sent.get(i);
                    View vw_play = View.inflate(act,R.layout.row_email,null);
                    LinearLayout _vw_container = (LinearLayout) vw_play.findViewById(R.id.lnlt_container);
                    TextView txtvw_label = (TextView) vw_play.findViewById(R.id.txtvw1);
                    TextView txtvw_to = (TextView) vw_play.findViewById(R.id.txtvw_name);
                    TextView txtvw_datetime = (TextView) vw_play.findViewById(R.id.txtvw_date);
                    TextView txtvw_subj = (TextView) vw_play.findViewById(R.id.txtvw_subject);
                    TextView txtvw_msg = (TextView) vw_play.findViewById(R.id.txtvw_msg);
                    ImageView imgvw_stat = (ImageView) vw_play.findViewById(R.id.imgvw_stat);
                    // INVISIBLE rather than GONE keeps the icon's space, so sent rows line up with
                    // inbox rows.
                    imgvw_stat.setVisibility(View.INVISIBLE);

                    String _datetime = cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_DTTIME));

                    //----get each part of date time&& convert all into string
                    String[] arr_spltdt= _datetime.split(" ");
                    String[] arr_date= arr_spltdt[0].split("\\-");
                    String[] arr_time= arr_spltdt[1].split("\\:");
                    String date =_datetime;

                    // Same A-B-C T to "C month, A - T" conversion as the inbox, applied to the
                    // sent timestamp.
                    date = (arr_date[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr_date[1]) - 1] + ", " + arr_date[0] + " - " + arr_spltdt[1]);

                    // Sent rows relabel the name line and show the receiver instead of the sender.
                    txtvw_label.setText("sent to: ");
                    txtvw_to.setText(cv.getAsString("reciever_name"));
                    txtvw_datetime.setText(date);
                    txtvw_subj.setText(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SUBJECT)));
                    txtvw_msg.setText(Html.fromHtml(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_MESSAGE))));

                    final ContentValues finalCv = cv;
                    _vw_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent in_detactivity = new Intent(act, EmailDetActivity.class);
                            in_detactivity.putExtra("vals",finalCv);
                            // Mode "sent" tells EmailDetActivity the values use the sent-item
                            // keys.
                            in_detactivity.putExtra("mode","sent");
                            startActivity(in_detactivity);
                        }
                    });
                    lnlt_sent.addView(vw_play);
                }
                Log.e(TAG, "onPostExecute: sent emails------------------------------------------------------------" );
            } else {
                // Shown when the reply had no sent items or the fetch failed.
                txtvw_error_sent.setVisibility(View.VISIBLE);


            }

        }

    }
}
