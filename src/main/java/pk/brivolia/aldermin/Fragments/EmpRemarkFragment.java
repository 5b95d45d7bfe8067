/*
 * Lets an employee pick one of their batches, list that batch's students and post a remark for
 * each student under one shared subject. onCreateView wires the views and starts getbatch, whose
 * result fills the batch spinner. The spinner's selection stores the batch and class ids and
 * starts getstd, which loads students into an EmpRemarksAdapter. The submit button validates the
 * subject and batch, then turns the host activity's remark pairs into one parameter list per
 * student for submitRmrk, which posts them one by one and closes the activity only if every post
 * succeeds. The selected ids and the batch list are shared fields, written by the tasks and the
 * spinner listener and read by the submit handler.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.EmpRemarksAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpRemarkFragment extends Fragment {
    /**
     * Every id starts as "404", which marks a value as not yet known; the submit handler treats a
     * batch id of "404" or "" as no batch selected, and the session reads below fall back to the
     * same marker.
     */
    String _schoolid = "404", _dbname = "404", TAG = "RmrkFrag", slctdbatchid = "404", slctdclassid = "404";
    SharedPreferences.Editor edtr_sess;
    SharedPreferences spref_sess;
    ConnectivityCheck connchk;
    String _id = "404";
    /**
     * One handler is shared by all three tasks; each call posts a parameter list to a URL and
     * returns the parsed JSON reply.
     */
    JsonHandler jhndlr = new JsonHandler();
    Activity act;
    RecyclerView rclrvw_std;
    TextView txtvw_error;
    Spinner spnnr_batch;
    /**
     * arrlst_batch holds one row per batch in the same order as the spinner entries, so a spinner
     * position indexes it directly; arrlst_std holds the students last shown in the list.
     */
    ArrayList<ContentValues> arrlst_std, arrlst_batch;
    EmpRemarksAdapter adap;
    ArrayList<NameValuePair> arrlst_nmpair_rmrks;
    /**
     * One complete POST parameter list per student remark, rebuilt on each valid submit and read
     * by submitRmrk.
     */
    ArrayList<List<NameValuePair>> arrlst_final;
    ImageView imgvw_loader;
    Animation anim_rotate;
    TextInputLayout txtinp_rmrksub;
    EditText edtxt_rmrksub;
    ImageButton imgbtn_submit;

    public EmpRemarkFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The casts require the host to be EmpAcademicsTabActivity; any other host throws
        // ClassCastException here.
        _schoolid = ((EmpAcademicsTabActivity) act)._schoolid;
        arrlst_nmpair_rmrks = ((EmpAcademicsTabActivity) act).arrlst_nmpair_rmrks;
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // If reading the session fails, _dbname and _id keep "404", and the batch fetch then posts
        // that marker.
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }
        View v = inflater.inflate(R.layout.fragment_emp_remark, container, false);
        anim_rotate= AnimationUtils.loadAnimation(act,R.anim.rotate);
        imgvw_loader=(ImageView)v.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) v.findViewById(R.id.txtvw_error);
        rclrvw_std = (RecyclerView) v.findViewById(R.id.rclrvw_stds);
        imgbtn_submit = (ImageButton) v.findViewById(R.id.imgbtn_submit);
        txtinp_rmrksub = (TextInputLayout) v.findViewById(R.id.input_layout_rmrksub);
        edtxt_rmrksub = (EditText) v.findViewById(R.id.input_rmrksub);
        spnnr_batch = (Spinner) v.findViewById(R.id.spnnr_batch);
        // A grid with one span lays the students out as a single vertical column.
        GridLayoutManager mLayoutManager1 = new GridLayoutManager(act, 1);
        rclrvw_std.setLayoutManager(mLayoutManager1);
        // With one span and edges included, each row gets the full spacing on the left, right and
        // bottom, and the first row also gets it on top.
        rclrvw_std.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_std.setItemAnimator(new DefaultItemAnimator());

        //Edit Text ontextchanged Listener
        edtxt_rmrksub.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Typing clears the error that the submit handler sets on an empty subject, so it does
            // not stay after the user corrects it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtinp_rmrksub.setErrorEnabled(false);
                txtinp_rmrksub.setError(null);
            }
        });

        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // When no batch was loaded, the spinner shows only the placeholder row, so both
                // ids are reset to "404" instead of indexing the empty list. getstd still runs in
                // both cases.
                if (arrlst_batch.size() > 0) {
                    slctdbatchid = arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                } else {
                    slctdbatchid = "404";
                    slctdclassid = "404";
                }
                new getstd().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        imgbtn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                connchk = new ConnectivityCheck(getContext());
                // Checks run in a fixed order: connectivity, a non-empty subject, a selected
                // batch, then at least one remark; each failure stops the submit with its own
                // message.
                if (connchk.isConnected()) {
                    String _rmrksub = edtxt_rmrksub.getText().toString();
                    String _batchid = slctdbatchid;
                    String _classid = slctdclassid;
                    String _schoolid1 = _schoolid;
                    Calendar now = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, hence the +1; the fields are not zero-padded,
                    // so single-digit months and days appear as one digit.
                    String moddat = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);

                    // Only an exact empty string is rejected; a subject of spaces passes.
                    boolean inv = _rmrksub.equals("");
                    if (inv) {
                        txtinp_rmrksub.setErrorEnabled(true);
                        txtinp_rmrksub.setError("*Value cannot be null");
                    }
                    if (!inv) {
                        if ((slctdbatchid.equals("")) || (slctdbatchid.equals("404"))) {
                            Snackbar.make(view, "Please select a Batch", Snackbar.LENGTH_LONG).show();
                        } else {
                            //validation done
                            try {
                                // arrlst_nmpair_rmrks is shared with the host activity; each
                                // entry's name is a student id and its value is that student's
                                // remark. An empty list means nothing to send. The adapter gives
                                // the activity a new list, so it is read from there again.
                                arrlst_nmpair_rmrks = ((EmpAcademicsTabActivity) act).arrlst_nmpair_rmrks;
                                // Each remark becomes its own request carrying the same subject,
                                // batch, class, school and date. For example, three remarks give
                                // three lists of seven pairs each; submitRmrk adds the database
                                // name as an eighth.
                                if (arrlst_nmpair_rmrks.size() > 0) {
                                    arrlst_final = new ArrayList<List<NameValuePair>>();
                                    for (int i = 0; i < arrlst_nmpair_rmrks.size(); i++) {
                                        String _stdid = arrlst_nmpair_rmrks.get(i).getName();
                                        String _stdrmrk = arrlst_nmpair_rmrks.get(i).getValue();

                                        List<NameValuePair> nmpair_post = new ArrayList<>();
                                        nmpair_post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_SUB), _rmrksub));
                                        nmpair_post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_RMRK), _stdrmrk));
                                        nmpair_post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_STDID), _stdid));
                                        nmpair_post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_BATCHID), _batchid));
                                        nmpair_post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_CLSID), _classid));
                                        nmpair_post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_SCHLID), _schoolid1));
                                        nmpair_post.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STDRMRK_MODAT), moddat));
                                        arrlst_final.add(nmpair_post);

                                    }
                                    new submitRmrk().execute();
                                } else {
                                    Snackbar.make(view, "No Remarks Added", Snackbar.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "onClick: remarks array fetch error::" + e.toString());
                                Snackbar.make(view, "No Remarks Added", Snackbar.LENGTH_LONG).show();
                            }

                        }

                    }
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Starts the load chain: getbatch fills the spinner, and setting the spinner's adapter
        // leads to a selection callback that runs getstd.
        new getbatch().execute();
        return v;
    }

    /**
     * applyDimension multiplies dp by the display density; for example, 10 dp at density 2.0 gives
     * 20 px, and Math.round handles fractional densities.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits the spacing between neighbouring columns so every item looks evenly spaced. Integer
     * division truncates, so with spanCount 3 and spacing 10, column 1 gets left 10 - 10/3 = 7 and
     * right 20/3 = 6.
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

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position decides both the column and whether the item sits in the first
            // row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Edge mode: column 0 gets the full left spacing and the last column gets the full
                // right spacing, so the outer edges match the inner gaps.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public class getbatch extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // All three tasks use the same rotating loader image, so overlapping tasks share one
            // indicator.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The list is replaced when the background work starts. If parsing throws partway
            // through, the batches parsed before the error remain, and a reply without success 1
            // leaves the list empty.
            arrlst_batch = new ArrayList<>();
            List<NameValuePair> nmpair_batchfetch = new ArrayList<>();
            nmpair_batchfetch.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMPS_ID), _id));
            nmpair_batchfetch.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
            nmpair_batchfetch.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            Log.e(TAG, "doInBackground:remarks batchfetch posting list::" + nmpair_batchfetch.toString());
            try {
                // Posts the employee id, school id and database name to fetch the batches this
                // employee is linked to.
                JSONObject jobj_batchfetch = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_batches_byempid), "POST", nmpair_batchfetch);
                Log.e(TAG, "doInBackground: remarks batchfetch response::" + jobj_batchfetch.toString());
                // getInt throws if the success key is missing; the catch below then logs the error
                // and the list stays empty.
                if (jobj_batchfetch.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jarr_batchfetch = jobj_batchfetch.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                    for (int i = 0; i < jarr_batchfetch.length(); i++) {
                        JSONObject jobj_batch = jarr_batchfetch.getJSONObject(i);
                        // getString throws on any missing key, so one malformed batch stops the
                        // parse of that batch and every batch after it.
                        String _batchid = jobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                        String _batchsname = jobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        //    Id, Name, Code, Class Id, School Id, start Date, End Date ,Status, Active,
                        String _batchcd = jobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                        String _clsid = jobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        // This local _schoolid hides the field of the same name, so the fragment's
                        // school id is not changed by the reply.
                        String _schoolid = jobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                        String _sdate = jobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                        String _edate = jobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                        String _stat = jobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                        String _actv = jobj_batch.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                        String _clasnam = jobj_batch.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String _clascd = jobj_batch.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                        String _classec = jobj_batch.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                        ContentValues cv_batches = new ContentValues();
                        cv_batches.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), _batchid);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), _batchsname);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), _batchcd);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), _clsid);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), _sdate);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), _edate);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), _stat);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), _actv);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), _clasnam);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), _clascd);
                        cv_batches.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), _classec);
                        arrlst_batch.add(cv_batches);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: batchfetch error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after the background work, so it can safely touch the views
            // and the spinner.
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                if (arrlst_batch.size() > 0) {
                    List<String> lst = new ArrayList<>();
                    for (int i = 0; i < arrlst_batch.size(); i++) {
                        // Each entry reads "(class code section) - batch name", for example code
                        // "5", section "A" and batch "Morning" give "(5 A) - Morning".
                        lst.add("(" + arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_CODE)) + " " + arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)) + ") - " + arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));
                    }
                    ArrayAdapter<String> arrdapter_roll = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lst);
                    spnnr_batch.setAdapter(arrdapter_roll);
                    // Sets the ids to the first batch right away; the selection callback that
                    // follows sets the same values again for position 0.
                    slctdbatchid = arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                } else {
                    // The placeholder row keeps the spinner from being empty; selecting it resets
                    // the ids to "404" in the listener.
                    List<String> lst = new ArrayList<>();
                    lst.add("No Batch Found");
                    ArrayAdapter<String> arrdapter_roll = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lst);
                    spnnr_batch.setAdapter(arrdapter_roll);
                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExec: batchfetch error::" + e.toString());
            }
        }
    }

    public class getstd extends AsyncTask<String, String, String> {
        /**
         * Each run fills its own list and only publishes it to arrlst_std on the UI thread, so a
         * run still in progress never changes the list the adapter is showing.
         */
        ArrayList<ContentValues> lst_std;
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            lst_std = new ArrayList<>();
            List<NameValuePair> nmpair_std = new ArrayList<>();
            // The ids may be "404" when no batch exists, and the request is still sent with that
            // marker.
            nmpair_std.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchid));
            nmpair_std.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), slctdclassid));
            nmpair_std.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            try {
                Log.e(TAG, "doInBackground: posting list::" + nmpair_std.toString());
                JSONObject jobj_std = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_bybatchandclass), "POST", nmpair_std);
                Log.e(TAG, "doInBackground: response::" + jobj_std.toString());
                // A reply whose success is not 1 leaves lst_std empty, which onPostExecute shows
                // as the error text.
                if (jobj_std.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jarr_std = jobj_std.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    for (int i = 0; i < jarr_std.length(); i++) {
                        JSONObject jobj = jarr_std.getJSONObject(i);
                        String _stdid = jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String _stdname = jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String _stdlname = jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String _stdfathername = jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                        String _stdadmno = jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                        String _stdrollno = jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String _stdactv = jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                        ContentValues cv1 = new ContentValues();
                        cv1.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), _stdid);
                        cv1.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), _stdname);
                        cv1.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), _stdlname);
                        cv1.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), _stdfathername);
                        cv1.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), _stdadmno);
                        cv1.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), _stdrollno);
                        cv1.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), _stdactv);
                        lst_std.add(cv1);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: StdFetch Error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            arrlst_std = lst_std;
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            try {
                if (arrlst_std.size() > 0) {
                    // A new adapter is built for every batch change and replaces the previous one
                    // on the list.
                    adap = new EmpRemarksAdapter(act, arrlst_std);
                    rclrvw_std.setAdapter(adap);
                    rclrvw_std.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    rclrvw_std.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: stdfetch error::" + e.toString());
                rclrvw_std.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    public class submitRmrk extends AsyncTask<String, String, String> {
        /**
         * Holds the combined outcome of all posts and is read in onPostExecute once the loop is
         * done.
         */
        Boolean bool_submit = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // The lists are built by the click handler just before this task starts; an empty
                // set counts as a failure.
                if (arrlst_final.size() > 0) {
                    for (int i = 0; i < arrlst_final.size(); i++) {
                        List<NameValuePair> nmpair = arrlst_final.get(i);
                        // The database name is added here rather than in the click handler, so
                        // each list is sent with eight pairs.
                        nmpair.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                        Log.e(TAG, "doInBackground: remark posting list::" + nmpair.toString());
                        // The posts run one after another on the background thread, one request
                        // per student.
                        JSONObject jobj_rmrk = jhndlr.makeHttpRequest(getResources().getString(R.string.url_ins_stdrmrk), "POST", nmpair);
                        // This keeps a running AND of the replies. Replies 1, 1, 0 give true,
                        // true, false; replies 0, 1 give false, then true && (false || false) =
                        // false. One failed reply makes the result false, but the later remarks
                        // are still posted.
                        bool_submit = jobj_rmrk.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1 && (i == 0 || bool_submit);
                    }
                } else {
                    Log.e(TAG, "doInBackground: no remarks");
                    bool_submit = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: submit error::" + e.toString());
                // An exception stops the loop, so the remarks after the failing one are not posted
                // and the whole submit counts as failed.
                bool_submit = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader is made INVISIBLE here, while the other tasks use GONE, so it keeps its
            // space in the layout.
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            if (bool_submit) {
                Toast.makeText(act, "Data Inserted Successfully", Toast.LENGTH_SHORT).show();
                // On full success the host activity is closed; on failure it stays open so the
                // user can submit again, which rebuilds every request from the activity's list.
                act.finish();
            } else {
                Toast.makeText(act, "Error in inserting data", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
