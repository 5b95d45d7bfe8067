/*
 * Shows a school's diary in three switchable panels: a whole-batch list for one date, a
 * per-student list for one date, and a date-range report opened as a link. onCreateView reads the
 * session preferences, binds the views and calls the three populate methods. getBatches fills all
 * three batch spinners from one list, which every batch listener reads by position. Picking a
 * batch or date stores ids and a date string in fields and starts getdiary or getdiaryIndividual,
 * which post them off the main thread and show the rows. The two add dialogs load choices,
 * validate, post the entry and refetch; "0" means nothing chosen.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.DiaryAdapter;
import pk.brivolia.aldermin.Adapters.DiaryIndAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Keeps the screen state in fields because the anonymous listeners, the nested AsyncTasks and the
 * inner task classes all read and write it across callbacks. Listeners run on the main thread,
 * while each doInBackground reads these fields from a worker thread.
 */
public class DiaryFragment extends Fragment {

    /**
     * Host activity, set at the start of onCreateView. Listeners and tasks use it for resources,
     * toasts, adapters and the window's root view, so none of them may run before onCreateView has
     * set it.
     */
    Activity act;
    /**
     * The default "404" is replaced in onCreateView by the host activity's school id. The id is
     * posted with the batch, subject, timetable and insert requests and inserted into all three
     * report links.
     */
    String _schoolid="404";
    /**
     * Chosen dates for the school list and the individual list, as year-month-day with two-digit
     * month and day; for example month index 2 and day 5 end in -03-05. Each is posted as the date
     * filter of its fetch and appended to its report link.
     */
    String sdate="", sdate_ind ="";
    /**
     * Session values read in onCreateView; each falls back to "404" when its key is missing.
     * getBatches skips its request while the database name is still "404", and the user id is
     * posted as the creator of new entries.
     */
    String _dbname,_projname, _id, _userid;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Log tag taken from the runtime class name, so every Log.e in this class is grouped under it.
     */
    String TAG=this.getClass().getSimpleName();

    Button btn_schlDiary, btn_indiDiary, btn_diaryRprt;
    LinearLayout lnlt_schldiary, lnlt_indDiary, lnlt_rprt;
    /**
     * Calendar-style date parts, with zero-based months, so every display or request string adds 1
     * to the month. The _dial set is shared by both add dialogs, the _ind set follows the
     * individual list, and the two _rprt sets hold the report range ends.
     */
    int yy, mm, dd, yy_dial, mm_dial, dd_dial, yy_ind, mm_ind, dd_ind,
            yy_rprt_from, mm_rprt_from, dd_rprt_from, yy_rprt_to, mm_rprt_to, dd_rprt_to;
    Spinner spnnr_batch, spnnr_batch_ind, spnnr_batch_rprt;
    RecyclerView rclrvw_diary, rclrvw_diary_ind;
    ImageView imgvw_loader_batch, imgvw_loader, imgvw_loader_ind;
    TextView txtvw_error, txtvw_error_ind;
    ConnectivityCheck connchk;
    Animation anim_rotate;
    /**
     * Date of the entry being created, in padded year-month-day form. Both add dialogs write it,
     * and each resets it to today when it opens, so it always belongs to the dialog last opened.
     */
    String date_newdiary ="";

    /**
     * Rows held as ContentValues keyed by the resource tag strings. arrlst_batches backs the three
     * page spinners and both dialog batch spinners by position, so index i of any batch spinner
     * maps to row i of this list. The subject, student and timetable lists back the dialog
     * spinners the same way.
     */
    ArrayList<ContentValues> arrlst_batches,
            arrlst_diary,
            arrlst_diary_ind,
            arrlst_std,
            arrlst_subjects,
            arrlst_timetables;
    /**
     * Both adapters are created anew on each successful fetch instead of being updated in place.
     */
    DiaryAdapter adap;
    DiaryIndAdapter adap_ind;

    /**
     * The one reference to whichever add dialog is open; the close and create handlers of both
     * dialogs dismiss it.
     */
    AlertDialog alertDial;
    /**
     * Selected ids for the page lists and the two dialogs. "0" marks no selection: each listener
     * falls back to it when its lookup throws, and the create buttons refuse to post while a
     * required one is "0". The timetable id and its start and end dates are written by both
     * dialogs.
     */
    String slctdbatchdid = "0",
            dial_slctdbatchdid ="0",
            dial_slctdclassid = "0",
            dial_slctdsubjid = "0",
            dial_slctdtimetableid = "0",
            dial_slctdTmtblSdate ="0",
            dial_slctdTmtblEdate = "0",
            slctdbatchdid_ind ="0",
            slctdclassid_ind = "0",
            dial_slctdclassid_ind = "0",
            dial_slctdstdid_ind = "0",
            dial_slctdbatchdid_ind = "0";
    /**
     * Class id for the school list; unlike the ids above it has no initial value and stays null
     * until the school spinner reports its first selection.
     */
    String slctdclassid;

    String fromDate="0", toDate = "0";
    /**
     * Report selections. The dates are set to yesterday and today by populateReport and kept in
     * padded year-month-day form because they go straight into the report link.
     */
    String slctdbatchdid_rprt = "0",
            slctdclassid_rprt = "0",
            slctdFromdate_rprt = "0",
            slctdTodate_rprt = "0";

