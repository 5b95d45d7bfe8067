/*
 * Runs a three-tab mail screen for a parent: compose, inbox and sent, switched by three buttons
 * that each show one ScrollView and darken their own button. onCreateView reads the school id from
 * the hosting ParCollabTabActivity and reads the database name, family id and user id from session
 * SharedPreferences. It then builds the views and starts three AsyncTasks: getemails fills the
 * inbox and sent lists, getschlheads loads the head administrator into cv_sysadmin, and
 * getclassteachers loads teachers into arrlst_clstchrs and a grid of checkboxes. The send button
 * pairs ticked boxes with arrlst_clstchrs by index and builds one POST parameter list per
 * recipient. sendmail posts those lists and refreshes both tabs when every post succeeds.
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
import pk.brivolia.aldermin.Activities.ParCollabTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Fragment whose screen state lives in fields written by onCreateView and by the AsyncTask inner
 * classes; each task's background step fills list fields that its onPostExecute then reads on the
 * main thread.
 */
public class ParEmailFragment extends Fragment {


    Animation anim_rotate;

    ImageView imgvw_loader_inbox,imgvw_loader_sent,imgvw_loader;
    TextView txtvw_error_inbox,txtvw_error_sent,txtvw_error_clstchr;
    LinearLayout lnlt_inbox,lnlt_sent;
    CheckBox chkbx_head;
    TableLayout tbllt_clstchr;

    ScrollView scrlvw_inbox,scrlvw_compose,scrlvw_sent;
    EditText edtxt_empemail,edtxt_stdemail,edtxt_subj,edtxt_content;
    ImageButton imgbtn_send;
    /**
     * The "404" defaults stay in place when a value is not found; _schoolid is overwritten from
     * the host activity, and the session reads below also fall back to "404" when a key is
     * missing.
     */
    String _schoolid="404",_dbname="404",TAG="ParEmaiFrag",_familyid,
            _batchid="404",_classid="404",_userid="404";
    Activity act;
    Button btn_inbox,btn_sent,btn_compose;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    String[] arr_users={"member1","member2","member3","member4","member5","member6","member7","member8"};
    /**
     * arrlst_inbox and arrlst_sent are recreated by each getemails run, while arrlst_clstchrs is
     * created once in onCreateView and only appended to by getclassteachers.
     */
    ArrayList<ContentValues> arrlst_inbox,arrlst_sent,arrlst_clstchrs,arrlst_stds,arrlst_reciepents;
    ArrayList<ContentValues> arrlst_slctdemps;
    /**
     * Entry i is the checkbox shown for arrlst_clstchrs entry i, because both are filled in the
     * same loop order; the send handler reads the two lists pairwise by index. The list stays null
     * until getclassteachers finds at least one teacher.
     */
    ArrayList<CheckBox> arrlst_chkboxs;
    ConnectivityCheck connchk;
    /**
     * One parameter list per selected recipient, built by the send handler and posted in order by
     * sendmail.
     */
    ArrayList<List<NameValuePair>> arrlst_lst_final;
    List<NameValuePair> lst_final;
    /**
     * Head administrator record set by getschlheads; it stays null if that request never succeeds,
     * and then ticking the head checkbox adds no recipient.
     */
    ContentValues cv_sysadmin;

    /**
     * Shared by every task; getschlheads replaces it with a new instance before making its own
     * request.
     */
    JsonHandler jhndlr = new JsonHandler();

