/*
 * Shows a user's own, shared and recent documents in three switchable two-column grids. When the
 * view is created it takes the school id from the host activity and the database name and user id
 * from session preferences, wires three tab buttons that each reveal one grid container, and
 * starts getdocuments. That task posts the user id and database name, groups each returned
 * document under its folder into an ArrayMap of folder values to document lists for the own and
 * shared sets, then fills the recent map with folders whose creation date falls in the last week,
 * using getpreviousdateslist. Back on the UI thread it attaches an EmpDocAdapter for each section
 * whose flag was set, or shows that section's error text. GridSpacingItemDecoration gives the
 * grids even spacing.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.Adapters.EmpDocAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpDocFragment extends Fragment {

    /**
     * Host activity captured in onCreateView; the task, the adapters and the toast all use it as
     * their Context, so it must be set before getdocuments starts, which the order of onCreateView
     * ensures.
     */
    Activity act;
    /**
     * Adapters for the own, shared and recent grids; each is created only in onPostExecute when
     * its section's flag is set, and stays null otherwise.
     */
    public EmpDocAdapter adap, adap2, adap3;

    Button btn_mydoc, btn_recent, btn_shared;
    LinearLayout lnlt_mydoc, lnlt_recent, lnlt_shared;

    RecyclerView rclrvw_mydoc, rclrvw_shared, rclrvw_recent;
    //arraymaps for lists
    ArrayMap<ContentValues, ArrayList<ContentValues>> arrmp_mydocs, arrmp_shared, arrmp_recent;

    // implement spref
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * These "404" initial values remain when the preferences lack a key, and are then sent in the
     * request unchanged.
     */
    String _schoolid = "404", _dbname = "404";

    String TAG = "TaskFrag", sdate = "404", slctdfltrid = "404";

    String _userid = "404";

    /**
     * Replaced with a new JsonHandler before each request in doInBackground.
     */
    JsonHandler jhndlr = new JsonHandler();
    Animation anim_rotate;
    ImageView imgvw_loader;
    TextView txtvw_error_mydoc, txtvw_error_recent, txtvw_error_shared;

    public EmpDocFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Get Context
        act = getActivity();

        // particular variables initizlize

        try {
            // If the host is not an EmpCollabTabActivity, the ClassCastException lands here and
            // the StdCollabTabActivity cast is tried; if the host is neither, this second cast
            // throws out of onCreateView.
            _schoolid = ((EmpCollabTabActivity) act)._schoolid;
        } catch (Exception e) {
            _schoolid = ((StdCollabTabActivity) act)._schoolid;
        }

        // implement shared pref
        spref_sess = act.getApplicationContext().getSharedPreferences(
                getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // Both reads use keys taken from string resources; any failure is only logged and leaves
        // the "404" defaults in place.
        try {
            // Read session data from shared preferences
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

            // To Get Userid
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");

        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }


        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_emp_doc, container, false);

        // initialize fields

        btn_mydoc = (Button) v.findViewById(R.id.btn_mydoc);
        btn_shared = (Button) v.findViewById(R.id.btn_shared);
        btn_recent = (Button) v.findViewById(R.id.btn_recent);

        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);

        txtvw_error_mydoc = (TextView) v.findViewById(R.id.txtvw_error_mydoc);
        txtvw_error_shared = (TextView) v.findViewById(R.id.txtvw_error_shared);
        txtvw_error_recent = (TextView) v.findViewById(R.id.txtvw_error_recent);

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        lnlt_mydoc = (LinearLayout) v.findViewById(R.id.lnlt_mydoc);
        lnlt_recent = (LinearLayout) v.findViewById(R.id.lnlt_recent);
        lnlt_shared = (LinearLayout) v.findViewById(R.id.lnlt_shared);

        rclrvw_mydoc = (RecyclerView) v.findViewById(R.id.rclrvw_mydoc);
        rclrvw_shared = (RecyclerView) v.findViewById(R.id.rclrvw_shareddoc);
        rclrvw_recent = (RecyclerView) v.findViewById(R.id.rclrvw_recentdoc);

        // Each grid needs its own GridLayoutManager, because a layout manager can be attached to
        // only one RecyclerView; the span count of 2 must match the count passed to the decoration
        // so its column arithmetic lines up.
        GridLayoutManager manager1 = new GridLayoutManager(act, 2);
        rclrvw_mydoc.setLayoutManager(manager1);
        // The decoration works in pixels, so the 10dp gap is converted first.
        rclrvw_mydoc.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        rclrvw_mydoc.setItemAnimator(new DefaultItemAnimator());


        GridLayoutManager manager2 = new GridLayoutManager(act, 2);
        rclrvw_shared.setLayoutManager(manager2);
        rclrvw_shared.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        rclrvw_shared.setItemAnimator(new DefaultItemAnimator());


        GridLayoutManager manager3 = new GridLayoutManager(act, 2);
        rclrvw_recent.setLayoutManager(manager3);
        rclrvw_recent.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        rclrvw_recent.setItemAnimator(new DefaultItemAnimator());

        // listeners

        btn_mydoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_mydoc.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_shared.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_recent.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                lnlt_mydoc.setVisibility(View.VISIBLE);
                lnlt_shared.setVisibility(View.GONE);
                lnlt_recent.setVisibility(View.GONE);
            }
        });

        btn_shared.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_mydoc.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_shared.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_recent.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                lnlt_mydoc.setVisibility(View.GONE);
                lnlt_shared.setVisibility(View.VISIBLE);
                lnlt_recent.setVisibility(View.GONE);
            }
        });

        btn_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_mydoc.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_shared.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_recent.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                lnlt_mydoc.setVisibility(View.GONE);
                lnlt_shared.setVisibility(View.GONE);
                lnlt_recent.setVisibility(View.VISIBLE);
            }
        });

        // Started only after every view is found, because onPreExecute and onPostExecute use the
        // loader, the grids and the error texts. Each onCreateView starts a new task.
        new getdocuments().execute();

        return v;
    }

    /**
     * The flags are fields of the task instance: doInBackground sets them and onPostExecute reads
     * them, and AsyncTask runs onPostExecute after doInBackground returns, on the UI thread.
     */
    public class getdocuments extends AsyncTask<String, String, String> {

        /**
         * bool_net separates "no connection", which gets a toast, from a server or parse failure,
         * which only shows the per-section error texts.
         */
        Boolean bool_mydoc = false, bool_shared = false, bool_recent = false, bool_net = false;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work begins, so the spinner is visible
            // for the whole request.
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... params) {
            // New maps for each run, so entries from an earlier run never mix into this one.
            arrmp_mydocs = new ArrayMap<>();
            arrmp_shared = new ArrayMap<>();
            arrmp_recent = new ArrayMap<>();
            // check network connectivity
            ConnectivityCheck connetcheck = new ConnectivityCheck(act);

            // Without a connection nothing is requested; the maps stay empty and every flag stays
            // false.
            if (connetcheck.isConnected()) {
                bool_net = true;
                jhndlr = new JsonHandler();
                // The request body carries only the user id and the database name, under keys read
                // from string resources; the school id is not sent.
                List<NameValuePair> params1 = new ArrayList<NameValuePair>();
                params1.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_USER_DOC_USERID), _userid));
                params1.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

                try {
                    // The response must contain both the "my_documents" and "shared_documents"
                    // objects. If either is missing, getJSONObject throws to the outer catch,
                    // which skips both sections and the recent step, so all three grids show their
                    // error text with no toast.
                    JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_userdoc_foremp)
                            , "POST", params1);
                    JSONObject mydoc = json.getJSONObject("my_documents"),
                            shareddoc = json.getJSONObject("shared_documents");

                    // The own section has its own try, so a malformed own section does not stop
                    // the shared section from being parsed.
                    try {

                        // Both arrays are required. The folder array holds the folder records, and
                        // the document array is a flat list in which each document names its
                        // folder by id.
                        JSONArray folder_array = mydoc.getJSONArray(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER)),
                                doc_array = mydoc.getJSONArray(getResources().getString(R.string.TAG_SI_USER_DOC));

                        // looping thru all folders
                        if (folder_array.length() > 0) {
                            for (int i = 0; i < folder_array.length(); i++) {
                                JSONObject folder = folder_array.getJSONObject(i);
                                // The key is built from six string fields, and getString throws if
                                // any is absent. That aborts the rest of this section: entries
                                // already put stay in arrmp_mydocs, but bool_mydoc stays false.
                                ContentValues std = new ContentValues();

                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ID), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ID)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_NAME), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_NAME)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_USERID), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_USERID)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_SCHLID), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_SCHLID)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_DTCRT), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_DTCRT)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ACCESSTYPE), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ACCESSTYPE)));

                                ArrayList<ContentValues> array = new ArrayList<>();

                                // Every document is scanned once per folder, so the cost is
                                // folders times documents. Example: with folders A and B and
                                // documents naming A, C and A, folder A gets two documents, B gets
                                // an empty list but still appears, and the document naming C is
                                // dropped.
                                for (int j = 0; j < doc_array.length(); j++) {
                                    JSONObject doc = doc_array.getJSONObject(j);

                                    // A plain string equality between the document's folder-id
                                    // field and the folder's id field; the two are read under
                                    // different resource keys.
                                    if (doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERID)).
                                            equals(folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ID)))) {
                                        ContentValues cnt = new ContentValues();

                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_ID), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_ID)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_NAME), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_NAME)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERID), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERID)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERNAME), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERNAME)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_USERID), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_USERID)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_SCHLID), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_SCHLID)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_USERFILENAME), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_USERFILENAME)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADFILENAME), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADFILENAME)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_FILEPATH), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FILEPATH)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADDATE), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADDATE)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_ACCESSTYPE), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_ACCESSTYPE)));

                                        array.add(cnt);
                                    } // if folder and doc matches close
                                } // doc_array loop close

                                arrmp_mydocs.put(std, array);
                            }

                            // Set only after every folder has been processed without an exception.
                            bool_mydoc = true;
                        } else {
                            Log.e(TAG, "doInBackground: documents folder length is 0.");
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: mydoc error::" + e.toString());
                    }

                    // Mirrors the own section but fills arrmp_shared and bool_shared; keep the two
                    // blocks in step when the parsed fields change.
                    try {

                        JSONArray folder_array = shareddoc.getJSONArray(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER)),
                                doc_array = shareddoc.getJSONArray(getResources().getString(R.string.TAG_SI_USER_DOC));

                        // looping thru all folders
                        if (folder_array.length() > 0) {
                            for (int i = 0; i < folder_array.length(); i++) {
                                JSONObject folder = folder_array.getJSONObject(i);
                                ContentValues std = new ContentValues();

                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ID), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ID)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_NAME), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_NAME)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_USERID), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_USERID)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_SCHLID), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_SCHLID)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_DTCRT), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_DTCRT)));
                                std.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ACCESSTYPE), folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ACCESSTYPE)));

                                ArrayList<ContentValues> array = new ArrayList<>();

                                for (int j = 0; j < doc_array.length(); j++) {
                                    JSONObject doc = doc_array.getJSONObject(j);

                                    if (doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERID)).
                                            equals(folder.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ID)))) {
                                        ContentValues cnt = new ContentValues();

                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_ID), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_ID)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_NAME), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_NAME)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERID), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERID)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERNAME), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDERNAME)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_USERID), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_USERID)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_SCHLID), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_SCHLID)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_USERFILENAME), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_USERFILENAME)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADFILENAME), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADFILENAME)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_FILEPATH), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_FILEPATH)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADDATE), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_UPLOADDATE)));
                                        cnt.put(getResources().getString(R.string.TAG_SI_USER_DOC_ACCESSTYPE), doc.getString(getResources().getString(R.string.TAG_SI_USER_DOC_ACCESSTYPE)));

                                        array.add(cnt);
                                    } // if folder and doc matches close
                                } // doc_array loop close

                                arrmp_shared.put(std, array);
                            }

                            bool_shared = true;
                        } else {
                            Log.e(TAG, "doInBackground: documents folder length is 0.");
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: shareddoc error::" + e.toString());
                    }

                    // checking for recent docs

                    if (arrmp_mydocs.size() > 0 || arrmp_shared.size() > 0) {
                        // Passing 7 yields eight strings: today plus the seven previous days.
                        List<String> prevdates = getpreviousdateslist(7);
                        Log.e(TAG, "doInBackground: prevs dates::" + prevdates.toString());
                        int i = 0;
                        // keyAt walks the ArrayMap by index, which follows its internal hash order
                        // rather than the order of insertion.
                        while (i < arrmp_mydocs.size()) {

                            ContentValues folder_details = arrmp_mydocs.keyAt(i);
                            ArrayList<ContentValues> doc_array = arrmp_mydocs.get(folder_details);
                            String foldercreatedate = folder_details.getAsString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_DTCRT));
                            Log.e(TAG, "doInBackground: date chk::" + foldercreatedate);
                            // An exact string match, so the folder creation date must be in the
                            // same zero-padded year-month-day form; a value carrying a time part
                            // or any other format never matches.
                            if (prevdates.contains(foldercreatedate)) {
                                // The same key and list objects are reused, so the recent map
                                // shares its document lists with the own map.
                                arrmp_recent.put(folder_details, doc_array);
                            }

                            i++;
                        } // mydocs while loop closing

                        i = 0;
                        while (i < arrmp_shared.size()) {

                            ContentValues folder_details = arrmp_shared.keyAt(i);
                            ArrayList<ContentValues> doc_array = arrmp_shared.get(folder_details);
                            String foldercreatedate = folder_details.getAsString(getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_DTCRT));
                            Log.e(TAG, "doInBackground: date chk::" + foldercreatedate);
                            if (prevdates.contains(foldercreatedate)) {
                                // If a shared folder equals an own folder by content, this put
                                // replaces the list stored from the own map.
                                arrmp_recent.put(folder_details, doc_array);
                            }

                            i++;
                        } // shareddocs array loop close

                        // The recent grid is shown only when at least one folder matched the date
                        // window.
                        if (arrmp_recent.size() > 0) {
                            bool_recent = true;
                        }
                    } // if mydocs and shared docs closing

                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: getdoc error::" + e.toString());
                }
            } else {
                bool_net = false;
            }

            // The outcome travels through the flags and the map fields rather than through the
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            // stop the loader
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // The toast appears only when offline. The three branches below still run, and with
            // every flag false each one shows its error text.
            if (!bool_net) {
                Toast.makeText(act, act.getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
            }

            // The sections are handled independently: a grid gets a new adapter and is shown only
            // when its flag is set; otherwise it is hidden and its error text shown.
            if (bool_mydoc) {
                adap = new EmpDocAdapter(act, arrmp_mydocs);
                rclrvw_mydoc.setAdapter(adap);
                rclrvw_mydoc.setVisibility(View.VISIBLE);
                txtvw_error_mydoc.setVisibility(View.GONE);
            } else {
                rclrvw_mydoc.setVisibility(View.GONE);
                txtvw_error_mydoc.setVisibility(View.VISIBLE);
            }

            if (bool_shared) {
                adap2 = new EmpDocAdapter(act, arrmp_shared);
                rclrvw_shared.setAdapter(adap2);
                rclrvw_shared.setVisibility(View.VISIBLE);
                txtvw_error_shared.setVisibility(View.GONE);
            } else {
                rclrvw_shared.setVisibility(View.GONE);
                txtvw_error_shared.setVisibility(View.VISIBLE);
            }

            if (bool_recent) {
                adap3 = new EmpDocAdapter(act, arrmp_recent);
                rclrvw_recent.setAdapter(adap3);
                rclrvw_recent.setVisibility(View.VISIBLE);
                txtvw_error_recent.setVisibility(View.GONE);
            } else {
                rclrvw_recent.setVisibility(View.GONE);
                txtvw_error_recent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns today followed by the previous `days` dates, newest first, as zero-padded
     * year-month-day strings joined by hyphens. It steps one Calendar instance back a day at a
     * time, so Calendar handles month lengths and year changes. A `days` of zero or less returns
     * only today.
     */
    public List<String> getpreviousdateslist(int days) {
        // getting current date
        Calendar cal = Calendar.getInstance();
        int datet = cal.get(Calendar.DAY_OF_MONTH);//current date
        int monthe = cal.get(Calendar.MONTH);
        int monthnumber = monthe + 1;
        int yeare = cal.get(Calendar.YEAR);
        String months = String.format("%02d", monthnumber);// Month +1 because on Android months start at 0


        String sdate = "404";

        List<String> strlist = new ArrayList<>();
        // Today's entry is built separately, before the loop starts moving the calendar back.
        strlist.add(yeare + "-" + months + "-" + String.format("%02d", datet));
        int prevmonth = 0;
        String prevday = "00";

        int i = 1;

        while (i <= days) { // loop to get previous days
            // Adding -1 to DAY_OF_MONTH rolls the larger fields. Stepping back from the 1st gives
            // the last day of the previous month, and stepping back from the first day of January
            // gives the last day of December of the previous year.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            prevday = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
            prevmonth = cal.get(Calendar.MONTH);
            // Incremented for the same reason as today's month: Calendar.MONTH counts from zero.
            prevmonth++;
            sdate = cal.get(Calendar.YEAR) + "-" + String.format("%02d", prevmonth) + "-" + prevday;

            strlist.add(sdate);

            i++;
        }


        return strlist;
    }

    /**
     * Walks back over the same days as getpreviousdateslist, but builds one "|"-separated string
     * of day-month-year values and splits it. The result has days+1 elements, because split drops
     * the trailing empty string left by the final "|".
     */
    public String[] getpreviousdates(int days) {
        // getting current date
        Calendar cal1 = Calendar.getInstance();
        int datet = cal1.get(Calendar.DAY_OF_MONTH);//current date


        int month = cal1.get(Calendar.MONTH);
        int year = cal1.get(Calendar.YEAR);

        // Neither day nor month is zero-padded, and the month is the raw Calendar.MONTH value,
        // counted from zero, so these strings differ in form from getpreviousdateslist's.
        String str_dates = datet + "-" + month + "-" + year + "|";

        int prevmonth = 0, prevday = 0;

        int i = 1;

        while (i <= days) { // loop to get previous days
            cal1.add(Calendar.DAY_OF_MONTH, -1);
            prevday = cal1.get(Calendar.DAY_OF_MONTH);
            prevmonth = cal1.get(Calendar.MONTH);
            str_dates = str_dates + prevday + "-" + prevmonth + "-" + cal1.get(Calendar.YEAR) + "|";

            i++;
        }

        return str_dates.split("\\|");
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the display density. For example, 10dp at density 2.0
        // gives 20.0, which rounds to 20px; at density 1.5 it gives 15px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Must equal the span count of the grid's layout manager, or the computed columns will not
         * match where items are actually laid out.
         */
        private int spanCount;
        /**
         * Gap in pixels between items, and at the outer edges when includeEdge is set.
         */
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is derived from the adapter position modulo the span count, which holds
            // only while every item spans exactly one column.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // The left and right insets are split so every item gets the same total horizontal
                // inset and equal width. With spanCount 2 and spacing 20: column 0 gets left 20
                // and right 10, column 1 gets left 10 and right 20, leaving a 20px gap between
                // them. Integer division keeps the gap whole: with spacing 25, column 0's right
                // inset is 12 and column 1's left inset is 13.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Lower rows already get the previous row's
                // bottom spacing, so adding top spacing there would double the gap.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get nothing and only the inner gap is split. With
                // spanCount 2 and spacing 20: column 0 gets left 0 and right 10, column 1 gets
                // left 10 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing. There is no bottom inset in this mode, so
                // the first row sits flush with the top and the last row with the bottom.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
