/*
 * Shows one library book passed in through the intent and lets the user issue it to a student or
 * to an employee, with an issue date and a due date. On creation it reads the session project and
 * database names, fills the book card, and starts background HTTP POST fetches for batches and
 * departments. Picking a batch fetches its students, and picking a department fetches its
 * employees; each reply also carries the books each person currently holds. The chosen ids, the
 * two dates and the student-or-employee flag are fields shared by the spinner listeners, the date
 * pickers, populateHistory and the issueBook task. Pressing issue posts the current selection and,
 * on a success flag of 1, returns result code 101 and closes.
 */
package pk.brivolia.aldermin.Activities;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * All screen state lives in instance fields. Listeners and onPostExecute write them on the main
 * thread, and doInBackground writes some of them on worker threads. Each request reads the ids and
 * dates as they stand when its task runs.
 */
public class LibraryIssueBookActivity extends AppCompatActivity {

    /**
     * Holds the activity itself, so the anonymous listeners and tasks can pass one context to
     * Glide, adapters, dialogs and toasts.
     */
    Context _context = this;
    /**
     * Log tag equal to the simple class name; every log call in the file uses the error level.
     */
    String TAG = this.getClass().getSimpleName();
    /**
     * Private session preferences; the project and database names are read from them once, in
     * onCreate.
     */
    SharedPreferences spref_sess;

    /**
     * _projname is placed into every picture URL and _dbname is sent with every POST. Each falls
     * back to the err_notfound string when the session lacks the key.
     */
    String _projname = "",_dbname = "";
    /**
     * School id sent with the batch, department and issue requests. It starts as "0", but the
     * intent read replaces it, and getStringExtra gives null when the extra is absent.
     */
    String _schoolid = "0";
    /**
     * btn_issuedate and btn_duedate show the chosen dates as text and open the pickers; btn_issue
     * starts the issueBook task.
     */
    Button btn_issue, btn_issuedate, btn_duedate;
    /**
     * The due-date dialog is kept in a field so that its picker can get a minimum date right after
     * it is shown.
     */
    DatePickerDialog dial_issuedate, dial_deudate;
    /**
     * Issue date (yy, mm, dd) and due date (yy2, mm2, dd2) as Calendar parts. Months are
     * zero-based, so index 0 is the first entry of arr_months, and the request strings add 1.
     */
    int yy, mm, dd, yy2, mm2, dd2;
    /**
     * The radio group decides the borrower side; the buttons themselves are only bound.
     */
    RadioButton radbtn_std, radbtn_emp;
    RadioGroup radgrp_issue;
    /**
     * lnlt_issuestd and lnlt_issueemp hold the student and employee selectors, and only one is
     * visible at a time; lnlt_tags holds the book's tag labels.
     */
    LinearLayout lnlt_issuestd, lnlt_issueemp, lnlt_tags;
    /**
     * Each picture view has its own spinning loader image, which is shown while Glide loads and
     * hidden on either outcome.
     */
    ImageView imgvw_bookthumb, imgvw_userthumb, imgvw_loader, imgvw_loader_bookpic, imgvw_loader_userthumb;
    /**
     * Book card fields (number, title, author) and borrower card fields (name, official id,
     * borrowed count), plus the text shown when no borrower matches.
     */
    TextView txtvw_booknum, txtvw_bookname, txtvw_author, txtvw_uname, txtvw_uoffid, txtvw_ubookstaken, txtvw_err_udata;
    CardView cardvw_userdet, cardvw_bookdet;
    /**
     * The book being issued, passed in under the extra "vals". populateData reads its display
     * fields, and issueBook reads its book id.
     */
    ContentValues cv_vals;
    /**
     * Ids and dates sent by issueBook, with "0" meaning nothing chosen. The dates are
     * year-month-day without zero padding: month index 2 and day 5 end in "-3-5".
     */
    String slctdbatchid = "0", slctdclassid = "0", slctdstdid = "0", slctdIssueDate = "0", slctdDueDate = "0",
            slctddeptid = "0", slctdEmpid = "0";
    /**
     * The batch spinner drives the student spinner, and the department spinner drives the employee
     * spinner.
     */
    Spinner spnnr_clsbatch, spnnr_dept, spnnr_std, spnnr_emp;
    /**
     * Server rows in reply order. Spinner labels are added in the same order, so a spinner
     * position is also an index into its list.
     */
    ArrayList<ContentValues> arrlst_cv_batches, arrlst_cv_emps, arrlst_cv_depts, arrlst_cv_stds;
    /**
     * Maps a student id to that student's current issue records, for the batch fetched last. It
     * stays null until the first student fetch finishes.
     */
    HashMap<String, ArrayList<ContentValues>> hsmp_str_arrlstcv_libborrowbook;
    /**
     * Maps an employee id to that employee's current issue records. It starts as an empty map, so
     * a lookup made before any employee fetch returns null instead of failing on the map.
     */
    HashMap<String, ArrayList<ContentValues>> hsmp_str_arrlstcv_empborrowbook = new HashMap<>();
    /**
     * The scroll view wraps the borrower card and history. It is shown when a borrower matches and
     * hidden otherwise.
     */
    ScrollView scrlvw_history;
    TableLayout tbllt_borrowdet;
    /**
     * True sends a student issue and shows student history; false does the same for employees. It
     * changes only through the radio group listener.
     */
    Boolean bool_issueToStd = true;
    /**
     * The table's header row. It is added back as the first child each time the table is rebuilt.
     */
    TableRow tblrw_head;