    int mm = 0,yy = 0,dd = 0,mm2 = 0,yy2 = 0,dd2 = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        act = getActivity();
        // The cast assumes the fragment is hosted by ParCollabTabActivity; any other host throws
        // ClassCastException here.
        _schoolid = ((ParCollabTabActivity)act)._schoolid;
        Context         ctx         = act.getApplicationContext();
        String          pref_name   = getResources().getString(R.string.spref_sess);
        Activity        act         = ParEmailFragment.this.act;
        int             mode        = Activity.MODE_PRIVATE;
        spref_sess                  = ctx.getSharedPreferences(pref_name, mode);
        edtr_sess                   = spref_sess.edit();
        // Any exception while reading is only logged and leaves the remaining fields as they were,
        // so _familyid can stay null if the first read fails.
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");
        } catch (Exception se) {
            Log.e("SubjFrag", "onCreate: spref error::" + se.toString());
        }

        Calendar c = Calendar.getInstance();
        dd=c.get(Calendar.DAY_OF_MONTH);
        mm=c.get(Calendar.MONTH);
        yy=c.get(Calendar.YEAR);

        dd2=c.get(Calendar.DAY_OF_MONTH);
        mm2=c.get(Calendar.MONTH);
        yy2=c.get(Calendar.YEAR);

        // One rotation animation object is shared by every loader image that the tasks below spin.
        anim_rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);

        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        final View v = inflater.inflate(R.layout.fragment_par_email, container, false);
        //buttons
        btn_compose = (Button) v.findViewById(R.id.btn_compose);
        btn_inbox = (Button) v.findViewById(R.id.btn_inbox);
        btn_sent = (Button) v.findViewById(R.id.btn_sent);

        //scrollviews
        scrlvw_compose = (ScrollView) v.findViewById(R.id.scrlvw_compose);
        scrlvw_inbox = (ScrollView) v.findViewById(R.id.scrlvw_inbox);
        scrlvw_sent = (ScrollView) v.findViewById(R.id.scrlvw_sent);

        //linearlayouts
        lnlt_inbox = (LinearLayout) v.findViewById(R.id.lnlt_inbox);
        lnlt_sent = (LinearLayout) v.findViewById(R.id.lnlt_sent);

        //textview
        txtvw_error_inbox = (TextView) v.findViewById(R.id.txtvw_error_inbox);
        txtvw_error_sent = (TextView) v.findViewById(R.id.txtvw_error_sent);
        txtvw_error_clstchr = (TextView) v.findViewById(R.id.txtvw_error_clstchr);

        //chkbx
        chkbx_head = (CheckBox) v.findViewById(R.id.chkbx_camphead);
        tbllt_clstchr = (TableLayout) v.findViewById(R.id.tbllt_clstchrs);

        //edttext
        edtxt_subj = (EditText) v.findViewById(R.id.edtxt_subject);
        edtxt_content = (EditText) v.findViewById(R.id.edtxt_content);

        //imgvw
        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);
        imgvw_loader_inbox = (ImageView) v.findViewById(R.id.imgvw_loader_inbox);
        imgvw_loader_sent = (ImageView) v.findViewById(R.id.imgvw_loader_sent);

        //imgbtn
        imgbtn_send = (ImageButton) v.findViewById(R.id.imgbtn_send);

        //arrlst
        arrlst_clstchrs = new ArrayList<>();

        //////cearting listeners
        //btns
        btn_compose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab switch: exactly one ScrollView is visible and its button gets the dark
                // background while the other two get the normal one; the inbox and sent listeners
                // below follow the same pattern.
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
        //imgbtns
        imgbtn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on every tap; without a connection nothing is validated
                // and only a toast is shown.
                connchk = new ConnectivityCheck(getContext());

                boolean bool_conn = connchk.isConnected();
                if (bool_conn) {
                    //all ArrayLists
                    lst_final = new ArrayList<>();

                    //getting values
                    Calendar c = Calendar.getInstance();
                    int curntdate = c.get(Calendar.DAY_OF_MONTH);
                    int curntmonth = c.get(Calendar.MONTH);
                    int curntyear = c.get(Calendar.YEAR);
                    int cuntmin = c.get(Calendar.MINUTE);
                    int curntsec = c.get(Calendar.SECOND);
                    int curnthrs = c.get(Calendar.HOUR_OF_DAY);

                    String senddttime = curntdate + "-" + curntmonth + "-"
                            + curntyear + " " + curnthrs + ":" + cuntmin + ":" + curntsec;


                    String subject = edtxt_subj.getText().toString();
                    String message = edtxt_content.getText().toString();

                    // failed counts validation errors; all three checks run so every problem is
                    // flagged at once, and the send goes ahead only when the count is still 0.
                    int failed = 0;
                    arrlst_slctdemps = new ArrayList<>();
                    // Walks arrlst_clstchrs and reads arrlst_chkboxs at the same index; when the
                    // teacher list is empty the body never runs, so the checkbox list is not
                    // touched while it may still be null.
                    for (int i = 0; i < arrlst_clstchrs.size(); i++) {
                        CheckBox chkbox = arrlst_chkboxs.get(i);
                        if (chkbox.isChecked()) {
                            arrlst_slctdemps.add(arrlst_clstchrs.get(i));
                        }
                    }
                    // The head administrator is added last, and only when the box is ticked and
                    // getschlheads has stored a record.
                    if (chkbx_head.isChecked() && cv_sysadmin != null) {
                        arrlst_slctdemps.add(cv_sysadmin);
                    }

                    Log.e(TAG, "onClick: selected emp arrlstcv::" + arrlst_slctdemps.toString() );
                    // Example: no box ticked, an empty subject and a filled message give failed =
                    // 2, a toast and an error mark on the subject field, and nothing is sent.
                    if (arrlst_slctdemps.size() == 0) {
                        failed++;
                        Toast.makeText(act, "Please select a reciepent", Toast.LENGTH_SHORT).show();
                    }

                    // The text is compared as typed, without trimming, so whitespace alone counts
                    // as a value.
                    if (message.equals("")) {
                        failed++;
                        edtxt_content.setError("*value cannot be null");
                    }
                    if (subject.equals("")) {
                        failed++;
                        edtxt_subj.setError("*value cannot be null");
                    }


                    if (failed == 0) {
                        arrlst_lst_final = new ArrayList<>();

                        // Each recipient gets its own list: that recipient's user id as receiver,
                        // the session user as sender, the shared subject and message, status
                        // "unread", the school id and the database name.
                        for (int i2 = 0; i2 < arrlst_slctdemps.size(); i2++) {
                            ContentValues cv_emp = arrlst_slctdemps.get(i2);
                            final List<NameValuePair> lst_empfinal = new ArrayList<NameValuePair>();
                            lst_empfinal.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID), cv_emp.getAsString(getResources().getString(R.string.TAG_SI_EMPS_USERID))));
                            lst_empfinal.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID), _userid));
                            lst_empfinal.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT), subject));
                            lst_empfinal.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE), message));
                            lst_empfinal.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT), "unread"));
                            lst_empfinal.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID), _schoolid));
                            lst_empfinal.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

                            arrlst_lst_final.add(lst_empfinal);
                        }
                        Log.e(TAG, "onClick: final list::" + lst_final.toString());
                        // arrlst_lst_final is a field, so sendmail posts whatever lists the most
                        // recent valid tap built.
                        new sendmail().execute();
                    }
                }else {
                    // Without a connection, a long toast shows the err_internet string and no
                    // request is made.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                }
            }
        });



        //////exe task

        new getemails().execute();
        // The three fetch tasks start together; execute() queues them on AsyncTask's default
        // serial executor, so each background step runs after the previous one ends.
        new getschlheads().execute();
        new getclassteachers().execute();

        return v;
    }

    //////////////////// asynctasks
    public class sendmail extends AsyncTask<String, String, String>
    {
        /**
         * Ends true only when every post succeeded, as traced in doInBackground.
         */
        Boolean bool_emailsent = false;
        /**
         * Shows and spins the compose loader on the main thread before any request starts.
         */
        @Override
        protected void onPreExecute()
        {
            //start animation
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        /**
         * Returns null in every case; the outcome is carried only in bool_emailsent.
         */
        @Override
        protected String doInBackground(String... unused)
        {

            // Posts each recipient's list in turn to url_ins_email; a failure does not stop the
            // remaining posts.
            for (int i = 0; i < arrlst_lst_final.size(); i++) {
                Log.e(TAG, "doInBackground: posting list::" + arrlst_lst_final.get(i).toString());
                List<NameValuePair> lst = arrlst_lst_final.get(i);
                try {
                    JSONObject json1 = jhndlr.makeHttpRequest(getResources().getString(R.string.url_ins_email),
                            "POST", lst);
                    Log.e(TAG, "doInBackground: email json response::" + json1.toString());

                    // A success value other than 1 counts as a failure, and a missing key throws
                    // into the catch below.
                    int success1 = json1.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if (success1 == 1) {
                        // The first success sets the flag, later successes keep it, and any
                        // failure or exception clears it for good because i is no longer 0.
                        // Example with three recipients where the second fails: true, then false,
                        // then (false || false) = false.
                        bool_emailsent = (i == 0) || bool_emailsent;
                    } else {
                        bool_emailsent = false;
                    }
                } catch (Exception se) {
                    bool_emailsent = false;
                    Log.e(TAG, "doInBackground: emailsend error::" + se.toString());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // The loader is hidden before this check; the rest is skipped once the fragment's view
            // is gone, because Snackbar.make needs a view.
            if (getView() == null) return;
            // On success the inbox tab is shown, a new getemails task reloads both lists, and the
            // subject and message fields are cleared; on failure the typed text stays in place for
            // another try.
            if (bool_emailsent) {
                Snackbar.make(getView(), "email sent", Snackbar.LENGTH_SHORT).show();
                btn_inbox.performClick();
                new getemails().execute();
                edtxt_content.setText("");
                edtxt_subj.setText("");
            }else {
                Snackbar.make(getView(), "Error in sending Email", Snackbar.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Loads the teachers linked to the session family id and shows them as a grid of checkboxes,
     * three per row, which the compose screen uses as recipients.
     */
    public class getclassteachers extends AsyncTask<String, String, String>
    {
        Boolean bool_clstchrs = false;

        @Override
        protected void onPreExecute()
        {

            Log.e(TAG, "doInBackground: email clstchr fetch started");
        }

        @Override
        protected String doInBackground(String... unused)
        {

            try {
                List<NameValuePair> lst = new ArrayList<NameValuePair>();
                // The request is keyed by database name and family id.
                lst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                lst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_FAMILYID), _familyid));
                Log.e(TAG, "doInBackground: email clstchr fetch posting list::" + lst.toString());
                JSONObject json1 = jhndlr.makeHttpRequest (
                        getResources().getString(R.string.url_slct_clstchr_forpar),
                        "POST", lst);

                Log.e(TAG, "doInBackground: email clstchr fetch json response::" + json1.toString());

                // Anything other than success 1 leaves arrlst_clstchrs as it was.
                int success1 = json1.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (success1 == 1) {
                    JSONArray jarr = json1.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                    // arrlst_tmp holds the user ids already taken so duplicates are dropped; it is
                    // seeded with 0, so an entry whose user id is 0 is skipped as well.
                    List<Integer> arrlst_tmp = new ArrayList<Integer>();
                    arrlst_tmp.add(0);
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobj = jarr.getJSONObject(i);

                        // Integer.valueOf throws on a non-numeric user id; the outer catch then
                        // ends the loop and keeps the teachers already added.
                        if (!arrlst_tmp.contains(Integer.valueOf(jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID))))) {
                            arrlst_tmp.add(Integer.valueOf(jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID))));
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_USERID), jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID)));
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME), jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME)));
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME), jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME), jobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
                            // Stores user id, first and last name, and subject name; a teacher
                            // listed under several subjects keeps only the first subject seen.
                            arrlst_clstchrs.add(cv);
                        }
                    }//for obj
                }
            } catch (Exception se) {
                // Failures are only logged; onPostExecute then works from whatever arrlst_clstchrs
                // holds.
                Log.e(TAG, "doInBackground: cls tchr fetch error::"+se.toString() );
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            try {
                // counter cycles 0, 1, 2 over chk1 to chk3 of the current row. After the third box
                // the row is added and a fresh row is inflated, and at the last entry a partly
                // filled row is added only if it was not just added. Example with four teachers:
                // row one gets three boxes and is added at i = 2, row two gets chk1 only and is
                // added at i = 3. With three teachers, no empty row is added.
                if (arrlst_clstchrs.size() > 0) {
                    arrlst_chkboxs = new ArrayList<>();
                    // Clears earlier rows so that a second run does not show them twice.
                    tbllt_clstchr.removeAllViews();

                    // Each row is inflated from row3_chkbox with no parent and attached to the
                    // table only when it is full or at the last entry.
                    TableRow trow = (TableRow) View.inflate(getContext(), R.layout.row3_chkbox, null);
                    boolean alreadyadded = false;
                    CheckBox chk1, chk2, chk3;
                    int counter = 0;
                    chk1 = (CheckBox) trow.findViewById(R.id.chkbox1);
                    chk2 = (CheckBox) trow.findViewById(R.id.chkbox2);
                    chk3 = (CheckBox) trow.findViewById(R.id.chkbox3);

                    Log.e(TAG, "onPostExecute: clstchr list size::" + arrlst_clstchrs.size());
                    for (int i = 0; i < arrlst_clstchrs.size(); i++) {
                        ContentValues cv=  arrlst_clstchrs.get(i);
                        Log.e(TAG, "onPostExecute: clst chr id::" + cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_USERID)));
                        String chktxt=cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME))
                                + " - "+cv.getAsString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));
                        if(counter==0){
                            chk1.setText(chktxt);
                            chk1.setVisibility(View.VISIBLE);

                            //add chk
                            arrlst_chkboxs.add(chk1);
                            counter=counter+1;
                            alreadyadded = false;

                        }else if(counter==1){
                            chk2.setText(chktxt);
                            chk2.setVisibility(View.VISIBLE);

                            //add chk
                            arrlst_chkboxs.add(chk2);
                            counter=counter+1;
                            alreadyadded = false;

                        }else if(counter==2){
                            chk3.setText(chktxt);
                            chk3.setVisibility(View.VISIBLE);

                            //add chk
                            arrlst_chkboxs.add(chk3);
                            counter=0;
                            alreadyadded =  true;
                            tbllt_clstchr.addView(trow);

                            //reset row
                            trow = (TableRow) View.inflate(getContext(), R.layout.row3_chkbox, null);
                            chk1 = (CheckBox) trow.findViewById(R.id.chkbox1);
                            chk2 = (CheckBox) trow.findViewById(R.id.chkbox2);
                            chk3 = (CheckBox) trow.findViewById(R.id.chkbox3);
                        }
                        if(i==arrlst_clstchrs.size()-1){
                            if (!alreadyadded){
                                //row add
                                tbllt_clstchr.addView(trow);
                            }
                        }
                    }//for class teacher

                tbllt_clstchr.setVisibility(View.VISIBLE);
                txtvw_error_clstchr.setVisibility(View.GONE);
                }else {
                    tbllt_clstchr.setVisibility(View.GONE);
                    txtvw_error_clstchr.setVisibility(View.VISIBLE);
                }
            }catch (Exception se){
                // Any error while building the grid hides the table and shows the error text, the
                // same as an empty list.
                Log.e(TAG, "onPostExecute: clst tchr populating error::" + se.toString() );
                tbllt_clstchr.setVisibility(View.GONE);
                txtvw_error_clstchr.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * Fetches the school's head administrator by school id and database name and puts that
     * person's name on the head checkbox.
     */
    public class getschlheads extends AsyncTask<String, String, String>
    {
        Boolean bool_headpres = false;

        @Override
        protected String doInBackground(String... unused)
        {

            // Replaces the shared handler field, which the other tasks also use for their
            // requests.
            jhndlr=new JsonHandler();
            List<NameValuePair> lst = new ArrayList<NameValuePair>();
            lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid));
            lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                Log.e(TAG, "doInBackground: schlhead posting list::" + lst.toString() );
                JSONObject json = jhndlr.makeHttpRequest(
                        getResources().getString(R.string.url_slct_schlhead),
                        "POST", lst);

                Log.e(TAG, "doInBackground: schlhead json response::" + json.toString());

                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Only the first element of the systemadmin array is read; an empty array throws
                // and is handled by the catch below.
                if (success == 1) {
                    bool_headpres=true;
                    JSONArray jarr = json.getJSONArray("systemadmin");
                    JSONObject jobj = jarr.getJSONObject(0);

                    // cv_sysadmin is assigned before its values are put, so a JSON error on a
                    // later key leaves it set with only the earlier keys filled.
                    cv_sysadmin = new ContentValues();
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),jobj.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME) ));
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),jobj.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME) ));
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),jobj.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID) ));
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),jobj.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID) ));
                    cv_sysadmin.put(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID),jobj.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID) ));
                }else {
                    bool_headpres=false;
                }

            } catch (Exception se) {
                // A failed request leaves cv_sysadmin as it was, which is null on the first run.
                bool_headpres = false;
                Log.e(TAG, "doInBackground: schlhead fetch error::" + se.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            try {
                // Builds a label such as "Head Administrator- (First Last)"; when cv_sysadmin is
                // null, getAsString throws a NullPointerException, which the catch below turns
                // into "no head".
                String chktxt = "Head Administrator- (" + cv_sysadmin.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME))
                        +" "+ cv_sysadmin.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME))+")";
                chkbx_head.setText(chktxt);
            }catch (Exception e){
                chkbx_head.setText("no head");
            }
        }

    }


    /**
     * Loads the session user's inbox and sent items in one request and rebuilds both lists as
     * clickable rows that open EmailDetActivity.
     */
    public class getemails extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            // Both loaders spin until onPostExecute hides them.
            imgvw_loader_inbox.setVisibility(View.VISIBLE);
            imgvw_loader_inbox.startAnimation(anim_rotate);

            imgvw_loader_sent.setVisibility(View.VISIBLE);
            imgvw_loader_sent.startAnimation(anim_rotate);

        }

        @Override
        protected String doInBackground(String... unused)
        {
            // The lists are recreated before the request, so a failed or unsuccessful response
            // leaves them empty and onPostExecute shows both error texts.
            arrlst_inbox=new ArrayList<ContentValues>();
            arrlst_sent = new ArrayList<>();

            List<NameValuePair> lst = new ArrayList<NameValuePair>();
            lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            // The session user id is sent under the sender key, and the response carries both an
            // inbox array and a sent array.
            lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID), _userid));

            try {
                Log.e(TAG, "doInBackground: email fetching posting list::" + lst.toString() );
                JSONObject json = jhndlr.makeHttpRequest(
                        getResources().getString(R.string.url_slct_email_bysndrid),
                        "POST", lst);

                Log.e(TAG, "doInBackground: emailfetch json response::" + json.toString());

                // Anything other than success 1 leaves both lists empty.
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (success == 1) {
                    JSONArray jarr_inbox = json.getJSONArray(getResources().getString(R.string.TAG_SI_EMAIL_INBOX));
                    for(int i=0;i<jarr_inbox.length();i++){
                        JSONObject tmpobj = jarr_inbox.getJSONObject(i);
                        ContentValues cv=new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_ID),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_RCVRUSERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SENDRUSERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MSGCODE),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MSGCODE)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SCHLID)));
                        // Names use fixed JSON keys that are not kept in resources; the row
                        // builder reads them back under the same keys.
                        cv.put("reciever_name",tmpobj.getString("reciever_name"));
                        cv.put("sender_name",tmpobj.getString("sender_name"));

                        arrlst_inbox.add(cv);
                    }
                    // A missing sent array throws after the inbox has been filled, so inbox rows
                    // still show while the sent list stays empty.
                    JSONArray jarr_sent = json.getJSONArray(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM));
                    for(int i=0;i<jarr_sent.length();i++){
                        JSONObject tmpobj = jarr_sent.getJSONObject(i);
                        ContentValues cv=new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_ID),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SENDRUSERID),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SENDRUSERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_RCVRUSERID),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_RCVRUSERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SCHLID),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SCHLID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_EMAILINBOXID),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_EMAILINBOXID)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SUBJECT),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SUBJECT)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_MESSAGE),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_MESSAGE)));
                        cv.put(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_DTTIME),tmpobj.getString(getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_DTTIME)));
                        cv.put("reciever_name",tmpobj.getString("reciever_name"));
                        cv.put("sender_name",tmpobj.getString("sender_name"));
                        arrlst_sent.add(cv);
                    }
                }

            } catch (Exception e) {
                // Only a fixed message is logged; the exception itself is not printed.
                Log.e(TAG, "doInBackground: emailfetch error::" );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            imgvw_loader_inbox.setVisibility(View.GONE);
            imgvw_loader_inbox.clearAnimation();

            imgvw_loader_sent.setVisibility(View.GONE);
            imgvw_loader_sent.clearAnimation();

            // removeAllViews clears every child, so the error text and loader are added back first
            // and the email rows follow them.
            lnlt_inbox.removeAllViews();
            lnlt_inbox.addView(txtvw_error_inbox);
            lnlt_inbox.addView(imgvw_loader_inbox);

            // Each inbox record becomes one row_email view, inflated without a parent and appended
            // to lnlt_inbox.
            if (arrlst_inbox.size()>0){
                txtvw_error_inbox.setVisibility(View.GONE);
                for (int i=0;i<arrlst_inbox.size();i++){
                    final ContentValues cv = arrlst_inbox.get(i);
                    View view = View.inflate(act, R.layout.row_email, null);

                    LinearLayout lnlt_main = (LinearLayout)view.findViewById(R.id.lnlt_container);
                    TextView txtvw_name = (TextView) view.findViewById(R.id.txtvw_name);
                    TextView txtvw_date = (TextView) view.findViewById(R.id.txtvw_date);
                    TextView txtvw_subj = (TextView) view.findViewById(R.id.txtvw_subject);
                    TextView txtvw_msg = (TextView) view.findViewById(R.id.txtvw_msg);
                    ImageView imgvw_stat = (ImageView) view.findViewById(R.id.imgvw_stat);

                    String  fulldt = cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME));
                    // Expects the date and time separated by a space, with the date as
                    // year-month-day; a value without the space fails at arr_spltdt[1].
                    String[] arr_spltdt=fulldt.split(" ");
                    String[] date=arr_spltdt[0].split("\\-");
                    String[] time=arr_spltdt[1].split("\\:");
                    String  status = cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT));

                    // Shows day, month name, year and the raw time; the month field is 1-based, so
                    // a month of 03 picks arr_months index 2.
                    String dateshw = date[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(date[1])-1]+", "+date[0] + " - " +arr_spltdt[1];

                    txtvw_name.setText(cv.getAsString("sender_name"));
                    txtvw_date.setText(dateshw);
                    txtvw_subj.setText(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT)));
                    txtvw_msg.setText(Html.fromHtml(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE))));

                    // The status is compared case-insensitively with "unread"; any other value
                    // gets the read icon and the lighter background.
                    if (status.equalsIgnoreCase("unread")){
                        imgvw_stat.setImageResource(R.drawable.ic_unread);
                        lnlt_main.setBackgroundResource(R.drawable.slctr_btn_grey);
                    }else {
                        imgvw_stat.setImageResource(R.drawable.ic_read);
                        lnlt_main.setBackgroundResource(R.drawable.slctr_btn_greylt);
                    }

                    // cv is a final local captured per iteration, so each row's click opens its
                    // own record.
                    lnlt_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {

                            //launching email detail activity
                            Intent i_tch =
                                    new Intent(act,
                                            EmailDetActivity.class);
                            // ContentValues is Parcelable, so the whole record travels as the
                            // "vals" extra; "mode" tells the detail screen which list it came
                            // from.
                            i_tch.putExtra("vals", cv);
                            i_tch.putExtra("mode", "inbox");

                            startActivity(i_tch);
                        }
                    });

                    lnlt_inbox.addView(view);
                }//for
            }else {
                txtvw_error_inbox.setVisibility(View.VISIBLE);
            }
            //--------------------------------------------------------------------------------------------------------sent
            lnlt_sent.removeAllViews();
            // Same rebuild as the inbox, but reading the sent-item keys.
            lnlt_sent.addView(txtvw_error_sent);
            lnlt_sent.addView(imgvw_loader_sent);


            // An empty list skips the loop and shows the sent error text instead.
            if (arrlst_sent.size()>0){
                txtvw_error_sent.setVisibility(View.GONE);
                Log.e(TAG, "onPostExecute: sent emails/////////////////////////////////////////////////////////" );
                for (int i=0;i<arrlst_sent.size();i++){
                    final ContentValues cv = arrlst_sent.get(i);
                    View view = View.inflate(act, R.layout.row_email, null);

                    LinearLayout lnlt_main = (LinearLayout)view.findViewById(R.id.lnlt_container);
                    TextView txtvw1 = (TextView) view.findViewById(R.id.txtvw1);
                    TextView txtvw_name = (TextView) view.findViewById(R.id.txtvw_name);
                    TextView txtvw_date = (TextView) view.findViewById(R.id.txtvw_date);
                    TextView txtvw_subj = (TextView) view.findViewById(R.id.txtvw_subject);
                    TextView txtvw_msg = (TextView) view.findViewById(R.id.txtvw_msg);
                    ImageView imgvw_stat = (ImageView) view.findViewById(R.id.imgvw_stat);
                    // INVISIBLE keeps the icon's layout space but shows no read state, since sent
                    // records carry no status here.
                    imgvw_stat.setVisibility(View.INVISIBLE);

                    String  fulldt = cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_DTTIME));
                    String[] arr_spltdt=fulldt.split(" ");
                    String[] date=arr_spltdt[0].split("\\-");
                    String[] time=arr_spltdt[1].split("\\:");

                    String dateshw = date[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(date[1])-1]+", "+date[0] + " - " +arr_spltdt[1];

                    // Relabels the row and shows the receiver's name instead of the sender's.
                    txtvw1.setText("sent to: ");
                    txtvw_name.setText(cv.getAsString("reciever_name"));
                    txtvw_date.setText(dateshw);
                    txtvw_subj.setText(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_SUBJECT)));
                    txtvw_msg.setText(Html.fromHtml(cv.getAsString(act.getResources().getString(R.string.TAG_SI_EMAIL_SENT_ITEM_MESSAGE))));

                    lnlt_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {

                            //launching email detail activity
                            Intent i_tch =
                                    new Intent(act,
                                            EmailDetActivity.class);
                            // Same extras as the inbox rows, with mode "sent".
                            i_tch.putExtra("vals", cv);
                            i_tch.putExtra("mode", "sent");

                            startActivity(i_tch);
                        }
                    });

                    lnlt_sent.addView(view);
                }//for
                Log.e(TAG, "onPostExecute: sent emails------------------------------------------------------------" );
            }else {
                txtvw_error_sent.setVisibility(View.VISIBLE);
            }
        }

    }

}
