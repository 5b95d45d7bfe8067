/*
 * Shows, for the student chosen in the host activity, the surahs on that student's revision
 * tracker and the aayat of one of them, and lets the user add or remove tracked surahs.
 * onCreateView reads the database name and user id from session preferences, wires the spinner and
 * buttons, and starts getRevisionSurahs, which fills arrlst_cv_surahs and the spinner. Picking a
 * spinner item sets slctd_surahid and runs getSurahDet, which loads the aayat into a
 * QTRevSurahDetAdapter on the RecyclerView. The add and remove dialogs lay out checkboxes in the
 * same order as a backing list, map ticked boxes back by position, and start one AsyncTask per
 * surah; the last callback updates arrlst_cv_surahs and the spinner. Every request goes through
 * JsonHandler.makeHttpRequest with name-value pairs, and a reply counts as a success only when its
 * success field equals 1.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.AdminQTActivity;
import pk.brivolia.aldermin.Adapters.QTRevSurahDetAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Has only the empty constructor and reads no arguments, so the student, school id and session
 * values all come from the host activity and the preferences inside onCreateView.
 */
public class AdminQtRevisionTrackerFragment extends Fragment {

    Spinner spnnr_surah;
    /**
     * Add opens a dialog over the full surah catalogue, and remove opens one over the surahs
     * already tracked.
     */
    ImageButton imgbtn_addsurah, imgbtn_removesurah;
    /**
     * Rotating loaders: one is shown while the spinner list loads and the other while the aayat of
     * the selected surah load.
     */
    ImageView imgvw_loader_spnnr, imgvw_loader_hifz;

    //Recycler view sts
    FloatingActionButton fab_multiSlctdAction;
    /**
     * Holds the aayat of the selected surah. It is shown only after a successful getSurahDet and
     * hidden when that fetch fails.
     */
    RecyclerView rclrvw_aayats;
    //Recycler view sts

    Boolean bool_allInserted = false, bool_allSurahsRemoved = false;
    /**
     * Set by casting the host activity in onCreateView. If the cast throws, it keeps its null
     * value, and every later getVals() call for the student, batch and class ids then has no
     * activity to read from.
     */
    AdminQTActivity _parentAct;


    //Session***
    String _schoolid = "404", _dbname = "404";
    /**
     * Session preferences, opened in onCreateView. The database name and user id are read from
     * them once, at view creation.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    //Session***

    String TAG = "TaskFrag", _userid = "", slctd_surahid = "0";
    /**
     * arrlst_cv_surahs holds one ContentValues per tracked surah, keyed by the R.string tag names.
     * Spinner positions, remove-dialog rows and slctd_surahid lookups all index into it, so its
     * order must match the spinner adapter. arrlst_cv_surahdet holds the aayat rows of the
     * selected surah and is handed to the adapter.
     */
    ArrayList<ContentValues> arrlst_cv_surahs, arrlst_cv_surahdet;
    /**
     * Shared by addNewSurahs and removeSurah, each of which assigns a new dialog here and
     * dismisses it only in the callback of its last task.
     */
    ProgressDialog dial_prog;

    /**
     * Host activity captured in onCreateView. It serves as the context for dialogs, adapters and
     * resource lookups, including those made on background threads.
     */
    Activity act;

    /**
     * Null until the first successful getSurahDet, which is why clearSelection and the FAB click
     * wrap their calls on it in try blocks.
     */
    QTRevSurahDetAdapter adap;

    public AdminQtRevisionTrackerFragment() {
        // Required empty public constructor
    }