    /**
     * Wires the screen in order: the toolbar, the session values, the intent extras, the view
     * bindings, the radio and issue listeners, and then populateData. populateData fills the book
     * card and starts the data fetches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_issue_book);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow only finishes, so the caller gets the default canceled result rather than
        // 101.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The preference file name and both keys are string resources, so the session must have
        // been saved under the same resource strings.
        spref_sess = _context.getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),
                _context.getResources().getString(R.string.err_notfound));
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),
                _context.getResources().getString(R.string.err_notfound));
        // Both extras are read in one try. If "vals" is missing, cv_vals is null and the log call
        // throws; _schoolid is already set by then, and populateData later shows "not found" for
        // the book.
        try {
            _schoolid = getIntent().getStringExtra(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            cv_vals = getIntent().getParcelableExtra("vals");
            Log.e(TAG, "onCreate: intent fetch vals::" + cv_vals.toString());
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
        }

        // Views are bound before any listener is attached or populateData runs, because both read
        // these fields.
        txtvw_booknum = (TextView) findViewById(R.id.txtvw_booknum);
        txtvw_bookname = (TextView) findViewById(R.id.txtvw_bookname);
        txtvw_author = (TextView) findViewById(R.id.txtvw_author);
        txtvw_uname = (TextView) findViewById(R.id.txtvw_name);
        txtvw_uoffid = (TextView) findViewById(R.id.txtvw_officialid);
        txtvw_ubookstaken = (TextView) findViewById(R.id.txtvw_bookstaken);
        txtvw_err_udata = (TextView) findViewById(R.id.txtvw_error_udata);

        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        imgvw_loader_bookpic = (ImageView) findViewById(R.id.imgvw_loader_bookpic);
        imgvw_loader_userthumb = (ImageView) findViewById(R.id.imgvw_loader_userthumb);
        imgvw_bookthumb = (ImageView) findViewById(R.id.imgvw_thumb);
        imgvw_userthumb = (ImageView) findViewById(R.id.imgvw_userthumb);

        lnlt_tags = (LinearLayout) findViewById(R.id.lnlt_tags);
        lnlt_issuestd = (LinearLayout) findViewById(R.id.lnlt_tostd);
        lnlt_issueemp = (LinearLayout) findViewById(R.id.lnlt_toemp);

        // Radio buttons are bound along with the group, but only the group's checked id is used to
        // pick the side.
        radgrp_issue = (RadioGroup) findViewById(R.id.radgrp_issueto);
        radbtn_std = (RadioButton) findViewById(R.id.radbtn_issuetostd);
        radbtn_emp = (RadioButton) findViewById(R.id.radbtn_issuetoemp);

        // The four spinners are filled later by the fetch tasks; until then they have no adapter.
        spnnr_clsbatch = (Spinner) findViewById(R.id.spnnr_clsbatch);
        spnnr_std = (Spinner) findViewById(R.id.spnnr_std);
        spnnr_dept = (Spinner) findViewById(R.id.spnnr_dept);
        spnnr_emp = (Spinner) findViewById(R.id.spnnr_emp);

        // The date buttons get their text and listeners inside populateData.
        btn_issuedate = (Button) findViewById(R.id.btn_issuedate);
        btn_duedate = (Button) findViewById(R.id.btn_duedate);
        btn_issue = (Button) findViewById(R.id.btn_issue);

        // The history scroll view, the table inside it, and the header row that the table rebuild
        // re-adds.
        scrlvw_history = (ScrollView) findViewById(R.id.scrlvw_history);
        tbllt_borrowdet = (TableLayout) findViewById(R.id.tbllt_borrowdet);
        tblrw_head = (TableRow) findViewById(R.id.tblrow_head);

        // Switching sides swaps which selector panel is visible, flips the flag read by
        // populateHistory and issueBook, and redraws the borrower card for the id last picked on
        // the new side.
        radgrp_issue.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radbtn_issuetostd:
                        lnlt_issuestd.setVisibility(View.VISIBLE);
                        lnlt_issueemp.setVisibility(View.GONE);
                        bool_issueToStd = true;
                        // The list for the chosen side stays null until its first fetch starts, so
                        // populateHistory can throw here; the catch keeps the switch from crashing
                        // and leaves the card as it was.
                        try {
                            populateHistory();
                        } catch (Exception e) {

                        }
                        break;
                    case R.id.radbtn_issuetoemp:
                        lnlt_issuestd.setVisibility(View.GONE);
                        lnlt_issueemp.setVisibility(View.VISIBLE);
                        bool_issueToStd = false;
                        // The employee side redraws the same way, using slctdEmpid and the
                        // employee map.
                        try {
                            populateHistory();
                        } catch (Exception e) {

                        }
                        break;
                }
            }
        });
        // Runs after every view is bound, because it fills the book card and attaches the spinner
        // and date listeners.
        populateData(cv_vals);

        btn_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The issue task is started only when the connectivity helper reports a
                // connection. Otherwise the helper shows its snackbar on the root view and nothing
                // is sent.
                if (new ConnectivityCheck(_context).isConnected()) {
                    new issueBook().execute();
                } else {
                    new ConnectivityCheck(_context).isConnected_snackbar(
                            getWindow().getDecorView().getRootView());
                }
            }
        });
    }//end of oncreate

    /**
     * Fills the book card from c, then starts the batch and department fetches and attaches every
     * spinner and date listener. With a null c, the first block fails and every book field reads
     * "not found", yet the fetches and pickers are still set up.
     */
    public void populateData(ContentValues c) {
        // num keeps "not found" unless the whole first block succeeds, because it is assigned only
        // at the end of that try.
        String num = "not found";
        String title;
        String author;
        String tags;
        try {
            // All fields are read by resource-string keys, the same keys the caller must have used
            // to fill the ContentValues.
            String bookno = c.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM));
            title = c.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE));
            author = c.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR));
            String pic = c.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC));
            tags = c.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG));
            // The picture URL is the url_libbooks string with "???" replaced by the project name,
            // plus the last "/"-separated segment of pic. A stored "a/b/c.jpg" adds "c.jpg", and a
            // null pic throws here.
            String uri = _context.getResources().getString(R.string.url_libbooks).
                    replace("???", _projname) + pic.split("\\/")[pic.split("\\/").length - 1];

            // The loader spins over the picture area until Glide calls one of the two listener
            // methods below.
            imgvw_loader_bookpic.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
            imgvw_loader_bookpic.setVisibility(View.VISIBLE);
            Glide.with(_context).load(uri)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            imgvw_bookthumb.setVisibility(View.VISIBLE);
                            imgvw_bookthumb.setImageResource(R.drawable.ic_pic_broken);
                            imgvw_bookthumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imgvw_bookthumb.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
                            imgvw_loader_bookpic.clearAnimation();
                            imgvw_loader_bookpic.setVisibility(View.INVISIBLE);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                            imgvw_bookthumb.setVisibility(View.VISIBLE);
                            imgvw_bookthumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imgvw_loader_bookpic.clearAnimation();
                            imgvw_loader_bookpic.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    }).into(imgvw_bookthumb);
            num = bookno;
        } catch (Exception e) {
            Log.e(TAG, "populateData: error:: " + e.toString());
            tags = "not found";
            title = "not found";
            author = "not found";
        }
        try {
            // The number is shown with a leading "#": "#not found" when the first block failed.
            txtvw_booknum.setText("#" + num);
            txtvw_bookname.setText(title);
            txtvw_author.setText(author);
            try {
                // Tags come as one "/"-separated string. With several parts, each part other than
                // "0" becomes an upper-cased label, so "science/0/art" shows SCIENCE and ART. A
                // single part is shown whole, for example "NOT FOUND" after a failure.
                String[] arr_str_tag = tags.split("\\/");
                // Clearing first keeps labels from piling up if the card is filled again.
                lnlt_tags.removeAllViews();
                if (arr_str_tag.length > 1) {
                    for (int i = 0; i < arr_str_tag.length; i++) {
                        String tagname = arr_str_tag[i];
                        if (!tagname.equals("0")) {
                            View tag_label = View.inflate(_context, R.layout.view_booktag, null);
                            ((TextView) tag_label.findViewById(R.id.txtvw_tagname)).setText(tagname.toUpperCase());
                            lnlt_tags.addView(tag_label);
                        }
                    }
                } else {
                    View tag_label = View.inflate(_context, R.layout.view_booktag, null);
                    ((TextView) tag_label.findViewById(R.id.txtvw_tagname)).setText(tags.toUpperCase());
                    lnlt_tags.addView(tag_label);
                }
            } catch (Exception e) {
                // A null tag string throws at split, and the whole tag row is hidden rather than
                // left empty.
                lnlt_tags.setVisibility(View.GONE);
            }
            // Batch fetch: doInBackground builds the list on a worker thread, and onPostExecute,
            // which AsyncTask runs on the main thread afterwards, turns it into spinner labels.
            new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    // The shared loader spins while any of the list fetches runs.
                    imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                    imgvw_loader.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(String... strings) {
                    // The list is replaced, not cleared, so a reply that fails part way leaves
                    // only the rows parsed before the failure.
                    arrlst_cv_batches = new ArrayList<>();
                    List<NameValuePair> params = new ArrayList<>();
                    // The batches are requested by school id and database name.
                    params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
                    params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                    try {
                        JsonHandler jh = new JsonHandler();
                        JSONObject json = jh.makeHttpRequest(
                                getResources().getString(R.string.url_slct_batches),
                                "POST", params);
                        Log.e(TAG, "doInBackground: batchfetch response::" + json.toString());
                        // Only a success flag of 1 yields rows. Any other flag, or an exception
                        // from the request or parsing, leaves the list empty, and onPostExecute
                        // treats an empty list as no batches.
                        int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                        if (success == 1) {
                            JSONArray ja = json.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                            // Each reply row must have every key read below; a missing key throws
                            // before that row is added and ends the loop.
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                String id = jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                                String batch = jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                                String code = jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                                String classid = jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                                String schlid = jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                                String sdate = jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                                String edate = jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                                String status = jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                                String active = jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                                String classname = jo.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                                String classcode = jo.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                                String sectionname = jo.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                                // add this cv into arraylist
                                ContentValues cv = new ContentValues();
                                // The class name, code and section are stored with each batch
                                // because the spinner label is built from them.
                                cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), id);
                                cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), batch);
                                cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), code);
                                cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), classid);
                                cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), schlid);
                                cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), sdate);
                                cv.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), edate);
                                cv.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), status);
                                cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), active);
                                cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), classname);
                                cv.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), classcode);
                                cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), sectionname);
                                arrlst_cv_batches.add(cv);

                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: batchfetch error::" + e.toString());
                    }
                    // The result string is unused; the outcome travels through arrlst_cv_batches.
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // INVISIBLE keeps the loader's layout space, whereas the department task below
                    // uses GONE.
                    imgvw_loader.setVisibility(View.INVISIBLE);
                    imgvw_loader.clearAnimation();
                    try{
                        // Labels read "(class-code section) - batch name", in list order, so a
                        // label's position matches its batch's index.
                        if (arrlst_cv_batches.size()>0) {
                            List<String> lst_bname = new ArrayList<>();
                            for (int i = 0; i < arrlst_cv_batches.size(); i++) {
                                lst_bname.add("("+arrlst_cv_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_CODE))+" "+
                                        arrlst_cv_batches.get(i).getAsString
                                                (getResources().getString(R.string
                                                        .TAG_SI_CLASSES_SECTIONAME))
                                        +") - "+arrlst_cv_batches.get(i).getAsString
                                        (getResources().getString(R.string.TAG_SI_BATCHES_NAME)));
                            }
                            ArrayAdapter<String> adptr_batches = new ArrayAdapter<>(_context,
                                    android.R.layout.simple_spinner_item,
                                    lst_bname);
                            spnnr_clsbatch.setAdapter(adptr_batches);
                            // The first batch becomes the default selection, so the ids are set
                            // before any selection event arrives.
                            slctdbatchid = arrlst_cv_batches.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            slctdclassid = arrlst_cv_batches.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        }else {
                            // A single placeholder label keeps the spinner from being empty;
                            // selecting it reaches the empty-list branch of the listener.
                            List<String> lst_bname = new ArrayList<>();
                            lst_bname.add("No Batch Found");
                            ArrayAdapter<String> adptr_batches = new ArrayAdapter<>(_context,
                                    android.R.layout.simple_spinner_item,
                                    lst_bname);
                            spnnr_clsbatch.setAdapter(adptr_batches);
                        }
                    }catch (Exception e){
                        // A failure while building labels falls back to the same placeholder.
                        Log.e(TAG, "onPostExecute: batchfetch error::" + e.toString());
                        List<String> lst_bname = new ArrayList<>();
                        lst_bname.add("No Batch Found");
                        ArrayAdapter<String> adptr_batches = new ArrayAdapter<>(_context,
                                android.R.layout.simple_spinner_item,
                                lst_bname);
                        spnnr_clsbatch.setAdapter(adptr_batches);
                    }

                }
            }.execute();
            // The spinner reports its first item as selected once an adapter is set, so this
            // listener runs when batches arrive as well as on each user pick. It is attached
            // before the fetch replies, so that first report is not missed.
            spnnr_clsbatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // "404" marks the placeholder row, and those values are still sent in the
                    // student request below.
                    if (arrlst_cv_batches.size() > 0) {
                        slctdbatchid = arrlst_cv_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                        slctdclassid = arrlst_cv_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                    } else {
                        slctdbatchid = "404";
                        slctdclassid = "404";
                    }
                    // fetch students by batch and class id
                    new AsyncTask<String, String, String>() {
                        // Students are collected in this task's own list and published only in
                        // onPostExecute, so the listeners never see a half-filled list.
                        ArrayList<ContentValues> arrlst_fetched = new ArrayList<>();

                        @Override
                        protected void onPreExecute() {
                            // No student is chosen while the fetch runs, so an issue meanwhile is
                            // not recorded for the previous batch's student under the new batch.
                            arrlst_cv_stds = new ArrayList<>();
                            slctdstdid = "0";
                            // The shared loader spins again during the student fetch.
                            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                            imgvw_loader.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            arrlst_fetched = new ArrayList<>();
                            // A new borrowed-books map is built here and set on the main thread,
                            // so it holds only the students of the selected batch.
                            hsmp_fetched = new HashMap<>();
                            List<NameValuePair> params = new ArrayList<>();
                            // Students are requested by batch and class id, read at run time from
                            // the fields set just above.
                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchid));
                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), slctdclassid));
                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                            try {
                                JsonHandler jh = new JsonHandler();
                                JSONObject json = jh.makeHttpRequest(
                                        getResources().getString(R.string.url_slct_std_bybatchandclass_forAdminLib),
                                        "POST", params);
                                // Each student row carries a borrowed count and, under the issue
                                // key, an array of that student's current issue records.
                                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                if (success == 1) {
                                    // A success flag other than 1 leaves the lists empty, which is
                                    // shown as no students.
                                    JSONArray ja = json.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        String id = jo.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                                        String fname = jo.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                                        String lname = jo.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                                        String father = jo.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                                        String admissionno = jo.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                                        String rollno = jo.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                                        String active = jo.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                                        String offid = jo.getString(getResources().getString(R.string.
                                                TAG_SI_STUDENTS_OFFICIALID));
                                        String stdpic = jo.getString(getResources().getString(R.string.
                                                TAG_SI_STUDENTS_STDPIC));
                                        // The borrowed count is kept as the server's string and
                                        // displayed as it is.
                                        String bookstaken = jo.getString(getResources().getString(R.string.
                                                TAG_BORROWEDBOOKS));

                                        // add this cv into arraylist
                                        ContentValues cv = new ContentValues();
                                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), id);
                                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), fname);
                                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), lname);
                                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), father);
                                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), admissionno);
                                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), rollno);
                                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), active);
                                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID), offid);
                                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC), stdpic);
                                        cv.put(getResources().getString(R.string.TAG_BORROWEDBOOKS), bookstaken);
                                        arrlst_fetched.add(cv);

                                        // A student without the issue array, or with a bad record,
                                        // gets no map entry. The error is caught per student, so
                                        // the remaining students still load.
                                        try {
                                            JSONArray ja_books = jo.getJSONArray(getResources().
                                                    getString(R.string.TAG_SI_LIBBOOKISSUE));
                                            Log.e(TAG, "doInBackground: borrowed books:: " + ja_books.toString());
                                            // An empty array adds no entry either, so the map
                                            // holds only students with at least one record.
                                            if (ja_books.length() > 0) {
                                                ArrayList<ContentValues> cv_lst_bookissue = new ArrayList<>();
                                                for (int j = 0; j < ja_books.length(); j++) {
                                                    JSONObject jo_book = ja_books.getJSONObject(j);
                                                    // add contentvalues into arraylist
                                                    ContentValues bookissue_cv = new ContentValues();
                                                    // Each record keeps the issue ids, dates, renewal,
                                                    // fine and book fields. The history table reads the
                                                    // book number, title, author and the two dates.
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKISSUEID),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKISSUEID)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKTAKENPERSON),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKTAKENPERSON)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_STDID),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_STDID)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BATCHID),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BATCHID)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_CLASSID),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_CLASSID)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_EMPID),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_EMPID)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_DEPID),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_DEPID)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKSTAKEN),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKSTAKEN)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_ISSUEDATE),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_ISSUEDATE)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_DUEDATE),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_DUEDATE)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_RENEWDATE),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_RENEWDATE)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_RENEWSTAT),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_RENEWSTAT)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_FINEAMOUNT),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_FINEAMOUNT)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKID),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKID)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_SCHLID),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_SCHLID)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE)));
                                                    bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR),
                                                            jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR)));
                                                    cv_lst_bookissue.add(bookissue_cv);
                                                }
                                                // Keyed by the student id string, the same value the
                                                // spinner listener stores in slctdstdid and
                                                // populateHistory looks up.
                                                hsmp_fetched.put(id, cv_lst_bookissue);
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "doInBackground: borrowed books fetch error::" + e.toString());
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A failed request or reply leaves whatever rows were parsed
                                // before the failure.
                                Log.e(TAG, "doInBackground: StdFetch Error::" + e.toString());
                            }
                            return null;
                        }

                        // Declared as a field of the task so that doInBackground can fill it and
                        // onPostExecute can publish it.
                        HashMap<String, ArrayList<ContentValues>> hsmp_fetched;

                        @Override
                        protected void onPostExecute(String s) {
                            // Both results are published together on the main thread before the
                            // labels are built.
                            hsmp_str_arrlstcv_libborrowbook = hsmp_fetched;
                            arrlst_cv_stds = arrlst_fetched;
                            // The loader is stopped before the labels are built, so it stops even
                            // if label building fails.
                            imgvw_loader.clearAnimation();
                            imgvw_loader.setVisibility(View.INVISIBLE);
                            try {
                                // The first student becomes the default id; the spinner's own
                                // first-item report then runs populateHistory through the student
                                // listener.
                                if (arrlst_cv_stds.size() > 0) {
                                    List<String> lst_stdname = new ArrayList<>();
                                    for (int i = 0; i < arrlst_cv_stds.size(); i++) {
                                        lst_stdname.add(arrlst_cv_stds.get(i).getAsString(
                                                getResources().getString(R.string.
                                                        TAG_SI_STUDENTS_FNAME)) + " " + arrlst_cv_stds.get(i).getAsString(
                                                getResources().getString(R.string.
                                                        TAG_SI_STUDENTS_LNAME)));
                                    }
                                    ArrayAdapter<String> adptr_std = new ArrayAdapter<>(_context,
                                            android.R.layout.simple_spinner_item,
                                            lst_stdname);
                                    spnnr_std.setAdapter(adptr_std);
                                    slctdstdid = arrlst_cv_stds.get(0).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                                } else {
                                    List<String> lst_stdname = new ArrayList<>();
                                    // With no students, a placeholder row is shown, and its
                                    // selection resets the student id to "0" and hides the
                                    // history.
                                    lst_stdname.add("No Student Found");
                                    ArrayAdapter<String> adptr_std = new ArrayAdapter<>(_context,
                                            android.R.layout.simple_spinner_item,
                                            lst_stdname);
                                    spnnr_std.setAdapter(adptr_std);
                                }
                            } catch (Exception e) {
                                // A failure while building labels falls back to the placeholder
                                // row.
                                Log.e(TAG, "onPostExecute: std fetch error::" + e.toString());
                                List<String> lst_stdname = new ArrayList<>();
                                lst_stdname.add("No Student Found");
                                ArrayAdapter<String> adptr_std = new ArrayAdapter<>(_context,
                                        android.R.layout.simple_spinner_item,
                                        lst_stdname);
                                spnnr_std.setAdapter(adptr_std);
                            }

                        }
                    }.execute();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Takes the student at the spinner position and redraws the card. With the placeholder
            // row, or on any failure, the id falls back to "0" and the error text replaces the
            // history.
            spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (arrlst_cv_stds.size() > 0) {
                            // The position indexes arrlst_cv_stds directly, because the labels
                            // were added in list order.
                            slctdstdid = arrlst_cv_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                            populateHistory();
                        } else {
                            // "0" keeps issueBook from sending the previous batch's student.
                            slctdstdid = "0";
                            hideHistory();
                        }
                    } catch (Exception e) {
                        slctdstdid = "0";
                        hideHistory();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Department fetch: it follows the batch fetch, with the worker thread filling
            // arrlst_cv_depts and onPostExecute building labels from the department names.
            new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                    imgvw_loader.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(String... strings) {
                    // The list is replaced at the start of each run, so a failed reply leaves only
                    // the rows parsed before the failure.
                    arrlst_cv_depts = new ArrayList<>();
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                    // Departments are requested by database name and school id.
                    params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
                    try {
                        Log.e(TAG, "doInBackground: posting list::" + params.toString());
                        JsonHandler jh = new JsonHandler();
                        JSONObject json = jh.makeHttpRequest(
                                getResources().getString(R.string.url_slct_depts),
                                "POST", params);
                        int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                        if (success == 1) {
                            // The department id from each row is later sent as the department of
                            // an employee issue.
                            JSONArray ja = json.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTS));
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jo = ja.getJSONObject(i);
                                String id = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                                String department = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                                String code = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_CODE));
                                String hod = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_HOD));
                                String typeid = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID));
                                String contact = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT));
                                String extno = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO));
                                String location = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION));
                                String schlid = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID));
                                String active = jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE));
                                // add this cv into arraylist
                                ContentValues cv = new ContentValues();
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ID), id);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), department);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CODE), code);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_HOD), hod);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), typeid);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), contact);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), extno);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), location);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), schlid);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), active);
                                arrlst_cv_depts.add(cv);

                            }
                        }
                    } catch (Exception e) {
                        // A failure leaves the list empty or partial, and an empty list is shown
                        // as "No Department Found".
                        Log.e(TAG, "doInBackground: dept fetch error1::" + e.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // GONE releases the loader's layout space until the next fetch shows it again.
                    imgvw_loader.setVisibility(View.GONE);
                    imgvw_loader.clearAnimation();
                    try {
                        if (arrlst_cv_depts.size() > 0) {

                            List<String> lst_dept = new ArrayList<>();
                            for (int i = 0; i < arrlst_cv_depts.size(); i++) {
                                lst_dept.add(arrlst_cv_depts.get(i).getAsString(getResources()
                                        .getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                            }
                            ArrayAdapter<String> adptr_dept = new ArrayAdapter<>(_context,
                                    android.R.layout.simple_spinner_item,
                                    lst_dept);
                            spnnr_dept.setAdapter(adptr_dept);
                            // The first department becomes the default id before the spinner
                            // reports its first item.
                            slctddeptid = arrlst_cv_depts.get(0)
                                    .getAsString(getResources()
                                            .getString(R.string.TAG_SI_DEPTS_ID));
                        } else {
                            // A placeholder label keeps the spinner from being empty; its
                            // selection sets the department id to "0".
                            List<String> lst_dept = new ArrayList<>();
                            lst_dept.add("No Department Found");
                            ArrayAdapter<String> adptr_dept = new ArrayAdapter<>(_context,
                                    android.R.layout.simple_spinner_item,
                                    lst_dept);
                            spnnr_dept.setAdapter(adptr_dept);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: dept fetch error2::" + e.toString());
                        List<String> lst_dept = new ArrayList<>();
                        lst_dept.add("No Department Found");
                        ArrayAdapter<String> adptr_dept = new ArrayAdapter<>(_context,
                                android.R.layout.simple_spinner_item,
                                lst_dept);
                        spnnr_dept.setAdapter(adptr_dept);
                    }


                }

            }.execute();

            // Like the batch listener, this runs when departments arrive and on each change, and
            // then fetches the department's employees with their borrowed books.
            spnnr_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (arrlst_cv_depts.size() > 0) {
                        // The spinner position indexes arrlst_cv_depts directly, because the
                        // labels were added in list order.
                        slctddeptid = arrlst_cv_depts.get(i).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                    } else {
                        slctddeptid = "0";
                    }
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected void onPreExecute() {
                            // The shared loader spins during the employee fetch.
                            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                            imgvw_loader.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            // The employee list is replaced on the worker thread before the
                            // request is made.
                            arrlst_cv_emps = new ArrayList<>();
                            // The employee borrow history is built in its own map, separate from
                            // the student borrow history, and set on the main thread.
                            hsmp_fetched = new HashMap<>();
                            // The request is skipped only when the department id is exactly "404";
                            // the list and map then stay empty.
                            if (!slctddeptid.equals("404")) {
                                List<NameValuePair> params = new ArrayList<>();
                                // Employees are requested by database name and department id.
                                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_ID), slctddeptid));

                                try {
                                    Log.e(TAG, "doInBackground: empFetch posting list::" + params.toString());
                                    JsonHandler jh = new JsonHandler();
                                    JSONObject json = jh.makeHttpRequest(
                                            getResources().getString(R.string.url_slct_emps_bydept_forAdminLib),
                                            "POST", params);
                                    Log.e(TAG, "doInBackground: empFetch response::" + json.toString());
                                    // Only a success flag of 1 yields employee rows.
                                    int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                    if (success == 1) {
                                        JSONArray ja = json.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                                        // Each employee row is copied in full, but this file reads
                                        // only the id, names, official id, picture and borrowed
                                        // count.
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject jo = ja.getJSONObject(i);
                                            String id = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                                            String offid = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_OFFID));
                                            String fname = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME));
                                            String lname = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME));
                                            String father = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME));
                                            String gender = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_GENDER));
                                            String dob = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_DOB));
                                            String qualification = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION));
                                            String taddr = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_TADDR));
                                            String paddr = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_PADDR));
                                            String cnic = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_CNIC));
                                            String mobile = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_MOBILE));
                                            String email = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_EMAIL));
                                            String expdet = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_EXPDET));
                                            String depttype = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE));
                                            String dept = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPT));
                                            String category = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY));
                                            String position = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_POSITION));
                                            String grade = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_GRADE));
                                            String pic = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_PIC));
                                            String hiredate = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE));
                                            String resigndate = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE));
                                            String schlid = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_SCHLID));
                                            String bookstaken = jo.getString(getResources().getString(R.string.TAG_BORROWEDBOOKS));
                                            String active = jo.getString(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE));

                                            // add this cv into arraylist
                                            ContentValues cv = new ContentValues();
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_ID), id);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_OFFID), offid);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME), fname);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME), lname);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME), father);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_GENDER), gender);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_DOB), dob);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION), qualification);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_TADDR), taddr);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_PADDR), paddr);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_CNIC), cnic);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_MOBILE), mobile);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_EMAIL), email);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_EXPDET), expdet);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE), depttype);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_DEPT), dept);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY), category);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_POSITION), position);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_GRADE), grade);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_PIC), pic);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE), hiredate);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE), resigndate);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_SCHLID), schlid);
                                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE), active);
                                            cv.put(getResources().getString(R.string.TAG_BORROWEDBOOKS), bookstaken);
                                            arrlst_cv_emps.add(cv);

                                            // Borrowed books are parsed as for students: no array,
                                            // or an empty one, leaves the employee without an
                                            // entry, and a bad record is caught per employee.
                                            try {
                                                JSONArray ja_books = jo.getJSONArray(getResources().
                                                        getString(R.string.TAG_SI_LIBBOOKISSUE));
                                                Log.e(TAG, "doInBackground: borrowed books:: " + ja_books.toString());
                                                if (ja_books.length() > 0) {
                                                    ArrayList<ContentValues> cv_lst_bookissue = new ArrayList<>();
                                                    for (int j = 0; j < ja_books.length(); j++) {
                                                        JSONObject jo_book = ja_books.getJSONObject(j);
                                                        // add contentvalues into arraylist
                                                        ContentValues bookissue_cv = new ContentValues();
                                                        // The fields and keys match the student issue
                                                        // records, so the history table can read both kinds
                                                        // alike.
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKISSUEID),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKISSUEID)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKTAKENPERSON),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKTAKENPERSON)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_STDID),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_STDID)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BATCHID),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BATCHID)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_CLASSID),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_CLASSID)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_EMPID),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_EMPID)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_DEPID),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_DEPID)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKSTAKEN),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKSTAKEN)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_ISSUEDATE),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_ISSUEDATE)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_DUEDATE),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_DUEDATE)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_RENEWDATE),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_RENEWDATE)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_RENEWSTAT),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_RENEWSTAT)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_FINEAMOUNT),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_FINEAMOUNT)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKID),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKID)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_SCHLID),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_SCHLID)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE)));
                                                        bookissue_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR),
                                                                jo_book.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR)));
                                                        cv_lst_bookissue.add(bookissue_cv);
                                                    }
                                                    // Keyed by the employee id string, the same value
                                                    // the employee listener stores in slctdEmpid.
                                                    hsmp_fetched.put(id, cv_lst_bookissue);
                                                }
                                            } catch (Exception e) {
                                                Log.e(TAG, "doInBackground: borrowed books fetch error::" + e.toString());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failed request or reply leaves the rows parsed before the
                                    // failure, and the spinner shows only those.
                                    Log.e(TAG, "doInBackground: DeptFetch error::" + e.toString());
                                }
                            }
                            return null;
                        }

                        // The task-level map lets onPostExecute publish what doInBackground built.
                        HashMap<String, ArrayList<ContentValues>> hsmp_fetched;

                        @Override
                        protected void onPostExecute(String s) {
                            // The map is published before the list check, so even an empty reply
                            // clears the previous department's history.
                            hsmp_str_arrlstcv_empborrowbook = hsmp_fetched;
                            imgvw_loader.setVisibility(View.GONE);
                            imgvw_loader.clearAnimation();
                            try {
                                if (arrlst_cv_emps.size() > 0) {
                                    List<String> lst_emp = new ArrayList<>();
                                    for (int i = 0; i < arrlst_cv_emps.size(); i++) {
                                        // Employee labels are first and last name joined by a
                                        // space, in list order.
                                        lst_emp.add(arrlst_cv_emps.get(i).getAsString(
                                                getResources().getString(R.string.TAG_SI_EMPS_FNAME)) + " " +
                                                arrlst_cv_emps.get(i).getAsString(
                                                        getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
                                    }
                                    ArrayAdapter<String> adptr_emp = new ArrayAdapter<>(_context,
                                            android.R.layout.simple_spinner_item,
                                            lst_emp);
                                    spnnr_emp.setAdapter(adptr_emp);
                                    // The first employee becomes the default id before the spinner
                                    // reports its first item.
                                    slctdEmpid = arrlst_cv_emps.get(0).getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                                } else {
                                    List<String> lst_emp = new ArrayList<>();
                                    // A placeholder label keeps the spinner from being empty; its
                                    // selection resets the employee id to "0".
                                    lst_emp.add("No Employees Found");
                                    ArrayAdapter<String> adptr_emp = new ArrayAdapter<>(_context,
                                            android.R.layout.simple_spinner_item,
                                            lst_emp);
                                    spnnr_emp.setAdapter(adptr_emp);
                                }

                            } catch (Exception e) {
                                // A failure while building labels falls back to the placeholder.
                                Log.e(TAG, "doInBackground: empsfetcherror::" + e.toString());
                                List<String> lst_emp = new ArrayList<>();
                                lst_emp.add("No Employees Found");
                                ArrayAdapter<String> adptr_emp = new ArrayAdapter<>(_context,
                                        android.R.layout.simple_spinner_item,
                                        lst_emp);
                                spnnr_emp.setAdapter(adptr_emp);
                            }
                        }
                    }.execute();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Takes the employee at the spinner position and redraws the card. With the
            // placeholder, or on any failure, the id falls back to "0" and the error text replaces
            // the history.
            spnnr_emp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        if (arrlst_cv_emps.size() > 0) {
                            // The position indexes arrlst_cv_emps directly, because the labels
                            // were added in list order.
                            slctdEmpid = arrlst_cv_emps.get(i).getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                            populateHistory();
                        } else {
                            slctdEmpid = "0";
                            hideHistory();
                        }
                    } catch (Exception e) {
                        slctdEmpid = "0";
                        hideHistory();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            // The issue date defaults to today and the due date to seven days later.
            Calendar calendar = Calendar.getInstance();
            //current day month and year
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int mnth = calendar.get(Calendar.MONTH);
            int yr = calendar.get(Calendar.YEAR);
            // These parts seed the issue picker and are compared with the due date.
            dd = calendar.get(Calendar.DAY_OF_MONTH);
            mm = calendar.get(Calendar.MONTH);
            yy = calendar.get(Calendar.YEAR);

            // Button text is the day, the month name from arr_months at the zero-based month
            // index, and the year.
            btn_issuedate.setText(dd + " " + getResources().
                    getStringArray(R.array.arr_months)[mm] +
                    ", " + yy);
            // The request string adds 1 to the month, so month index 0 is sent as "1".
            slctdIssueDate = yy + "-" + (mm + 1) + "-" + dd;

            // Calendar.add carries across month and year ends: from the last day of a month, seven
            // days on lands in the next month with the right day number.
            calendar.add(Calendar.DATE, 7);
            dd2 = calendar.get(Calendar.DAY_OF_MONTH);
            mm2 = calendar.get(Calendar.MONTH);
            yy2 = calendar.get(Calendar.YEAR);
            btn_duedate.setText(dd2 + " " +
                    getResources().getStringArray(R.array.arr_months)[mm2] +
                    ", " + yy2);
            // The due request string follows the same unpadded year-month-day pattern as the issue
            // string.
            slctdDueDate = yy2 + "-" + (mm2 + 1) + "-" + dd2;

            btn_issuedate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The issue picker opens on the current issue parts, and a picked date
                    // replaces them.
                    dial_issuedate = new DatePickerDialog(_context,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                    btn_issuedate.setText(day + " " + getResources().
                                            getStringArray(R.array.arr_months)[month] +
                                            ", " + year);
                                    // The picked month is zero-based too, so it is sent plus one.
                                    slctdIssueDate = year + "-" + (month + 1) + "-" + day;

                                    // The issue parts are updated before the comparison below,
                                    // which reads them.
                                    yy = year;
                                    mm = month;
                                    dd = day;
                                    // if the issue date is on or after the due date, move the due date to one day after the issue date

                                    try {
                                        // Both dates are rebuilt as padded strings and parsed, so
                                        // they compare as points in time rather than as text.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d");
                                        String firsttime = yy + "-" + String.format("%02d", (mm + 1)) + "-"
                                                + String.format("%02d", dd);
                                        String scndtime = yy2 + "-" + String.format("%02d", (mm2 + 1)) + "-"
                                                + String.format("%02d", dd2);
                                        Date firstdate = simpleDateFormat.parse(firsttime);
                                        Date scnddate = simpleDateFormat.parse(scndtime);

                                        // Equal dates also trigger the move. With the due date on
                                        // day 14 of a month, picking issue day 14 or day 20 of
                                        // that month moves the due date to day 15 or day 21.
                                        if (firstdate.after(scnddate) || firstdate.equals(scnddate)){
                                            Calendar c2 = Calendar.getInstance();
                                            // c2 starts from the picked date, so adding a day
                                            // carries into the next month when the picked day is
                                            // the month's last.
                                            c2.set(year,month,day);
                                            c2.add(Calendar.DATE, 1);
                                            dd2 = c2.get(Calendar.DAY_OF_MONTH);
                                            mm2 = c2.get(Calendar.MONTH);
                                            yy2 = c2.get(Calendar.YEAR);
                                            btn_duedate.setText(dd2 + " " +
                                                    getResources().getStringArray(R.array.arr_months)[mm2] +
                                                    ", " + yy2);
                                            // The moved due date updates the button, the request
                                            // string and the due parts that seed the due picker.
                                            slctdDueDate = yy2 + "-" + (mm2 + 1) + "-" + dd2;

                                        }
                                    } catch (ParseException e) {
                                        // A parse failure only logs, and the due date stays as it
                                        // was.
                                        Log.e(TAG, "onClick: check date error::"+e.toString());
                                    }

                                }
                            }, yy, mm, dd);
                    dial_issuedate.show();
                }
            });

            // The due picker opens on the current due parts.
            btn_duedate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dial_deudate = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            btn_duedate.setText(day + " " + getResources().
                                    getStringArray(R.array.arr_months)[month] +
                                    ", " + year);
                            // A picked due date updates the button text, the request string and
                            // the parts that seed the next opening of this picker.
                            slctdDueDate = year + "-" + (month + 1) + "-" + day;

                            yy2 = year;
                            mm2 = month;
                            dd2 = day;
                        }
                    }, yy2, mm2, dd2);
                    // The dialog is shown first, and the minimum date is applied to its picker
                    // right after.
                    dial_deudate.show();
                    try {
                        // The minimum is one day after the issue date. dd+1 can pass the month's
                        // end: day 31 gives 32, which the default lenient parser rolls into the
                        // first day of the next month.
                        SimpleDateFormat sdf = new SimpleDateFormat("y-M-d");
                        String str_nowisunixformattedtime = yy + "-" + String.format("%02d", (mm + 1)) + "-"
                                + String.format("%02d", (dd+1));
                        // getTime gives milliseconds since the epoch for local midnight of that
                        // day, which is what setMinDate takes.
                        long mindate_in_milis = sdf.parse(str_nowisunixformattedtime).getTime();
                        dial_deudate.getDatePicker().setMinDate(mindate_in_milis);
                    } catch (ParseException e) {
                        Log.e(TAG, "onClick: min date error::"+e.toString());
                    }
                }
            });


        } catch (Exception e) {
            // Any failure while setting up this part shows a toast, and the fetches and listeners
            // after the failing step are then not started.
            Log.e(TAG, "populateData: error;: " + e.toString());
            Toast.makeText(_context, "Error in handling data due to internet connection",
                    Toast.LENGTH_SHORT).
                    show();
        }

    }

    /**
     * Redraws the borrower card and the history table for the id chosen on the active side. It
     * searches that side's list for the id, shows the name, official id and borrowed count, loads
     * the picture, and rebuilds the table from that side's map.
     */
    public void populateHistory() {

        if (bool_issueToStd) {
            ContentValues cv = new ContentValues();
            // The "0" defaults double as a not-found marker: stdname stays "0" unless the search
            // finds the selected id.
            String stdid = "0";
            String stdname = "0";
            String stdoffid = "0";
            String stdpic = "0";
            String bookstaken = "0";
            //search for cv in array list and populate view
            for (int i = 0; i < arrlst_cv_stds.size(); i++) {
                // A linear search by id string; the first match wins.
                cv = arrlst_cv_stds.get(i);
                if (cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID)).equals(slctdstdid)) {
                    stdid = cv.getAsString(getResources().
                            getString(R.string.TAG_SI_STUDENTS_ID));
                    // The displayed name is the first and last name joined by a space, as in the
                    // spinner labels.
                    stdname = cv.getAsString(getResources().
                            getString(R.string.TAG_SI_STUDENTS_FNAME))
                            + " " + cv.getAsString(getResources().
                            getString(R.string.
                                    TAG_SI_STUDENTS_LNAME));
                    stdoffid = cv.getAsString(getResources().
                            getString(R.string.TAG_SI_STUDENTS_OFFICIALID));
                    stdpic = cv.getAsString(getResources().
                            getString(R.string.TAG_SI_STUDENTS_STDPIC));
                    bookstaken = cv.getAsString
                            (getResources().
                                    getString(R.string.TAG_BORROWEDBOOKS));
                    break;
                }
            }

            // With no match, the error text replaces the history view and the method returns
            // before the picture and table are touched.
            if (stdname.equals("0")) {
                //display some error having no data match
                txtvw_err_udata.setVisibility(View.VISIBLE);
                scrlvw_history.setVisibility(View.GONE);
                return;
            } else {
                txtvw_err_udata.setVisibility(View.GONE);
                scrlvw_history.setVisibility(View.VISIBLE);
            }
            // The borrowed count is shown exactly as the server sent it.
            txtvw_uname.setText(stdname);
            txtvw_uoffid.setText(stdoffid);
            txtvw_ubookstaken.setText(bookstaken);

            // Student pictures sit under url_root, then the project name and "/", then
            // url_pics_stds, then the stored file name.
            String uri = _context.getResources().getString(R.string.url_root) + _projname
                    + "/" + _context.getResources().getString(R.string.url_pics_stds) + stdpic;
            Log.e(TAG, "populateHistory: std pic url::" + uri);
            // The user loader spins until Glide reports success or failure for this picture.
            imgvw_loader_userthumb.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
            imgvw_loader_userthumb.setVisibility(View.VISIBLE);
            Glide.with(_context).load(uri)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            imgvw_userthumb.setVisibility(View.VISIBLE);
                            imgvw_userthumb.setImageResource(R.drawable.ic_avatar);
                            imgvw_loader_userthumb.clearAnimation();
                            imgvw_loader_userthumb.setVisibility(View.INVISIBLE);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                            imgvw_userthumb.setVisibility(View.VISIBLE);
                            imgvw_userthumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imgvw_loader_userthumb.clearAnimation();
                            imgvw_loader_userthumb.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    }).into(imgvw_userthumb);
            // The student history map is rebuilt by each student fetch; a borrower with no
            // borrowed books has no entry.
            final ArrayList<ContentValues> arrlst_cvs = hsmp_str_arrlstcv_libborrowbook.get(stdid);
            try {
                if (!arrlst_cvs.equals(null)) {
                    // The table is shown and rebuilt from scratch on each call, so switching
                    // borrowers leaves no rows from the one shown before.
                    tbllt_borrowdet.setVisibility(View.VISIBLE);
                    // Clearing first lets the header row be added back as the first child; a view
                    // that still has a parent cannot be added again.
                    tbllt_borrowdet.removeAllViews();
                    // add head row into table
                    tbllt_borrowdet.addView(tblrw_head);
                    // Rows follow the order of the borrower's issue records.
                    for (int i = 0; i < arrlst_cvs.size(); i++) {
                        ContentValues c = arrlst_cvs.get(i);
                        String bookno = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOK_NUM));
                        String booktilte = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOK_TITLE));
                        String bookauthor = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOK_AUTHOR));
                        String issuedate = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOKISSUE_ISSUEDATE));
                        String duedate = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOKISSUE_DUEDATE));

                        // Each record gets a fresh row from the row6 layout. Its six text views
                        // are used, in order, for serial number, book number, title, author, issue
                        // date and due date.
                        TableRow tblrw_history = (TableRow) View.inflate(_context, R.layout.row6, null);
                        TextView sno = (TextView) tblrw_history.findViewById(R.id.txtvw_sno);
                        TextView no = (TextView) tblrw_history.findViewById(R.id.txtvw_stdname);
                        TextView title = (TextView) tblrw_history.findViewById(R.id.txtvw_readdays);
                        TextView author = (TextView) tblrw_history.findViewById(R.id.txtvw_presdays);
                        TextView idt = (TextView) tblrw_history.findViewById(R.id.txtvw_absdays);
                        TextView ddt = (TextView) tblrw_history.findViewById(R.id.txtvw_perc);

                        // Stored dates are split on "-" and shown in reverse part order, so
                        // "yyyy-03-05" is displayed as "05-03-yyyy". A date with fewer than three
                        // parts throws in the try below.
                        String[] arr_idt = issuedate.split("\\-");
                        String[] arr_ddt = duedate.split("\\-");
                        try {
                            // Serial numbers start at 1 while i starts at 0.
                            sno.setText(i + 1 + "");
                            no.setText(bookno);
                            title.setText(booktilte);
                            author.setText(bookauthor);
                            idt.setText(arr_idt[2] + "-" + arr_idt[1] + "-" + arr_idt[0]);
                            ddt.setText(arr_ddt[2] + "-" + arr_ddt[1] + "-" + arr_ddt[0]);
                            // Odd indexes are white and even ones light grey, so the first record
                            // row is grey.
                            if (i % 2 != 0) {
                                tblrw_history.setBackgroundColor(getResources().getColor(R.color.white));
                            } else {
                                tblrw_history.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                            }
                            tbllt_borrowdet.addView(tblrw_history);

                        } catch (Exception e) {
                            // A bad record hides the whole table and returns; rows added before it
                            // stay in the hidden table.
                            tbllt_borrowdet.setVisibility(View.GONE);
                            return;
                        }
                    }
                } else {
                    tbllt_borrowdet.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any other failure in the rebuild also hides the table.
                tbllt_borrowdet.setVisibility(View.GONE);
            }
        } else {
            ContentValues cv = new ContentValues();
            // The employee branch uses the same "0" defaults as its not-found marker.
            String empid = "0";
            String empname = "0";
            String empoffid = "0";
            String emppic = "0";
            String bookstaken = "0";

            //search for cv in array list and populate view
            for (int i = 0; i < arrlst_cv_emps.size(); i++) {
                // A linear search by employee id; the first match wins.
                cv = arrlst_cv_emps.get(i);
                if (cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID)).equals(slctdEmpid)) {
                    empid = cv.getAsString(getResources().
                            getString(R.string.TAG_SI_EMPS_ID));
                    // The name, official id, picture and count are read from the same keys the
                    // employee fetch stored.
                    empname = cv.getAsString(getResources().
                            getString(R.string.TAG_SI_EMPS_FNAME))
                            + " " + cv.getAsString(getResources().
                            getString(R.string.
                                    TAG_SI_EMPS_LNAME));
                    empoffid = cv.getAsString(getResources().
                            getString(R.string.TAG_SI_EMPS_OFFID));
                    emppic = cv.getAsString(getResources().
                            getString(R.string.TAG_SI_EMPS_PIC));
                    bookstaken = cv.getAsString
                            (getResources().
                                    getString(R.string.TAG_BORROWEDBOOKS));
                    break;
                }
            }

            // The error text and the history view swap as in the student branch when no employee
            // matches.
            if (empname.equals("0")) {
                //display some error having no data match
                txtvw_err_udata.setVisibility(View.VISIBLE);
                scrlvw_history.setVisibility(View.GONE);
            } else {

                txtvw_err_udata.setVisibility(View.GONE);
                scrlvw_history.setVisibility(View.VISIBLE);
            }
            // The employee card reuses the same name, official id and count views as the student
            // card.
            txtvw_uname.setText(empname);
            txtvw_uoffid.setText(empoffid);
            txtvw_ubookstaken.setText(bookstaken);

            //populate data in views
            String uri = _context.getResources().getString(R.string.url_root) + _projname
                    + "/" + _context.getResources().getString(R.string.url_pics_emps) + emppic;
            // The URL built above uses the same root and project layout as student pictures, but
            // with the url_pics_emps folder.
            Log.e(TAG, "populateHistory: emp pic url::" + uri);

            // The loader and Glide listener behave as in the student branch, with the avatar icon
            // on failure.
            imgvw_loader_userthumb.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
            imgvw_loader_userthumb.setVisibility(View.VISIBLE);
            Glide.with(_context).load(uri)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                            imgvw_userthumb.setVisibility(View.VISIBLE);
                            imgvw_userthumb.setImageResource(R.drawable.ic_avatar);
                            imgvw_loader_userthumb.clearAnimation();
                            imgvw_loader_userthumb.setVisibility(View.INVISIBLE);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                            imgvw_userthumb.setVisibility(View.VISIBLE);
                            imgvw_userthumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imgvw_loader_userthumb.clearAnimation();
                            imgvw_loader_userthumb.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    }).into(imgvw_userthumb);

            // The lookup key is the employee id in the employee history map, which a student
            // fetch does not replace.
            final ArrayList<ContentValues> arrlst_cvs = hsmp_str_arrlstcv_empborrowbook.
                    get(empid);
            try {
                if (!arrlst_cvs.equals(null)) {
                    // The employee table is rebuilt like the student table: cleared, header
                    // re-added, then one row per issue record.
                    tbllt_borrowdet.setVisibility(View.VISIBLE);
                    tbllt_borrowdet.removeAllViews();
                    // add head row into table
                    tbllt_borrowdet.addView(tblrw_head);
                    for (int i = 0; i < arrlst_cvs.size(); i++) {
                        ContentValues c = arrlst_cvs.get(i);

                        String bookno = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOK_NUM));
                        String booktilte = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOK_TITLE));
                        String bookauthor = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOK_AUTHOR));
                        String issuedate = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOKISSUE_ISSUEDATE));
                        String duedate = c.getAsString(
                                getResources().
                                        getString(R.string.TAG_SI_LIBBOOKISSUE_DUEDATE));

                        // The same row6 layout and column order as the student table.
                        TableRow tblrw_history = (TableRow) View.inflate(_context, R.layout.row6, null);
                        TextView sno = (TextView) tblrw_history.findViewById(R.id.txtvw_sno);
                        TextView no = (TextView) tblrw_history.findViewById(R.id.txtvw_stdname);
                        TextView title = (TextView) tblrw_history.findViewById(R.id.txtvw_readdays);
                        TextView author = (TextView) tblrw_history.findViewById(R.id.txtvw_presdays);
                        TextView idt = (TextView) tblrw_history.findViewById(R.id.txtvw_absdays);
                        TextView ddt = (TextView) tblrw_history.findViewById(R.id.txtvw_perc);

                        // Dates are reversed as in the student table, and a short date throws in
                        // the try below.
                        String[] arr_idt = issuedate.split("\\-");
                        String[] arr_ddt = duedate.split("\\-");
                        try {
                            sno.setText(i + 1 + "");
                            no.setText(bookno);
                            title.setText(booktilte);
                            author.setText(bookauthor);
                            idt.setText(arr_idt[2] + "-" + arr_idt[1] + "-" + arr_idt[0]);
                            ddt.setText(arr_ddt[2] + "-" + arr_ddt[1] + "-" + arr_ddt[0]);
                            // Odd indexes are white and even ones light grey.
                            if (i % 2 != 0) {
                                tblrw_history.setBackgroundColor(getResources().getColor(R.color.white));
                            } else {
                                tblrw_history.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                            }
                            tbllt_borrowdet.addView(tblrw_history);

                        } catch (Exception e) {
                            // A bad record hides the table and returns, as in the student branch.
                            tbllt_borrowdet.setVisibility(View.GONE);
                            return;
                        }
                    }
                } else {
                    tbllt_borrowdet.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                tbllt_borrowdet.setVisibility(View.GONE);
            }

        }

    }//end of populate history

    /**
     * Used when the selected borrower resets to "0". INVISIBLE keeps the history view's layout
     * space, while the no-match path in populateHistory uses GONE.
     */
    public void hideHistory() {
        txtvw_err_udata.setVisibility(View.VISIBLE);
        scrlvw_history.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts one issue record built from the current fields and reports the outcome. The fields are
     * read when doInBackground runs, not when the button is pressed.
     */
    public class issueBook extends AsyncTask<String, String, String> {
        /**
         * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        Boolean bool_issued = false;

        @Override
        protected void onPreExecute() {
            Log.e(TAG, "onPreExecute: issue book started");
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e(TAG, "onPreExecute: issue book processing");
            try {
                //send values to server for inserting them in db
                List<NameValuePair> params = new ArrayList<>();
                // A student issue sends the student, batch and class ids, with the employee and
                // department set to "0". The employee branch mirrors this. Both send a count of
                // "1", the two date strings, the book id and the school id.
                if (bool_issueToStd) {
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKTAKENPERSON),
                            "std"));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_STDID),
                            slctdstdid));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_BATCHID),
                            slctdbatchid));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_CLASSID),
                            slctdclassid));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_EMPID),
                            "0"));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_DEPID),
                            "0"));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKSTAKEN),
                            "1"));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_ISSUEDATE),
                            slctdIssueDate));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_DUEDATE),
                            slctdDueDate));
                    // The book id comes from cv_vals; if cv_vals is null this throws, and the
                    // catch reports a failure.
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKID),
                            cv_vals.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_ID))));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_SCHLID),
                            _schoolid));

                }else {
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKTAKENPERSON),
                            "emp"));
                    // The student, batch and class fields are all "0" for an employee issue.
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_STDID),
                            "0"));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_BATCHID),
                            "0"));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_CLASSID),
                            "0"));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_EMPID),
                            slctdEmpid));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_DEPID),
                            slctddeptid));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKSTAKEN),
                            "1"));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_ISSUEDATE),
                            slctdIssueDate));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_DUEDATE),
                            slctdDueDate));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKID),
                            cv_vals.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_ID))));
                    params.add(new BasicNameValuePair(getResources().
                            getString(R.string.TAG_SI_LIBBOOKISSUE_SCHLID),
                            _schoolid));

                }
                // The database name is added after either branch, so both requests carry it.
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),
                        _dbname));
                Log.e(TAG, "doInBackground: posting list::" + params.toString());
                JsonHandler jh = new JsonHandler();
                JSONObject json = jh.makeHttpRequest
                        (getResources().getString(R.string.url_ins_issuelibbook),
                                "POST", params);
                Log.e(TAG, "doInBackground: issue book json response::" + json.toString());
                // Only a success flag of exactly 1 counts as issued. Any other flag, or an
                // exception while posting or reading the reply, counts as a failure.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    bool_issued = true;
                }else {
                    bool_issued = false;
                }


            } catch (Exception e) {
                Log.e(TAG, "doInBackground: issue book error::"+e.toString());
                bool_issued = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e(TAG, "onPreExecute: issue book finished");
            // On success, the caller receives result code 101 and the screen closes. On failure,
            // the selections stay as they are, so the same issue can be sent again.
            if (bool_issued) {
                Toast.makeText(_context, "Book issued successfully", Toast.LENGTH_SHORT).show();
                setResult(101);
                finish();
            } else {
                Toast.makeText(_context, "problem in issuing book.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
