/*
 * Shows the surahs assigned to one student, lets the user pick one in a spinner to see its verse
 * rows in a RecyclerView, and lets the user add or remove surahs through checkbox dialogs. The
 * student, batch and class ids come from the host AdminQTActivity's getVals, and the database name
 * comes from the session preferences. onCreateView wires the views and starts getSurahs, which
 * fills arrlst_cv_surahs and the spinner. The spinner's selection listener sets slctd_surahid and
 * runs getSurahDet, which builds a QTSurahDetAdapter. The add and remove paths send one request
 * per surah and then rebuild the list locally or reload it with getSurahs. Every request goes
 * through JsonHandler.makeHttpRequest and is treated as successful only when the success key
 * equals 1.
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
import android.view.WindowManager;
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
import pk.brivolia.aldermin.Adapters.QTSurahDetAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class AdminQtHifzTrackerFragment extends Fragment {
    /**
     * The spinner lists the names from arrlst_cv_surahs in the same order as that list, so a
     * spinner position is also an index into the list.
     */
    Spinner spnnr_surah;
    ImageView imgvw_loader_spnnr, imgvw_loader_hifz;

    ImageButton imgbtn_addsurah, imgbtn_removesurah;
    FloatingActionButton fab_multiSlctdAction;
    RecyclerView rclrvw_aayats;

    /**
     * arrlst_cv_surahs holds the student's surahs, each with the surah id, name, Arabic name and
     * hifz tracker id. arrlst_cv_surahdet holds the verse rows for the selected surah. The
     * background tasks replace both lists, and the UI code reads them on the main thread.
     */
    ArrayList<ContentValues> arrlst_cv_surahs, arrlst_cv_surahdet;
    QTSurahDetAdapter adap;

    Activity act;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    AdminQTActivity _parentAct;

    /**
     * The "404" defaults stand until onCreateView replaces them with the school id from the host
     * activity and the database name from the session preferences.
     */
    String _schoolid = "404", _dbname = "404", TAG = "TaskFrag";
    String _userid = "";

    /**
     * slctd_surahid is the surah id that getSurahDet sends. "0" is used when no surah is
     * available.
     */
    String slctd_surahid = "0";
    /**
     * dial_prog is shared by the add and remove batches. Each batch creates a new dialog here, and
     * only that batch's last-index task dismisses it.
     */
    ProgressDialog dial_prog;
    /**
     * These flags are shared by every task that one add or remove batch starts. Each batch sets
     * its flag to true first and any failed request clears it, so when a batch ends the flag is
     * true only if every request succeeded.
     */
    Boolean bool_allInserted = false, bool_allSurahsRemoved = false;

    public AdminQtHifzTrackerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The session values must be read before any task is started, because every request
        // includes _dbname.
        act = getActivity();
        //---------Session-------------
        try {
            // If the host is not an AdminQTActivity, the cast throws and the school id falls back
            // to "0". _parentAct then keeps its previous value.
            _parentAct = (AdminQTActivity) act;
            _schoolid = _parentAct._schoolid;
        } catch (Exception ex) {
            _schoolid = "0";
        }
        // The preferences file name and the keys are string resources. A missing key yields "404"
        // rather than an exception.
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");
        } catch (Exception ex) {
            Log.e("SubjFrag", "onCreate: spref error::" + ex.toString());
        }
        //---------Session End here------------
        View vw_root = inflater.inflate(R.layout.fragment_admin_qt_hifz_tracker, container, false);

        spnnr_surah = (Spinner) vw_root.findViewById(R.id.spnnr_surah);

        imgvw_loader_spnnr = (ImageView) vw_root.findViewById(R.id.imgvw_loader_spnnr);
        imgvw_loader_hifz = (ImageView) vw_root.findViewById(R.id.imgvw_loader_hifz);

        imgbtn_addsurah = (ImageButton) vw_root.findViewById(R.id.imgbtn_addsurah);
        imgbtn_removesurah = (ImageButton) vw_root.findViewById(R.id.imgbtn_removesurah);
        fab_multiSlctdAction = (FloatingActionButton) vw_root.findViewById(R.id.fab_multiaction);


        rclrvw_aayats = (RecyclerView) vw_root.findViewById(R.id.rclrvw_aayats);
        // One column with zero spacing, so the decoration added below gives every item zero
        // offsets.
        int spanCount = 1; // single column
        int spacing = 0;
        boolean includeEdge = true;
        GridLayoutManager mLayoutManager = new GridLayoutManager(act, spanCount);
        rclrvw_aayats.setLayoutManager(mLayoutManager);
        // The decoration takes pixels, so the dp spacing is converted first. With spacing 0 the
        // result is 0 on any screen density.
        rclrvw_aayats.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        rclrvw_aayats.setItemAnimator(new DefaultItemAnimator());


        // This listener is the only place that starts getSurahDet, so the verse list always
        // follows the spinner's current position.
        spnnr_surah.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The multi-selection belongs to the previous surah's verses, so it is cleared
                // before the new surah loads.
                clearSelection();
                // When the list is empty, the spinner holds only the "No Surah Found" placeholder,
                // and its position must not be used as a list index.
                if (arrlst_cv_surahs.size() > 0) {
                    slctd_surahid = arrlst_cv_surahs.get(position).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID));
                } else {
                    slctd_surahid = "0";
                }

                // getSurahDet reads slctd_surahid in its background step, so the id must be set
                // before execute.
                new getSurahDet().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imgbtn_addsurah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog fetches the full surah list itself. The student id passed here comes
                // from the host activity.
                showAddSurahDialog(act, _parentAct.getVals().getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID)));
            }
        });
        imgbtn_removesurah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveSurahDialog(act);
            }
        });
        fab_multiSlctdAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first successful getSurahDet, adap is still null. The resulting
                // exception is caught and logged here.
                try {
                    adap.updateMultipleAayaStat();
                } catch (Exception ex) {
                    Log.e(TAG, "onClick: selection error::" + ex.toString());
                }
            }
        });
        // The initial load. Its onPostExecute sets a new spinner adapter, and the selection
        // listener above then loads the verse details.
        new getSurahs().execute();
        return vw_root;
    }

    /**
     * Hides the floating action button and clears the adapter's multi-selection. If no adapter
     * exists yet, the exception is swallowed.
     */
    private void clearSelection() {
        fab_multiSlctdAction.hide();
        try {
            adap.clearMultiSelection();
        } catch (Exception ex) {

        }
    }

    /**
     * Builds a one-column checklist of the student's current surahs. The positive button maps the
     * checked boxes back to arrlst_cv_surahs entries and passes them to removeSurah.
     */
    private void showRemoveSurahDialog(final Context context) {
        AlertDialog.Builder alrtdial_rmvsurah = new AlertDialog.Builder(act);
        alrtdial_rmvsurah.setTitle("Remove Surah");
        //-------Layout-------
        View view = View.inflate(context, R.layout.dial_qt_dltsurah, null);
        final TableLayout tbllt = (TableLayout) view.findViewById(R.id.tbllt_container);

        // One row with one checkbox per surah, added in list order. Row i therefore stands for
        // arrlst_cv_surahs entry i.
        int count = 0;
        for (int row_count = 0; row_count < arrlst_cv_surahs.size(); row_count++) {
            TableRow tablerow = new TableRow(context);
            CheckBox newcb = new CheckBox(context);
            newcb.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1));
            newcb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // The label is the Arabic name followed by " ." and the 1-based position, so the third
            // entry ends in " .3".
            newcb.setText(arrlst_cv_surahs.get(count).getAsString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC)) + " ." + (count + 1));
            newcb.setTextSize(20);
            tablerow.addView(newcb);
            tbllt.addView(tablerow);
            count++;
        }
        alrtdial_rmvsurah.setView(view);
        alrtdial_rmvsurah.setPositiveButton("remove ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // count walks the cells in row order, matching the order in which the rows were
                // built. This relies on arrlst_cv_surahs not being replaced while the dialog is
                // open.
                final int tableRowCount = tbllt.getChildCount(); //number of rows
                int count = 0;
                ArrayList<ContentValues> arrlst = new ArrayList<>();
                for (int table_row_index = 0; table_row_index < tableRowCount; table_row_index++) {
                    final int tblRow_CellCount = ((TableRow) tbllt.getChildAt(table_row_index)).getChildCount();
                    for (int table_row_cell = 0; table_row_cell < tblRow_CellCount; table_row_cell++) {
                        // Every cell in this table is a CheckBox, so the cast holds for rows built
                        // above.
                        boolean chk = ((CheckBox) ((TableRow) tbllt.getChildAt(table_row_index)).getChildAt(table_row_cell)).isChecked();
                        if (chk) {
                            arrlst.add(arrlst_cv_surahs.get(count));
                        }
                        count++;
                    }
                }
                Log.e(TAG, "onClick: selected surahs size:: " + arrlst.size());
                Log.e(TAG, "onClick: selected surahs:: " + arrlst.toString());
                // Nothing is sent when no box is checked; a toast is shown instead.
                if (arrlst.size() > 0) {
                    removeSurah(act, arrlst);
                } else {
                    Toast.makeText(context, "no new surah selected", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alrtdial_rmvsurah.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog_addsurahs = alrtdial_rmvsurah.create();
        alertDialog_addsurahs.show();
    }

    /**
     * Sends one delete request per selected entry, each in its own AsyncTask.
     * bool_allSurahsRemoved collects the outcome of all of them, and the task with the last index
     * shows the result and reloads the list.
     */
    private void removeSurah(final Context context, final ArrayList<ContentValues> arrlst_cv_surahsToRemove) {
        // One progress dialog covers the whole batch, so the user cannot start another action
        // until the last-index task dismisses it.
        dial_prog = new ProgressDialog(context);
        dial_prog.setMessage("removing. please wait.");
        dial_prog.show();
        // The flag is set before any task starts. Any failed request then clears it, and it stays
        // cleared for the rest of the batch.
        bool_allSurahsRemoved = true;

        for (int i = 0; i < arrlst_cv_surahsToRemove.size(); i++) {
            Log.e(TAG, i + " -- " + String.valueOf(arrlst_cv_surahsToRemove.get(i)));
            // Removal is keyed by the hifz tracker id, not the surah id. Entries that came from
            // addNewSurahs hold the id returned by their insert.
            final String hifztrackerid = arrlst_cv_surahsToRemove.get(i).getAsString(getResources().getString(R.string.TAG_QT_HIFZTRACKER_HIFZTRACKERID));
            Log.e(TAG, "removeSurah: HT id::" + hifztrackerid);

            // the task of the last surah finishes the whole removal
            final int loopcount = i + 1;
            // Each task captures its own hifztrackerid and loopcount, so the request and the
            // wrap-up check do not depend on the loop variable after the loop moves on.
            new AsyncTask<String, String, String>() {

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_HIFZTRACKER_HIFZTRACKERID), hifztrackerid));
                        params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                        Log.e(TAG, "doInBackground: remove surah posting list::" + params.toString());
                        JsonHandler jh = new JsonHandler();
                        JSONObject json = jh.makeHttpRequest(getResources().getString(R.string.url_dlt_QT_hifztracker), "POST", params);

                        Log.e(TAG, "doInBackground: jsonresponse::" + json.toString());
                        // Any response whose success value is not 1 counts as a failed removal for
                        // the whole batch. A missing key throws and lands in the catch below.
                        if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) != 1) {
                            bool_allSurahsRemoved = false;
                        }
                    } catch (Exception ex) {
                        bool_allSurahsRemoved = false;
                        Log.e(TAG, "doInBackground: surah add error::" + ex.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {

                    // The wrap-up runs when the last-index task finishes. The local removal and
                    // the success toast need the shared flag to still be true at that moment.
                    if (bool_allSurahsRemoved && (loopcount == arrlst_cv_surahsToRemove.size())) {
                        Toast.makeText(context, "all surahs removed", Toast.LENGTH_SHORT).show();
                        // The local entries that match a removed tracker id are dropped. The
                        // getSurahs call below then rebuilds the list from the server anyway.
                        for (int i = 0; i < arrlst_cv_surahsToRemove.size(); i++) {
                            for (int j = 0; j < arrlst_cv_surahs.size(); j++) {
                                if (arrlst_cv_surahs.get(j).getAsString(act.getResources().getString(R.string.TAG_QT_HIFZTRACKER_HIFZTRACKERID))
                                        .equals(arrlst_cv_surahsToRemove.get(i).getAsString(act.getResources().getString(R.string.TAG_QT_HIFZTRACKER_HIFZTRACKERID)))) {
                                    arrlst_cv_surahs.remove(j);
                                }
                            }

                        }

                        // Reloading resets the spinner, and through its listener the verse list,
                        // to the server's current state.
                        new getSurahs().execute();
                        dial_prog.dismiss();
                    } else if (loopcount == arrlst_cv_surahsToRemove.size()) {
                        Toast.makeText(context, "some surahs could not be removed", Toast.LENGTH_SHORT).show();
                        new getSurahs().execute();
                        dial_prog.dismiss();
                    }
                }
            }.execute();
        }
    }


    /**
     * First fetches the full surah list, then shows it as a three-column checklist in which the
     * student's existing surahs are pre-checked and disabled. The positive button passes only the
     * newly checked surahs to addNewSurahs.
     */
    private void showAddSurahDialog(final Context context, String s_stdid) {

        WindowManager.LayoutParams lp_dial = new WindowManager.LayoutParams();
        lp_dial.copyFrom(act.getWindow().getAttributes());
        lp_dial.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp_dial.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // This task's fields live only for one dialog opening. _bool_surahs decides whether the
        // checklist or the "no surah found" dialog is shown.
        new AsyncTask<String, String, String>() {
            ProgressDialog _dialprog = new ProgressDialog(context);
            ArrayList<ContentValues> arrlst_cv = new ArrayList<>();
            Boolean _bool_surahs = false;

            @Override
            protected void onPreExecute() {
                _dialprog.setMessage("please wait");
                _dialprog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    List<NameValuePair> params = new ArrayList<>();
                    params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                    JsonHandler jh = new JsonHandler();
                    JSONObject json = jh.makeHttpRequest(getResources().getString(R.string.url_slct_QT_allsurah), "GET", params);
                    Log.e(TAG, "doInBackground: posting list:: " + params.toString());
                    Log.e(TAG, "doInBackground: json response:: " + json.toString());
                    // The checklist is built only from a response whose success value equals 1. A
                    // failure, or an exception from a missing key, shows the "no surah found"
                    // dialog instead.
                    if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        JSONArray arr_jo_data = json.getJSONArray(getResources().getString(R.string.TAG_QURANSURAH));
                        for (int i = 0; i < arr_jo_data.length(); i++) {
                            JSONObject jodata = arr_jo_data.getJSONObject(i);
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_QURANSURAH_ID), jodata.getString(getResources().getString(R.string.TAG_QURANSURAH_ID)));
                            cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAME), jodata.getString(getResources().getString(R.string.TAG_QURANSURAH_NAME)));
                            cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC), jodata.getString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC)));
                            arrlst_cv.add(cv);
                        }
                        _bool_surahs = true;
                    } else {
                        _bool_surahs = false;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "doInBackground: add surah fetch error::" + ex.toString());
                    _bool_surahs = false;
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // An empty array with success 1 still takes this branch and shows a dialog with no
                // checkboxes.
                if (_bool_surahs) {
                    AlertDialog.Builder alrtdial_addsurah = new AlertDialog.Builder(act);
                    alrtdial_addsurah.setTitle("Add Surah");
                    //-------Layout-------
                    View view = View.inflate(context, R.layout.dial_qt_addsurah, null);
                    final TableLayout tbllt = (TableLayout) view.findViewById(R.id.tbllt_container);

                    int count = 0;
                    // The row count uses integer division. For example, 10 entries give 3 rows of
                    // three boxes, covering indexes 0 to 8. count advances once per box, so box n
                    // stands for arrlst_cv entry n.
                    for (int row_count = 0; row_count < (arrlst_cv.size() / 3); row_count++) {
                        TableRow tablerow = new TableRow(context);
                        for (int col_count = 0; col_count < 3; col_count++) {
                            CheckBox newcb = new CheckBox(context);
                            newcb.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1));
                            newcb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            // The boxes are labelled with the Arabic name only. Matching back to
                            // entries relies entirely on position.
                            newcb.setText(arrlst_cv.get(count).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC)));
                            newcb.setTextSize(20);
                            // surahs the student already has are shown checked and locked
                            for (int i = 0; i < arrlst_cv_surahs.size(); i++) {
                                String sid = arrlst_cv_surahs.get(i).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_ID));
                                if (arrlst_cv.get(count).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_ID)).equals(sid)) {
                                    newcb.setChecked(true);
                                    newcb.setEnabled(false);
                                    break;
                                }
                            }
                            tablerow.addView(newcb);
                            count++;
                        }
                        tbllt.addView(tablerow);
                    }
                    alrtdial_addsurah.setView(view);
                    alrtdial_addsurah.setPositiveButton("add surahs", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The same row-major walk as in the remove dialog, here over three
                            // cells per row. Locked boxes are checked, so they are collected as
                            // well.
                            final int tableRowCount = tbllt.getChildCount(); //number of rows
                            int count = 0;
                            ArrayList<ContentValues> arrlst = new ArrayList<>();
                            for (int table_row_index = 0; table_row_index < tableRowCount; table_row_index++) {
                                final int tblRow_CellCount = ((TableRow) tbllt.getChildAt(table_row_index)).getChildCount();
                                for (int table_row_cell = 0; table_row_cell < tblRow_CellCount; table_row_cell++) {
                                    boolean chk = ((CheckBox) ((TableRow) tbllt.getChildAt(table_row_index)).getChildAt(table_row_cell)).isChecked();
                                    if (chk) {
                                        arrlst.add(arrlst_cv.get(count));
                                    }
                                    count++;
                                }
                            }

                            // drop the surahs that are already assigned
                            for (int i = 0; i < arrlst_cv_surahs.size(); i++) {
                                // Each already-assigned surah id removes at most one matching
                                // entry, which is enough because each id appears once in
                                // arrlst_cv. Afterwards only the newly ticked surahs remain.
                                String sid = arrlst_cv_surahs.get(i).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID));
                                for (int j = 0; j < arrlst.size(); j++) {
                                    if (arrlst.get(j).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID)).equals(sid)) {
                                        arrlst.remove(j);
                                        break;
                                    }
                                }
                            }

                            Log.e(TAG, "onClick: selected surahs size:: " + arrlst.size());
                            Log.e(TAG, "onClick: selected surahs:: " + arrlst.toString());
                            // If only the locked boxes were checked, the filtered list is empty
                            // and no request is sent.
                            if (arrlst.size() > 0) {
                                addNewSurahs(act, arrlst);
                            } else {
                                Toast.makeText(context, "no new surah selected", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    alrtdial_addsurah.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    AlertDialog alertDialog_addsurahs = alrtdial_addsurah.create();
                    alertDialog_addsurahs.show();
                } else {
                    // The fallback dialog has no buttons. It only reports that the fetch produced
                    // no list.
                    AlertDialog.Builder alrtdialog_addsurah = new AlertDialog.Builder(act);
                    alrtdialog_addsurah.setTitle("Add Surah");


                    TableLayout tableLayout = new TableLayout(context);
                    TableRow row = new TableRow(context);

                    TextView tv_txtrow = new TextView(context);
                    tv_txtrow.setText("no surah found");
                    row.addView(tv_txtrow);

                    tableLayout.addView(row);
                    alrtdialog_addsurah.setView(tableLayout);
                    AlertDialog alrtdial = alrtdialog_addsurah.create();
                    alrtdial.show();
                }
                // The progress dialog is dismissed on both branches, after the result dialog has
                // been shown.
                _dialprog.dismiss();
            }
        }.execute();
    }

    /**
     * Inserts each new surah with its own task. The student, batch and class ids come from the
     * host activity. The batch is finished by the task for the last index, which appends all
     * entries to arrlst_cv_surahs and selects the last one in the spinner when every insert
     * succeeded, and otherwise reloads the list from the server.
     */
    private void addNewSurahs(final Context context, final ArrayList<ContentValues> newsurahs) {
        Log.e(TAG, "--------------addNewSurahs: adding surahs-------------------");
        // The dialog is stored in the shared field so that the last-index task, which runs later,
        // can dismiss it.
        dial_prog = new ProgressDialog(context);
        dial_prog.setMessage("Adding. please wait.");
        dial_prog.show();
        // The flag is reset to true for this batch. A failed insert clears it in doInBackground
        // before the matching onPostExecute runs.
        bool_allInserted = true;

        for (int i = 0; i < newsurahs.size(); i++) {
            Log.e(TAG, i + " -- " + String.valueOf(newsurahs.get(i)));
            final String surahid = newsurahs.get(i).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID));
            // the task of the last surah finishes the whole insertion
            final int loopcount = i + 1;
            new AsyncTask<String, String, String>() {
                // "0" marks an entry whose insert failed or threw. A successful insert overwrites
                // it with the id from the response.
                String hifztrackerid = "0";

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected String doInBackground(String... strings) {
                    try {
                        List<NameValuePair> params = new ArrayList<>();
                        // The student, batch and class ids all come from the host's getVals,
                        // together with this entry's surah id, the school id and the database
                        // name.
                        params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_HIFZTRACKER_STDID), _parentAct.getVals().getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID))));
                        params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_HIFZTRACKER_BATCHID), _parentAct.getVals().getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID))));
                        params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_HIFZTRACKER_CLASSID), _parentAct.getVals().getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID))));
                        params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_HIFZTRACKER_SURAID), surahid));
                        params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_QT_HIFZTRACKER_SCHLID), _schoolid));
                        params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                        Log.e(TAG, "doInBackground: add surah posting list::" + params.toString());
                        JsonHandler jh = new JsonHandler();
                        JSONObject json = jh.makeHttpRequest(getResources().getString(R.string.url_ins_QT_hifztracker), "POST", params);

                        Log.e(TAG, "doInBackground: jsonresponse::" + json.toString());
                        // The response carries the new tracker id under the same key as the list
                        // rows. Keeping it is what lets removeSurah delete this entry later
                        // without a reload.
                        if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                            hifztrackerid = json.getString(getResources().getString(R.string.TAG_QT_HIFZTRACKER_HIFZTRACKERID));
                        } else {
                            hifztrackerid = "0";
                            bool_allInserted = false;
                        }
                    } catch (Exception ex) {
                        // An exception counts as a failed insert for the batch.
                        hifztrackerid = "0";
                        bool_allInserted = false;
                        Log.e(TAG, "doInBackground: surah add error::" + ex.toString());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    // each surah keeps the tracker id returned for its own insert
                    newsurahs.get(loopcount - 1).put(act.getResources().getString(R.string.TAG_QT_HIFZTRACKER_HIFZTRACKERID), hifztrackerid);

                    // If the last-index task finishes while the flag is false, nothing is appended
                    // and the list is reloaded from the server instead.
                    if (bool_allInserted && (loopcount == newsurahs.size())) {
                        Toast.makeText(context, "all surahs inserted", Toast.LENGTH_SHORT).show();
                        // The appended entries come from the full surah list and now carry a
                        // tracker id, so they have the same four keys as rows loaded by getSurahs.
                        for (int i = 0; i < newsurahs.size(); i++) {
                            ContentValues cv_temp = newsurahs.get(i);
                            arrlst_cv_surahs.add(cv_temp);
                        }
                        populateSpinner();
                        dial_prog.dismiss();
                    } else if (loopcount == newsurahs.size()) {
                        Toast.makeText(context, "some surahs could not be added", Toast.LENGTH_SHORT).show();
                        new getSurahs().execute();
                        dial_prog.dismiss();
                    }
                }
            }.execute();
        }
        Log.e(TAG, "---------------------------------------------------");
    }

    /**
     * Loads the surahs assigned to the current student and rebuilds the spinner. This is used at
     * start-up and after the add and remove batches.
     */
    public class getSurahs extends AsyncTask<String, String, String> {
        /**
         * Set only when the response's success value equals 1 and every row parsed. It decides
         * between the real list and the placeholder.
         */
        Boolean bool_surahfetch = false;

        public getSurahs() {

        }

        @Override
        protected void onPreExecute() {
            // The rotating loader is shown while the request runs. onPostExecute stops the
            // animation and hides it.
            imgvw_loader_spnnr.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader_spnnr.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The list is replaced before the request, so a failed or empty fetch leaves it empty.
            // The selection listener then falls back to surah id "0".
            arrlst_cv_surahs = new ArrayList<>();
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            // The student id comes from the host activity, so this task depends on the fragment
            // being attached to an AdminQTActivity.
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID), _parentAct.getVals().getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID))));

            try {
                Log.e(TAG, "doInBackground: HT posintg list::" + params.toString());
                JsonHandler jh = new JsonHandler();
                JSONObject json;
                json = jh.makeHttpRequest(getResources().getString(R.string.url_slct_QT_surahs_bystdid), "GET", params);
                Log.e(TAG, "doInBackground: HT json response:: " + json.toString());
                // Each row must contain all four keys. One missing key makes getString throw, and
                // the whole fetch counts as failed.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray arr_jo_data = json.getJSONArray(getResources().getString(R.string.TAG_QURANSURAH));
                    for (int i = 0; i < arr_jo_data.length(); i++) {
                        JSONObject jodata = arr_jo_data.getJSONObject(i);
                        String surahid = jodata.getString(getResources().getString(R.string.TAG_QURANSURAH_ID));
                        String surahname = jodata.getString(getResources().getString(R.string.TAG_QURANSURAH_NAME));
                        String hifztrackerid = jodata.getString(getResources().getString(R.string.TAG_QT_HIFZTRACKER_HIFZTRACKERID));
                        String surahname_arabic = jodata.getString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC));

                        ContentValues cv_surah = new ContentValues();
                        cv_surah.put(getResources().getString(R.string.TAG_QURANSURAH_ID), surahid);
                        cv_surah.put(getResources().getString(R.string.TAG_QURANSURAH_NAME), surahname);
                        cv_surah.put(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC), surahname_arabic);
                        cv_surah.put(getResources().getString(R.string.TAG_QT_HIFZTRACKER_HIFZTRACKERID), hifztrackerid);
                        arrlst_cv_surahs.add(cv_surah);
                    }
                    bool_surahfetch = true;
                } else {
                    bool_surahfetch = false;
                }
            } catch (Exception ex) {
                bool_surahfetch = false;
                Log.e(TAG, "doInBackground: surah fetch error::" + ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader_spnnr.clearAnimation();
            imgvw_loader_spnnr.setVisibility(View.GONE);
            // Both a successful response and at least one row are needed for the real list.
            if (bool_surahfetch && arrlst_cv_surahs.size() > 0) {
                List<String> spinner_list = new ArrayList<>();
                for (int i = 0; i < arrlst_cv_surahs.size(); i++) {
                    spinner_list.add(arrlst_cv_surahs.get(i).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_NAME)));
                }
                // The spinner shows the name field, while the add and remove dialogs label by the
                // Arabic-name field.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, spinner_list);
                spnnr_surah.setAdapter(dataAdapter);
                // An empty array takes the "No Surah Found" branch below.
                slctd_surahid = arrlst_cv_surahs.get(0).getAsString(act.getResources().getString(R.string.TAG_QURANSURAH_ID));
            } else {
                // The placeholder occupies position 0. Because arrlst_cv_surahs is empty,
                // selecting it sets slctd_surahid to "0".
                List<String> spinner_list = new ArrayList<>();
                spinner_list.add("No Surah Found");
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, spinner_list);
                spnnr_surah.setAdapter(dataAdapter);
            }


        }
    }

    /**
     * Rebuilds the spinner from the current arrlst_cv_surahs and selects the last entry, which
     * after an add batch is the last surah appended. For example, with 5 entries position 4 is
     * selected and its surah id becomes slctd_surahid.
     */
    public void populateSpinner() {
        try {
            List<String> spinner_list = new ArrayList<>();
            for (int i = 0; i < arrlst_cv_surahs.size(); i++) {
                spinner_list.add(arrlst_cv_surahs.get(i).getAsString(getResources().getString(R.string.TAG_QURANSURAH_NAME)));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, spinner_list);
            spnnr_surah.setAdapter(dataAdapter);
            // The selection change is reported to the listener, which loads that surah's verses.
            spnnr_surah.setSelection(arrlst_cv_surahs.size() - 1);
            slctd_surahid = arrlst_cv_surahs.get(arrlst_cv_surahs.size() - 1).getAsString(getResources().getString(R.string.TAG_QURANSURAH_ID));

        } catch (Exception ex) {
            List<String> spinner_list = new ArrayList<>();
            spinner_list.add("No Surah Found");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, spinner_list);
            spnnr_surah.setAdapter(dataAdapter);
            slctd_surahid = "0";
        }

    }

    /**
     * Loads the verse rows of slctd_surahid for the current student and installs a new
     * QTSurahDetAdapter over them.
     */
    public class getSurahDet extends AsyncTask<String, String, String> {
        Boolean bool_surahdet = false;

        public getSurahDet() {

        }

        @Override
        protected void onPreExecute() {
            imgvw_loader_hifz.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader_hifz.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // A new list is created for each run, so each adapter holds only its own surah's rows.
            arrlst_cv_surahdet = new ArrayList<>();
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            // The surah id is read when the background step runs, so it reflects the spinner's
            // selection at that moment.
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QURANSURAH_ID), slctd_surahid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID), _parentAct.getVals().getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID))));

            try {
                Log.e(TAG, "doInBackground: HT surahdet posintg list::" + params.toString());
                JsonHandler jh = new JsonHandler();
                JSONObject json;
                json = jh.makeHttpRequest(getResources().getString(R.string.url_slct_QT_surahdet_bysurahid), "GET", params);
                Log.e(TAG, "doInBackground: HT surahdet json response:: " + json.toString());
                // The verse rows are read from the tracker-detail array. Each row needs the
                // tracker id, surah id, verse id, status and verse-text keys, or the fetch counts
                // as failed.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray arr_jo_data = json.getJSONArray(getResources().getString(R.string.TAG_QT_HIFZTRACKERDET));
                    for (int i = 0; i < arr_jo_data.length(); i++) {
                        JSONObject jodata = arr_jo_data.getJSONObject(i);
                        String hifztrackerid = jodata.getString(getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_HIFZTRACKERID));
                        String surahid = jodata.getString(getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID));
                        String aayaid = jodata.getString(getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID));
                        String stat = jodata.getString(getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT));
                        String aayatxt = jodata.getString(getResources().getString(R.string.TAG_QURAN_AAYATEXT));

                        ContentValues cv_surahdet = new ContentValues();
                        cv_surahdet.put(getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_HIFZTRACKERID), hifztrackerid);
                        cv_surahdet.put(getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID), surahid);
                        cv_surahdet.put(getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID), aayaid);
                        cv_surahdet.put(getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT), stat);
                        cv_surahdet.put(getResources().getString(R.string.TAG_QURAN_AAYATEXT), aayatxt);
                        arrlst_cv_surahdet.add(cv_surahdet);
                    }
                    bool_surahdet = true;
                } else {
                    bool_surahdet = false;
                }
            } catch (Exception ex) {
                bool_surahdet = false;
                Log.e(TAG, "doInBackground: surah fetch error::" + ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader_hifz.setVisibility(View.GONE);
            imgvw_loader_hifz.clearAnimation();
            // A successful response with zero rows still replaces the adapter, which leaves an
            // empty visible list.
            if (bool_surahdet) {

                //---Setting Adapter to recycler view
                adap = new QTSurahDetAdapter(act, arrlst_cv_surahdet);
                rclrvw_aayats.setAdapter(adap);
                rclrvw_aayats.setVisibility(View.VISIBLE);
            } else {

                // On failure the RecyclerView is hidden, but adap still points to the previous
                // adapter, so the button and clearSelection keep acting on it.
                rclrvw_aayats.setVisibility(View.GONE);
                Toast.makeText(act, "No Aayas found!", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Exposes the multi-selection button. clearSelection hides it whenever the surah changes.
     */
    public FloatingActionButton getFab() {
        return fab_multiSlctdAction;
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * The spacing is in pixels, converted by the caller. spanCount must be at least 1 because
         * it is used as a divisor.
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
            // The adapter position decides the item's column and whether it is in the first row.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With includeEdge, each column's left and right offsets add up to spacing plus
                // spacing/spanCount. For example, with 3 columns and spacing 30, the columns get
                // left/right offsets of 30/10, 20/20 and 10/30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // With includeEdge, only the first row gets a top offset, while every item gets a
                // bottom offset, so every gap between rows and both outer edges equal spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same example of 3 columns and spacing 30 gives left/right
                // offsets of 0/20, 10/10 and 20/0. The outer edges stay flush.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Without edges, every row except the first gets a top offset, so spacing appears
                // only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // applyDimension scales by the display density and the result is rounded. For example, 8
        // dp at density 2.0 gives 16 px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