    /**
     * The order of steps matters: session values and view references are set first, listeners are
     * attached next, and getRevisionSurahs starts last. When it fills the spinner, the selection
     * listener is already in place to load the aayat.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();

        // When the host is not an AdminQTActivity the cast throws, _schoolid becomes "0", and
        // _parentAct stays null.
        try {
            _parentAct = (AdminQTActivity) act;
            _schoolid = _parentAct._schoolid;
        } catch (Exception e) {
            _schoolid = "0";
        }

        // Shared Preferences***
        Context mCon = act.getApplicationContext();

        // The preference file name and keys come from string resources. MODE_PRIVATE limits the
        // file to this app.
        spref_sess = mCon.getSharedPreferences(getResources().getString(R.string.spref_sess), Activity.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // "404" is used when a key is absent, the same value the fields start with.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + String.valueOf(e));
        }
        //Shared Preferences***

        View fragView = inflater.inflate(R.layout.fragment_admin_qt_revision_tracker, container, false);

        spnnr_surah = (Spinner) fragView.findViewById(R.id.spnnr_surah);

        imgvw_loader_spnnr = (ImageView) fragView.findViewById(R.id.imgvw_loader_spnnr);
        imgvw_loader_hifz = (ImageView) fragView.findViewById(R.id.imgvw_loader_hifz);

        imgbtn_addsurah = (ImageButton) fragView.findViewById(R.id.imgbtn_addsurah);
        imgbtn_removesurah = (ImageButton) fragView.findViewById(R.id.imgbtn_removesurah);

        // Sends the multi-selection action to the adapter. clearSelection hides it on every
        // spinner change, and getFab exposes it to other code.
        fab_multiSlctdAction = (FloatingActionButton) fragView.findViewById(R.id.fab_multiaction);

        //Recycler view init
        rclrvw_aayats = (RecyclerView) fragView.findViewById(R.id.rclrvw_aayats);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gird_layout_manager = new GridLayoutManager(act, 1);
        rclrvw_aayats.setLayoutManager(gird_layout_manager);
        // dpToPx(0) is 0, so with one span every offset works out to zero. For example left = 0 -
        // 0 * 0 / 1 = 0 and right = 1 * 0 / 1 = 0, which makes the decoration add no space.
        rclrvw_aayats.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_aayats.setItemAnimator(new DefaultItemAnimator());
        //Recycler view init

        spnnr_surah.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Runs when the spinner selection changes, which includes the selection made after a
            // new adapter is set, so each refill of the spinner also reloads the aayat.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                //Multi selection actions gone
                clearSelection();
                //Multi selection actions gone

                if (arrlst_cv_surahs.size() > 0) {
                    // Position i maps straight into arrlst_cv_surahs because the spinner labels
                    // were built from that list in the same order. When the list is empty, the
                    // spinner holds only the placeholder and the id "0" is posted instead.
                    slctd_surahid = arrlst_cv_surahs.get(i).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID));
                } else {
                    slctd_surahid = "0";
                }
                // A fresh task is created on every selection because an AsyncTask instance can be
                // executed only once.
                new getSurahDet().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        imgbtn_addsurah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add dialog, which first fetches the whole surah catalogue from the
                // server.
                showAddSurahDialog(act, _parentAct.getVals().getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID)));
            }
        });

        imgbtn_removesurah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remove dialog needs no request; it is built directly from arrlst_cv_surahs.
                showRemoveSurahDialog(act);
            }
        });

        fab_multiSlctdAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // adap is null before the first successful aayat load, so the call is guarded and
                // a failure is only logged.
                try {
                    //update revision aaya stat for selected items
                    adap.updateMultipleRevAayaStat();
                    //update revision aaya stat for selected items
                } catch (Exception e) {
                    Log.e(TAG, "onClick: selection error::" + String.valueOf(e));
                }
            }
        });

        // Starts the first load. Its onPostExecute fills the spinner, which in turn triggers
        // getSurahDet through the selection listener.
        new getRevisionSurahs().execute();
        return fragView;
    }

    /**
     * Gives other code access to the multi-selection button.
     */
    public FloatingActionButton getFab()
    {
        return fab_multiSlctdAction;
    }

    /**
     * Fetches the aayat rows of slctd_surahid for the current student and installs them in a new
     * adapter on the RecyclerView.
     */
    public class getSurahDet extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs the two in that
         * order, and the UI thread sees the value.
         */
        Boolean bool_surahdet = false;

