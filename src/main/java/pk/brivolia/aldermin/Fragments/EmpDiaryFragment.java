/*
 * Runs a diary screen with three panes (school diary, individual diary and a date-range report),
 * switched by three buttons that each show one pane and hide the other two. onCreateView reads
 * session values, then populateAllDiary, populateIndividualDiary and populateReport wire up the
 * panes. The first of these also starts getBatches, whose result fills all three batch spinners
 * and the batch lists of the add dialogs. Spinner picks and dates are kept in fields that the
 * AsyncTask classes read when they POST through JsonHandler and turn JSON replies into
 * ContentValues lists for the adapters. Add dialogs post new entries and reload their list, while
 * the print and report buttons open URLs built from split resource templates.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.EmpDiaryAdapter;
import pk.brivolia.aldermin.Adapters.EmpDiaryIndAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * The host must be an EmpAcademicsTabActivity, because onCreateView casts getActivity() to read
 * its _schoolid. Nearly all state lives in fields shared by the listeners and tasks below.
 * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a worker
 * thread, so some fields are written off the UI thread and read on it.
 */
public class EmpDiaryFragment extends Fragment{


    /*---------------------------------------------------------------------------------------------------
    ------------------------------------------- >> Declaration << ----------------------------------------
    ---------------------------------------------------------------------------------------------------*/

    Activity act;
    /**
     * Session preferences opened in onCreateView. Each value is read once into the string fields
     * below, and later preference changes are not seen until the view is created again.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Created in onCreateView and replaced by a fresh instance at the start of every getdiary and
     * getdiaryIndividual background run. Whichever instance was stored last raises the offline
     * snackbar.
     */
    ConnectivityCheck connchk;

    /**
     * Holds the last school-diary result. It is assigned only in getdiary.onPostExecute, so the
     * adapter never sees a list that is still being filled.
     */
    ArrayList<ContentValues> arrlst_diary;
    /**
     * Stays null until getBatches reaches its background step. One list backs the three pane
     * spinners and both dialog spinners, so a spinner position i always maps to index i of this
     * list.
     */
    ArrayList<ContentValues> arrlst_batches;
    /**
     * Replaced by a new empty list at the start of every subject fetch in the school add dialog
     * and filled on the worker thread. The subject spinner listener reads it on the UI thread.
     */
    ArrayList<ContentValues> arrlst_subjects;
    /**
     * Student rows for the individual add dialog. It is emptied when a student fetch starts and
     * replaced with the fetched rows when the fetch ends.
     */
    ArrayList<ContentValues> arrlst_std;
    ArrayList<ContentValues> arrlst_diary_ind;
    /**
     * Written by the timetable fetches of both add dialogs. Whichever dialog fetched last decides
     * what the timetable spinner positions map to.
     */
    ArrayList<ContentValues> arrlst_timetables;

    /**
     * A new adapter is built on every nonempty fetch rather than updating the old one.
     */
    EmpDiaryAdapter adap;
    EmpDiaryIndAdapter adap_ind;

    Button btn_schlDiary,btn_indiDiary,btn_diaryRprt;
    LinearLayout lnlt_schldiary,lnlt_indDiary,lnlt_rprt;
    TextView txtvw_error,txtvw_error_ind;
    AlertDialog alertDial;

    /**
     * Spinning indicators for the school list, the batch spinners and the individual list. All
     * three run the single shared anim_rotate instance.
     */
    ImageView imgvw_loader,imgvw_loader_batch,imgvw_loader_ind;
    Animation anim_rotate;

    RecyclerView rclrvw_diary,rclrvw_diary_ind;
    Spinner spnnr_batch,spnnr_batch_ind,spnnr_batch_rprt;
    /**
     * _schoolid starts as "404" but onCreateView replaces it with the host activity's value. The
     * other three get "404" when their preference key is absent, and getBatches sends no request
     * while _dbname still equals "404".
     */
    String _dbname,_projname,_id,_userid,_schoolid="404";

    /**
     * Date parts use Calendar's zero-based month, so mm = 0 is the first month. Every formatter
     * below adds one before printing the month number.
     */
    int yy,mm,dd,dd_dial,mm_dial,yy_dial,yy_ind,mm_ind,dd_ind;
    /**
     * sdate and sdate_ind are sent as the date filter of the two list fetches; date_newdiary is
     * the date posted when a diary is created. All three use year-MM-dd with zero padding.
     */
    String sdate="",sdate_ind="",date_newdiary="";

    String TAG = this.getClass().getSimpleName();
    /**
     * "0" means no batch is selected. slctdclassid has no initial value and stays null until the
     * school spinner reports its first selection.
     */
    String slctdbatchdid="0",slctdclassid;
    /**
     * Selections of the school add dialog, with "0" meaning none. The timetable id and dates are
     * also written by the individual dialog's timetable fetch and read by both dialogs' date
     * buttons and create checks.
     */
    String dial_slctdbatchdid="0",dial_slctdclassid="0",dial_slctdsubjid="0",dial_slctdtimetableid="0",dial_slctdTmtblSdate="0",dial_slctdTmtblEdate="0";
    /**
     * Selections for the individual pane and the individual add dialog. dial_slctdstdid_ind must
     * be something other than "0" for a create to proceed.
     */
    String slctdbatchdid_ind="0",slctdclassid_ind="0",dial_slctdclassid_ind="0",dial_slctdstdid_ind="0",dial_slctdbatchdid_ind="0";


    /*-----Report Section Data -------------*/
    String fromDate = "0",toDate = "0";
    /**
     * Current from and to dates of the report pane. Each date picker uses the other end to bound
     * its range.
     */
    int yy_rprt_from,yy_rprt_to,mm_rprt_from,mm_rprt_to,dd_rprt_from,dd_rprt_to;

    /**
     * These values are spliced straight into the report URL. The dates use zero-padded year-MM-dd
     * and the ids keep "0" until the report spinner selects a batch.
     */
    String slctdbatchdid_rprt="0",slctdclassid_rprt = "0",slctdFromdate_rprt="0",slctdTodate_rprt="0";

    /*---------------------------------------------------------------------------------------------------
    ------------------------------------------- >> Declaration << ----------------------------------------
    ---------------------------------------------------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Builds the view, caches every widget the listeners and tasks need, wires the tab buttons and
     * hands the view to the three pane set-up methods. It must run before any task, because the
     * tasks reach widgets and act only through fields set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stored so that background tasks can still reach resources and build adapters without
        // calling getActivity() again.
        act = getActivity();

        // Throws ClassCastException if the fragment is hosted by any other activity type.
        _schoolid = ((EmpAcademicsTabActivity)act)._schoolid;

        // The preference file name and every key come from string resources, so renaming a
        // resource changes which stored values are read.
        spref_sess = act.getSharedPreferences(getResources().getString(R.string.spref_sess),act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");
        _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),"404");
        _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),"404");

        // Inflate the layout for this fragment
        View _view = inflater.inflate(R.layout.fragment_diary_emp, container, false);
        // The three tab buttons act as a segmented control: the active one gets the dark drawable
        // and the other two the plain one.
        btn_schlDiary = (Button)_view.findViewById(R.id.btn_schldiary);
        btn_indiDiary = (Button)_view.findViewById(R.id.btn_individualdiary);
        btn_diaryRprt = (Button)_view.findViewById(R.id.btn_diaryrprt);

        lnlt_schldiary = (LinearLayout)_view.findViewById(R.id.lnlt_schldiary);
        lnlt_indDiary = (LinearLayout)_view.findViewById(R.id.lnlt_individualdiary);
        lnlt_rprt = (LinearLayout)_view.findViewById(R.id.lnlt_diaryrprts);

        // Three separate batch spinners, one per pane. getBatches gives all three the same labels,
        // so each pane keeps its own selection over the same batch list.
        spnnr_batch = (Spinner)_view.findViewById(R.id.spnnr_batchCls);
        spnnr_batch_ind = (Spinner)_view.findViewById(R.id.spnnr_batchCls_ind);
        spnnr_batch_rprt = (Spinner)_view.findViewById(R.id.spnnr_batchCls_rprt);

        // The two diary lists. Adapters are attached only after a fetch returns rows, and until
        // then the layout decides what is shown.
        rclrvw_diary = (RecyclerView) _view.findViewById(R.id.rclrvw_diary);
        rclrvw_diary_ind = (RecyclerView) _view.findViewById(R.id.rclrvw_diary_ind);
        imgvw_loader_batch = (ImageView)_view.findViewById(R.id.imgvw_loader_batch);
        imgvw_loader = (ImageView)_view.findViewById(R.id.imgvw_loader);
        imgvw_loader_ind = (ImageView)_view.findViewById(R.id.imgvw_loader_ind);
        txtvw_error = (TextView)_view.findViewById(R.id.txtvw_error);
        txtvw_error_ind = (TextView)_view.findViewById(R.id.txtvw_error_ind);

        // Loaded once and started on several loaders by the tasks. The add dialogs load their own
        // rotate animation per task instead of reusing this one.
        anim_rotate = new AnimationUtils().loadAnimation(act,R.anim.rotate);

        // Used by the print and report buttons to refuse opening a URL while offline, showing a
        // snackbar instead.
        connchk = new ConnectivityCheck(act);


        /*---------------------------------------------------------------------------------------------------
        ---------------------------------------- >> Navigation Tab Actions << ---------------------------------------
        ---------------------------------------------------------------------------------------------------*/
        btn_schlDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dark drawable marks the selected tab. The other two are reset to the plain
                // drawable so exactly one looks active.
                btn_schlDiary.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_indiDiary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_diaryRprt.setBackgroundResource(R.drawable.slctr_btn_green_sharp);