    /**
     * Does no more than the base call; all setup happens in onCreateView, once the host activity
     * is available.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: the activity, school id and session values are read before the populate
     * methods run, because those methods install listeners and start getBatches, which all use
     * them. The cast requires the host to be an AcademicsTabActivity; any other host throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater _layinflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        _schoolid = ((AcademicsTabActivity)act)._schoolid;

        // Opens the private preferences file named by a string resource; every key read from it
        // below has "404" as its fallback.
        spref_sess = act.getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");
        _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");

        View _rootview = _layinflater.inflate(R.layout.fragment_diary, container, false);

        btn_schlDiary = (Button) _rootview.findViewById(R.id.btn_schldiary);
        btn_indiDiary = (Button) _rootview.findViewById(R.id.btn_individualdiary);
        btn_diaryRprt = (Button) _rootview.findViewById(R.id.btn_diaryrprt);

        lnlt_schldiary = (LinearLayout) _rootview.findViewById(R.id.lnlt_schldiary);
        lnlt_indDiary = (LinearLayout) _rootview.findViewById(R.id.lnlt_individualdiary);
        lnlt_rprt = (LinearLayout) _rootview.findViewById(R.id.lnlt_diaryrprts);

        spnnr_batch = (Spinner) _rootview.findViewById(R.id.spnnr_batchCls);
        spnnr_batch_ind = (Spinner) _rootview.findViewById(R.id.spnnr_batchCls_ind);
        spnnr_batch_rprt = (Spinner) _rootview.findViewById(R.id.spnnr_batchCls_rprt);

        rclrvw_diary = (RecyclerView) _rootview.findViewById(R.id.rclrvw_diary);
        rclrvw_diary_ind = (RecyclerView) _rootview.findViewById(R.id.rclrvw_diary_ind);

        imgvw_loader_batch = (ImageView) _rootview.findViewById(R.id.imgvw_loader_batch);
        imgvw_loader = (ImageView) _rootview.findViewById(R.id.imgvw_loader);
        imgvw_loader_ind = (ImageView) _rootview.findViewById(R.id.imgvw_loader_ind);

        txtvw_error = (TextView) _rootview.findViewById(R.id.txtvw_error);
        txtvw_error_ind = (TextView) _rootview.findViewById(R.id.txtvw_error_ind);

        // One rotate animation object is shared by the batch loader and both list loaders, while
        // the dialog loaders each load their own.
        AnimationUtils animUtil = new AnimationUtils();
        anim_rotate = animUtil.loadAnimation(act, R.anim.rotate);
        // Created here so the print buttons can test connectivity before any fetch runs; both
        // fetch tasks later replace it with a fresh instance from their background step.
        connchk = new ConnectivityCheck(act);

        // The three buttons act as tabs: each click gives its own button the dark background,
        // resets the other two and shows only its own panel, so exactly one panel is visible after
        // any click.
        btn_schlDiary.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                btn_schlDiary.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_indiDiary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_diaryRprt.setBackgroundResource(R.drawable.slctr_btn_green_sharp);

                lnlt_schldiary.setVisibility(View.VISIBLE);
                lnlt_indDiary.setVisibility(View.GONE);
                lnlt_rprt.setVisibility(View.GONE);
            }
        });

        btn_indiDiary.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                btn_schlDiary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_indiDiary.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_diaryRprt.setBackgroundResource(R.drawable.slctr_btn_green_sharp);

                lnlt_schldiary.setVisibility(View.GONE);
                lnlt_indDiary.setVisibility(View.VISIBLE);
                lnlt_rprt.setVisibility(View.GONE);
            }
        });

        btn_diaryRprt.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                btn_schlDiary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_indiDiary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_diaryRprt.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);

                lnlt_schldiary.setVisibility(View.GONE);
                lnlt_indDiary.setVisibility(View.GONE);
                lnlt_rprt.setVisibility(View.VISIBLE);
            }
        });

        // Only populateAllDiary starts getBatches, yet that task also fills the individual and
        // report spinners, so all three calls must run before the batch list arrives for their
        // listeners to be in place.
        populateAllDiary(_rootview);
        populateIndividualDiary(_rootview);
        populateReport(_rootview);

        return _rootview;
    }

    /**
     * Sets up the whole-batch panel: list layout, today's date, the date picker, the batch
     * listener, the print link and the add dialog. It ends by starting getBatches, whose spinner
     * update triggers the first diary load.
     */
    public void populateAllDiary(View _rootview){
        Button btn_date = (Button) _rootview.findViewById(R.id.btn_date);

        final FloatingActionButton fab_add = (FloatingActionButton) _rootview.findViewById(R.id.fab_newdiary);
        final FloatingActionButton fab_print = (FloatingActionButton) _rootview.findViewById(R.id.fab_print);

        // A one-column grid with zero spacing, so the item decoration added next contributes no
        // offsets at all.
        GridLayoutManager layMngr = new GridLayoutManager(act, 1);
        rclrvw_diary.setLayoutManager(layMngr);
        rclrvw_diary.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_diary.setItemAnimator(new DefaultItemAnimator());

        // The panel starts on today; for example month index 0 and day 9 show 9 with the first
        // name in arr_months, and sdate ends in -01-09.
        Calendar cal = Calendar.getInstance();
        yy= cal.get(Calendar.YEAR);
        mm= cal.get(Calendar.MONTH);
        dd = cal.get(Calendar.DATE);
        btn_date.setText(dd + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);
        sdate = yy + "-"+ String.format("%02d", mm+1) +"-"+String.format("%02d", dd);

        // Hides both floating buttons while the user drags the list and shows them again when
        // scrolling stops; the settling state leaves them as they are.
        rclrvw_diary.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    fab_print.hide();
                    fab_add.hide();
                }
                else if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    fab_print.show();
                    fab_add.show();
                }
            }
        });

        // The picker opens at yy, mm and dd, the last chosen date. Choosing a date rewrites the
        // label and sdate, stores the parts for the next opening, and refetches the list straight
        // away.
        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DatePickerDialog dialDate = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker datePicker, int _yy, int _mm, int _dd) {
                        btn_date.setText(_dd + " " + getResources().getStringArray(R.array.arr_months)[_mm] + ", " + _yy);
                        sdate = _yy + "-"+ String.format("%02d", _mm+1) +"-"+String.format("%02d", _dd);

                        yy = _yy;
                        mm = _mm;
                        dd = _dd;

                        new getdiary().execute();
                    }
                }, yy, mm, dd);
                dialDate.show();
            }
        });

        // Fires when getBatches sets the adapter as well as on a user choice, which is how the
        // first diary load starts. With the "No Batch Found" placeholder or a null batch list the
        // lookup throws, both ids fall back to "0", and the fetch still runs with them.
        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    slctdbatchdid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }
                catch (Exception e){
                    slctdbatchdid = "0";
                    slctdclassid= "0";
                }

                new getdiary().execute();
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Builds the report link by splitting a URL template resource on "-" and putting values
        // between the pieces: P0 + project + P1 + batch + P2 + class + P3 + school + P4 + date.
        // The date's own dashes are safe because it is added after the split; a template with
        // fewer than five pieces throws and shows the toast.
        fab_print.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (connchk.isConnected()) {
                    try {
                        String[] stkerp_printurl_arr = getResources().getString(R.string.url_rprt_diary).split("-");

                        String url = stkerp_printurl_arr[0] + _projname
                                + stkerp_printurl_arr[1] + slctdbatchdid
                                + stkerp_printurl_arr[2] + slctdclassid
                                + stkerp_printurl_arr[3] + _schoolid
                                + stkerp_printurl_arr[4] + sdate;

                        Log.e(TAG, "onClick: overall diary report url::---" + url + "---");

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // Hands the link to any app that handles ACTION_VIEW; if none does,
                        // startActivity throws and the catch shows the toast.
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(act, "Something's wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Offline, no link is opened; the helper shows its message on the window's
                    // root view.
                    connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
                }
            }
        });

        // Opens the school add dialog. Batch and class are reset to "0", so create is refused
        // until the dialog's batch spinner reports a selection, which also loads subjects and
        // timetables.
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dial_slctdclassid="0";
                dial_slctdbatchdid="0";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Add New Diary");

                final View viewDial = View.inflate(getActivity(), R.layout.dial_new_diary, null);

                final Spinner spnnr_batch = (Spinner) viewDial.findViewById(R.id.spnnr_batch);
                final Spinner spnnr_subj = (Spinner) viewDial.findViewById(R.id.spnnr_subject);
                final Spinner spnnr_tmetable = (Spinner) viewDial.findViewById(R.id.spnnr_timetable);
                final Button btn_date = (Button) viewDial.findViewById(R.id.btn_date);
                final Button btn_close = (Button) viewDial.findViewById(R.id.btn_close);
                Button btn_create = (Button) viewDial.findViewById(R.id.btn_create);
                final EditText edtxt_desc = (EditText) viewDial.findViewById(R.id.edtxt_desc);
                final EditText edtxt_title = (EditText)viewDial.findViewById(R.id.edtxt_title);

                final TextView txtvw_counter = (TextView) viewDial.findViewById(R.id.txtvw_counter);

                final ImageView imgvw_loader_subj = (ImageView) viewDial.findViewById(R.id.imgvw_loader_subj);
                final ImageView imgvw_loader_tmtbl = (ImageView) viewDial.findViewById(R.id.imgvw_loader_tmtbl);

                // Rebuilds the labels from arrlst_batches in the same order so dialog positions
                // match list rows, each as "(batch name) - class name section". If no batch list
                // exists yet the loop adds nothing and the spinner stays empty.
                List<String> lstBatches = new ArrayList<String>();
                for (int i=0; arrlst_batches != null && i<arrlst_batches.size(); i++){
                    lstBatches.add("(" +
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME))
                            + ") - " +
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME))
                            + " " +
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME))
                    );
                }
                spnnr_batch.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstBatches));

                // Each batch choice starts two independent fetches, subjects for the chosen class
                // and timetables for today. Either may finish first, and each updates only its own
                // spinner, loader and selected id.
                spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            dial_slctdbatchdid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            dial_slctdclassid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        }
                        catch (Exception e){
                            dial_slctdbatchdid = "0";
                            dial_slctdclassid = "0";
                        }

                        // Subject fetch. When the batch id is "0" no request is made, the list
                        // stays empty, and onPostExecute shows the placeholder and sets the
                        // subject id to "0".
                        new AsyncTask<String, String, String>(){
                            Boolean bool_subj=false;
                            @Override protected void onPreExecute() {
                                imgvw_loader_subj.setVisibility(View.VISIBLE);
                                AnimationUtils animUtil = new AnimationUtils();
                                imgvw_loader_subj.startAnimation(animUtil.loadAnimation(getActivity(), R.anim.rotate));
                            }
                            @Override protected String doInBackground(String... aVoid) {
                                // Replaced on the worker thread before the request, so the subject
                                // listener reads whichever list object is current when a selection
                                // happens.
                                arrlst_subjects = new ArrayList<>();
                                if (!dial_slctdbatchdid.equals("0")){
                                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                    nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                                    nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SUBJECTASSIGNTOEMP_CLASSID), dial_slctdclassid));
                                    nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SUBJECTASSIGNTOEMP_SCHLID), _schoolid));

                                    try{
                                        Log.e(TAG, "doInBackground: subj posting list::"+nameValuePairs.toString() );
                                        JsonHandler jhndler = new JsonHandler();
                                        // Posts database name, class id and school id. A success
                                        // value other than 1 leaves the list empty and bool_subj
                                        // false.
                                        JSONObject jsonResp= jhndler.makeHttpRequest(getResources().getString(R.string.url_slct_subjects_foradmin_byclsid), "POST", nameValuePairs);
                                        Log.e(TAG, "doInBackground: subj json response::"+jsonResp.toString() );

                                        // A missing key in the response, the array or any one
                                        // subject throws into the catch, which sets bool_subj
                                        // false, so onPostExecute shows the placeholder even if
                                        // some subjects were already added.
                                        int succ = jsonResp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                        if (succ == 1){
                                            JSONArray jsonarry_subj = jsonResp.getJSONArray(getResources().getString(R.string.TAG_SI_SUBJECTS));
                                            for (int i=0; i<jsonarry_subj.length(); i++){
                                                JSONObject jobjSubj = jsonarry_subj.getJSONObject(i);

                                                String subjid, subjname, subjcode, subjtyp, subjclsid, subjschlid, subjactive;

                                                subjid = jobjSubj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_ID));
                                                subjname = jobjSubj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));
                                                subjcode = jobjSubj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE));
                                                subjtyp = jobjSubj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE));
                                                subjclsid = jobjSubj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID));
                                                subjschlid = jobjSubj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_SCHLID));
                                                subjactive = jobjSubj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE));

                                                ContentValues cv_subj = new ContentValues();
                                                cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_ID), subjid);
                                                cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME), subjname);
                                                cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE), subjcode);
                                                cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE), subjtyp);
                                                cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID), subjclsid);
                                                cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_SCHLID), subjschlid);
                                                cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE), subjactive);

                                                arrlst_subjects.add(cv_subj);
                                            }
                                            bool_subj=true;
                                        }
                                        else {
                                            bool_subj=false;
                                        }
                                    }
                                    catch (Exception e){
                                        bool_subj=false;
                                        Log.e(TAG, "doInBackground: subFetchError::"+e.toString() );
                                    }
                                }
                                return null;
                            }
                            // Labels read "name - type". The first subject's id is stored directly
                            // so a valid id exists even before the subject listener runs.
                            @Override protected void onPostExecute(String s) {
                                imgvw_loader_subj.clearAnimation();
                                imgvw_loader_subj.setVisibility(View.GONE);

                                if (bool_subj && arrlst_subjects.size() > 0){
                                    List<String> lstSub = new ArrayList<String>();
                                    for (int i=0; i<arrlst_subjects.size(); i++){
                                        lstSub.add(arrlst_subjects.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME))
                                                        + " - "
                                                        + arrlst_subjects.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE))
                                        );
                                    }
                                    spnnr_subj.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstSub));

                                    dial_slctdsubjid = arrlst_subjects.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_SUBJECTS_ID));
                                }
                                else {

                                    // With no subjects the spinner shows a single placeholder and
                                    // the id is "0", which makes the create check fail.
                                    List<String> lstSub = new ArrayList<String>();
                                    lstSub.add("No subject Found");

                                    spnnr_subj.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstSub));
                                    dial_slctdsubjid = "0";
                                }

                            }
                        }.execute();

                        // Timetable fetch. It does not use the chosen batch; it posts today's date
                        // as the start-date parameter with the school id, so each batch change
                        // reloads the same list for the current day.
                        new AsyncTask<String, String, String>(){
                            Boolean bool_timetable=false;
                            @Override protected void onPreExecute() {
                                imgvw_loader_tmtbl.setVisibility(View.VISIBLE);
                                AnimationUtils animUtil = new AnimationUtils();
                                imgvw_loader_tmtbl.startAnimation(animUtil.loadAnimation(getActivity(), R.anim.rotate));
                            }
                            @Override protected String doInBackground(String... aVoid) {

                                Calendar cal = Calendar.getInstance();
                                int _dd, _mm, _yy;
                                _dd = cal.get(Calendar.DATE);
                                _mm = cal.get(Calendar.MONTH);
                                _yy = cal.get(Calendar.YEAR);

                                // Replaced on the worker thread; the individual dialog's timetable
                                // task writes this same field.
                                arrlst_timetables=new ArrayList<>();

                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE),
                                        _yy + "-"+String.format("%02d", _mm+1)+"-"+String.format("%02d", _dd)
                                ));
                                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID), _schoolid));

                                try{
                                    Log.e(TAG, "doInBackground: timetable posting list::"+nameValuePairs.toString() );
                                    JsonHandler jhndler = new JsonHandler();
                                    JSONObject jsonResp= jhndler.makeHttpRequest(getResources().getString(R.string.url_slct_timetable_forDiary), "POST", nameValuePairs);
                                    Log.e(TAG, "doInBackground: timetable json response::"+jsonResp.toString() );

                                    int succ = jsonResp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                    // Success 1 fills the list and sets bool_timetable; any other
                                    // value or exception leaves it false and the placeholder is
                                    // shown.
                                    if (succ == 1){
                                        JSONArray jsonarry_subj = jsonResp.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE));
                                        for (int i=0; i<jsonarry_subj.length(); i++){
                                            JSONObject jobjTimetable = jsonarry_subj.getJSONObject(i);

                                            String tmtblid, tmtblLabel, tmtblSdate, tmtblEdate, tmtblSchlid, tmtblActive;

                                            tmtblid = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                                            tmtblLabel = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL));
                                            tmtblSdate = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                            tmtblEdate = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                                            tmtblSchlid = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID));
                                            tmtblActive = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE));

                                            ContentValues cv_tmtbl = new ContentValues();
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ID), tmtblid);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL), tmtblLabel);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE), tmtblSdate);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE), tmtblEdate);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID), tmtblSchlid);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE), tmtblActive);

                                            arrlst_timetables.add(cv_tmtbl);
                                        }
                                        bool_timetable=true;
                                    }
                                    else {
                                        bool_timetable=false;
                                    }
                                }
                                catch (Exception e){
                                    bool_timetable=false;
                                    Log.e(TAG, "doInBackground: timeTableFetchError::"+e.toString() );
                                }
                                return null;
                            }
                            @Override protected void onPostExecute(String s) {
                                imgvw_loader_tmtbl.clearAnimation();
                                imgvw_loader_tmtbl.setVisibility(View.GONE);

                                // Each label is "(label) start / end" with both dates rearranged
                                // by reversing their three dash-separated parts, e.g. parts A-B-C
                                // become C-B-A, turning year-month-day into day-month-year. Each
                                // stored date needs three such parts for this indexing.
                                if (bool_timetable && arrlst_timetables.size() > 0){
                                    List<String> lstTmtbl = new ArrayList<String>();
                                    for (int i=0; i<arrlst_timetables.size(); i++){
                                        ContentValues cv_tmtbl = arrlst_timetables.get(i);

                                        String _sdate = cv_tmtbl.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                        String _edate = cv_tmtbl.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));

                                        String[] _sdate_arr = _sdate.split("\\-");
                                        String[] _edate_arr = _edate.split("\\-");

                                        _sdate = _sdate_arr[2] + "-" +_sdate_arr[1] + "-" + _sdate_arr[0];
                                        _edate = _edate_arr[2] + "-" +_edate_arr[1] + "-" + _edate_arr[0];

                                        lstTmtbl.add("(" + cv_tmtbl.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL)) +") " +
                                                _sdate +" / " + _edate
                                        );
                                    }
                                    spnnr_tmetable.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstTmtbl));

                                    // The first timetable's id and both dates are stored at once;
                                    // the dates later become the bounds of the entry-date picker.
                                    dial_slctdtimetableid= arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                                    dial_slctdTmtblSdate = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                    dial_slctdTmtblEdate = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                                }
                                else {

                                    // With no timetables the id and both dates become "0". The
                                    // date picker then cannot parse the bounds and opens without
                                    // limits, and create is refused.
                                    List<String> lstTmtbl = new ArrayList<String>();
                                    lstTmtbl.add("No timetable Found");
                                    spnnr_tmetable.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstTmtbl));
                                    dial_slctdtimetableid="0";
                                    dial_slctdTmtblSdate="0";
                                    dial_slctdTmtblEdate="0";
                                }
                            }
                        }.execute();
                    }

                    @Override public void onNothingSelected(AdapterView<?> adapterView) {}
                });

                // Maps the spinner position to arrlst_subjects. The placeholder position over an
                // empty list throws and resets the id to "0", which blocks creation.
                spnnr_subj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            dial_slctdsubjid = arrlst_subjects.get(i).getAsString(getResources().getString(R.string.TAG_SI_SUBJECTS_ID));
                        }
                        catch (Exception e){
                            dial_slctdsubjid = "0";
                        }
                    }

                    @Override public void onNothingSelected(AdapterView<?> adapterView) {}
                });

                // Same mapping for timetables; the id and both bound dates always change together,
                // so the picker limits always belong to the chosen timetable.
                spnnr_tmetable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            dial_slctdtimetableid = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                            dial_slctdTmtblSdate = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                            dial_slctdTmtblEdate = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                        }
                        catch (Exception e){
                            dial_slctdtimetableid = "0";
                            dial_slctdTmtblSdate = "0";
                            dial_slctdTmtblEdate ="0";
                        }
                    }

                    @Override public void onNothingSelected(AdapterView<?> adapterView) {}
                });

                // The entry date starts at today each time the dialog opens, independent of the
                // chosen timetable's range.
                Calendar cal = Calendar.getInstance();
                yy_dial= cal.get(Calendar.YEAR);
                mm_dial= cal.get(Calendar.MONTH);
                dd_dial = cal.get(Calendar.DATE);
                btn_date.setText(dd_dial + " " + getResources().getStringArray(R.array.arr_months)[mm_dial] + ", " + yy_dial);
                date_newdiary = yy_dial + "-"+ String.format("%02d", mm_dial+1) +"-"+String.format("%02d", dd_dial);

                // The picker opens at the last chosen dialog date, bounded by the selected
                // timetable. The y-M-d pattern accepts one or more digits per part. A bound is
                // applied only if it parses, so a "0" bound leaves that side open.
                btn_date.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        DatePickerDialog dialDate = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                            @Override public void onDateSet(DatePicker datePicker, int _yy, int _mm, int _dd) {
                                btn_date.setText(_dd + " " + getResources().getStringArray(R.array.arr_months)[_mm] + ", " + _yy);
                                date_newdiary = _yy + "-"+ String.format("%02d", _mm+1) +"-"+String.format("%02d", _dd);

                                yy_dial = _yy;
                                mm_dial = _mm;
                                dd_dial = _dd;
                            }
                        }, yy_dial, mm_dial, dd_dial);

                        SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");
                        try{
                            // The parsed value is local midnight at the start of the timetable's
                            // first day, so that day itself stays selectable.
                            long minDate = sdf.parse(dial_slctdTmtblSdate).getTime();
                            dialDate.getDatePicker().setMinDate(minDate);
                            Log.e(TAG, "onClick: min date::"+dial_slctdTmtblSdate );
                        }
                        catch (ParseException p){
                            Log.e(TAG, "onClick: min date error::"+p.toString() );
                        }
                        try{
                            long maxDate = sdf.parse(dial_slctdTmtblEdate).getTime();
                            dialDate.getDatePicker().setMaxDate(maxDate);
                            Log.e(TAG, "onClick: max date::"+dial_slctdTmtblEdate );
                        }
                        catch (ParseException p){
                            Log.e(TAG, "onClick: max date error::"+p.toString() );
                        }
                        dialDate.show();
                    }
                });

                // Shows the description length as a three-digit count over 250; for example 7
                // characters give 007/250, while 1000 gives 1000/250 since %03d only pads.
                edtxt_desc.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) {
                        txtvw_counter.setText(String.format("%03d", s.length())+"/250");
                    }
                });

                // Dismisses whichever dialog alertDial points to; each add button reassigns it
                // when its dialog opens.
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        alertDial.dismiss();
                    }
                });

                // Runs every check before deciding, so all problems show at once: empty title and
                // description mark their fields, and missing batch, subject or timetable each
                // raise a snackbar in the dialog. counter counts the failed checks and the post
                // happens only at zero. Only an exactly empty string fails; whitespace passes.
                btn_create.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        String desc = edtxt_desc.getText().toString();
                        String title = edtxt_title.getText().toString();

                        int counter = 0;

                        if (title.equals("")) {
                            edtxt_title.setError(getResources().getString(R.string.err_empty));
                            counter++;
                        }
                        if (desc.equals("")) {
                            edtxt_desc.setError(getResources().getString(R.string.err_empty));
                            counter++;
                        }

                        if (dial_slctdbatchdid.equals("0") || dial_slctdclassid.equals("0")) {
                            // The OK action has an empty handler; tapping it only dismisses the
                            // indefinite snackbar.
                            Snackbar.make(viewDial, "No Batch and Class selected", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(R.color.white)).show();
                            counter++;
                        }
                        if (dial_slctdsubjid.equals("0")) {
                            Snackbar.make(viewDial, "No Subject selected", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(R.color.white)).show();
                            counter++;
                        }
                        if (dial_slctdtimetableid.equals("0")) {
                            Snackbar.make(viewDial, "No Timetable selected", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(R.color.white)).show();
                            counter++;
                        }

                        if (counter == 0){
                            // Title and description are escaped by optimizeTextForDbOperation; the
                            // ids and entry date go as held, with the session user as creator and
                            // the school id.
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID), dial_slctdbatchdid));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID), dial_slctdclassid));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID), dial_slctdsubjid));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID), dial_slctdtimetableid));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE), date_newdiary));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE), optimizeTextForDbOperation(title)));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC), optimizeTextForDbOperation(desc)) );
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID), _userid));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID), _schoolid));

                            Log.e(TAG, "onClick: new diary posting list:: "+nameValuePairs.toString() );

                            // Insert task. The progress dialog stays up while the request runs and
                            // is dismissed first in onPostExecute, whatever the outcome.
                            new AsyncTask<String, String, String>(){
                                ProgressDialog dialProg;
                                String msg ="";
                                Boolean bool_newdiary = false, bool_already = false;

                                @Override protected void onPreExecute() {
                                    dialProg = new ProgressDialog(getActivity());
                                    dialProg.setMessage("processing. please wait.");
                                    dialProg.show();
                                }
                                @Override protected String doInBackground(String... aVoid) {
                                    try{
                                        JsonHandler jhndler = new JsonHandler();
                                        JSONObject jsonResp= jhndler.makeHttpRequest(getResources().getString(R.string.url_ins_schldiary), "POST", nameValuePairs);

                                        // The message key is read before branching, so a response
                                        // without it throws into the catch and is reported as a
                                        // generic failure even when success was 1.
                                        int succ = jsonResp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                        msg = jsonResp.getString(getResources().getString(R.string.TAG_MSG));

                                        // Success 1 means created; 3 means the server refused and
                                        // its message is shown while the dialog stays open; any
                                        // other value or an exception shows the generic error.
                                        if (succ == 1){
                                            bool_newdiary = true;
                                            bool_already = false;
                                        }
                                        else if (succ == 3){
                                            bool_already=true;
                                            bool_newdiary = false;
                                        }
                                        else {
                                            bool_already=false;
                                            bool_newdiary = false;
                                        }
                                    }
                                    catch (Exception e){
                                        bool_newdiary = false;
                                        bool_already = false;
                                        Log.e(TAG, "doInBackground: new diary insert error::"+e.toString() );
                                    }
                                    return null;
                                }
                                @Override protected void onPostExecute(String s) {
                                    dialProg.dismiss();
                                    if (bool_already) {
                                        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                                    } else if (bool_newdiary) {
                                        // Only on success is the dialog closed and the page list
                                        // refetched, using the page's own batch and date, which
                                        // may differ from the entry just added.
                                        alertDial.dismiss();
                                        Toast.makeText(act, "Diary created successfully", Toast.LENGTH_SHORT).show();
                                        new getdiary().execute();
                                    }
                                    else {
                                        Toast.makeText(act, act.getResources().getString(R.string.err_somethingwrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();

                        }
                    }
                });

                builder.setView(viewDial);
                alertDial = builder.create();
                alertDial.show();
            }
        });
        // Started last, after every listener is installed, so the selection events it triggers
        // find them ready.
        new getBatches().execute();
    }

    /**
     * Sets up the per-student panel with its own date, ids, loader and dialog. It does not fetch
     * batches itself; its spinner is filled by the getBatches started in populateAllDiary.
     */
    public void populateIndividualDiary(View _rootview){
        Button btn_date = (Button) _rootview.findViewById(R.id.btn_date_ind);
        final FloatingActionButton fab_add = (FloatingActionButton) _rootview.findViewById(R.id.fab_newdiary_ind);
        final FloatingActionButton fab_print = (FloatingActionButton) _rootview.findViewById(R.id.fab_print_ind);

        GridLayoutManager layMngr = new GridLayoutManager(act, 1);
        rclrvw_diary_ind.setLayoutManager(layMngr);
        rclrvw_diary_ind.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_diary_ind.setItemAnimator(new DefaultItemAnimator());

        // Starts on today, with the same padded year-month-day format as the school panel.
        Calendar cal = Calendar.getInstance();
        yy_ind= cal.get(Calendar.YEAR);
        mm_ind= cal.get(Calendar.MONTH);
        dd_ind = cal.get(Calendar.DATE);
        btn_date.setText(dd_ind + " " + getResources().getStringArray(R.array.arr_months)[mm_ind] + ", " + yy_ind);
        sdate_ind = yy_ind + "-"+ String.format("%02d", mm_ind+1) +"-"+String.format("%02d", dd_ind);

        // Hides the panel's two floating buttons while dragging and shows them again when
        // scrolling stops.
        rclrvw_diary_ind.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    fab_print.hide();
                    fab_add.hide();
                }
                else if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    fab_print.show();
                    fab_add.show();
                }
            }
        });

        // Also fires when getBatches sets the adapter, which starts the first individual load; a
        // failed lookup sends "0" ids to the fetch.
        spnnr_batch_ind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    slctdbatchdid_ind = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid_ind = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }
                catch (Exception e){
                    slctdbatchdid_ind = "0";
                    slctdclassid_ind = "0";
                }

                new getdiaryIndividual().execute();
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Same flow as the school picker but on the _ind fields: opens at the last chosen date,
        // stores the choice and refetches the individual list.
        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Log.e(TAG, "onClick: sdate_individual::"+sdate_ind );

                DatePickerDialog dialDate = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker datePicker, int _yy, int _mm, int _dd) {
                        btn_date.setText(_dd + " " + getResources().getStringArray(R.array.arr_months)[_mm] + ", " + _yy);
                        sdate_ind = _yy + "-"+ String.format("%02d", _mm+1) +"-"+String.format("%02d", _dd);

                        yy_ind = _yy;
                        mm_ind = _mm;
                        dd_ind = _dd;

                        new getdiaryIndividual().execute();
                    }
                }, yy_ind, mm_ind, dd_ind);
                dialDate.show();
            }
        });

        // Same template scheme as the school report with class before batch: P0 + project + P1 +
        // class + P2 + batch + P3 + school + P4 + date; too few pieces throw and show the toast.
        fab_print.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (connchk.isConnected()) {
                    try {
                        String[] stkerp_printurl_arr = getResources().getString(R.string.url_rprt_diary_ind).split("-");

                        String url = stkerp_printurl_arr[0] + _projname
                                + stkerp_printurl_arr[1] + slctdclassid_ind
                                + stkerp_printurl_arr[2] + slctdbatchdid_ind
                                + stkerp_printurl_arr[3] + _schoolid
                                + stkerp_printurl_arr[4] + sdate_ind;

                        Log.e(TAG, "onClick: individual diary report url::---" + url + "---");

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(act, "Something's wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
                }
            }
        });

        // Opens the individual add dialog, which picks a student where the school dialog picks a
        // subject; batch and class restart at "0" until the dialog spinner reports a selection.
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dial_slctdclassid_ind="0";
                dial_slctdbatchdid_ind="0";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Add New Diary");

                final View viewDial = View.inflate(getActivity(), R.layout.dial_new_diary_ind, null);

                final Spinner spnnr_batch_dial_ind = (Spinner) viewDial.findViewById(R.id.spnnr_batch);
                final Spinner spnnr_std_dial_ind = (Spinner) viewDial.findViewById(R.id.spnnr_std);
                final Spinner spnnr_tmetable_dial_ind = (Spinner) viewDial.findViewById(R.id.spnnr_timetable);
                final Button btn_date_dial_ind = (Button) viewDial.findViewById(R.id.btn_date);
                final Button btn_close_dial_ind = (Button) viewDial.findViewById(R.id.btn_close);
                Button btn_create_dial_ind = (Button) viewDial.findViewById(R.id.btn_create);
                final EditText edtxt_desc_dial_ind = (EditText) viewDial.findViewById(R.id.edtxt_desc);
                final EditText edtxt_title_dial_ind = (EditText)viewDial.findViewById(R.id.edtxt_title);

                final TextView txtvw_counter_dial_ind = (TextView) viewDial.findViewById(R.id.txtvw_counter);

                final ImageView imgvw_loader_std_dial_ind = (ImageView) viewDial.findViewById(R.id.imgvw_loader_std);
                final ImageView imgvw_loader_tmtbl_dial_ind = (ImageView) viewDial.findViewById(R.id.imgvw_loader_tmtbl);

                // Built from arrlst_batches in order, so dialog positions map to list rows exactly
                // as on the page spinners.
                List<String> lstBatches = new ArrayList<String>();
                for (int i=0; arrlst_batches != null && i<arrlst_batches.size(); i++){
                    lstBatches.add("(" +
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME))
                            + ") - " +
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME))
                            + " " +
                            arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME))
                    );
                }
                spnnr_batch_dial_ind.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstBatches));

                // A batch choice starts a student fetch for that batch and class and the same
                // today-based timetable fetch as the school dialog.
                spnnr_batch_dial_ind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            dial_slctdbatchdid_ind = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            dial_slctdclassid_ind = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        }
                        catch (Exception e){
                            dial_slctdbatchdid_ind = "0";
                            dial_slctdclassid_ind = "0";
                        }

                        new AsyncTask<String, String, String>(){
                            Boolean bool_std=false;
                            ArrayList<ContentValues> arrlst_fetched = new ArrayList<>();
                            @Override protected void onPreExecute() {
                                // No student is chosen while the fetch runs, so a create meanwhile
                                // is refused instead of saving the previous batch's student under
                                // the new batch.
                                arrlst_std = new ArrayList<>();
                                dial_slctdstdid_ind = "0";
                                imgvw_loader_std_dial_ind.setVisibility(View.VISIBLE);
                                AnimationUtils animUtil = new AnimationUtils();
                                imgvw_loader_std_dial_ind.startAnimation(animUtil.loadAnimation(getActivity(), R.anim.rotate));
                            }
                            @Override protected String doInBackground(String... aVoid) {
                                // The students are gathered in the task's own list, which
                                // onPostExecute publishes, so the listener below never reads a
                                // list being filled on this thread.
                                arrlst_fetched = new ArrayList<>();
                                // Skipped when the batch is "0"; the empty list then shows the "No
                                // student Found" placeholder and the student id stays "0".
                                if (!dial_slctdbatchdid_ind.equals("0")){
                                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                    nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                                    nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), dial_slctdbatchdid_ind));
                                    nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), dial_slctdclassid_ind));

                                    try{
                                        Log.e(TAG, "doInBackground: std posting list::"+nameValuePairs.toString() );
                                        JsonHandler jhndler = new JsonHandler();
                                        // Posts database name, batch id and class id; no school id
                                        // is sent with this request.
                                        JSONObject jsonResp= jhndler.makeHttpRequest(getResources().getString(R.string.url_slct_std_bybatchandclass_forAdminDiary), "POST", nameValuePairs);
                                        Log.e(TAG, "doInBackground: std json response::"+jsonResp.toString() );

                                        int succ = jsonResp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                        // Success 1 fills the task's own list; another value or an
                                        // exception sets bool_std false and the placeholder is
                                        // shown.
                                        if (succ == 1){
                                            JSONArray jsonarry_std = jsonResp.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                                            for (int i=0; i<jsonarry_std.length(); i++){
                                                JSONObject jobjStd = jsonarry_std.getJSONObject(i);

                                                String stdid, stdfname, stdlname;

                                                stdid = jobjStd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                                                stdfname = jobjStd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                                                stdlname = jobjStd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));

                                                ContentValues cv_std = new ContentValues();
                                                cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), stdid);
                                                cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), stdfname);
                                                cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), stdlname);

                                                arrlst_fetched.add(cv_std);
                                            }
                                            bool_std=true;
                                        }
                                        else {
                                            bool_std=false;
                                        }
                                    }
                                    catch (Exception e){
                                        bool_std=false;
                                        Log.e(TAG, "doInBackground: std FetchError::"+e.toString() );
                                    }
                                }
                                return null;
                            }
                            // Publishing happens here on the main thread. Labels read "first -
                            // last", and the first student's id is stored as the default choice so
                            // create works without touching the spinner.
                            @Override protected void onPostExecute(String s) {
                                arrlst_std = arrlst_fetched;
                                imgvw_loader_std_dial_ind.clearAnimation();
                                imgvw_loader_std_dial_ind.setVisibility(View.GONE);

                                if (bool_std && arrlst_std.size() > 0){
                                    List<String> lstSub = new ArrayList<String>();
                                    for (int i=0; i<arrlst_std.size(); i++){
                                        lstSub.add(arrlst_std.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))
                                                + " - "
                                                + arrlst_std.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_LNAME))
                                        );
                                    }
                                    spnnr_std_dial_ind.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstSub));

                                    dial_slctdstdid_ind = arrlst_std.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                                }
                                else {
                                    List<String> lstSub = new ArrayList<String>();
                                    lstSub.add("No student Found");

                                    spnnr_std_dial_ind.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstSub));
                                    dial_slctdstdid_ind = "0";
                                }
                            }
                        }.execute();

                        // Matches the school dialog's timetable task and writes the same shared
                        // timetable list, ids and bound dates.
                        new AsyncTask<String, String, String>(){
                            Boolean bool_timetable=false;
                            @Override protected void onPreExecute() {
                                imgvw_loader_tmtbl_dial_ind.setVisibility(View.VISIBLE);
                                AnimationUtils animUtil = new AnimationUtils();
                                imgvw_loader_tmtbl_dial_ind.startAnimation(animUtil.loadAnimation(getActivity(), R.anim.rotate));
                            }
                            @Override protected String doInBackground(String... aVoid) {

                                Calendar cal = Calendar.getInstance();
                                int _dd, _mm, _yy;
                                _dd = cal.get(Calendar.DATE);
                                _mm = cal.get(Calendar.MONTH);
                                _yy = cal.get(Calendar.YEAR);

                                arrlst_timetables=new ArrayList<>();

                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE),
                                        _yy + "-"+String.format("%02d", _mm+1)+"-"+String.format("%02d", _dd)
                                ));
                                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID), _schoolid));

                                try{
                                    Log.e(TAG, "doInBackground: timetable posting list::"+nameValuePairs.toString() );
                                    JsonHandler jhndler = new JsonHandler();
                                    JSONObject jsonResp= jhndler.makeHttpRequest(getResources().getString(R.string.url_slct_timetable_forDiary), "POST", nameValuePairs);
                                    Log.e(TAG, "doInBackground: timetable json response::"+jsonResp.toString() );

                                    int succ = jsonResp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                    if (succ == 1){
                                        JSONArray jsonarry_subj = jsonResp.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE));
                                        for (int i=0; i<jsonarry_subj.length(); i++){
                                            JSONObject jobjTimetable = jsonarry_subj.getJSONObject(i);

                                            String tmtblid, tmtblLabel, tmtblSdate, tmtblEdate, tmtblSchlid, tmtblActive;

                                            tmtblid = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                                            tmtblLabel = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL));
                                            tmtblSdate = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                            tmtblEdate = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                                            tmtblSchlid = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID));
                                            tmtblActive = jobjTimetable.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE));

                                            ContentValues cv_tmtbl = new ContentValues();
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ID), tmtblid);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL), tmtblLabel);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE), tmtblSdate);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE), tmtblEdate);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID), tmtblSchlid);
                                            cv_tmtbl.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE), tmtblActive);

                                            arrlst_timetables.add(cv_tmtbl);
                                        }
                                        bool_timetable=true;
                                    }
                                    else {
                                        bool_timetable=false;
                                    }
                                }
                                catch (Exception e){
                                    bool_timetable=false;
                                    Log.e(TAG, "doInBackground: timeTableFetchError::"+e.toString() );
                                }
                                return null;
                            }
                            @Override protected void onPostExecute(String s) {
                                imgvw_loader_tmtbl_dial_ind.clearAnimation();
                                imgvw_loader_tmtbl_dial_ind.setVisibility(View.GONE);

                                if (bool_timetable && arrlst_timetables.size() > 0){
                                    List<String> lstTmtbl = new ArrayList<String>();
                                    for (int i=0; i<arrlst_timetables.size(); i++){
                                        ContentValues cv_tmtbl = arrlst_timetables.get(i);

                                        String _sdate = cv_tmtbl.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                        String _edate = cv_tmtbl.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));

                                        String[] _sdate_arr = _sdate.split("\\-");
                                        String[] _edate_arr = _edate.split("\\-");

                                        _sdate = _sdate_arr[2] + "-" +_sdate_arr[1] + "-" + _sdate_arr[0];
                                        _edate = _edate_arr[2] + "-" +_edate_arr[1] + "-" + _edate_arr[0];

                                        lstTmtbl.add("(" + cv_tmtbl.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL)) +") " +
                                                _sdate +" / " + _edate
                                        );
                                    }
                                    spnnr_tmetable_dial_ind.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstTmtbl));

                                    dial_slctdtimetableid= arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                                    dial_slctdTmtblSdate = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                                    dial_slctdTmtblEdate = arrlst_timetables.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                                }
                                else {

                                    List<String> lstTmtbl = new ArrayList<String>();
                                    lstTmtbl.add("No timetable Found");
                                    spnnr_tmetable_dial_ind.setAdapter(new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lstTmtbl));
                                    dial_slctdtimetableid="0";
                                    dial_slctdTmtblSdate="0";
                                    dial_slctdTmtblEdate="0";
                                }
                            }
                        }.execute();
                    }

                    @Override public void onNothingSelected(AdapterView<?> adapterView) {}
                });

                // Reads the list last published by the student task. While a fetch runs it is
                // empty, so any selection then resets the id to "0".
                spnnr_std_dial_ind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try{
                            dial_slctdstdid_ind = arrlst_std.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        }
                        catch (Exception e){
                            dial_slctdstdid_ind= "0";
                        }
                    }
                    @Override public void onNothingSelected(AdapterView<?> adapterView) {}
                });

                // Keeps the timetable id and both bound dates together, falling back to "0" for
                // all three when the position has no row.
                spnnr_tmetable_dial_ind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        try {
                            dial_slctdtimetableid = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                            dial_slctdTmtblSdate = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                            dial_slctdTmtblEdate = arrlst_timetables.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                        }
                        catch (Exception e){
                            dial_slctdtimetableid = "0";
                            dial_slctdTmtblSdate = "0";
                            dial_slctdTmtblEdate ="0";
                        }
                    }

                    @Override public void onNothingSelected(AdapterView<?> adapterView) {}
                });

                // Reuses the shared dialog date fields, resetting them and date_newdiary to today
                // when this dialog opens.
                Calendar cal = Calendar.getInstance();
                yy_dial= cal.get(Calendar.YEAR);
                mm_dial= cal.get(Calendar.MONTH);
                dd_dial = cal.get(Calendar.DATE);
                btn_date_dial_ind.setText(dd_dial + " " + getResources().getStringArray(R.array.arr_months)[mm_dial] + ", " + yy_dial);
                date_newdiary = yy_dial + "-"+ String.format("%02d", mm_dial+1) +"-"+String.format("%02d", dd_dial);

                btn_date_dial_ind.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        DatePickerDialog dialDate = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                            @Override public void onDateSet(DatePicker datePicker, int _yy, int _mm, int _dd) {
                                btn_date_dial_ind.setText(_dd + " " + getResources().getStringArray(R.array.arr_months)[_mm] + ", " + _yy);
                                date_newdiary = _yy + "-"+ String.format("%02d", _mm+1) +"-"+String.format("%02d", _dd);

                                yy_dial = _yy;
                                mm_dial = _mm;
                                dd_dial = _dd;
                            }
                        }, yy_dial, mm_dial, dd_dial);

                        // The bounds come from the selected timetable as in the school dialog,
                        // each applied only when it parses.
                        SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");
                        try{
                            long minDate = sdf.parse(dial_slctdTmtblSdate).getTime();
                            dialDate.getDatePicker().setMinDate(minDate);
                            Log.e(TAG, "onClick: min date::"+dial_slctdTmtblSdate );
                        }
                        catch (ParseException p){
                            Log.e(TAG, "onClick: min date error::"+p.toString() );
                        }
                        try{
                            long maxDate = sdf.parse(dial_slctdTmtblEdate).getTime();
                            dialDate.getDatePicker().setMaxDate(maxDate);
                            Log.e(TAG, "onClick: max date::"+dial_slctdTmtblEdate );
                        }
                        catch (ParseException p){
                            Log.e(TAG, "onClick: max date error::"+p.toString() );
                        }
                        dialDate.show();
                    }
                });

                // Same three-digit counter over 250 as the school dialog.
                edtxt_desc_dial_ind.addTextChangedListener(new TextWatcher() {
                    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override public void afterTextChanged(Editable s) {
                        txtvw_counter_dial_ind.setText(String.format("%03d", s.length())+"/250");
                    }
                });

                btn_close_dial_ind.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        alertDial.dismiss();
                    }
                });

                // Same validation as the school form with a student check in place of the subject
                // check; a post happens only with title, description, batch, class, student and
                // timetable all set.
                btn_create_dial_ind.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        String desc = edtxt_desc_dial_ind.getText().toString();
                        String title = edtxt_title_dial_ind.getText().toString();

                        int counter = 0;

                        if (title.equals("")) {
                            edtxt_title_dial_ind.setError(getResources().getString(R.string.err_empty));
                            counter++;
                        }
                        if (desc.equals("")) {
                            edtxt_desc_dial_ind.setError(getResources().getString(R.string.err_empty));
                            counter++;
                        }

                        if (dial_slctdbatchdid_ind.equals("0") || dial_slctdclassid_ind.equals("0")) {
                            Snackbar.make(viewDial, "No Batch and Class selected", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(R.color.white)).show();
                            counter++;
                        }
                        if (dial_slctdstdid_ind.equals("0")) {
                            Snackbar.make(viewDial, "No Stuent selected", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(R.color.white)).show();
                            counter++;
                        }
                        if (dial_slctdtimetableid.equals("0")) {
                            Snackbar.make(viewDial, "No Timetable selected", Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(R.color.white)).show();
                            counter++;
                        }

                        if (counter == 0){
                            // Posts under the individual-diary keys, with the student id added and
                            // title and description escaped.
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID), dial_slctdstdid_ind));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID), dial_slctdbatchdid_ind));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID), dial_slctdclassid_ind));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID), dial_slctdtimetableid));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE), date_newdiary));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE), optimizeTextForDbOperation(title)));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC), optimizeTextForDbOperation(desc)) );
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID), _userid));
                            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID), _schoolid));

                            Log.e(TAG, "onClick: new diary ind posting list:: "+nameValuePairs.toString() );

                            new AsyncTask<String, String, String>(){
                                ProgressDialog dialProg;
                                String msg ="";
                                Boolean bool_newdiary = false, bool_already = false;

                                @Override protected void onPreExecute() {
                                    dialProg = new ProgressDialog(getActivity());
                                    dialProg.setMessage("processing. please wait.");
                                    dialProg.show();
                                }
                                @Override protected String doInBackground(String... aVoid) {
                                    try{
                                        JsonHandler jhndler = new JsonHandler();
                                        JSONObject jsonResp= jhndler.makeHttpRequest(getResources().getString(R.string.url_ins_schldiaryind), "POST", nameValuePairs);
                                        Log.e(TAG, "doInBackground: new diary response::"+jsonResp.toString() );
                                        // As in the school insert, a missing message key sends
                                        // even a success response into the catch and the generic
                                        // toast.
                                        int succ = jsonResp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                        msg = jsonResp.getString(getResources().getString(R.string.TAG_MSG));

                                        if (succ == 1){
                                            bool_newdiary = true;
                                            bool_already = false;
                                        }
                                        else if (succ == 3){
                                            bool_already=true;
                                            bool_newdiary = false;
                                        }
                                        else {
                                            bool_already=false;
                                            bool_newdiary = false;
                                        }
                                    }
                                    catch (Exception e){
                                        bool_already=false;
                                        bool_newdiary = false;
                                        Log.e(TAG, "doInBackground: new diary ind insert error::"+e.toString() );
                                    }
                                    return null;
                                }
                                @Override protected void onPostExecute(String s) {
                                    dialProg.dismiss();
                                    if (bool_already) {
                                        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                                    } else if (bool_newdiary) {
                                        // Refetches the individual list using the panel's own
                                        // batch and date.
                                        alertDial.dismiss();
                                        Toast.makeText(act, "Individual Diary created successfully", Toast.LENGTH_SHORT).show();
                                        new getdiaryIndividual().execute();
                                    }
                                    else {
                                        Toast.makeText(act, act.getResources().getString(R.string.err_somethingwrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();

                        }
                    }
                });

                builder.setView(viewDial);
                alertDial = builder.create();
                alertDial.show();
            }
        });
    }

    /**
     * Sets up the range report: a default range of yesterday to today, pickers that keep the from
     * date strictly before the to date, a batch spinner filled by getBatches, and a button that
     * opens the report link.
     */
    public void populateReport(View _rootview){
        Button btn_date_from = (Button)_rootview.findViewById(R.id.btn_date_from);
        Button btn_date_to = (Button)_rootview.findViewById(R.id.btn_date_to);
        Button btn_rprt = (Button)_rootview.findViewById(R.id.btn_genrprt);

        Calendar cal = Calendar.getInstance();
        yy_rprt_to= cal.get(Calendar.YEAR);
        mm_rprt_to= cal.get(Calendar.MONTH);
        dd_rprt_to = cal.get(Calendar.DATE);

        // Stepping back one day rolls over months and years, e.g. day 1 of month index 3 becomes
        // the last day of month index 2.
        cal.add(Calendar.DATE, -1);

        yy_rprt_from= cal.get(Calendar.YEAR);
        mm_rprt_from= cal.get(Calendar.MONTH);
        dd_rprt_from = cal.get(Calendar.DATE);

        // Labels show day, month name and year; the name comes from arr_months indexed by the
        // zero-based month.
        btn_date_from.setText(dd_rprt_from + " " + getResources().getStringArray(R.array.arr_months)[mm_rprt_from] + ", " + yy_rprt_from);
        // fromDate and toDate are unpadded; the padded slctd values are the ones inserted into the
        // report link.
        fromDate = yy_rprt_from + "-" + (mm_rprt_from +1) +"-"+dd_rprt_from;
        slctdFromdate_rprt = yy_rprt_from + "-"+ String.format("%02d", mm_rprt_from+1) +"-"+String.format("%02d", dd_rprt_from);

        btn_date_to.setText(dd_rprt_to + " " + getResources().getStringArray(R.array.arr_months)[mm_rprt_to] + ", " + yy_rprt_to);
        toDate = yy_rprt_to + "-" + (mm_rprt_to +1) +"-"+dd_rprt_to;
        slctdTodate_rprt = yy_rprt_to + "-"+ String.format("%02d", mm_rprt_to+1) +"-"+String.format("%02d", dd_rprt_to);

        // The from picker's maximum is one day before the current to date, so from can never reach
        // to; for example a to date on day 1 of month index 5 caps from at the last day of month
        // index 4.
        btn_date_from.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                DatePickerDialog dialDate = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker datePicker, int _yy, int _mm, int _dd) {
                        btn_date_from.setText(_dd + " " + getResources().getStringArray(R.array.arr_months)[_mm] + ", " + _yy);
                        slctdFromdate_rprt = _yy + "-"+ String.format("%02d", _mm+1) +"-"+String.format("%02d", _dd);

                        yy_rprt_from = _yy;
                        mm_rprt_from = _mm;
                        dd_rprt_from = _dd;
                    }
                }, yy_rprt_from, mm_rprt_from, dd_rprt_from);

                SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");

                try{
                    Calendar calM = Calendar.getInstance();
                    // set keeps the current time of day, but only the date parts are read back and
                    // reparsed, so the bound is midnight of that day.
                    calM.set(yy_rprt_to, mm_rprt_to, dd_rprt_to);
                    calM.add(Calendar.DATE, -1);

                    int maxD = calM.get(Calendar.DATE);
                    int maxM= calM.get(Calendar.MONTH);
                    int maxY = calM.get(Calendar.YEAR);

                    long maxDate = sdf.parse(maxY+"-"+String.format("%02d", (maxM+1)) +"-"+String.format("%02d", maxD)).getTime();
                    dialDate.getDatePicker().setMaxDate(maxDate);
                }
                catch (ParseException e){
                    Log.e(TAG, "onClick: max date error::"+e.toString() );
                }
                dialDate.show();
            }
        });

        // Mirror of the from picker: its minimum is one day after the current from date, keeping
        // the range at least two days long.
        btn_date_to.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                DatePickerDialog dialDate = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override public void onDateSet(DatePicker datePicker, int _yy, int _mm, int _dd) {
                        btn_date_to.setText(_dd + " " + getResources().getStringArray(R.array.arr_months)[_mm] + ", " + _yy);
                        slctdTodate_rprt = _yy + "-"+ String.format("%02d", _mm+1) +"-"+String.format("%02d", _dd);

                        yy_rprt_to= _yy;
                        mm_rprt_to = _mm;
                        dd_rprt_to = _dd;
                    }
                }, yy_rprt_to, mm_rprt_to, dd_rprt_to);

                SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");

                try{
                    Calendar calM = Calendar.getInstance();
                    calM.set(yy_rprt_from, mm_rprt_from, dd_rprt_from);
                    calM.add(Calendar.DATE, +1);

                    int minD = calM.get(Calendar.DATE);
                    int minM= calM.get(Calendar.MONTH);
                    int minY = calM.get(Calendar.YEAR);

                    long minDate = sdf.parse(minY+"-"+String.format("%02d", (minM+1)) +"-"+String.format("%02d", minD)).getTime();
                    dialDate.getDatePicker().setMinDate(minDate);
                }
                catch (ParseException e){
                    Log.e(TAG, "onClick: min date error::"+e.toString() );
                }
                dialDate.show();
            }
        });

        // Unlike the other batch spinners, a choice here only stores ids; nothing is fetched until
        // the report button is pressed.
        spnnr_batch_rprt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    slctdbatchdid_rprt = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid_rprt= arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }
                catch (Exception e){
                    slctdbatchdid_rprt="0";
                    slctdclassid_rprt="0";
                }
            }
            @Override public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Six-piece template: P0 + project + P1 + class + P2 + batch + P3 + school + P4 + from +
        // P5 + to. Fewer pieces throw and show the toast. The ids go in as held, "0" included when
        // no batch resolved.
        btn_rprt.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (connchk.isConnected()) {
                    try {
                        String[] stkerp_printurl_arr = getResources().getString(R.string.url_rprt_diary_byrange).split("-");

                        String url = stkerp_printurl_arr[0] + _projname
                                + stkerp_printurl_arr[1] + slctdclassid_rprt
                                + stkerp_printurl_arr[2] + slctdbatchdid_rprt
                                + stkerp_printurl_arr[3] + _schoolid
                                + stkerp_printurl_arr[4] + slctdFromdate_rprt
                                + stkerp_printurl_arr[5] + slctdTodate_rprt;

                        Log.e(TAG, "onClick: by range diary report url::---" + url + "---");

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(act, "Something's wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
                }
            }
        });
    }

    /**
     * Loads this school's batches once and fills the three page spinners from the same list, so
     * their positions line up with rows of arrlst_batches.
     */
    public class getBatches extends AsyncTask <String , String, String>{
        @Override protected void onPreExecute() {
            imgvw_loader_batch.startAnimation(anim_rotate);
            imgvw_loader_batch.setVisibility(View.VISIBLE);
        }
        @Override protected String doInBackground(String... aVoid) {
            // With the database name still at its default the request is skipped and
            // arrlst_batches keeps its earlier value, null on the first run; onPostExecute then
            // lands in its catch and shows the placeholder.
            if (!_dbname.equals("404")){
                // Assigned on the worker thread before the request; a failed or empty response
                // leaves it empty, which shows the placeholder.
                arrlst_batches = new ArrayList<>();

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
                // Also posts the session's sys id under the employee-id key, alongside database
                // name and school id.
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMPS_ID), _id) );

                try{
                    Log.e(TAG, "doInBackground: select batches posting list::"+nameValuePairs.toString() );
                    JsonHandler jhandler = new JsonHandler();
                    JSONObject jsonResp = jhandler.makeHttpRequest(getResources().getString(R.string.url_slct_batches_byschlid_foradmin), "POST", nameValuePairs);
                    Log.e(TAG, "doInBackground: json response::"+jsonResp.toString() );

                    int succ = jsonResp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // Other success values add nothing. An exception part way through the loop
                    // keeps the rows already added, and those rows still appear in the spinners.
                    if (succ == 1){
                        JSONArray jsonarray_batch = jsonResp.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                        for (int i=0; i<jsonarray_batch.length(); i++){
                            JSONObject jsonobj_batch = jsonarray_batch.getJSONObject(i);

                            String batchid, batchname, batchcode, batchclassid, batchschlid, batchsdate,
                                    batchedate, batchstat, batchactive, classname, classcode, classSection;

                            batchid = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            batchname = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                            batchcode = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                            batchclassid = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                            batchschlid = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                            batchsdate = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                            batchedate = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                            batchstat = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                            batchactive = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                            classname = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                            classcode = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                            classSection = jsonobj_batch.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                            ContentValues cv_batch = new ContentValues();
                            cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), batchid);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), batchname);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), batchcode);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), batchclassid);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), batchschlid);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), batchsdate);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), batchedate);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), batchstat);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), batchactive);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), classname);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), classcode);
                            cv_batch.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), classSection);

                            arrlst_batches.add(cv_batch);
                        }
                    }
                }
                catch (Exception e){
                    Log.e(TAG, "doInBackground: BatchFetch error::"+e.toString() );
                }
            }
            return null;
        }
        /**
         * Makes all three spinners visible, then fills them; setting the adapters brings the first
         * selection events, which start the school and individual diary loads.
         */
        @Override protected void onPostExecute(String s) {
            imgvw_loader_batch.setVisibility(View.GONE);
            imgvw_loader_batch.clearAnimation();
            spnnr_batch.setVisibility(View.VISIBLE);
            spnnr_batch_ind.setVisibility(View.VISIBLE);
            spnnr_batch_rprt.setVisibility(View.VISIBLE);

            try{
                if (arrlst_batches.size() > 0){
                    List<String> lstBatches = new ArrayList<String>();
                    for (int i=0; i<arrlst_batches.size(); i++){
                        lstBatches.add("(" +
                                arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME))
                                        + ") - " +
                                arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME))
                                        + " " +
                                arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME))
                                    );
                    }
                    spnnr_batch.setAdapter(new ArrayAdapter<String> (act, android.R.layout.simple_spinner_item, lstBatches));
                    spnnr_batch_ind.setAdapter(new ArrayAdapter<String> (act, android.R.layout.simple_spinner_item, lstBatches));
                    spnnr_batch_rprt.setAdapter(new ArrayAdapter<String> (act, android.R.layout.simple_spinner_item, lstBatches));
                }
                else {
                    List<String> lstBatches = new ArrayList<String>();
                    lstBatches.add("No Batch Found");

                    spnnr_batch.setAdapter(new ArrayAdapter<String> (act, android.R.layout.simple_spinner_item, lstBatches));
                    spnnr_batch_ind.setAdapter(new ArrayAdapter<String> (act, android.R.layout.simple_spinner_item, lstBatches));
                    spnnr_batch_rprt.setAdapter(new ArrayAdapter<String> (act, android.R.layout.simple_spinner_item, lstBatches));
                }
            }
            catch (Exception e){
                Log.e(TAG, "onPostExecute: BatchFetch Error::"+e.toString() );

                List<String> lstBatches = new ArrayList<String>();
                lstBatches.add("No Batch Found");

                spnnr_batch.setAdapter(new ArrayAdapter<String> (act, android.R.layout.simple_spinner_item, lstBatches));
                spnnr_batch_ind.setAdapter(new ArrayAdapter<String> (act, android.R.layout.simple_spinner_item, lstBatches));
                spnnr_batch_rprt.setAdapter(new ArrayAdapter<String> (act, android.R.layout.simple_spinner_item, lstBatches));
            }
        }
    }

    /**
     * Fetches the school diary for the current batch, class and date into its own list, published
     * to arrlst_diary only in onPostExecute.
     */
    public class getdiary extends AsyncTask<String , String, String>{
        Boolean bool_net = false;
        ArrayList<ContentValues> lst_diary;
        @Override protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
            txtvw_error.setVisibility(View.GONE);
        }
        @Override protected String doInBackground(String... aVoid) {
            lst_diary = new ArrayList<>();
            // A fresh connectivity helper is created on the worker thread and stored in the shared
            // field that the print buttons also use.
            connchk = new ConnectivityCheck(act);
            if (connchk.isConnected()){
                bool_net = true;

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // Posts batch, class, date and database name; when no batch resolved, the "0" ids
                // are posted as they are.
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID), slctdbatchdid));
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID), slctdclassid));
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE), sdate));
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname)) ;

                try{
                    Log.e(TAG, "doInBackground: diary fetch posting list:: "+nameValuePairs.toString() );
                    JsonHandler jhndler = new JsonHandler();
                    JSONObject jsonResp = jhndler.makeHttpRequest(getResources().getString(R.string.url_slct_diary), "POST", nameValuePairs);
                    Log.e(TAG, "doInBackground: diary fetch response::"+jsonResp.toString() );

                    int succ = jsonResp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // A success value other than 1 leaves the list empty, which shows the error
                    // text; an exception mid-loop keeps the rows already added.
                    if (succ == 1){
                        JSONArray jsonarry_diary = jsonResp.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLDIARY));
                        for (int i=0; i<jsonarry_diary.length(); i++){
                            JSONObject jobjDiary = jsonarry_diary.getJSONObject(i);

                            String diary_id, diary_batchid, diary_classid, diary_subjid, diary_timetable, diary_date,
                                    diary_title, diary_desc, diary_createdby, diary_schlid, subjName;

                            diary_id = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID));
                            diary_batchid = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID));
                            diary_classid = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID));
                            diary_subjid = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID));
                            diary_timetable = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID));
                            diary_date = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE));
                            diary_title = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE));
                            diary_desc = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC));
                            diary_createdby = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID));
                            diary_schlid = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID));
                            // Each row also carries the subject name from the response, stored
                            // under the subject tag for the adapter.
                            subjName = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));

                            ContentValues cv_diary = new ContentValues();
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID), diary_id);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID), diary_batchid);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID), diary_classid);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID), diary_subjid);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID), diary_timetable);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE), diary_date);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE), diary_title);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC), diary_desc);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID), diary_createdby);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID), diary_schlid);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME), subjName);

                            lst_diary.add(cv_diary);
                        }
                    }
                }
                catch (Exception e){
                    Log.e(TAG, "doInBackground: diary fetch error::"+e.toString() );
                }
            }
            else {
                bool_net = false;
            }
            return null;
        }
        /**
         * Always replaces arrlst_diary, then shows either a new adapter or the error text.
         * Offline, the connectivity message appears too and the empty list leads to the error
         * text.
         */
        @Override protected void onPostExecute(String s) {
            arrlst_diary = lst_diary;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            if (!bool_net){
                connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
            }

            try{
                if (arrlst_diary.size() > 0){
                    adap = new DiaryAdapter(act, arrlst_diary);
                    rclrvw_diary.setAdapter(adap);
                    rclrvw_diary.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }
                else {
                    txtvw_error.setVisibility(View.VISIBLE);
                    rclrvw_diary.setVisibility(View.GONE);
                }
            }
            catch (Exception e){
                Log.e(TAG, "onPostExecute: diary fetch error::"+e.toString() );
                txtvw_error.setVisibility(View.VISIBLE);
                rclrvw_diary.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Starts a new school fetch with the current selections. Each call runs a separate task, and
     * the one finishing last decides what is shown.
     */
    public void refreshDiary (){
        new getdiary().execute();
    }

    /**
     * Individual counterpart of getdiary, with the same loader, offline and empty handling on the
     * _ind views.
     */
    public class getdiaryIndividual extends AsyncTask<String , String, String>{
        Boolean bool_net = false;
        ArrayList<ContentValues> lst_diary_ind;
        @Override protected void onPreExecute() {
            imgvw_loader_ind.startAnimation(anim_rotate);
            imgvw_loader_ind.setVisibility(View.VISIBLE);
            txtvw_error_ind.setVisibility(View.GONE);
        }
        @Override protected String doInBackground(String... aVoid) {
            lst_diary_ind = new ArrayList<>();
            connchk = new ConnectivityCheck(act);
            if (connchk.isConnected()){
                bool_net = true;

                // Sends the individual selections under the school-diary parameter names; only the
                // endpoint differs from getdiary.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID), slctdbatchdid_ind));
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID), slctdclassid_ind));
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE), sdate_ind));
                nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname)) ;

                try{
                    Log.e(TAG, "doInBackground: diary fetch posting list:: "+nameValuePairs.toString() );
                    JsonHandler jhndler = new JsonHandler();
                    JSONObject jsonResp = jhndler.makeHttpRequest(getResources().getString(R.string.url_slct_diary_individual), "POST", nameValuePairs);
                    Log.e(TAG, "doInBackground: diary fetch response::"+jsonResp.toString() );

                    int succ = jsonResp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if (succ == 1){
                        JSONArray jsonarry_diary = jsonResp.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND));
                        for (int i=0; i<jsonarry_diary.length(); i++){
                            JSONObject jobjDiary = jsonarry_diary.getJSONObject(i);

                            String diary_id, diary_stdid, diary_batchid, diary_classid, diary_timetable, diary_date,
                                    diary_title, diary_desc, diary_createdby, diary_schlid,
                                    stdfname, stdlname, stdofcid;

                            // Rows use the individual-diary tags plus the student's first name,
                            // last name and official id for the adapter.
                            diary_id = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID));
                            diary_stdid = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID));
                            diary_batchid = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID));
                            diary_classid = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID));
                            diary_timetable = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID));
                            diary_date = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE));
                            diary_title = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE));
                            diary_desc = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC));
                            diary_createdby = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID));
                            diary_schlid = jobjDiary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID));
                            stdfname = jobjDiary.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                            stdlname = jobjDiary.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                            stdofcid = jobjDiary.getString(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));

                            ContentValues cv_diary = new ContentValues();
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID), diary_id);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID), diary_stdid);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID), diary_batchid);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID), diary_classid);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID), diary_timetable);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE), diary_date);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE), diary_title);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC), diary_desc);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID), diary_createdby);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID), diary_schlid);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), stdfname);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), stdlname);
                            cv_diary.put(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID), stdofcid);

                            lst_diary_ind.add(cv_diary);
                        }
                    }
                }
                catch (Exception e){
                    Log.e(TAG, "doInBackground: diary fetch error::"+e.toString() );
                }
            }
            else {
                bool_net = false;
            }
            return null;
        }
        /**
         * Replaces arrlst_diary_ind and shows a new adapter, or the error text when the list is
         * empty or anything throws.
         */
        @Override protected void onPostExecute(String s) {
            arrlst_diary_ind = lst_diary_ind;
            imgvw_loader_ind.setVisibility(View.GONE);
            imgvw_loader_ind.clearAnimation();
            if (!bool_net){
                connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
            }

            try{
                if (arrlst_diary_ind.size() > 0){
                    adap_ind = new DiaryIndAdapter(act, arrlst_diary_ind);
                    rclrvw_diary_ind.setAdapter(adap_ind);
                    rclrvw_diary_ind.setVisibility(View.VISIBLE);
                    txtvw_error_ind.setVisibility(View.GONE);
                }
                else {
                    txtvw_error_ind.setVisibility(View.VISIBLE);
                    rclrvw_diary_ind.setVisibility(View.GONE);
                }
            }
            catch (Exception e){
                Log.e(TAG, "onPostExecute: diary individual fetch error::"+e.toString() );
                txtvw_error_ind.setVisibility(View.VISIBLE);
                rclrvw_diary_ind.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Starts a new individual fetch with the current selections; as with refreshDiary, the last
     * task to finish decides the display.
     */
    public void refreshDiaryIndividual (){
        new getdiaryIndividual().execute();
    }

    /**
     * Converts density-independent pixels to pixels with the display's density and rounds, e.g. 8
     * dp at density 2.0 gives 16; both lists pass 0, which stays 0.
     */
    private int dpToPx(int dp) {
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
        return px;
    }

    /**
     * Spreads one spacing value across the columns of a grid so the gaps between items look even.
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

        /**
         * With includeEdge, outer edges get full spacing and inner gaps are split: for 3 columns
         * and 30 px, column 0 gets left 30 and right 10, column 1 gets 20 and 20, column 2 gets 10
         * and 30, and only the first row gets a top offset. Without it the outer edges get none.
         * Here spanCount 1 and spacing 0 make every offset 0.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }

    }

    // Replaces quote characters with HTML entities before the text is posted.
    public String optimizeTextForDbOperation(String txt){
        // Replacements run in order on literal text, not regex: double quote, then single quote,
        // then the two-character sequences backslash-comma and backslash-backtick. A lone comma or
        // backtick is left unchanged. For example He said "hi" becomes He said &#34;hi&#34;.
        String result=txt.replace("\"","&#34;");
        result=result.replace("'","&#39;");
        result=result.replace("\\,","&#44;");
        result=result.replace("\\`","&#96;");
        // Logs the escaped text on every call, once for the title and once for the description of
        // each post.
        Log.e(TAG, "optimizeTextForDbOperation: result:: "+result);
        return  result;
    }

}