        @Override
        protected void onPreExecute() {
            // Starts the spin before showing the loader; onPostExecute hides it and clears the
            // animation.
            imgvw_loader_hifz.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader_hifz.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {

            // A new list is created on each run. Any earlier adapter keeps its own list object,
            // and only the adapter built below receives this one.
            arrlst_cv_surahdet = new ArrayList<>();

            List<NameValuePair> list_nvp_args = new ArrayList<NameValuePair>();

            //Post selected surah and student id
            list_nvp_args.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            // slctd_surahid is read when the task runs, so it reflects the selection listener that
            // started it, or "0" when no surah exists.
            list_nvp_args.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QURANSURAH_ID), slctd_surahid));
            list_nvp_args.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID),
                    _parentAct.getVals().getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID))));
            //Post selected surah and student id

            try {
                Log.e(TAG, "doInBackground: " + "RT surahdet posintg list::" + list_nvp_args.toString());
                JsonHandler JsonHandler = new JsonHandler();
                // Sent as a GET with the database name, surah id and student id.
                JSONObject json_resp = JsonHandler.makeHttpRequest(
                        getResources().getString(R.string.url_slct_QT_rev_surahdet_bysurahid),
                        "GET",
                        list_nvp_args);

                Log.e(TAG, "doInBackground: " + "RT surahdet json response:: " + String.valueOf(json_resp.toString()));

                // Only a success value of 1 sets the flag. Any other value, a missing key, or a
                // null response (which throws at the log line above) ends with the flag false.
                if (json_resp.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {

                    // Each row needs all five string fields. A missing field throws, which
                    // abandons the whole parse and leaves the rows read so far unused.
                    JSONArray arrjsn_surah = json_resp.getJSONArray(getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET));

                    for (int i_rs = 0; i_rs < arrjsn_surah.length(); i_rs++) {

                        JSONObject json_surah = arrjsn_surah.getJSONObject(i_rs);

                        String revtrackerid = json_surah.getString(getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_REVTRACKERID));
                        String surahid = json_surah.getString(getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID));
                        String aayaid = json_surah.getString(getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID));
                        String stat = json_surah.getString(getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT));
                        String aayatext = json_surah.getString(getResources().getString(R.string.TAG_QURAN_AAYATEXT));

                        ContentValues cv_surahdet = new ContentValues();
                        cv_surahdet.put(getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID), surahid);
                        cv_surahdet.put(getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_REVTRACKERID), revtrackerid);
                        cv_surahdet.put(getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID), aayaid);
                        cv_surahdet.put(getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT), stat);
                        cv_surahdet.put(getResources().getString(R.string.TAG_QURAN_AAYATEXT), aayatext);

                        arrlst_cv_surahdet.add(cv_surahdet);
                    }

                    // A successful reply with an empty array still counts as success, so an empty
                    // adapter is installed and the list is shown with no rows.
                    bool_surahdet = true;

                } else
                    bool_surahdet = false;
            } catch (Exception e) {
                bool_surahdet = false;
                Log.e(TAG, "doInBackground: " + "surah fetch error::" + String.valueOf(e));
            }

            // The outcome travels through bool_surahdet, not through the return value, which is
            // always null.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            imgvw_loader_hifz.setVisibility(View.GONE);
            imgvw_loader_hifz.clearAnimation();

            // The adapter is replaced only on success. On failure the previous adapter stays
            // attached but the RecyclerView is hidden.
            if (bool_surahdet) {
                //Setting up recycler view and adapter
                adap = new QTRevSurahDetAdapter(act, arrlst_cv_surahdet);
                rclrvw_aayats.setAdapter(adap);
                //Setting up recycler view and adapter
            }
            if (bool_surahdet) {
                rclrvw_aayats.setVisibility(View.VISIBLE);
            } else {
                rclrvw_aayats.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the surahs already on the student's tracker, stores them in arrlst_cv_surahs, and
     * fills the spinner with their names.
     */
    public class getRevisionSurahs extends AsyncTask<String, String, String> {

        Boolean bool_surahfetch = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader_spnnr.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader_spnnr.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {

            // The shared field is replaced at the start of the background work, so other code that
            // reads it during the fetch sees the new list while it is still being filled.
            arrlst_cv_surahs = new ArrayList<>();

            List<NameValuePair> list_nvp_args = new ArrayList<NameValuePair>();

            //Post selected student id
            list_nvp_args.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            // The student id comes from the host activity's values, the same source getSurahDet
            // uses.
            list_nvp_args.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID),
                    _parentAct.getVals().getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID))));
            //Post selected student id

            try {
                Log.e(TAG, "doInBackground: " + "HT posintg list::" + list_nvp_args.toString());
                JsonHandler JsonHandler = new JsonHandler();
                JSONObject json_resp = JsonHandler.makeHttpRequest(
                        getResources().getString(R.string.url_slct_QT_rev_surahs_bystdid),
                        "GET",
                        list_nvp_args);

                Log.e(TAG, "doInBackground: " + "HT json response:: " + String.valueOf(json_resp.toString()));

                if (json_resp.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {

                    // Tracked surahs arrive under the TAG_QURANSURAH key. Each one carries its
                    // revision tracker id, which removeSurah later posts to delete it.
                    JSONArray arrjsn_surah = json_resp.getJSONArray(getResources().getString(R.string.TAG_QURANSURAH));

                    for (int i_rs = 0; i_rs < arrjsn_surah.length(); i_rs++) {

                        JSONObject json_surah = arrjsn_surah.getJSONObject(i_rs);

                        String surahid = json_surah.getString(getResources().getString(R.string.TAG_QURANSURAH_ID));
                        String surahname = json_surah.getString(getResources().getString(R.string.TAG_QURANSURAH_NAME));
                        String revtrackerid = json_surah.getString(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_REVTRACKERID));
                        String surahname_arabic = json_surah.getString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC));

                        ContentValues cv_surah = new ContentValues();
                        cv_surah.put(getResources().getString(R.string.TAG_QURANSURAH_ID), surahid);
                        cv_surah.put(getResources().getString(R.string.TAG_QURANSURAH_NAME), surahname);
                        cv_surah.put(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_REVTRACKERID), revtrackerid);
                        cv_surah.put(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC), surahname_arabic);

                        // A row whose fields fail to parse throws before it is added, which ends
                        // the loop.
                        arrlst_cv_surahs.add(cv_surah);
                    }

                    bool_surahfetch = true;

                } else
                    bool_surahfetch = false;
            } catch (Exception e) {
                bool_surahfetch = false;
                Log.e(TAG, "doInBackground: " + "surah fetch error::" + String.valueOf(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // The loader is hidden whatever the outcome.
            imgvw_loader_spnnr.clearAnimation();
            imgvw_loader_spnnr.setVisibility(View.GONE);

            // The spinner is filled from the list only when the request succeeded and returned at
            // least one surah.
            if (bool_surahfetch && arrlst_cv_surahs.size() > 0) {
                List<String> list_spnnr_strings = new ArrayList<>();

                for (int i_rs = 0; i_rs < arrlst_cv_surahs.size(); i_rs++) {
                    // The spinner shows the NAME field, while both dialogs label their checkboxes
                    // with NAMEARABIC.
                    list_spnnr_strings.add(arrlst_cv_surahs.get(i_rs).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_NAME)));
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list_spnnr_strings);
                spnnr_surah.setAdapter(dataAdapter);

                // An empty array takes the "No Surah Found" branch below.
                slctd_surahid = arrlst_cv_surahs.get(0).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_ID));
            } else {
                // This branch handles both a failed fetch and an empty result. The spinner then
                // offers only the placeholder, and the selection listener sets slctd_surahid to
                // "0" because the list is empty.
                List<String> list_spnnr_strings = new ArrayList<>();
                list_spnnr_strings.add("No Surah Found");
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list_spnnr_strings);
                spnnr_surah.setAdapter(dataAdapter);
            }
        }
    }

    /**
     * Fetches the full surah catalogue, then shows it as a grid of checkboxes three to a row.
     * Surahs the student already tracks appear ticked and disabled; the positive button sends the
     * newly ticked ones to addNewSurahs.
     */
    private void showAddSurahDialog(Context con, String slctd_studentid) {

        new AsyncTask<String, String, String>() {

            // A progress dialog local to this task, separate from the dial_prog field, shown
            // before the request and dismissed at the end of onPostExecute.
            ProgressDialog dial_prog = new ProgressDialog(con);
            ArrayList<ContentValues> arrlst_cv = new ArrayList<>();
            Boolean bool_surahs = false;

            @Override
            protected void onPreExecute() {
                dial_prog.setMessage("please wait");
                dial_prog.show();
            }

            @Override
            protected String doInBackground(String... strings) {

                try {
                    List<NameValuePair> arrlst_nvp_args = new ArrayList<NameValuePair>();
                    // Only the database name is posted, since the catalogue does not depend on the
                    // student.
                    arrlst_nvp_args.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

                    JsonHandler JsonHandler = new JsonHandler();
                    JSONObject json_resp = JsonHandler.makeHttpRequest(
                            getResources().getString(R.string.url_slct_QT_allsurah),
                            "GET",
                            arrlst_nvp_args);

                    Log.e(TAG, "doInBackground: posting list:: " + String.valueOf(arrlst_nvp_args.toString()));
                    Log.e(TAG, "doInBackground: " + "json response:: " + String.valueOf(json_resp.toString()));

                    if (json_resp.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        // Catalogue entries use the same TAG_QURANSURAH key as the tracked list,
                        // but they carry no tracker id.
                        JSONArray arrjsn = json_resp.getJSONArray(getResources().getString(R.string.TAG_QURANSURAH));

                        for (int i = 0; i < arrjsn.length(); i++) {
                            JSONObject json_obj = arrjsn.getJSONObject(i);

                            String surahid = json_obj.getString(getResources().getString(R.string.TAG_QURANSURAH_ID));
                            String surahname = json_obj.getString(getResources().getString(R.string.TAG_QURANSURAH_NAME));
                            String surahname_arabic = json_obj.getString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC));

                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_QURANSURAH_ID), surahid);
                            cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAME), surahname);
                            cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC), surahname_arabic);

                            arrlst_cv.add(cv);
                        }
                        bool_surahs = true;
                    } else {
                        bool_surahs = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: add surah fetch error::" + String.valueOf(e));
                    bool_surahs = false;
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {

                if (bool_surahs) {
                    AlertDialog.Builder builder_addsurah = new AlertDialog.Builder(act);
                    builder_addsurah.setTitle("Add Surah");

                    View dialchecks = View.inflate(con, R.layout.dial_qt_addsurah, null);
                    final TableLayout tbllt = (TableLayout) dialchecks.findViewById(R.id.tbllt_container);

                    // position walks arrlst_cv in row-major order, and the click handler rebuilds
                    // the same order, so checkbox number k always stands for arrlst_cv.get(k). The
                    // row count uses integer division by three; for example, 12 entries give 4
                    // rows of 3 boxes.
                    int position = 0;
                    for (int x = 0; x < (arrlst_cv.size() / 3); x++) {
                        TableRow table_Row = new TableRow(con);
                        for (int y = 0; y < 3; y++) {
                            CheckBox chkbox = new CheckBox(con);

                            // A weight of 1 on each box splits the row width equally among its
                            // three boxes.
                            chkbox.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                                    TableRow.LayoutParams.FILL_PARENT, 1f));

                            chkbox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                            // Boxes are labelled with the Arabic name.
                            chkbox.setText((arrlst_cv.get(position).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC))));
                            chkbox.setTextSize(20);

                            // Each catalogue id is compared against every tracked surah. A match
                            // ticks the box and disables it so it cannot be unticked, and break
                            // stops the search at the first hit.
                            for (int i_surah = 0; i_surah < arrlst_cv_surahs.size(); i_surah++) {
                                String existing_surahid = arrlst_cv_surahs.get(i_surah).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_ID));
                                String checked_surahid = arrlst_cv.get(position).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_ID));

                                if (checked_surahid.equals(existing_surahid)) {
                                    chkbox.setChecked(true);
                                    chkbox.setEnabled(false);
                                    break;
                                }
                            }

                            // The box is added to its row before position advances, which keeps
                            // the row-major mapping.
                            table_Row.addView(chkbox);
                            position++;
                        }
                        tbllt.addView(table_Row);
                    }

                    builder_addsurah.setView(dialchecks);

                    // The listener captures the table and arrlst_cv, reading back tick states by
                    // the same row-major positions used when building.
                    builder_addsurah.setPositiveButton("add surahs", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            int rowcount = tbllt.getChildCount();

                            //Get selected surahs from dialog
                            ArrayList<ContentValues> arrlst_cv_surahsToAdd = new ArrayList<>();
                            int position = 0;

                            for (int x = 0; x < rowcount; x++) {
                                // Each row holds three boxes, so colcount is 3 for every row built
                                // above.
                                int colcount = ((TableRow) tbllt.getChildAt(x)).getChildCount();
                                for (int y = 0; y < colcount; y++) {
                                    // Disabled, pre-ticked boxes still report isChecked() as true,
                                    // so surahs already tracked are collected here too and
                                    // filtered out in the next step.
                                    if (((CheckBox) ((TableRow) tbllt.getChildAt(x)).getChildAt(y)).isChecked()) {
                                        arrlst_cv_surahsToAdd.add(arrlst_cv.get(position));
                                    }
                                    position++;
                                }
                            }
                            //Get selected surahs from dialog

                            //Removing selected surah that is already added
                            for (int x = 0; x < arrlst_cv_surahs.size(); x++) {
                                // For each tracked surah, at most one matching entry is removed
                                // from the to-add list. For example, tracked {5} and ticked {2, 5,
                                // 9} leave {2, 9}.
                                String already_added_surahid = arrlst_cv_surahs.get(x).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID));

                                for (int y = 0; y < arrlst_cv_surahsToAdd.size(); y++) {
                                    String to_add_surahid = arrlst_cv_surahsToAdd.get(y).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID));

                                    if (to_add_surahid.equals(already_added_surahid)) {
                                        // Removing an entry shifts the later indexes down, and
                                        // break stops the scan before it can skip over one.
                                        arrlst_cv_surahsToAdd.remove(y);
                                        break;
                                    }
                                }
                            }
                            //Removing selected surah that is already added

                            Log.e(TAG, "onClick: selected surahs size:: " + String.valueOf(arrlst_cv_surahsToAdd.size()));
                            Log.e(TAG, "onClick: selected surahs:: " + String.valueOf(arrlst_cv_surahsToAdd.toString()));

                            // Inserts are started only when a new surah remains after filtering.
                            if (arrlst_cv_surahsToAdd.size() > 0) {
                                addNewSurahs(act, arrlst_cv_surahsToAdd);
                            } else {
                                Toast.makeText(con, "no new surah selected", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Cancel needs no action; the builder dismisses the dialog on its own.
                    builder_addsurah.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    builder_addsurah.create().show();
                } else {

                    // Failure branch: an info dialog with a single "no surah found" row and no
                    // buttons.
                    AlertDialog.Builder builder_addsurah = new AlertDialog.Builder(act);
                    builder_addsurah.setTitle("Add Surah");

                    //Creating table
                    TableLayout tbllt = new TableLayout(con);
                    //Creating table

                    TableRow table_Row = new TableRow(con);
                    TextView tx = new TextView(con);
                    tx.setText("no surah found");

                    table_Row.addView(tx);

                    //Adding row
                    tbllt.addView(table_Row);
                    //Adding row

                    builder_addsurah.setView(tbllt);

                    builder_addsurah.create().show();
                }

                // The local progress dialog is dismissed after either dialog has been shown.
                dial_prog.dismiss();
            }
        }.execute();

    }

    /**
     * Starts one insert task per surah in the list. The callback of the last task reports the
     * overall result, appends the inserted surahs to arrlst_cv_surahs, and refreshes the spinner.
     */
    private void addNewSurahs(Context con, ArrayList<ContentValues> arrlst_cv_surahsToAdd) {

        Log.e(TAG, "--------------" + "addNewSurahs: adding surahs" + "-------------------");

        // Stored in the shared field so the final task callback can dismiss it.
        dial_prog = new ProgressDialog(con);
        dial_prog.setMessage("Adding. please wait.");
        dial_prog.show();
        bool_allInserted = true;

        // The loop only queues tasks and returns at once; all results are handled in the
        // onPostExecute callbacks.
        for (int i_surah = 0; i_surah < arrlst_cv_surahsToAdd.size(); i_surah++) {
            Log.e(TAG, String.valueOf(i_surah) + " -- " + String.valueOf(arrlst_cv_surahsToAdd.get(i_surah)));

            // Read on the UI thread before the task is created, so each task posts its own surah
            // id.
            String surahid = arrlst_cv_surahsToAdd.get(i_surah).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID));
            // 1-based, final copy of the index. It lets each callback find its own entry and spot
            // the last task.
            final int loopcount = i_surah + 1;

            new AsyncTask<String, String, String>() {
                // Stays "0" on any failure, and the merge step in the last callback drops entries
                // that keep that value.
                String revision_tracker_id = "0";

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        //Adding values/student details to list for posting
                        List<NameValuePair> arrlst_nvp_args = new ArrayList<NameValuePair>();
                        // The student, batch and class ids come from the host activity's values;
                        // the surah id, school id and database name follow.
                        arrlst_nvp_args.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_STDID),
                                _parentAct.getVals().getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID))));

                        arrlst_nvp_args.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_BATCHID),
                                _parentAct.getVals().getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID))));

                        arrlst_nvp_args.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_CLASSID),
                                _parentAct.getVals().getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID))));

                        arrlst_nvp_args.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_SURAHID), surahid));

                        arrlst_nvp_args.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_SCHLID), _schoolid));

                        arrlst_nvp_args.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                        //Adding values/student details to list for posting

                        Log.e(TAG, "doInBackground: add surah posting list::" + arrlst_nvp_args.toString());

                        JsonHandler JsonHandler = new JsonHandler();
                        // Sent as a POST, unlike the GET reads above.
                        JSONObject json_resp = JsonHandler.makeHttpRequest(
                                getResources().getString(R.string.url_ins_QT_revtracker),
                                "POST",
                                arrlst_nvp_args);

                        Log.e(TAG, "doInBackground: add surahs jsonresponse::" + String.valueOf(json_resp.toString()));

                        // On success the reply carries the new tracker id for this surah.
                        if (json_resp.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                            revision_tracker_id = json_resp.getString(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_REVTRACKERID));
                            // The flag is set true before the batch; any failed insert or
                            // exception clears it.
                        } else {
                            revision_tracker_id = "0";
                            // A single failed insert clears the batch flag, and nothing in the
                            // batch sets it back to true.
                            bool_allInserted = false;
                        }
                    } catch (Exception e) {
                        revision_tracker_id = "0";
                        bool_allInserted = false;
                        Log.e(TAG, "doInBackground: surah add error::" + String.valueOf(e));
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Each surah keeps the revision tracker id returned for its own insert
                    arrlst_cv_surahsToAdd.get(loopcount - 1).put(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKER_REVTRACKERID), revision_tracker_id);

                    // The list is merged only in the callback whose count equals the list size,
                    // which is the task started last. The tasks run one after another, so it is
                    // also the last to finish. Only surahs whose insert returned an id are added.
                    if (loopcount == arrlst_cv_surahsToAdd.size()) {
                        if (bool_allInserted) {
                            Toast.makeText(con, "all surahs inserted", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(con, "some surahs could not be added", Toast.LENGTH_SHORT).show();
                        }

                        // Walks the whole to-add list in order. Every callback has already stored
                        // its own tracker id, so the filter below sees the results of all the
                        // tasks.
                        for (int i = 0; i < arrlst_cv_surahsToAdd.size(); i++) {
                            ContentValues cv_tmp = arrlst_cv_surahsToAdd.get(i);
                            // The added entries now carry the tracker ids that removeSurah posts
                            // later. An entry that got "0" is left out.
                            if (!"0".equals(cv_tmp.getAsString(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKER_REVTRACKERID)))) {
                                // New surahs are appended after the existing ones, which places
                                // them at the end of the spinner.
                                arrlst_cv_surahs.add(cv_tmp);
                            }
                        }

                        // populateSpinner selects the last entry. With 3 tracked surahs and 2
                        // added, the spinner holds 5 items and selects index 4, the second added
                        // surah.
                        populateSpinner();

                        // The dialog is dismissed only here, after the final task, so it stays up
                        // while any insert is still running.
                        dial_prog.dismiss();
                    }
                }
            }.execute();
        }

        // Logged right after the tasks are queued, before any of them has finished.
        Log.e(TAG, "---------------------------------------------------");
    }

    /**
     * Builds one checkbox per tracked surah, one per row, in list order; the positive button
     * passes the ticked entries to removeSurah.
     */
    private void showRemoveSurahDialog(Context con) {
        AlertDialog.Builder builder_rmsurah = new AlertDialog.Builder(act);
        builder_rmsurah.setTitle("Remove Surah");

        // The inflated layout must contain tbllt_container; the rows are added into it.
        View dialchecks = View.inflate(con, R.layout.dial_qt_dltsurah, null);
        final TableLayout tbllt = (TableLayout) dialchecks.findViewById(R.id.tbllt_container);

        int position = 0;
        for (int i_surah = 0; i_surah < arrlst_cv_surahs.size(); i_surah++) {
            TableRow table_Row = new TableRow(con);

            CheckBox chkbox = new CheckBox(con);

            chkbox.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.FILL_PARENT, 1f));

            chkbox.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // Java evaluates the operands left to right, so get(position) uses the old value
            // before ++position increments it. The first entry is labelled with its Arabic name
            // followed by " .1", the second with " .2", and so on.
            chkbox.setText(arrlst_cv_surahs.get(position).getAsString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC)) + " ." + String.valueOf(++position));
            chkbox.setTextSize(20);

            table_Row.addView(chkbox);
            tbllt.addView(table_Row);
        }

        builder_rmsurah.setView(dialchecks);

        builder_rmsurah.setPositiveButton("remove ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Each row holds a single box, so row x maps to arrlst_cv_surahs.get(x) through
                // the position counter.
                int rowcount = tbllt.getChildCount();

                //Get selected surahs from dialog
                ArrayList<ContentValues> arrlst_cv_surahsToRemove = new ArrayList<>();
                int position = 0;
                for (int x = 0; x < rowcount; x++) {
                    int colcount = ((TableRow) tbllt.getChildAt(x)).getChildCount();
                    for (int y = 0; y < colcount; y++) {
                        if (((CheckBox) ((TableRow) tbllt.getChildAt(x)).getChildAt(y)).isChecked()) {
                            // The same ContentValues objects are collected, so each still carries
                            // the tracker id that removeSurah needs.
                            arrlst_cv_surahsToRemove.add(arrlst_cv_surahs.get(position));
                        }

                        position++;
                    }
                }
                //Get selected surahs from dialog

                Log.e(TAG, "onClick: selected surahs size:: " + String.valueOf(arrlst_cv_surahsToRemove.size()));
                Log.e(TAG, "onClick: selected surahs:: " + String.valueOf(arrlst_cv_surahsToRemove.toString()));

                // Deletes are started only when at least one box is ticked.
                if (arrlst_cv_surahsToRemove.size() > 0) {
                    removeSurah(act, arrlst_cv_surahsToRemove);
                } else {
                    Toast.makeText(con, "no new surah selected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder_rmsurah.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder_rmsurah.create().show();
    }

    /**
     * Sends one delete request per selected surah, keyed by its tracker id. The last callback
     * reports the result, prunes the local list, and reloads the tracked surahs from the server.
     */
    private void removeSurah(Context con, ArrayList<ContentValues> arrlst_cv_surahsToRemove) {

        dial_prog = new ProgressDialog(con);
        dial_prog.setMessage("removing. please wait.");
        dial_prog.show();
        // Set true before the batch; any task whose request fails clears it.
        bool_allSurahsRemoved = true;

        for (int i_surah = 0; i_surah < arrlst_cv_surahsToRemove.size(); i_surah++) {
            Log.e(TAG, String.valueOf(i_surah) + " -- " + String.valueOf(arrlst_cv_surahsToRemove.get(i_surah)));

            // The tracker id was stored by getRevisionSurahs or by the merge step in addNewSurahs.
            final String revtrackerid = arrlst_cv_surahsToRemove.get(i_surah).getAsString(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_REVTRACKERID));
            Log.e(TAG, "removeSurah: RT id::" + revtrackerid);
            // 1-based, final copy of the index, used to find the last task.
            final int loopcount = i_surah + 1;

            new AsyncTask<String, String, String>() {

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        //Adding values/student details to list for posting
                        List<NameValuePair> arrlst_nvp_args = new ArrayList<NameValuePair>();
                        // Only the tracker id and the database name are posted.
                        arrlst_nvp_args.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_REVISIONTRACKER_REVTRACKERID), revtrackerid));

                        arrlst_nvp_args.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                        //Adding values/student details to list for posting

                        Log.e(TAG, "doInBackground: remove surah posting list::" + arrlst_nvp_args.toString());

                        JsonHandler JsonHandler = new JsonHandler();
                        JSONObject json_resp = JsonHandler.makeHttpRequest(
                                getResources().getString(R.string.url_dlt_QT_revtracker),
                                "POST",
                                arrlst_nvp_args);

                        Log.e(TAG, "doInBackground: " + "jsonresponse::" + String.valueOf(json_resp.toString()));

                        // The flag is set true before the batch; any failure clears it.
                        if (json_resp.getInt(getResources().getString(R.string.TAG_SUCCESS)) != 1)
                            bool_allSurahsRemoved = false;
                    } catch (Exception e) {
                        bool_allSurahsRemoved = false;
                        Log.e(TAG, "doInBackground: " + "surah add error::" + String.valueOf(e));
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // Only the callback of the last task reports and refreshes. AsyncTask.execute
                    // runs the tasks serially, so every delete has finished by this point.
                    if (loopcount == arrlst_cv_surahsToRemove.size()) {
                        if (bool_allSurahsRemoved) {
                            Toast.makeText(con, "all surahs removed", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(con, "some surahs could not be removed", Toast.LENGTH_SHORT).show();
                        }

                        // Local entries whose tracker id matches a removed one are pruned before
                        // the reload below replaces the list with the server's copy.
                        for (int x = 0; x < arrlst_cv_surahsToRemove.size(); x++) {
                            for (int y = 0; y < arrlst_cv_surahs.size(); y++) {
                                String in_classlst_revtrackerid = arrlst_cv_surahs.get(y).getAsString(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKER_REVTRACKERID));
                                String to_rmv_revtrackerid = arrlst_cv_surahsToRemove.get(x).getAsString(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKER_REVTRACKERID));

                                if (in_classlst_revtrackerid.equals(to_rmv_revtrackerid)) {
                                    arrlst_cv_surahs.remove(y);
                                }
                            }
                        }
                        // Reloading refills the spinner, and the selection listener then reloads
                        // the aayat of the surah it selects.
                        new getRevisionSurahs().execute();

                        // Dismissed only once the reload has been started.
                        dial_prog.dismiss();
                    }
                }
            }.execute();
        }
    }

    /**
     * Rebuilds the spinner from arrlst_cv_surahs and selects the last entry, which after
     * addNewSurahs is the most recently added surah. With an empty list, get(size - 1) throws, and
     * the catch shows the placeholder and sets slctd_surahid to "0".
     */
    public void populateSpinner() {
        try {
            //Populating spinner
            List<String> list_spnnr_strings = new ArrayList<>();

            for (int i_rs = 0; i_rs < arrlst_cv_surahs.size(); i_rs++) {
                list_spnnr_strings.add(arrlst_cv_surahs.get(i_rs).getAsString(getResources().getString(R.string.TAG_QURANSURAH_NAME)));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list_spnnr_strings);
            spnnr_surah.setAdapter(dataAdapter);
            // Selecting the last index makes the spinner show the surah that was appended last.
            spnnr_surah.setSelection(arrlst_cv_surahs.size() - 1);
            //Populating spinner

            slctd_surahid = arrlst_cv_surahs.get(arrlst_cv_surahs.size() - 1).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID));
        } catch (Exception e) {

            // Any exception while filling the spinner leads to the same placeholder the
            // fetch-failure branch shows.
            List<String> list_spnnr_strings = new ArrayList<>();
            list_spnnr_strings.add("No Surah Found");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list_spnnr_strings);
            spnnr_surah.setAdapter(dataAdapter);

            slctd_surahid = "0";
        }
    }

    /**
     * Called on every spinner change so that no selection made in the adapter for the previous
     * surah stays active.
     */
    private void clearSelection() {
        fab_multiSlctdAction.hide();

        try {
            // adap is null until the first successful aayat load, so a failure here is ignored.
            adap.clearMultiSelection();
        } catch (Exception e) {

        }
    }

    /**
     * Converts density-independent pixels to pixels and rounds to the nearest integer. For
     * example, 8 dp at a density of 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits a fixed spacing among the columns of a grid so that the gap between neighbouring
     * items equals the spacing. With includeEdge, the outer edges get the full spacing as well.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * spanCount must be at least 1, since the offset math divides by it.
         */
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
            // The item's adapter position gives its column as position modulo spanCount.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 12: column 0 gets left 12, right 4; column 1 gets 8
                // and 8; column 2 gets 4 and 12. Each inner gap is 4 + 8 = 12, the same as the
                // outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every item gets bottom spacing, so rows
                // stay one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 12 give column 0 left 0, right 8; column
                // 1 left 4, right 4; column 2 left 8, right 0. Each inner gap is 12 and the outer
                // edges get nothing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Top spacing starts from the second row, so the first row sits flush against the
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