                // Only the school pane is visible after this click. GONE also removes the other
                // panes from layout, so they take no space.
                lnlt_schldiary.setVisibility(View.VISIBLE);
                lnlt_indDiary.setVisibility(View.GONE);
                lnlt_rprt.setVisibility(View.GONE);

            }
        });

        btn_indiDiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the school tab, with the individual pane as the active one.
                btn_schlDiary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_indiDiary.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_diaryRprt.setBackgroundResource(R.drawable.slctr_btn_green_sharp);

                lnlt_schldiary.setVisibility(View.GONE);
                lnlt_indDiary.setVisibility(View.VISIBLE);
                lnlt_rprt.setVisibility(View.GONE);

            }
        });

        btn_diaryRprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern, making the report pane the only visible one.
                btn_schlDiary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_indiDiary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_diaryRprt.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);

                lnlt_schldiary.setVisibility(View.GONE);
                lnlt_indDiary.setVisibility(View.GONE);
                lnlt_rprt.setVisibility(View.VISIBLE);

            }
        });

        /*---------------------------------------------------------------------------------------------------
        ---------------------------------------- >> Navigation Tab Actions << ---------------------------------------
        ---------------------------------------------------------------------------------------------------*/

        populateAllDiary(_view);
        // populateAllDiary, called just before, is the only one of the three that starts
        // getBatches. The individual and report panes only attach listeners and defaults, and
        // their spinners are filled by that same task.
        populateIndividualDiary(_view);
        populateReport(_view);

        return _view;
    }

    /*---------------------------------------------------------------------------------------------------
    ------------------------------------ >>populateAllDiary<< ------------------------------------------
    ---------------------------------------------------------------------------------------------------*/
    public void populateAllDiary(View _view){

        // These are locals captured by the anonymous listeners below. They are never reassigned,
        // which lets the inner classes read them as effectively final.
        Button btn_date = (Button)_view.findViewById(R.id.btn_date);
        FloatingActionButton fab_add = (FloatingActionButton)_view.findViewById(R.id.fab_newdiary);
        FloatingActionButton fab_print = (FloatingActionButton)_view.findViewById(R.id.fab_print);

        // A one-column grid behaves as a vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(act,1);
        rclrvw_diary.setLayoutManager(gridLayoutManager);
        // With spacing dpToPx(0) every offset the decoration computes is zero, so rows touch each
        // other.
        rclrvw_diary.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_diary.setItemAnimator(new DefaultItemAnimator());


        // The school pane opens on today's date, and the label and sdate are set before any fetch
        // can read them.
        Calendar cal = Calendar.getInstance();
        yy = cal.get(Calendar.YEAR);
        mm = cal.get(Calendar.MONTH);
        dd = cal.get(Calendar.DAY_OF_MONTH);

        // The label indexes arr_months with the zero-based month, so that array needs at least
        // twelve entries. Month index 2 and day 5 show as "5 " followed by the third month name, a
        // comma and the year.
        btn_date.setText(dd+" "+getResources().getStringArray(R.array.arr_months)[mm]+", "+yy);
        // sdate is the request form of the same date. Month index 2 and day 5 become year-03-05.
        sdate = yy+"-"+String.format("%02d",mm+1)+"-"+String.format("%02d",dd);

        rclrvw_diary.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The floating buttons hide while the list is being dragged and come back once
                // scrolling stops. Settling frames between the two states leave them as they are.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    fab_print.hide();
                    fab_add.hide();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab_print.show();
                    fab_add.show();
                }
            }
        });

        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the last chosen yy/mm/dd rather than today, because the
                // callback writes the chosen date back into those fields.
                DatePickerDialog _dial = new DatePickerDialog (act,  new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        btn_date.setText(day+" "+getResources().getStringArray(R.array.arr_months)[month]+", "+year);
                        // sdate is rebuilt before the fetch starts, since getdiary reads the field
                        // and not the picker. The list then reloads with the current batch and the
                        // new date.
                        sdate = year+"-"+String.format("%02d",month+1)+"-"+String.format("%02d",day);
                        yy = year;
                        mm = month;
                        dd = day;
                        new getdiary().execute();
                    }
                },yy,mm,dd);

                _dial.show();
            }
        });


        // Each selection, including the position a new adapter reports, updates the batch and
        // class ids and reloads the school list.
        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                try {
                    // Position i is used directly as an index into arrlst_batches, which relies on
                    // the spinner labels having been built from that list in the same order.
                    slctdbatchdid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }catch (Exception e){
                    // Reached when the spinner shows the "No Batch Found" placeholder (an empty
                    // list, so get(0) throws) or when arrlst_batches is still null. Both ids fall
                    // back to "0".
                    slctdbatchdid = "0";
                    slctdclassid = "0";
                    Log.e(TAG, "onItemSelected: no bath error::"+e.toString() );
                }

                // The fetch runs even with "0" ids, and the server reply decides whether the list
                // is empty.
                new getdiary().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Opens the printable school diary for the current batch, class and date in whatever app
        // handles an ACTION_VIEW URL.
        fab_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked before building anything, so offline taps only show the snackbar.
                if(connchk.isConnected()){

                    try {

                        /*------url segments------
                        0 :: baseurl
                        1 :: projName
                        2 :: batchid
                        3 :: classid
                        4 :: schoolid
                        5 :: sDate
                        */

                        String url_main_segms[]=getResources().getString(R.string.url_rprt_diary).split("-");
                        // The template is split on hyphens and the values are placed between the
                        // pieces in the order listed above. A template with fewer than five pieces
                        // throws ArrayIndexOutOfBoundsException, which the catch turns into a
                        // toast. The hyphens inside sdate are harmless because sdate is added
                        // after the split.
                        String url_main=url_main_segms[0]+_projname+url_main_segms[1]+slctdbatchdid+url_main_segms[2]+slctdclassid+url_main_segms[3]+_schoolid+url_main_segms[4]+sdate;

                        Log.e(TAG, "onClick: overall diary report url::---"+url_main+"---" );
                        // Besides a URL that cannot be built, the catch also covers startActivity
                        // throwing when no app can handle the intent.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url_main));
                        startActivity(i);


                    }catch (Exception e){
                        Toast.makeText(act,"Something's wrong",Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // The snackbar is attached to the window's root view, so it shows regardless
                    // of which pane is visible.
                    connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
                }

            }
        });

        // Builds a fresh add dialog on every tap. The views are inflated each time, so nothing
        // from a previous dialog is reused except the shared selection fields.
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Batch and class ids are cleared so a create cannot reuse a previous dialog's
                // batch before this dialog's spinner reports one. The subject and timetable ids
                // are not cleared here.
                dial_slctdclassid = "0";
                dial_slctdbatchdid = "0";

                android.support.v7.app.AlertDialog.Builder _alrt = new android.support.v7.app.AlertDialog.Builder(getActivity());
                _alrt.setTitle("Add New Diary");

                // The dialog layout is inflated without a parent, and setView later attaches it to
                // the AlertDialog.
                View viw_dial = View.inflate(getActivity(),R.layout.dial_new_diary,null);
                Spinner spnnr_btchCls = (Spinner)viw_dial.findViewById(R.id.spnnr_batch);
                Spinner spnnr_subj = (Spinner)viw_dial.findViewById(R.id.spnnr_subject);
                Spinner spnnr_timetable = (Spinner)viw_dial.findViewById(R.id.spnnr_timetable);
                Button btn_date = (Button)viw_dial.findViewById(R.id.btn_date);
                Button btn_cancel = (Button)viw_dial.findViewById(R.id.btn_close);
                Button btn_create = (Button)viw_dial.findViewById(R.id.btn_create);

                final EditText edtxt_title = (EditText)viw_dial.findViewById(R.id.edtxt_title);
                final EditText edtxt_desc = (EditText)viw_dial.findViewById(R.id.edtxt_desc);

                final TextView txtvw_counter = (TextView)viw_dial.findViewById(R.id.txtvw_counter);


                final ImageView imgvw_loader_subj = (ImageView)viw_dial.findViewById(R.id.imgvw_loader_subj);
                final ImageView imgvw_loader_tmtbl = (ImageView)viw_dial.findViewById(R.id.imgvw_loader_tmtbl);


                // Builds the dialog's batch list from arrlst_batches. If getBatches has not
                // finished yet, the list is still null and the dialog shows no batches.
                List<String> lst_clsbtchstr = new ArrayList<>();
                for(int i = 0;arrlst_batches != null && i<arrlst_batches.size();i++){
                    // Each label reads "(batch name) - class name section", matching the format
                    // getBatches uses for the pane spinners.
                    lst_clsbtchstr.add("("+ arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME))+") - "+
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME))+" "+
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)));
                }
                spnnr_btchCls.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));


                // A batch pick stores its ids and then starts two independent tasks, one loading
                // the employee's subjects for that batch and one loading timetables for today.
                // Each task updates its own spinner when it finishes.
                spnnr_btchCls.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                        try{

                            // As in the pane spinner, position i indexes arrlst_batches, and a
                            // placeholder or null list yields "0".
                            dial_slctdbatchdid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            dial_slctdclassid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        }catch (Exception e){

                            dial_slctdbatchdid = "0";
                            dial_slctdclassid = "0";
                        }

                        // Anonymous task whose flag lives in the instance, so overlapping fetches
                        // from quick batch changes each keep their own result flag while sharing
                        // arrlst_subjects.
                        new AsyncTask<String,String,String>(){

                            // Stays false unless a reply with success 1 was fully parsed.
                            // onPostExecute shows the placeholder in every other case.
                            Boolean bool_subj = false;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                imgvw_loader_subj.setVisibility(View.VISIBLE);
                                imgvw_loader_subj.startAnimation(new AnimationUtils().loadAnimation(getActivity(),R.anim.rotate));

                            }

                            @Override
                            protected String doInBackground(String... strings) {

                                // With the batch id "0" no request is sent and the list stays
                                // empty, so the spinner shows "No subject Found".
                                arrlst_subjects = new ArrayList<>();
                                if(!dial_slctdbatchdid.equals("0")){


                                    // Subjects are filtered by employee id (_id), batch, class and
                                    // school, so only subjects assigned to this user for the
                                    // chosen batch come back.
                                    List<NameValuePair> lst_param_subj = new ArrayList<>();
                                    lst_param_subj.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
                                    lst_param_subj.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SUBJECTASSIGNTOEMP_EMPID),_id));
                                    lst_param_subj.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SUBJECTASSIGNTOEMP_BATCHID),dial_slctdbatchdid));
                                    lst_param_subj.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SUBJECTASSIGNTOEMP_CLASSID),dial_slctdclassid));
                                    lst_param_subj.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SUBJECTASSIGNTOEMP_SCHLID),_schoolid));

                                    try{

                                        Log.e(TAG, "doInBackground: subj posting list::"+lst_param_subj.toString() );

                                        JsonHandler _jsonhand = new JsonHandler();
                                        // A blocking HTTP POST; it must stay in doInBackground
                                        // because network calls on the UI thread are refused by
                                        // Android.
                                        JSONObject _jsonobj_resp = _jsonhand.makeHttpRequest(getResources().getString(R.string.url_slct_subjects_foremp_byclsbatchid),"POST",lst_param_subj);
                                        Log.e(TAG, "doInBackground: subj json response::"+_jsonobj_resp.toString() );

                                        // Any success value other than 1, a missing key, or an
                                        // exception from the request leaves bool_subj false.
                                        int success = _jsonobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                        if(success==1){

                                            // getString throws when an element lacks any of the
                                            // seven keys. The catch then sets bool_subj false, so
                                            // rows already added are not shown.
                                            JSONArray _jsonarr = _jsonobj_resp.getJSONArray(getResources().getString(R.string.TAG_SI_SUBJECTS));
                                            for(int i = 0;i<_jsonarr.length();i++){
                                                JSONObject _jsonobj = _jsonarr.getJSONObject(i);

                                                String subId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_ID));
                                                String subName = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));
                                                String subCode = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE));
                                                String subTyp = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE));
                                                String subClsId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID));
                                                String subSchlId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_SCHLID));
                                                String subActive = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE));


                                                ContentValues _cv_subj = new ContentValues();
                                                _cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_ID),subId);
                                                _cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME),subName);
                                                _cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE),subCode);
                                                _cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE),subTyp);
                                                _cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID),subClsId);
                                                _cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_SCHLID),subSchlId);
                                                _cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE),subActive);

                                                arrlst_subjects.add(_cv_subj);
                                            }

                                            bool_subj = true;

                                        }else{
                                            bool_subj = false;
                                        }

                                    }catch (Exception e){
                                        bool_subj = false;
                                        Log.e(TAG, "doInBackground: subFetchError::"+e.toString() );
                                    }

                                }else{
                                    bool_subj = false;
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);

                                // The loader is stopped before either branch so it never keeps
                                // spinning after the fetch ends.
                                imgvw_loader_subj.clearAnimation();
                                imgvw_loader_subj.setVisibility(View.GONE);

                                // Both checks are needed: a success reply with an empty array
                                // still ends in the placeholder.
                                if(bool_subj && arrlst_subjects.size()>0){

                                    List<String> lst_subj = new ArrayList<>();
                                    for(int j = 0;j<arrlst_subjects.size();j++){

                                        // Labels read "name - type", one per subject in list
                                        // order, so spinner positions match arrlst_subjects
                                        // indices.
                                        lst_subj.add(arrlst_subjects.get(j).getAsString(act.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME))+" - "+
                                                arrlst_subjects.get(j).getAsString(act.getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE)));
                                    }

                                    spnnr_subj.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_subj));
                                    // The first subject is preselected, for the same reason as the
                                    // first timetable. An empty subject array takes the else
                                    // branch instead.
                                    dial_slctdsubjid = arrlst_subjects.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_SUBJECTS_ID));


                                }else{
                                    // Leaving dial_slctdsubjid as "0" makes the create button
                                    // refuse with "No Subject Selected".
                                    List<String> lst_subj = new ArrayList<>();
                                    lst_subj.add("No subject Found");
                                    spnnr_subj.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_subj));
                                    dial_slctdsubjid = "0";
                                }

                            }
                        }.execute();


                        // Timetables are fetched for today's date and the school, not for the
                        // chosen batch, so every batch pick repeats the same query.
                        new AsyncTask<String,String,String>(){

                            Boolean bool_timetable = false;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                imgvw_loader_tmtbl.setVisibility(View.VISIBLE);
                                imgvw_loader_tmtbl.startAnimation(new AnimationUtils().loadAnimation(getActivity(),R.anim.rotate));


                            }

                            @Override
                            protected String doInBackground(String... strings) {

                                // Calendar.DATE and DAY_OF_MONTH are the same field, so this is
                                // today's day number.
                                Calendar cal = Calendar.getInstance();
                                int dd_aclk = cal.get(Calendar.DATE);
                                int mm_aclk = cal.get((Calendar.MONTH));
                                int yy_aclk = cal.get(Calendar.YEAR);


                                // The same list object is filled on the worker thread and read in
                                // onPostExecute and by the timetable spinner listener.
                                arrlst_timetables = new ArrayList<>();

                                List<NameValuePair> lst_param_tmtbl = new ArrayList<NameValuePair>();
                                lst_param_tmtbl.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
                                // Today is sent zero padded, so month index 2 and day 5 become
                                // year-03-05, the same shape used elsewhere.
                                lst_param_tmtbl.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE),yy_aclk+"-"+String.format("%02d",mm_aclk+1)+"-"+String.format("%02d",dd_aclk)));
                                lst_param_tmtbl.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID),_schoolid));

                                try{

                                    Log.e(TAG, "doInBackground: timetable posting list::"+lst_param_tmtbl.toString() );

                                    JsonHandler _jsonhand = new JsonHandler();
                                    JSONObject _jsonobj_resp = _jsonhand.makeHttpRequest(getResources().getString(R.string.url_slct_timetable_forEmpDiary),"POST",lst_param_tmtbl);
                                    Log.e(TAG, "doInBackground: timetable json response::"+_jsonobj_resp.toString() );

                                    int success = _jsonobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                    if(success==1){

                                        // Each timetable keeps its id, label, start and end dates,
                                        // school and active flag. The dates are later shown
                                        // reversed and used as picker bounds.
                                        JSONArray _jsonarr = _jsonobj_resp.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE));
                                        for(int i = 0;i<_jsonarr.length();i++){
                                            JSONObject _jsonobj = _jsonarr.getJSONObject(i);

                                            String tmtblId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                                            String tmtblLabel = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL));
                                            String tmtblSdate = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                            String tmtblEdate = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                                            String tmtblSchlId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID));
                                            String tmtblActive = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE));

                                            ContentValues _cv_tmtbl = new ContentValues();
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ID),tmtblId);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL),tmtblLabel);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE),tmtblSdate);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE),tmtblEdate);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID),tmtblSchlId);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE),tmtblActive);

                                            // A missing key throws mid-loop and the catch sets the
                                            // flag false, so the placeholder shows even if some
                                            // rows were parsed.
                                            arrlst_timetables.add(_cv_tmtbl);

                                        }

                                        bool_timetable = true;

                                    }else {
                                        bool_timetable = false;
                                    }

                                }catch (Exception e){
                                    bool_timetable = false;
                                    Log.e(TAG, "doInBackground: timeTableFetchError::"+e.toString() );
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);

                                imgvw_loader_tmtbl.clearAnimation();
                                imgvw_loader_tmtbl.setVisibility(View.GONE);

                                // Both a success flag and at least one row are required before
                                // real labels are shown.
                                if(bool_timetable && arrlst_timetables.size()>0){

                                    List<String> lst_tmtbl = new ArrayList<>();

                                    for(int j = 0;j<arrlst_timetables.size();j++){
                                        ContentValues _cv = arrlst_timetables.get(j);
                                        String strSdate = _cv.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                        String strEdate = _cv.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));

                                        // Expects both dates as three hyphen-separated parts and
                                        // reverses their order for display. For example, Y-03-05
                                        // becomes 05-03-Y.
                                        String sdateSegs [] = strSdate.split("\\-");
                                        String edateSegs [] = strEdate.split("\\-");

                                        strSdate = sdateSegs[2]+"-"+sdateSegs[1]+"-"+sdateSegs[0];
                                        strEdate = edateSegs[2]+"-"+edateSegs[1]+"-"+edateSegs[0];

                                        // Labels read "(label) start / end" in list order, so
                                        // spinner positions match arrlst_timetables indices.
                                        lst_tmtbl.add("("+_cv.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL))+") "+strSdate+" / "+strEdate);

                                    }


                                    spnnr_timetable.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_tmtbl));
                                    // The first timetable is selected by default, because the
                                    // spinner may not fire onItemSelected for position 0 after a
                                    // new adapter is set. An empty array takes the else branch
                                    // instead.
                                    dial_slctdtimetableid = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                                    // The start and end dates are copied along with the id because
                                    // the dialog's date button reads them to bound its picker.
                                    dial_slctdTmtblSdate = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                    dial_slctdTmtblEdate = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));


                                }else{
                                    // The placeholder row sits at position 0. If the spinner
                                    // reports it, the listener's get(0) on an empty list throws
                                    // and the ids stay "0".
                                    List<String> lst_tmtbl = new ArrayList<>();
                                    lst_tmtbl.add("No timetable Found");
                                    spnnr_timetable.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_tmtbl));
                                    // All three reset to "0": the create check refuses "0" ids,
                                    // and "0" cannot be parsed as a date, so the picker opens
                                    // without limits.
                                    dial_slctdtimetableid = "0";
                                    dial_slctdTmtblSdate = "0";
                                    dial_slctdTmtblEdate = "0";

                                }
                            }
                        }.execute();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });



                // Updates the subject id when the user changes subjects; a placeholder position
                // makes get(i) throw and the id becomes "0".
                spnnr_subj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            dial_slctdsubjid = arrlst_subjects.get(i).getAsString(getResources().getString(R.string.TAG_SI_SUBJECTS_ID));
                        }catch (Exception e){
                            dial_slctdsubjid = "0";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Keeps the id and both dates in step with the chosen timetable, so the next date
                // picker uses that timetable's range.
                spnnr_timetable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            dial_slctdtimetableid = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                            dial_slctdTmtblSdate = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                            dial_slctdTmtblEdate = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                        }catch (Exception e){
                            dial_slctdtimetableid = "0";
                            dial_slctdTmtblSdate = "0";
                            dial_slctdTmtblEdate = "0";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                // The new diary date resets to today each time the dialog opens, independent of
                // the date shown in the school pane.
                Calendar cal = Calendar.getInstance();
                yy_dial = cal.get(Calendar.YEAR);
                mm_dial = cal.get(Calendar.MONTH);
                dd_dial = cal.get(Calendar.DAY_OF_MONTH);

                btn_date.setText(dd_dial+" "+getResources().getStringArray(R.array.arr_months)[mm_dial]+", "+yy_dial);
                // date_newdiary is the date that the create request sends; a later picker choice
                // overwrites it.
                date_newdiary = yy_dial+"-"+String.format("%02d",mm_dial+1)+"-"+String.format("%02d",dd_dial);

                btn_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The picker opens on the dialog's last chosen date, which starts as
                        // today.
                        DatePickerDialog _dial = new DatePickerDialog (act,  new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {

                                btn_date.setText(day+" "+getResources().getStringArray(R.array.arr_months)[month]+", "+year);

                                // Only the new-diary fields change here; sdate and the school list
                                // are left as they are.
                                date_newdiary = year+"-"+String.format("%02d",month+1)+"-"+String.format("%02d",day);
                                yy_dial = year;
                                mm_dial = month;
                                dd_dial = day;

                            }
                        },yy_dial,mm_dial,dd_dial);

                        // The lenient "y-M-d" pattern accepts zero-padded or unpadded numbers.
                        // Parsing "0" fails because the year is not followed by a hyphen, so the
                        // bound is skipped.
                        SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");
                        try {
                            // The bound is local midnight at the start of the timetable's first
                            // day.
                            Date mindate = sdf.parse(dial_slctdTmtblSdate);
                            long longmindate = mindate.getTime();
                            _dial.getDatePicker().setMinDate(longmindate);

                            Log.e(TAG, "onClick: min date::"+dial_slctdTmtblSdate );
                        } catch (ParseException e) {
                            Log.e(TAG, "onClick: min date error::"+e.toString() );
                        }
                        try {
                            // The bound is local midnight at the start of the end date. Each bound
                            // is set in its own try, so a bad end date does not cancel a good
                            // start date.
                            Date maxdate = sdf.parse(dial_slctdTmtblEdate);
                            long longmaxdate = maxdate.getTime();
                            _dial.getDatePicker().setMaxDate(longmaxdate);

                            Log.e(TAG, "onClick: max date::"+dial_slctdTmtblEdate );
                        } catch (ParseException e) {
                            Log.e(TAG, "onClick: max date error::"+e.toString() );
                        }
                        _dial.show();
                    }
                });



                // Only the counter reacts to typing; the other two callbacks are empty because
                // TextWatcher requires them.
                edtxt_desc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // The length is padded to three digits, so 7 characters show "007/250".
                        // The counter only displays the length and enforces no limit.
                        txtvw_counter.setText(String.format("%03d",editable.length())+"/250");
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // alertDial refers to the dialog most recently created by either add
                        // button, which is the one on screen.
                        alertDial.dismiss();
                    }
                });

                btn_create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Text is read raw; the escaping in optimizeTextForDbOperation happens
                        // only when the parameters are built.
                        String title = edtxt_title.getText().toString();
                        String desc = edtxt_desc.getText().toString();

                        // Errors are counted rather than returned on the first one, so one tap
                        // flags every empty field and missing selection together.
                        int err = 0;

                        // Only an exactly empty string fails; text of spaces alone passes.
                        if(title.equals("")){
                            edtxt_title.setError(getResources().getString(R.string.err_empty));
                            ++err;
                        }

                        if(desc.equals("")){
                            edtxt_desc.setError(getResources().getString(R.string.err_empty));
                            ++err;
                        }

                        if(dial_slctdbatchdid.equals("0") || dial_slctdclassid.equals("0")){
                            // Each failing selection check makes its own indefinite snackbar on
                            // the dialog view, and its OK action only dismisses it.
                            Snackbar sn = Snackbar.make(viw_dial,"No Batch and Class selected", Snackbar.LENGTH_INDEFINITE);
                            sn.setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            sn.setActionTextColor(getResources().getColor(R.color.white));
                            sn.show();

                            ++err;
                        }

                        if(dial_slctdsubjid.equals("0")){
                            Snackbar sn = Snackbar.make(viw_dial,"No Subject selected", Snackbar.LENGTH_INDEFINITE);
                            sn.setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            sn.setActionTextColor(getResources().getColor(R.color.white));
                            sn.show();
                            ++err;
                        }

                        if(dial_slctdtimetableid.equals("0")){
                            Snackbar sn = Snackbar.make(viw_dial,"No Timetable selected", Snackbar.LENGTH_INDEFINITE);
                            sn.setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            sn.setActionTextColor(getResources().getColor(R.color.white));
                            sn.show();
                            ++err;
                        }


                        // The request is built and sent only when every check above passed.
                        if(err==0){
                            List<NameValuePair> lst_param = new ArrayList<>();
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID),dial_slctdbatchdid));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID),dial_slctdclassid));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID),dial_slctdsubjid));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID),dial_slctdtimetableid));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE),date_newdiary));
                            // Title and description are escaped before sending; the ids and date
                            // are sent as they are.
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE),optimizeTextForDbOperation(title)));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC),optimizeTextForDbOperation(desc)));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID),_userid));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID),_schoolid));

                            Log.e(TAG, "onClick: new diary posting list:: "+lst_param.toString() );

                            // Posts the new diary. A progress dialog covers the screen while the
                            // request runs.
                            new AsyncTask<String,String,String>(){

                                String msg = "";
                                // bool_already marks a reply with success 3, which the server
                                // sends with its own message; bool_newdiary marks success 1.
                                Boolean bool_already = false, bool_newdiary = false;
                                ProgressDialog _dialProg;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();

                                    _dialProg = new ProgressDialog(getActivity());
                                    _dialProg.setMessage("processing. please wait.");
                                    _dialProg.show();
                                }

                                @Override
                                protected String doInBackground(String... strings) {

                                    try{

                                        JsonHandler _jsonhand = new JsonHandler();
                                        JSONObject _jsonobj_resp = _jsonhand.makeHttpRequest(getResources().getString(R.string.url_ins_schldiary_byemp),"POST",lst_param);

                                        int success = _jsonobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                        // msg is read for every reply, so a reply without the
                                        // message key lands in the catch and shows the generic
                                        // error toast.
                                        msg = _jsonobj_resp.getString(getResources().getString(R.string.TAG_MSG));

                                        // Three outcomes: 1 is created, 3 is the already-exists
                                        // case, and anything else is a failure.
                                        if(success==1){

                                            bool_newdiary = true;
                                            bool_already = false;

                                        }else if(success==3){
                                            bool_newdiary = false;
                                            bool_already = true;
                                        } else{
                                            bool_newdiary = false;
                                            bool_already = false;
                                        }

                                    }catch (Exception e){
                                        bool_newdiary = false;
                                        bool_already = false;
                                        Log.e(TAG, "doInBackground: new diary insert error::"+e.toString() );
                                    }


                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    super.onPostExecute(s);

                                    // The progress dialog closes before any result is shown, so
                                    // toasts are not hidden behind it.
                                    _dialProg.dismiss();

                                    // On the success 3 case the add dialog stays open with the
                                    // server's message, letting the user change the entry and try
                                    // again.
                                    if(bool_already){
                                        Toast.makeText(act,msg,Toast.LENGTH_SHORT).show();
                                    }else if(bool_newdiary){


                                        // On success the dialog closes and the school list reloads
                                        // with the pane's own batch and sdate. A diary added for
                                        // another date or batch does not show until the pane is
                                        // switched to it.
                                        alertDial.dismiss();
                                        Toast.makeText(act,"Diary created successfully",Toast.LENGTH_SHORT).show();

                                        new getdiary().execute();

                                    }else{
                                        Toast.makeText(act,act.getResources().getString(R.string.err_somethingwrong),Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }.execute();
                        }

                    }
                });



                // create() must run before show(), and the result is stored in alertDial so cancel
                // and a successful create can dismiss it.
                _alrt.setView(viw_dial);
                alertDial = _alrt.create();
                alertDial.show();


            }
        });

        // Started once per view creation. It fills the batches that every spinner and both dialogs
        // depend on, and its adapters trigger the first spinner selections.
        new getBatches().execute();

    }




    /*---------------------------------------------------------------------------------------------------
    ------------------------------------ >>populateIndividualDiary<< ------------------------------------------
    ---------------------------------------------------------------------------------------------------*/

    public void populateIndividualDiary(View _view){

        // Same structure as the school pane, with individual-diary ids, views and fields.
        Button btn_date = (Button)_view.findViewById(R.id.btn_date_ind);
        FloatingActionButton fab_add = (FloatingActionButton)_view.findViewById(R.id.fab_newdiary_ind);
        FloatingActionButton fab_print = (FloatingActionButton)_view.findViewById(R.id.fab_print_ind);

        // One-column list with zero spacing, set up the same way as the school list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(act,1);
        rclrvw_diary_ind.setLayoutManager(gridLayoutManager);
        rclrvw_diary_ind.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_diary_ind.setItemAnimator(new DefaultItemAnimator());

        // The individual pane starts on today's date, kept separately in yy_ind/mm_ind/dd_ind.
        Calendar cal = Calendar.getInstance();
        yy_ind = cal.get(Calendar.YEAR);
        mm_ind = cal.get(Calendar.MONTH);
        dd_ind = cal.get(Calendar.DAY_OF_MONTH);

        btn_date.setText(dd_ind+" "+getResources().getStringArray(R.array.arr_months)[mm_ind]+", "+yy_ind);
        // sdate_ind is the date filter used by getdiaryIndividual and the individual print URL.
        sdate_ind = yy_ind+"-"+String.format("%02d",mm_ind+1)+"-"+String.format("%02d",dd_ind);

        rclrvw_diary_ind.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Floating buttons hide while the list is dragged and reappear when it is idle.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    fab_print.hide();
                    fab_add.hide();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab_print.show();
                    fab_add.show();
                }
            }
        });

        // Each selection stores this pane's batch and class ids and reloads the individual list.
        spnnr_batch_ind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {


                try {
                    slctdbatchdid_ind = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid_ind = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }catch (Exception e){
                    // A placeholder position or a null batch list gives "0" ids, and the fetch
                    // still runs with them.
                    slctdbatchdid_ind = "0";
                    slctdclassid_ind = "0";
                }

                new getdiaryIndividual().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs the current filter date before the picker opens.
                Log.e(TAG, "onClick: sdate_individual::"+sdate_ind );

                // Opens on the last picked individual date, because the callback writes it back to
                // yy_ind/mm_ind/dd_ind.
                DatePickerDialog _dial = new DatePickerDialog (act,  new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        btn_date.setText(day+" "+getResources().getStringArray(R.array.arr_months)[month]+", "+year);
                        // sdate_ind is rebuilt before the reload so the fetch reads the new date.
                        sdate_ind = year+"-"+String.format("%02d",month+1)+"-"+String.format("%02d",day);
                        yy_ind = year;
                        mm_ind = month;
                        dd_ind = day;

                        new getdiaryIndividual().execute();
                    }
                },yy_ind,mm_ind,dd_ind);

                _dial.show();
            }
        });


        fab_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline taps only show the snackbar.
                if(connchk.isConnected()){

                    try {

                        /*------url segments------
                        0 :: baseurl
                        1 :: projName
                        2 :: classid
                        3 :: batchid
                        4 :: schlid
                        5 :: sdate
                          */

                        String url_main_segms[]=getResources().getString(R.string.url_rprt_diary_ind).split("-");
                        // This template takes class id before batch id, the reverse of the school
                        // print URL. Fewer than five hyphen pieces throws and shows the toast.
                        String url_main=url_main_segms[0]+_projname+url_main_segms[1]+slctdclassid_ind+url_main_segms[2]+slctdbatchdid_ind+url_main_segms[3]+_schoolid+url_main_segms[4]+sdate_ind;

                        Log.e(TAG, "onClick: individual diary report url::---"+url_main+"---" );

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url_main));
                        startActivity(i);


                    }catch (Exception e){
                        Toast.makeText(act,"Something's wrong",Toast.LENGTH_SHORT).show();
                    }

                }else {
                    connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
                }
            }
        });

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets only the batch and class ids. dial_slctdstdid_ind keeps its old value
                // until the student load starts.
                dial_slctdclassid_ind = "0";
                dial_slctdbatchdid_ind = "0";

                android.support.v7.app.AlertDialog.Builder _alrt = new android.support.v7.app.AlertDialog.Builder(getActivity());
                _alrt.setTitle("Add New Diary");

                // Uses the dial_new_diary_ind layout, which has a student spinner where the school
                // dialog has a subject spinner.
                View viw_dial = View.inflate(getActivity(),R.layout.dial_new_diary_ind,null);
                Spinner spnnr_btchCls = (Spinner)viw_dial.findViewById(R.id.spnnr_batch);
                Spinner spnnr_std = (Spinner)viw_dial.findViewById(R.id.spnnr_std);
                Spinner spnnr_timetable = (Spinner)viw_dial.findViewById(R.id.spnnr_timetable);
                Button btn_date = (Button)viw_dial.findViewById(R.id.btn_date);
                Button btn_cancel = (Button)viw_dial.findViewById(R.id.btn_close);
                Button btn_create = (Button)viw_dial.findViewById(R.id.btn_create);

                final EditText edtxt_title = (EditText)viw_dial.findViewById(R.id.edtxt_title);
                final EditText edtxt_desc = (EditText)viw_dial.findViewById(R.id.edtxt_desc);

                final TextView txtvw_counter = (TextView)viw_dial.findViewById(R.id.txtvw_counter);


                final ImageView imgvw_loader_std = (ImageView)viw_dial.findViewById(R.id.imgvw_loader_std);
                final ImageView imgvw_loader_tmtbl = (ImageView)viw_dial.findViewById(R.id.imgvw_loader_tmtbl);


                List<String> lst_clsbtchstr = new ArrayList<>();
                for(int i = 0;arrlst_batches != null && i<arrlst_batches.size();i++){
                    lst_clsbtchstr.add("("+ arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME))+") - "+
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME))+" "+
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)));
                }
                // Labels come from arrlst_batches in order; a null list leaves the spinner empty.
                spnnr_btchCls.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));


                // A batch pick stores its ids and starts a student fetch and a timetable fetch for
                // the dialog.
                spnnr_btchCls.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        try{
                            // Position i indexes arrlst_batches; a placeholder or null list yields
                            // "0".
                            dial_slctdbatchdid_ind = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            dial_slctdclassid_ind = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        }catch (Exception e){
                            dial_slctdbatchdid_ind = "0";
                            dial_slctdclassid_ind = "0";

                        }


                        new AsyncTask<String,String,String>(){

                            Boolean bool_std = false;
                            // Students are gathered in this task-local list and published to
                            // arrlst_std only in onPostExecute, on the UI thread.
                            ArrayList<ContentValues> arrlst_fetched = new ArrayList<>();

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // No student is chosen while the fetch runs, so a create meanwhile
                                // is refused instead of saving the previous batch's student under
                                // the new batch.
                                arrlst_std = new ArrayList<>();
                                dial_slctdstdid_ind = "0";

                                imgvw_loader_std.setVisibility(View.VISIBLE);
                                imgvw_loader_std.startAnimation(new AnimationUtils().loadAnimation(getActivity(),R.anim.rotate));

                            }

                            @Override
                            protected String doInBackground(String... strings) {

                                // A "0" batch sends no request and ends with the "No student
                                // Found" placeholder.
                                arrlst_fetched = new ArrayList<>();
                                if(!dial_slctdbatchdid_ind.equals("0")){


                                    // The student query sends the database, batch and class ids
                                    // only; neither employee nor school id is posted.
                                    List<NameValuePair> lst_param_subj = new ArrayList<>();
                                    lst_param_subj.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
                                    lst_param_subj.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID),dial_slctdbatchdid_ind));
                                    lst_param_subj.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID),dial_slctdclassid_ind));

                                    try{

                                        Log.e(TAG, "doInBackground: std posting list::"+lst_param_subj.toString() );

                                        JsonHandler _jsonhand = new JsonHandler();
                                        // Blocking POST on the worker thread; its reply is logged
                                        // whole.
                                        JSONObject _jsonobj_resp = _jsonhand.makeHttpRequest(getResources().getString(R.string.url_slct_std_bybatchandclass_foremp),"POST",lst_param_subj);
                                        Log.e(TAG, "doInBackground: std json response::"+_jsonobj_resp.toString() );

                                        int success = _jsonobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                        if(success==1){

                                            // Each student keeps id, first name and last name. A
                                            // missing key throws to the catch, which sets bool_std
                                            // false.
                                            JSONArray _jsonarr = _jsonobj_resp.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                                            for(int i = 0;i<_jsonarr.length();i++){
                                                JSONObject _jsonobj = _jsonarr.getJSONObject(i);

                                                String stdId  = _jsonobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                                                String stdFname = _jsonobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                                                String stdLname = _jsonobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));

                                                ContentValues _cv_std = new ContentValues();
                                                _cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID),stdId);
                                                _cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),stdFname);
                                                _cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),stdLname);

                                                arrlst_fetched.add(_cv_std);
                                            }

                                            bool_std = true;

                                        }else{
                                            bool_std = false;
                                        }

                                    }catch (Exception e){
                                        bool_std = false;
                                        Log.e(TAG, "doInBackground: std FetchError::"+e.toString() );
                                    }

                                }else{
                                    bool_std = false;
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);
                                // Published before the UI update, so the student spinner listener
                                // indexes the new list from the start.
                                arrlst_std = arrlst_fetched;

                                imgvw_loader_std.clearAnimation();
                                imgvw_loader_std.setVisibility(View.GONE);

                                // A success flag and at least one student are both needed for real
                                // labels.
                                if(bool_std && arrlst_std.size()>0){

                                    List<String> lst_std = new ArrayList<>();
                                    for(int j = 0;j<arrlst_std.size();j++){

                                        // Labels read "first - last", one per student in list
                                        // order.
                                        lst_std.add(arrlst_std.get(j).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))+" - "+
                                                arrlst_std.get(j).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                                    }



                                    spnnr_std.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_std));
                                    // Preselects the first student. An empty student array takes
                                    // the else branch instead.
                                    dial_slctdstdid_ind = arrlst_std.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID));


                                }else{
                                    List<String> lst_std = new ArrayList<>();
                                    // With the placeholder shown and the id "0", create is refused
                                    // with the student snackbar.
                                    lst_std.add("No student Found");
                                    spnnr_std.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_std));
                                    dial_slctdstdid_ind = "0";
                                }

                            }
                        }.execute();


                        // Same timetable fetch as the school dialog, for today and the school. It
                        // writes the same shared timetable list and ids.
                        new AsyncTask<String,String,String>(){

                            Boolean bool_timetable = false;

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();

                                imgvw_loader_tmtbl.setVisibility(View.VISIBLE);
                                imgvw_loader_tmtbl.startAnimation(new AnimationUtils().loadAnimation(getActivity(),R.anim.rotate));


                            }

                            @Override
                            protected String doInBackground(String... strings) {

                                Calendar cal = Calendar.getInstance();
                                int dd_aclk = cal.get(Calendar.DATE);
                                int mm_aclk = cal.get((Calendar.MONTH));
                                int yy_aclk = cal.get(Calendar.YEAR);


                                // Replaces the shared arrlst_timetables, which the individual
                                // timetable listener below also reads.
                                arrlst_timetables = new ArrayList<>();

                                List<NameValuePair> lst_param_tmtbl = new ArrayList<NameValuePair>();
                                lst_param_tmtbl.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
                                // Today, zero padded, as the start-date parameter.
                                lst_param_tmtbl.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE),yy_aclk+"-"+String.format("%02d",mm_aclk+1)+"-"+String.format("%02d",dd_aclk)));
                                lst_param_tmtbl.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID),_schoolid));

                                try{

                                    Log.e(TAG, "doInBackground: timetable posting list::"+lst_param_tmtbl.toString() );

                                    JsonHandler _jsonhand = new JsonHandler();
                                    JSONObject _jsonobj_resp = _jsonhand.makeHttpRequest(getResources().getString(R.string.url_slct_timetable_forEmpDiary),"POST",lst_param_tmtbl);
                                    Log.e(TAG, "doInBackground: timetable json response::"+_jsonobj_resp.toString() );

                                    int success = _jsonobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                    if(success==1){

                                        // Rows are copied field by field; a missing key ends in
                                        // the catch with bool_timetable false.
                                        JSONArray _jsonarr = _jsonobj_resp.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE));
                                        for(int i = 0;i<_jsonarr.length();i++){
                                            JSONObject _jsonobj = _jsonarr.getJSONObject(i);

                                            String tmtblId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                                            String tmtblLabel = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL));
                                            String tmtblSdate = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                            String tmtblEdate = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                                            String tmtblSchlId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID));
                                            String tmtblActive = _jsonobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE));

                                            ContentValues _cv_tmtbl = new ContentValues();
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ID),tmtblId);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL),tmtblLabel);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE),tmtblSdate);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE),tmtblEdate);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID),tmtblSchlId);
                                            _cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE),tmtblActive);

                                            arrlst_timetables.add(_cv_tmtbl);

                                        }

                                        bool_timetable = true;

                                    }else {
                                        bool_timetable = false;
                                    }

                                }catch (Exception e){
                                    bool_timetable = false;
                                    Log.e(TAG, "doInBackground: timeTableFetchError::"+e.toString() );
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);

                                imgvw_loader_tmtbl.clearAnimation();
                                imgvw_loader_tmtbl.setVisibility(View.GONE);

                                if(bool_timetable && arrlst_timetables.size()>0){

                                    List<String> lst_tmtbl = new ArrayList<>();

                                    for(int j = 0;j<arrlst_timetables.size();j++){
                                        ContentValues _cv = arrlst_timetables.get(j);
                                        String strSdate = _cv.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                        String strEdate = _cv.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));

                                        // Expects three hyphen-separated parts and reverses them
                                        // for the label, as in the school dialog.
                                        String sdateSegs [] = strSdate.split("\\-");
                                        String edateSegs [] = strEdate.split("\\-");

                                        strSdate = sdateSegs[2]+"-"+sdateSegs[1]+"-"+sdateSegs[0];
                                        strEdate = edateSegs[2]+"-"+edateSegs[1]+"-"+edateSegs[0];

                                        lst_tmtbl.add("("+_cv.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL))+") "+strSdate+" / "+strEdate);

                                    }


                                    spnnr_timetable.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_tmtbl));
                                    // The first timetable and its dates are preselected, so create
                                    // and the date picker have values without a spinner event.
                                    dial_slctdtimetableid = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                                    dial_slctdTmtblSdate = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                    dial_slctdTmtblEdate = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));


                                }else{
                                    List<String> lst_tmtbl = new ArrayList<>();
                                    lst_tmtbl.add("No timetable Found");
                                    spnnr_timetable.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_tmtbl));
                                    // "0" ids block create and leave the date picker without
                                    // bounds.
                                    dial_slctdtimetableid = "0";
                                    dial_slctdTmtblSdate = "0";
                                    dial_slctdTmtblEdate = "0";

                                }
                            }
                        }.execute();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });



                // Tracks the chosen student. A placeholder position makes get(i) throw and the id
                // falls back to "0".
                spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        try {
                            dial_slctdstdid_ind = arrlst_std.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        }catch (Exception e){
                            dial_slctdstdid_ind = "0";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });



                spnnr_timetable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            // Keeps the shared timetable id and dates in step with this dialog's
                            // choice.
                            dial_slctdtimetableid = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                            dial_slctdTmtblSdate = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                            dial_slctdTmtblEdate = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                        }catch (Exception e){
                            dial_slctdtimetableid = "0";
                            dial_slctdTmtblSdate = "0";
                            dial_slctdTmtblEdate = "0";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });


                // The individual dialog also starts on today and shares the
                // dd_dial/mm_dial/yy_dial and date_newdiary fields with the school dialog.
                Calendar cal = Calendar.getInstance();
                yy_dial = cal.get(Calendar.YEAR);
                mm_dial = cal.get(Calendar.MONTH);
                dd_dial = cal.get(Calendar.DAY_OF_MONTH);

                btn_date.setText(dd_dial+" "+getResources().getStringArray(R.array.arr_months)[mm_dial]+", "+yy_dial);
                date_newdiary = yy_dial+"-"+String.format("%02d",mm_dial+1)+"-"+String.format("%02d",dd_dial);

                btn_date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DatePickerDialog _dial = new DatePickerDialog (act,  new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {

                                btn_date.setText(day+" "+getResources().getStringArray(R.array.arr_months)[month]+", "+year);

                                // Sets the date posted by this dialog's create request.
                                date_newdiary = year+"-"+String.format("%02d",month+1)+"-"+String.format("%02d",day);
                                yy_dial = year;
                                mm_dial = month;
                                dd_dial = day;

                            }
                        },yy_dial,mm_dial,dd_dial);

                        // Same bounding as the school dialog: unparsable values such as "0" leave
                        // that end open.
                        SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");
                        try {
                            Date mindate = sdf.parse(dial_slctdTmtblSdate);
                            long longmindate = mindate.getTime();
                            _dial.getDatePicker().setMinDate(longmindate);

                            Log.e(TAG, "onClick: min date::"+dial_slctdTmtblSdate );
                        } catch (ParseException e) {
                            Log.e(TAG, "onClick: min date error::"+e.toString() );
                        }
                        try {
                            Date maxdate = sdf.parse(dial_slctdTmtblEdate);
                            long longmaxdate = maxdate.getTime();
                            _dial.getDatePicker().setMaxDate(longmaxdate);

                            Log.e(TAG, "onClick: max date::"+dial_slctdTmtblEdate );
                        } catch (ParseException e) {
                            Log.e(TAG, "onClick: max date error::"+e.toString() );
                        }

                        _dial.show();
                    }
                });


                edtxt_desc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Three-digit count against 250, for example "042/250" for 42 characters.
                        txtvw_counter.setText(String.format("%03d",editable.length())+"/250");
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

                        // Same validation pattern as the school dialog, except a student replaces
                        // the subject.
                        String title = edtxt_title.getText().toString();
                        String desc = edtxt_desc.getText().toString();

                        int err = 0;

                        if(title.equals("")){
                            edtxt_title.setError(getResources().getString(R.string.err_empty));
                            ++err;
                        }

                        if(desc.equals("")){
                            edtxt_desc.setError(getResources().getString(R.string.err_empty));
                            ++err;
                        }

                        if(dial_slctdbatchdid_ind.equals("0") || dial_slctdclassid_ind.equals("0")){
                            Snackbar sn = Snackbar.make(viw_dial,"No Batch and Class selected", Snackbar.LENGTH_INDEFINITE);
                            sn.setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            sn.setActionTextColor(getResources().getColor(R.color.white));
                            sn.show();

                            ++err;
                        }

                        // dial_slctdstdid_ind is "0" while students are loading and when none were
                        // found, so both cases are refused here.
                        if(dial_slctdstdid_ind.equals("0")){
                            Snackbar sn = Snackbar.make(viw_dial,"No Stuent selected", Snackbar.LENGTH_INDEFINITE);
                            sn.setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            sn.setActionTextColor(getResources().getColor(R.color.white));
                            sn.show();
                            ++err;
                        }

                        if(dial_slctdtimetableid.equals("0")){
                            Snackbar sn = Snackbar.make(viw_dial,"No Timetable selected", Snackbar.LENGTH_INDEFINITE);
                            sn.setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                            sn.setActionTextColor(getResources().getColor(R.color.white));
                            sn.show();
                            ++err;
                        }


                        // Sent only when every check passed.
                        if(err==0){
                            List<NameValuePair> lst_param = new ArrayList<>();
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                            // Posts the student, batch, class, timetable, date, escaped title and
                            // description, creator user id and school.
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID),dial_slctdstdid_ind));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID),dial_slctdbatchdid_ind));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID),dial_slctdclassid_ind));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID),dial_slctdtimetableid));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE),date_newdiary));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE),optimizeTextForDbOperation(title)));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC),optimizeTextForDbOperation(desc)));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID),_userid));
                            lst_param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID),_schoolid));

                            Log.e(TAG, "onClick: new diary ind posting list:: "+lst_param.toString() );

                            new AsyncTask<String,String,String>(){

                                String msg = "";
                                Boolean bool_already = false, bool_newdiary = false;
                                ProgressDialog _dialProg;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();

                                    _dialProg = new ProgressDialog(getActivity());
                                    _dialProg.setMessage("processing. please wait.");
                                    _dialProg.show();
                                }

                                @Override
                                protected String doInBackground(String... strings) {

                                    try{

                                        JsonHandler _jsonhand = new JsonHandler();
                                        // Posts to the individual insert endpoint; the whole reply
                                        // is logged before it is parsed.
                                        JSONObject _jsonobj_resp = _jsonhand.makeHttpRequest(getResources().getString(R.string.url_ins_schldiaryind_byemp),"POST",lst_param);

                                        Log.e(TAG, "doInBackground: new diary response::"+_jsonobj_resp.toString() );
                                        int success = _jsonobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                        msg = _jsonobj_resp.getString(getResources().getString(R.string.TAG_MSG));

                                        if(success==1){

                                            bool_newdiary = true;
                                            bool_already = false;

                                        }else if(success==3){
                                            bool_newdiary = false;
                                            bool_already = true;
                                        } else{
                                            bool_newdiary = false;
                                            bool_already = false;
                                        }

                                    }catch (Exception e){
                                        bool_newdiary = false;
                                        bool_already = false;
                                        Log.e(TAG, "doInBackground: new diary ind insert error::"+e.toString() );
                                    }


                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    super.onPostExecute(s);

                                    _dialProg.dismiss();

                                    // Success 3 keeps the dialog open and shows the server's
                                    // message.
                                    if(bool_already){
                                        Toast.makeText(act,msg,Toast.LENGTH_SHORT).show();
                                    }else if(bool_newdiary){


                                        // On success the dialog closes and the individual list
                                        // reloads with the pane's own batch and sdate_ind.
                                        alertDial.dismiss();
                                        Toast.makeText(act,"Individual Diary created successfully",Toast.LENGTH_SHORT).show();

                                        new getdiaryIndividual().execute();

                                    }else{
                                        Toast.makeText(act,act.getResources().getString(R.string.err_somethingwrong),Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }.execute();
                        }

                    }
                });



                // The dialog is stored in the shared alertDial so cancel and success close this
                // one.
                _alrt.setView(viw_dial);
                alertDial = _alrt.create();
                alertDial.show();

            }
        });

    }


    /*---------------------------------------------------------------------------------------------------
   ------------------------------------ >> Report << ------------------------------------------
   ---------------------------------------------------------------------------------------------------*/

    public void populateReport(View _view){

        // The report pane only collects a batch and a date range and opens a URL; it fetches
        // nothing itself.
        Button btn_date_from = (Button)_view.findViewById(R.id.btn_date_from);
        Button btn_date_to = (Button)_view.findViewById(R.id.btn_date_to);
        Button btn_genrprt = (Button)_view.findViewById(R.id.btn_genrprt);


        // The to-date starts as today.
        Calendar cal = Calendar.getInstance();
        yy_rprt_to = cal.get(Calendar.YEAR);
        mm_rprt_to = cal.get(Calendar.MONTH);
        dd_rprt_to = cal.get(Calendar.DAY_OF_MONTH);

        // Moving the same Calendar back one day makes the from-date yesterday. Calendar rolls
        // across months and years, so day 1 of month index 0 becomes the last day of month index
        // 11 of the previous year.
        cal.add(Calendar.DATE,-1);

        yy_rprt_from = cal.get(Calendar.YEAR);
        mm_rprt_from = cal.get(Calendar.MONTH);
        dd_rprt_from = cal.get(Calendar.DAY_OF_MONTH);


        // Button text uses the month name; the request form below uses zero-padded numbers.
        btn_date_from.setText(dd_rprt_from+" "+getResources().getStringArray(R.array.arr_months)[mm_rprt_from]+", "+yy_rprt_from);
        fromDate = yy_rprt_from+"-"+(mm_rprt_from+1)+"-"+dd_rprt_from;

        // slctdFromdate_rprt is the from-date that goes into the report URL.
        slctdFromdate_rprt = yy_rprt_from+"-"+String.format("%02d",mm_rprt_from+1)+"-"+String.format("%02d",dd_rprt_from);

        btn_date_to.setText(dd_rprt_to+" "+getResources().getStringArray(R.array.arr_months)[mm_rprt_to]+", "+yy_rprt_to);
        toDate = yy_rprt_to+"-"+(mm_rprt_to+1)+"-"+dd_rprt_to;

        // slctdTodate_rprt is the to-date that goes into the report URL.
        slctdTodate_rprt = yy_rprt_to+"-"+String.format("%02d",mm_rprt_to+1)+"-"+String.format("%02d",dd_rprt_to);


        btn_date_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog _dial = new DatePickerDialog (act,  new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        btn_date_from.setText(day+" "+getResources().getStringArray(R.array.arr_months)[month]+", "+year);

                        // Only the from-date fields change; the to-date and its picker bounds are
                        // not touched.
                        slctdFromdate_rprt = year+"-"+String.format("%02d",month+1)+"-"+String.format("%02d",day);

                        yy_rprt_from = year;
                        mm_rprt_from = month;
                        dd_rprt_from = day;

                    }
                },yy_rprt_from,mm_rprt_from,dd_rprt_from);


                // The lenient pattern parses the string built below back into a date.
                SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");
                try {

                    Calendar clndr = Calendar.getInstance();
                    // The latest allowed from-date is the day before the current to-date. For
                    // example, to-date (y, 2, 1) moves back to the last day of month index 1 and
                    // is formatted as y-02 followed by that day.
                    clndr.set(yy_rprt_to,mm_rprt_to,dd_rprt_to);
                    clndr.add(Calendar.DATE,-1);
                    String dateToSet = clndr.get(Calendar.YEAR) + "-" + String.format("%02d", clndr.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", clndr.get(Calendar.DATE));

                    Date maxdate = sdf.parse(dateToSet);
                    long longmaxdate = maxdate.getTime();
                    // setMaxDate gets local midnight of that day, so the from-date cannot reach
                    // the to-date.
                    _dial.getDatePicker().setMaxDate(longmaxdate);
                } catch (ParseException e) {
                    Log.e(TAG, "onClick: max date error::"+e.toString() );
                }


                _dial.show();
            }
        });

        // Mirrors the from picker: the earliest allowed to-date is the day after the current
        // from-date.
        btn_date_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog _dial = new DatePickerDialog (act,  new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        btn_date_to.setText(day+" "+getResources().getStringArray(R.array.arr_months)[month]+", "+year);
                        slctdTodate_rprt = year+"-"+String.format("%02d",month+1)+"-"+String.format("%02d",day);

                        yy_rprt_to = year;
                        mm_rprt_to = month;
                        dd_rprt_to = day;

                    }
                },yy_rprt_to,mm_rprt_to,dd_rprt_to);

                SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");

                try {

                    Calendar clndr = Calendar.getInstance();
                    clndr.set(yy_rprt_from,mm_rprt_from,dd_rprt_from);
                    // Adding one day also rolls over: the last day of month index 11 becomes day 1
                    // of month index 0 of the next year.
                    clndr.add(Calendar.DATE, +1);
                    String dateToSet = clndr.get(Calendar.YEAR) + "-" + String.format("%02d", clndr.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", clndr.get(Calendar.DATE));

                    Date mindate = sdf.parse(dateToSet);
                    long longmindate = mindate.getTime();

                    // Together with the from picker's bound, this keeps from strictly before to
                    // whenever each picker is opened after the other end was set.
                    _dial.getDatePicker().setMinDate(longmindate);

                } catch (ParseException e) {
                    Log.e(TAG, "onClick: min date error::"+e.toString() );
                }

                _dial.show();
            }
        });

        // A batch pick only stores the ids; nothing is fetched until the report button is tapped.
        spnnr_batch_rprt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                try{
                    slctdbatchdid_rprt = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid_rprt = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }catch (Exception e){
                    // A placeholder position or null list leaves both ids "0", and they go into
                    // the URL as they are.
                    slctdbatchdid_rprt = "0";
                    slctdclassid_rprt = "0";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_genrprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offline taps show the snackbar instead of opening a URL.
                if(connchk.isConnected()) {


                    /**
                     * 0::repurl
                     * 1::projname
                     * 2::classid
                     * 3::batchid
                     * 4::schlid
                     * 5::sd
                     * 6::ed
                     */
                    try {
                        // Split on hyphens into at least six pieces; the dates' own hyphens are
                        // safe because the dates are added after the split.
                        String[] url_segments = getResources().getString(R.string.url_rprt_diary_byrange).split("-");
                        // Pieces and values alternate: piece 0, project, piece 1, class, piece 2,
                        // batch, piece 3, school, piece 4, from-date, piece 5, to-date.
                        String url_to_rprt = url_segments[0] + _projname + url_segments[1] + slctdclassid_rprt + url_segments[2] + slctdbatchdid_rprt + url_segments[3]
                                +_schoolid+url_segments[4]+slctdFromdate_rprt+url_segments[5]+slctdTodate_rprt;

                        Log.e(TAG, "onClick: by range diary report url::---" + url_to_rprt + "---");

                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url_to_rprt));
                        startActivity(i);

                    } catch (Exception e) {

                        // Catches both a template with too few pieces and a failed startActivity.
                        Toast.makeText(act,"Something's wrong",Toast.LENGTH_SHORT).show();

                    }

                }else{
                    connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
                }

            }
        });

    }



    /*---------------------------------------------------------------------------------------------------
    ------------------------------------- >> RefreshAcademicSection << -----------------------------------
    ---------------------------------------------------------------------------------------------------*/
    public void refreshDiary(){
        // A new task object is made on each call because an AsyncTask instance can run only once.
        new getdiary().execute();
    }
    public void refreshDiaryIndividual(){
        // Reloads the individual list with the current slctdbatchdid_ind, slctdclassid_ind and
        // sdate_ind.
        new getdiaryIndividual().execute();
    }
    /*---------------------------------------------------------------------------------------------------
    ------------------------------------- >> RefreshAcademicSection << -----------------------------------
    ---------------------------------------------------------------------------------------------------*/



    /*---------------------------------------------------------------------------------------------------
    ------------------------------------- >> async tasks << -----------------------------------------
    ---------------------------------------------------------------------------------------------------*/
    ///---------------------------------------------------- fetch diary -----------------------------------

    public class getdiary extends AsyncTask<String,String,String>{

        /**
         * Set to true only when the connectivity check passes; false makes onPostExecute show the
         * offline snackbar.
         */
        Boolean bool_net = false;
        /**
         * Task-local result list, published to arrlst_diary only when the task finishes.
         */
        ArrayList<ContentValues> lst_diary;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The loader starts and the error text hides before the request, so stale "no data"
            // text is not shown during loading.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
            txtvw_error.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... strings) {

            // Starts empty, so offline runs, failed requests and non-1 replies all end in the
            // empty-list branch.
            lst_diary = new ArrayList<>();
            // Replaces the shared connchk; onPostExecute uses this same instance for its snackbar.
            connchk = new ConnectivityCheck(act);
            if(connchk.isConnected()){

                bool_net = true;

                // Sends the batch id, class id, date and database name; the class id may still be
                // null if no selection has been reported.
                List<NameValuePair> lst_param = new ArrayList<NameValuePair>();
                lst_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID),slctdbatchdid));
                lst_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID),slctdclassid));
                lst_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE),sdate));
                lst_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));

                try{

                    Log.e(TAG, "doInBackground: diary fetch posting list:: "+lst_param.toString() );

                    JsonHandler _jsonhand = new JsonHandler();
                    // Blocking POST on the worker thread; both the request and the reply are
                    // logged.
                    JSONObject _jsonobj_resp = _jsonhand.makeHttpRequest(getResources().getString(R.string.url_slct_diary),"POST",lst_param);
                    Log.e(TAG, "doInBackground: diary fetch response::"+_jsonobj_resp.toString() );

                    int success = _jsonobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // Only success 1 fills the list; any other code leaves it empty, which shows
                    // the error text.
                    if(success==1){

                        // Each row is copied into a ContentValues, including the subject name that
                        // comes with the diary row.
                        JSONArray _jsonarr = _jsonobj_resp.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLDIARY));
                        for(int i = 0;i<_jsonarr.length();i++){

                            JSONObject _jsonobj = _jsonarr.getJSONObject(i);

                            String did = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID));
                            String dbatchid = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID));
                            String dclassid = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID));
                            String dsubid = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID));
                            String dtmtblid = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID));
                            String ddate = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE));
                            String dtitle = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE));
                            String ddesc = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC));
                            String dcreatedby = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID));
                            String dschlid = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID));
                            String subName = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));


                            ContentValues _cv = new ContentValues();
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID),did);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID),dbatchid);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID),dclassid);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID),dsubid);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID),dtmtblid);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE),ddate);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE),dtitle);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC),ddesc);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID),dcreatedby);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID),dschlid);
                            _cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME),subName);

                            // If a later row lacks a key, the exception stops the loop, but rows
                            // added before it are still shown.
                            lst_diary.add(_cv);
                        }

                    }

                }catch (Exception e){
                    Log.e(TAG, "doInBackground: diary fetch error::"+e.toString() );
                }

            }else {
                // When offline no request is sent, and the list stays empty.
                bool_net = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Published on the UI thread before the adapter reads it.
            arrlst_diary = lst_diary;

            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            // The snackbar comes in addition to the empty-list handling below, not instead of it.
            if(!bool_net){
                connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
            }

            try {
                // A nonempty result gets a new adapter and shows the list; an empty one hides the
                // list and shows the error text.
                if(arrlst_diary.size()>0){
                    adap = new EmpDiaryAdapter(act,arrlst_diary);
                    rclrvw_diary.setAdapter(adap);
                    rclrvw_diary.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }else{
                    txtvw_error.setVisibility(View.VISIBLE);
                    rclrvw_diary.setVisibility(View.GONE);
                }
            }catch (Exception e){
                // Any failure while attaching the adapter falls back to the error text.
                Log.e(TAG, "onPostExecute: diary fetch error::"+e.toString() );
                txtvw_error.setVisibility(View.VISIBLE);
                rclrvw_diary.setVisibility(View.GONE);
            }

        }
    }
    ///---------------------------------------------------- fetch diary -----------------------------------



    ///---------------------------------------------------- fetch individual diary -----------------------------------

    public class getdiaryIndividual extends AsyncTask<String,String,String>{

        /**
         * Same offline flag and task-local list pattern as getdiary, for the individual pane.
         */
        Boolean bool_net = false;
        ArrayList<ContentValues> lst_diary_ind;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            imgvw_loader_ind.startAnimation(anim_rotate);
            imgvw_loader_ind.setVisibility(View.VISIBLE);
            txtvw_error_ind.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... strings) {

            // Starts empty, so every failure path shows the individual error text.
            lst_diary_ind = new ArrayList<>();
            // Replaces the shared connchk for this run.
            connchk = new ConnectivityCheck(act);
            if(connchk.isConnected()){

                bool_net = true;

                List<NameValuePair> lst_param = new ArrayList<NameValuePair>();
                // The request uses the school-diary key names for batch, class and date, with this
                // pane's values; only the endpoint differs from getdiary.
                lst_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID),slctdbatchdid_ind));
                lst_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID),slctdclassid_ind));
                lst_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE),sdate_ind));
                lst_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));

                try{

                    Log.e(TAG, "doInBackground: diary fetch posting list:: "+lst_param.toString() );

                    JsonHandler _jsonhand = new JsonHandler();
                    JSONObject _jsonobj_resp = _jsonhand.makeHttpRequest(getResources().getString(R.string.url_slct_diary_individual),"POST",lst_param);
                    Log.e(TAG, "doInBackground: diary fetch response::"+_jsonobj_resp.toString() );

                    int success = _jsonobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if(success==1){

                        // Rows are read from the individual-diary array of the reply.
                        JSONArray _jsonarr = _jsonobj_resp.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND));
                        for(int i = 0;i<_jsonarr.length();i++){

                            JSONObject _jsonobj = _jsonarr.getJSONObject(i);

                            // Besides the diary fields, each row carries the student's first name,
                            // last name and official id for the list rows.
                            String dContId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID));
                            String dStdId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID));
                            String dbatchid = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID));
                            String dclassid = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID));
                            String dTmtblId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID));
                            String ddate = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE));
                            String dtitle = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE));
                            String ddesc = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC));
                            String dcreatedby = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID));
                            String dschlid = _jsonobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID));
                            String dstdfname = _jsonobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                            String dstdlname = _jsonobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                            String dstdofficial = _jsonobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));


                            ContentValues _cv = new ContentValues();
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID),dContId);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID),dStdId);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID),dbatchid);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID),dclassid);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID),dTmtblId);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE),ddate);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE),dtitle);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC),ddesc);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID),dcreatedby);
                            _cv.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID),dschlid);
                            _cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),dstdfname);
                            _cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),dstdlname);
                            _cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID),dstdofficial);

                            // A missing key stops the loop in the catch; rows added before it stay
                            // in the list.
                            lst_diary_ind.add(_cv);

                        }

                    }

                }catch (Exception e){
                    Log.e(TAG, "doInBackground: diary fetch error::"+e.toString() );
                }

            }else {
                bool_net = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Published on the UI thread before the adapter is built from it.
            arrlst_diary_ind = lst_diary_ind;

            imgvw_loader_ind.setVisibility(View.GONE);
            imgvw_loader_ind.clearAnimation();

            if(!bool_net){
                connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
            }

            try {
                // A nonempty list gets a new adapter and is shown; otherwise the individual error
                // text shows instead.
                if(arrlst_diary_ind.size()>0){
                    adap_ind = new EmpDiaryIndAdapter(act,arrlst_diary_ind);
                    rclrvw_diary_ind.setAdapter(adap_ind);
                    rclrvw_diary_ind.setVisibility(View.VISIBLE);
                    txtvw_error_ind.setVisibility(View.GONE);
                }else{
                    txtvw_error_ind.setVisibility(View.VISIBLE);
                    rclrvw_diary_ind.setVisibility(View.GONE);
                }
            }catch (Exception e){
                Log.e(TAG, "onPostExecute: diary individual fetch error::"+e.toString() );
                txtvw_error_ind.setVisibility(View.VISIBLE);
                rclrvw_diary_ind.setVisibility(View.GONE);
            }

        }
    }
    ///------------------------------------------- fetch individual diary -----------------------------






    ///---------------------------------------------------------- get batches -----------------------------

    public class getBatches extends AsyncTask<String,String,String> {

        /**
         * The batch loader spins until the reply is applied to the spinners.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            imgvw_loader_batch.startAnimation(anim_rotate);
            imgvw_loader_batch.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {

            // With _dbname still "404", no request is sent and arrlst_batches is not created. If
            // it is still null, onPostExecute's size() throws and the catch shows the placeholder.
            if(!_dbname.equals("404")) {

                // The list is replaced before the request, so a failed request leaves an empty
                // list rather than old rows.
                arrlst_batches = new ArrayList<>();

                // Batches are filtered by school and the employee id _id.
                List<NameValuePair> lst_param_batch = new ArrayList<>();
                lst_param_batch.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                lst_param_batch.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
                lst_param_batch.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMPS_ID), _id));



                try{

                    Log.e(TAG, "doInBackground: select batches posting list::"+lst_param_batch.toString() );

                    JsonHandler _jsonhand = new JsonHandler();
                    // Blocking POST on the worker thread; the posted list and the reply are
                    // logged.
                    JSONObject _jsonobj_resp = _jsonhand.makeHttpRequest(getResources().getString(R.string.url_slct_batches_byempid),"POST",lst_param_batch);
                    Log.e(TAG, "doInBackground: json response::"+_jsonobj_resp.toString() );

                    int success = _jsonobj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // Only success 1 adds rows; other codes leave the list empty and the spinners
                    // show the placeholder.
                    if(success==1){

                        JSONArray _jsonarr = _jsonobj_resp.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                        for(int i = 0;i<_jsonarr.length();i++){

                            JSONObject _jsonobj = _jsonarr.getJSONObject(i);

                            /*-------------Batch-------*/

                            String bid = _jsonobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            String bNm = _jsonobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                            String bCode = _jsonobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                            String bClassId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                            String bSchlId = _jsonobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                            String bSdate = _jsonobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                            String bEdate = _jsonobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                            String bStat = _jsonobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                            String bActive = _jsonobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));

                            /*--------------Classes----------*/

                            String clsNm = _jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                            String clsCode = _jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                            String clsSection = _jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));



                            // Each batch row also carries its class name, code and section, which
                            // the spinner labels use.
                            ContentValues _cv_batch = new ContentValues();
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), bid);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), bNm);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), bCode);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), bClassId);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), bSchlId);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), bSdate);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), bEdate);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), bStat);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), bActive);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), clsNm);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), clsCode);
                            _cv_batch.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), clsSection);

                            // Rows are added in reply order, which fixes how spinner positions map
                            // to list indices everywhere else.
                            arrlst_batches.add(_cv_batch);

                        }

                    }

                }catch (Exception e){
                    // A missing key ends the loop here, and rows already added are still used.
                    Log.e(TAG, "doInBackground: BatchFetch error::"+e.toString() );
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            imgvw_loader_batch.setVisibility(View.GONE);
            imgvw_loader_batch.clearAnimation();

            // All three batch spinners are made visible whatever the outcome.
            spnnr_batch.setVisibility(View.VISIBLE);
            spnnr_batch_ind.setVisibility(View.VISIBLE);
            spnnr_batch_rprt.setVisibility(View.VISIBLE);
            try{
                // A nonempty list gives real labels to all three spinners; otherwise each gets a
                // single "No Batch Found" row.
                if(arrlst_batches.size()>0){

                    // One label list is built and shared by three separate ArrayAdapters, each
                    // spinner getting its own adapter.
                    List<String> lst_clsbtchstr = new ArrayList<>();
                    for(int i = 0;i<arrlst_batches.size();i++){
                        lst_clsbtchstr.add("("+ arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME))+") - "+
                                arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME))+" "+
                                arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)));
                    }
                    // New adapters let the spinners report their first selection, which drives the
                    // first diary fetches through their listeners.
                    spnnr_batch.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));
                    spnnr_batch_ind.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));
                    spnnr_batch_rprt.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));

                }else {
                    // The placeholder row makes the listeners' get(0) throw, leaving "0" batch and
                    // class ids.
                    List<String> lst_clsbtchstr = new ArrayList<>();
                    lst_clsbtchstr.add("No Batch Found");
                    spnnr_batch.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));
                    spnnr_batch_ind.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));
                    spnnr_batch_rprt.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));
                }
            }catch (Exception e){
                // Reached when arrlst_batches is null, and shows the same placeholder.
                Log.e(TAG, "onPostExecute: BatchFetch Error::"+e.toString() );
                List<String> lst_clsbtchstr = new ArrayList<>();
                lst_clsbtchstr.add("No Batch Found");
                spnnr_batch.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));
                spnnr_batch_ind.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));
                spnnr_batch_rprt.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_clsbtchstr));
            }


        }
    }

    ///---------------------------------------------------------- get batches -----------------------------

    /*---------------------------------------------------------------------------------------------------
    ------------------------------------- >> async tasks << -----------------------------------------
    ---------------------------------------------------------------------------------------------------*/




    /*---------------------------------------------------------------------------------------------------
    ------------------------------------- > other tasks << -----------------------------------------
    ---------------------------------------------------------------------------------------------------*/

    public String optimizeTextForDbOperation(String str){

        // Replaces a double quote with &#34; and then a single quote with &#39;. For example, it's
        // "ok" becomes it&#39;s &#34;ok&#34;. The inserted entities contain no quote characters,
        // so the order of the two steps does not change the result.
        String result = str.replace("\"","&#34;");
        result = result.replace("'","&#39;");
        // The pattern is the two-character sequence backslash-comma, not a bare comma. A plain
        // comma passes through unchanged; only a backslash followed by a comma becomes "&#44;".
        result = result.replace("\\,","&#44;");
        // As with the comma, the pattern is backslash followed by a backtick; a lone backtick is
        // left as it is.
        result = result.replace("\\`","&#96;");

        Log.e(TAG, "optimizeTextForDbOperation: result:: "+result );
        return result;
    }


    /**
     * Adds spacing around grid items. Column position is the adapter position modulo spanCount,
     * and the left and right offsets are split so every gap equals spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns; getItemOffsets divides by it, so it must be above zero.
         */
        private int spanCount;
        private int spacing;
        /**
         * When true, outer edges get spacing as well as the gaps between items.
         */
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Runs for each child as it is laid out. RecyclerView adds these offsets around the
         * child's bounds.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // item position
            int position = parent.getChildAdapterPosition(view);
            // item column
            int column = position % spanCount;

            if (includeEdge) {
                // With spanCount 3 and spacing 30, column 0 gets left 30 and right 10, column 1
                // left 20 and right 20, and column 2 left 10 and right 30. Every inner gap adds up
                // to 30 and both outer edges are 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset, since every row already gets spacing below
                // it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0. With spanCount 3 and spacing 30 the sides
                // are 0/20, 10/10 and 20/0, so the outer edges are flush and the inner gaps are
                // 20.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets spacing above it, so no space appears above the
                // first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts dp to pixels with the screen density and rounds to the nearest int. At density 2.0,
     * 8 dp gives 16 px, and 0 dp always gives 0.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /*---------------------------------------------------------------------------------------------------
    ------------------------------------- > other tasks << -----------------------------------------
    ---------------------------------------------------------------------------------------------------*/


}
