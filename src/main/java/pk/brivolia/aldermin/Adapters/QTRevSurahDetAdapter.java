/*
 * Shows a list of aaya rows, each a ContentValues with revision tracker id, sura id, aaya id,
 * status and text, as cards coloured by status, and changes that status on a server. A tap opens a
 * four-choice dialog whose choice is kept in slctdStat and posted by updateRevAayaStat. A long
 * press, or a tap while multiselect is on, toggles the card in multislctdItems. While that
 * selection is non-empty, the floating button of the fragment at index 2 of AdminQTActivity is
 * shown, and updateMultipleRevAayaStat posts one chosen status for every selected aaya. Requests
 * run in AsyncTask; only a reported success writes the new status into the row and rebinds the
 * list.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.AdminQTActivity;
import pk.brivolia.aldermin.Fragments.AdminQtRevisionTrackerFragment;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * A card's look is decided in onBindViewHolder from the selection list first and the row status
 * second, so a change to either shows only after a rebind, or after multipleSelector recolours the
 * card directly.
 */
public class QTRevSurahDetAdapter extends RecyclerView.Adapter<QTRevSurahDetAdapter.MyViewHolder> {
    String TAG = this.getClass().getSimpleName();
    Context _context;
    /**
     * Assigned in MyViewHolder's constructor by casting _context, so it stays null until the first
     * holder is built; every method here that uses act needs at least one card to have been
     * created first.
     */
    Activity act;
    /**
     * Read from the session preferences on every bind, falling back to "404"; both update paths
     * send whatever value the latest bind left here.
     */
    String _dbname;
    /**
     * Overwritten on each bind with the row at that position, so outside onBindViewHolder it holds
     * the last bound row.
     */
    ContentValues cv;
    /**
     * Status chosen in whichever dialog is open, 0 to 3; shared by both dialogs and all radio
     * listeners, and read by the batch background loop for every request.
     */
    int slctdStat = 0;
    /**
     * Turned on by the first selection and off when the selection empties or a batch update ends;
     * it decides whether a tap toggles selection or opens the dialog.
     */
    Boolean bool_multiselectON = false;  //stores if multiselect option is ON
    /**
     * Holds the very ContentValues objects taken from _arrlst_vals, which is why onBindViewHolder
     * can find a selected row with contains.
     */
    ArrayList<ContentValues> multislctdItems = new ArrayList<>();  //stores multiple selected items
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * The list is stored as given, not copied, so status writes made here land in the caller's
     * rows, and getItemCount follows its size.
     */
    public QTRevSurahDetAdapter(Context context, ArrayList<ContentValues> arrLst_aayaids) {

        _context = context;
        _arrlst_vals = arrLst_aayaids;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself; passing parent
        // still lets the layout params of the card layout apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_qtrevsurahdet, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Preferences are read on every bind rather than once, so a database name saved after the
        // adapter was built is still picked up before the next update.
        SharedPreferences prefs = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        prefs.getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));
        _dbname = prefs.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");

        // The click listeners capture position; a data change made here ends in
        // notifyDataSetChanged, which rebinds every card with fresh listeners.
        cv = _arrlst_vals.get(position);
        final String aayaStat = cv.getAsString(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT));
        final String aayatx = cv.getAsString(act.getResources().getString(R.string.TAG_QURAN_AAYATEXT));


        holder.txtvw_aayat.setText(aayatx);
        // aayaStat must not be null here, or equals throws; a selected aaya keeps the selection
        // colour, and status "0" falls to the white branch.
        if (multislctdItems.contains(cv)) {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.tmtble_blue));
        } else if (aayaStat.equals("1")) {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.qt_progglance_20_50));
        } else if (aayaStat.equals("2")) {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.qt_progglance_50_70));

        } else if (aayaStat.equals("3")) {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.qt_progglance_90_100));

        } else {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.white));

        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a selection active, a tap toggles this card in or out of it instead of
                // opening the dialog.
                if (bool_multiselectON) {
                    //once multiselect is active
                    //select aaya according to both suraid and aayaid
                    multipleSelector(position, holder.cardView);
                } else {  //if multiselect is off normal behaviour
                    // Seeds the dialog with the stored status, e.g. "2" gives slctdStat 2 and
                    // radBtn3 checked; a numeric status outside 0..3 checks no button and leaves
                    // slctdStat at that value, so pressing update at once reports no change.
                    slctdStat = Integer.valueOf(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT)));
                    AlertDialog.Builder ad = new AlertDialog.Builder(act);
                    ad.setTitle("Update Aaya Status");

                    View dialvw = View.inflate(act, R.layout.dial_qt_aayastat, null);
                    // The four buttons are split over two RadioGroups, so group exclusivity alone
                    // can't keep a single choice; the listeners below clear the opposite group to
                    // keep only one of the four checked.
                    final RadioGroup radgrp_1 = (RadioGroup) dialvw.findViewById(R.id.radgrp_1);
                    final RadioGroup radgrp_2 = (RadioGroup) dialvw.findViewById(R.id.radgrp_2);
                    final RadioButton radBtn1 = (RadioButton) dialvw.findViewById(R.id.radbtn_1);
                    final RadioButton radBtn2 = (RadioButton) dialvw.findViewById(R.id.radbtn_2);
                    final RadioButton radBtn3 = (RadioButton) dialvw.findViewById(R.id.radbtn_3);
                    final RadioButton radBtn4 = (RadioButton) dialvw.findViewById(R.id.radbtn_4);


                    final TextView txtvw_aaya = (TextView) dialvw.findViewById(R.id.txtvw_aaya);
                    txtvw_aaya.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QURAN_AAYATEXT)));


                    // The initial check is made before any listener is attached, so it neither
                    // changes slctdStat nor clears the other group.
                    switch (slctdStat) {
                        case 0:
                            radBtn1.setChecked(true);
                            break;
                        case 1:
                            radBtn2.setChecked(true);
                            break;
                        case 2:
                            radBtn3.setChecked(true);
                            break;
                        case 3:
                            radBtn4.setChecked(true);
                            break;
                    }

                    // Only the checked call acts; the unchecked calls caused by clearCheck on the
                    // other group leave slctdStat as it is.
                    radBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                slctdStat = 0;
                                radgrp_2.clearCheck();
                            }

                        }
                    });
                    radBtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                slctdStat = 1;
                                radgrp_2.clearCheck();
                            }

                        }
                    });
                    radBtn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                slctdStat = 2;
                                radgrp_1.clearCheck();
                            }

                        }
                    });
                    radBtn4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                slctdStat = 3;
                                radgrp_1.clearCheck();
                            }

                        }
                    });

                    ad.setView(dialvw);

                    ad.setPositiveButton("update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Log.e(TAG, "onClick: vals:: " + String.valueOf(_arrlst_vals.get(position)));
//                              0=white, 1=red, 2=yellow, 3=green
                            if (slctdStat ==
                                    Integer.valueOf(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT)))) {
                                Toast.makeText(_context, "no changes made", Toast.LENGTH_SHORT).show();
                            } else {
                                // Reached only when the chosen status differs from the stored one,
                                // compared as numbers; the position is passed so a success can be
                                // written back into that same row.
                                updateRevAayaStat(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_REVTRACKERID)),
                                        _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID)),
                                        _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID)), slctdStat,
                                        position);
                            }

                        }
                    });
                    // Cancel sends nothing and leaves the stored status unchanged; slctdStat may
                    // keep the unconfirmed choice, but the next tap or batch dialog sets it again
                    // before it is used.
                    ad.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    final AlertDialog aldial = ad.create();
                    aldial.show();

                }

            }
        });
        //used to activate multi select using long press
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the card's click listener does not
                // also run for it.
                multipleSelector(position, holder.cardView);
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    /**
     * Toggles one row in or out of multislctdItems and recolours only the given card, without a
     * rebind. Rows are matched on both sura id and aaya id, not by object, so an entry with the
     * same two ids counts as already selected.
     */
    public void multipleSelector(int slctdIndex, CardView cardView) {
        Log.e(TAG, "multipleSelector: selected index::" + slctdIndex);
        ContentValues cv_tmp = _arrlst_vals.get(slctdIndex);
        Boolean boalrdyslctd = false;
        String select_suraId = "0";
        String select_aayaId = "0";
        // The labelled block lets a match leave the loop at once; afterwards boalrdyslctd tells
        // whether the row was found, and select_suraId and select_aayaId hold the ids of that
        // match.
        search:
        {
            //search if it is already present.
            //if present set the flag and break out of loop
            for (int i = 0; i < multislctdItems.size(); i++) {
                ContentValues cv_multiselected = multislctdItems.get(i);
                String t_suraId = cv_multiselected.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID));
                String t_aayaId = cv_multiselected.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID));
                if (t_suraId.equals(cv_tmp.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID))) &&
                        (t_aayaId).equals(cv_tmp.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID)))) {
                    boalrdyslctd = true;
                    select_suraId = cv_multiselected.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID));
                    select_aayaId = cv_multiselected.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID));
                    break search;
                }
            }

        }
        // The second loop finds the first entry with those ids, which is the one just matched, and
        // removes only it; e.g. selection [(2,5),(2,7)] with a tap on (2,7) leaves [(2,5)].
        if (boalrdyslctd) {
            for (int i = 0; i < multislctdItems.size(); i++) {
                //now check every match of both suraid and aayaid if thay are equal to _selected variables
                //check if they are equals to both suraid and aaya id
                String t = multislctdItems.get(i).getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID));
                String t2 = multislctdItems.get(i).getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID));
                if (t.equals(select_suraId) && t2.equals(select_aayaId)) {
                    multislctdItems.remove(i);
                    break;
                }

            }
            //multiselect is already active and want remove selected.
            //change the card bg
            String old_stat = cv_tmp.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT));
            Log.e(TAG, "multipleSelector: oldstat:: " + old_stat);
            int old_stat_int = -1;
            switch (old_stat) {
                case "0":
                    old_stat_int = 0;
                    break;
                case "1":
                    old_stat_int = 1;
                    break;
                case "2":
                    old_stat_int = 2;
                    break;
                case "3":
                    old_stat_int = 3;
                    break;


            }
            switch (old_stat_int) {
                case 0:
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: white");
                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.white));
                    break;
                case 1:
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: red");
                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_20_50));
                    break;
                case 2:
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: yellow");

                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_50_70));
                    break;
                case 3:
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: green");

                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_90_100));
                    break;
                default:
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: def white");

                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.white));
                    break;


            }
            final TextView txtvw = (TextView) cardView.findViewById(R.id.txtvw_aayat);
            txtvw.setTextColor(_context.getResources().getColor(R.color.base_black));
            // An empty selection ends multiselect: the fragment at index 2 of AdminQTActivity has
            // its floating button hidden, and the next tap opens the single-aaya dialog again.
            if (multislctdItems.size() == 0) {
                AdminQtRevisionTrackerFragment aqtrfrag = (AdminQtRevisionTrackerFragment) ((AdminQTActivity) act).getFragmentFromList(2);
                aqtrfrag.getFab().hide();
                bool_multiselectON = false;
            }

        } else {
            //new item will be added to multislctdItems
            bool_multiselectON = true;
            // The status is not changed here; selection is shown by the blue card, which
            // onBindViewHolder keeps while the aaya stays selected.
            multislctdItems.add(_arrlst_vals.get(slctdIndex));
            // Colours the card directly so the selection shows at once without a rebind.
            cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.tmtble_blue));
            //fab to be shown for updating multiple aayas
            AdminQtRevisionTrackerFragment aqtrfrag = (AdminQtRevisionTrackerFragment) ((AdminQTActivity) act).getFragmentFromList(2);
            // The floating button stays shown until the selection empties here or a batch update
            // finishes.
            aqtrfrag.getFab().show();

        }
    }

    /**
     * Only the list is replaced; bool_multiselectON, the floating button and card colours keep
     * their state, and cards already bound stay blue until they are rebound.
     */
    public void clearMultiSelection() {
        multislctdItems = new ArrayList<>();
    }

    /**
     * Posts one status change and, only when the server reports success, writes the new status
     * into the row at arrLstIndex and rebinds the list; on failure the list is untouched and the
     * card keeps its old colour.
     */
    public void updateRevAayaStat(String _qtrtrackerid, String _surdid, String _aayaid, int new_stat, int arrLstIndex) {
        // Sent and stored as a string, e.g. 2 becomes "2", matching the strings onBindViewHolder
        // compares.
        final String new_stat_str = String.valueOf(new_stat);
        List lst = new ArrayList();
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_REVTRACKERID), _qtrtrackerid));
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID), _surdid));
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID), _aayaid));
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT), new_stat_str));
        // _dbname is whatever the last bind read, so it carries "404" if the preference was
        // missing.
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
        Log.e(TAG, "updateAayaStat: posting list::" + lst.toString());
        // The network call runs in doInBackground; the progress dialog and list update run in
        // onPreExecute and onPostExecute, which AsyncTask calls on the UI thread.
        new AsyncTask<String, String, String>() {
            // Written on the background thread and read in onPostExecute; it starts false, so
            // every failure path leaves it false.
            Boolean bool_statchange = false;
            ProgressDialog dial_prog = new ProgressDialog(act);

            @Override
            protected void onPreExecute() {
                dial_prog.setMessage("changing aaya status. please wait");
                dial_prog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    JsonHandler jsOBJ = new JsonHandler();
                    JSONObject json = jsOBJ.makeHttpRequest(act.getResources().getString(R.string.url_upd_QT_rev_aayastat), "POST", lst);
                    Log.e(TAG, "doInBackground: qt rev stat posting list::" + json.toString());
                    // Success means the JSON field TAG_SUCCESS equals 1; any other value, or any
                    // exception, including the JSONException from a missing field, counts as
                    // failure.
                    int sccs = json.getInt(act.getResources().getString(R.string.TAG_SUCCESS));
                    if (sccs == 1) {
                        bool_statchange = true;
                    } else {
                        bool_statchange = false;
                    }
                } catch (Exception e) {
                    bool_statchange = false;
                    Log.e(TAG, "doInBackground: changing rev stat error::" + e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                dial_prog.dismiss();
                if (bool_statchange) {
                    Toast.makeText(_context, "status updated", Toast.LENGTH_SHORT).show();
                    // The row object is shared with the caller's list and, if selected, with
                    // multislctdItems, so each of them sees the new status.
                    _arrlst_vals.get(arrLstIndex).put(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT), new_stat_str);
                    // Rebinding every card recolours this one from its new status.
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(_context, "unable to change status", Toast.LENGTH_LONG).show();

                }
            }
        }.execute();
    }

    /**
     * Shows one dialog for the whole selection, listing each selected aaya's text, and on confirm
     * posts the chosen status for each in turn; like the single dialog, it needs act to be set, so
     * at least one card must have been built.
     */
    public void updateMultipleRevAayaStat() {
        AlertDialog.Builder ad = new AlertDialog.Builder(act);
        ad.setTitle("Update Aaya Status");

        View view = View.inflate(act, R.layout.dial_qt_aayastat, null);
        final RadioGroup radgrp_1 = (RadioGroup) view.findViewById(R.id.radgrp_1);
        final RadioGroup radgrp_2 = (RadioGroup) view.findViewById(R.id.radgrp_2);
        final RadioButton radBtn1 = (RadioButton) view.findViewById(R.id.radbtn_1);
        final RadioButton radBtn2 = (RadioButton) view.findViewById(R.id.radbtn_2);
        final RadioButton radBtn3 = (RadioButton) view.findViewById(R.id.radbtn_3);
        final RadioButton radBtn4 = (RadioButton) view.findViewById(R.id.radbtn_4);
        LinearLayout lnlt = (LinearLayout) view.findViewById(R.id.lnlt_aayas);
        // Clears whatever the layout already holds, so the dialog lists only the current
        // selection.
        lnlt.removeAllViews();
        // One bold, grey-bordered TextView per selected row, in selection order, with a 2-pixel
        // bottom margin between them.
        for (int i = 0; i < multislctdItems.size(); i++) {
            final ContentValues cv = multislctdItems.get(i);
            TextView txtvw = new TextView(_context);
            txtvw.setTextColor(_context.getResources().getColor(R.color.base_black));
            txtvw.setBackgroundResource(R.drawable.bg_dial_roundstroke_grey);
            txtvw.setPadding(4, 4, 4, 4);
            LinearLayout.LayoutParams lnparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lnparam.setMargins(0, 0, 0, 2);
            txtvw.setLayoutParams(lnparam);
            txtvw.setTypeface(txtvw.getTypeface(), Typeface.BOLD);
            txtvw.setText((cv.getAsString(_context.getResources().getString(R.string.TAG_QURAN_AAYATEXT))));
            lnlt.addView(txtvw);

        }
        //makes the green radio button seleccted first
        slctdStat = 3;
        // Checked before the listeners exist, so the default of 3 is set straight into slctdStat
        // instead of through radBtn4's listener.
        radBtn4.setChecked(true);

        // Same cross-group clearing as the single dialog: checking a button in one group clears
        // the other, and unchecked callbacks are ignored.
        radBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    slctdStat = 0;
                    radgrp_2.clearCheck();
                }

            }
        });
        radBtn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    slctdStat = 1;
                    radgrp_2.clearCheck();
                }

            }
        });
        radBtn3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    slctdStat = 2;
                    radgrp_1.clearCheck();
                }

            }
        });
        radBtn4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    slctdStat = 3;
                    radgrp_1.clearCheck();
                }

            }
        });

        ad.setView(view);

        ad.setPositiveButton("update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Requests go one after another in a single background task, so n selected aayas
                // make n POSTs; a failed one is logged and the loop moves on to the next.
                new AsyncTask<String, String, String>() {
                    ProgressDialog dial_prog = new ProgressDialog(_context);
                    // Counts responses whose TAG_SUCCESS is 1; it is compared with the selection
                    // size when the task ends.
                    int successCount = 0;

                    @Override
                    protected void onPreExecute() {
                        dial_prog.setMessage("Updating Status. Please wait.");
                        dial_prog.show();
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        for (int i = 0; i < multislctdItems.size(); i++) {
                            ContentValues cv = multislctdItems.get(i);
                            String q_revtrackerid = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_REVTRACKERID));
                            String q_suraid = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID));
                            String q_aayaid = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID));
                            // Read from the shared field for each request; with the dialog closed,
                            // it holds the choice made there.
                            String q_stat = "" + slctdStat;
                            List<NameValuePair> lst = new ArrayList<>();
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_REVTRACKERID), q_revtrackerid));
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_SURAID), q_suraid));
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID), q_aayaid));
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT), q_stat));
                            // The same _dbname from the last bind goes with every request.
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));
                            try {
                                JsonHandler jsOBJ = new JsonHandler();
                                JSONObject json = jsOBJ.makeHttpRequest(act.getResources().getString(R.string.url_upd_QT_rev_aayastat), "POST", lst);
                                Log.e(TAG, "doInBackground: qt rev stat posting list::" + json.toString());
                                int sccs = json.getInt(act.getResources().getString(R.string.TAG_SUCCESS));
                                if (sccs == 1) {
                                    successCount++;
                                }
                            } catch (Exception e) {

                                Log.e(TAG, "doInBackground: changing stat (" + i + ") error::" + e.toString());
                            }

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        //if success change the selected indexes
                        if (successCount == multislctdItems.size()) {
                            //all successful
                            Toast.makeText(_context, "All (" + successCount + ") Revision AAYAS updated", Toast.LENGTH_SHORT).show();
                            // Local statuses change only when every request succeeded; rows are
                            // matched on aaya id alone, so each row in the list whose aaya id
                            // equals a selected one gets the new status.
                            for (int r = 0; r < multislctdItems.size(); r++) {
                                ContentValues cv_multi = multislctdItems.get(r);
                                for (int i = 0; i < _arrlst_vals.size(); i++) {
                                    if (cv_multi.getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID))
                                            .equals(_arrlst_vals.get(i).getAsString(_context.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_AAYAID)))) {
                                        // Stores an Integer here, unlike the string written by
                                        // updateRevAayaStat; ContentValues.getAsString turns it
                                        // back into "0" to "3", so the colour checks still match.
                                        _arrlst_vals.get(i).put(act.getResources().getString(R.string.TAG_QT_REVISIONTRACKERDET_STAT), slctdStat);
                                    }
                                }

                            }
                        } else {
                            // On partial success nothing is written locally, even for aayas the
                            // server accepted; e.g. 4 of 5 succeeding shows "(4) out of (5) AAYAS
                            // updated" and every card keeps its old status colour.
                            Toast.makeText(_context, "(" + successCount + ") out of (" + multislctdItems.size() + ")" + " AAYAS updated", Toast.LENGTH_SHORT).show();
                        }
                        // Runs in both cases. The rebind it requests happens after this method
                        // returns, when the selection below is already empty, so no card stays
                        // blue. With an empty selection, successCount 0 equals size 0 and the
                        // all-updated toast shows (0).
                        notifyDataSetChanged();
                        dial_prog.dismiss();
                        bool_multiselectON = false;
                        multislctdItems = new ArrayList<>();
                        AdminQtRevisionTrackerFragment aqtrfrag = (AdminQtRevisionTrackerFragment) ((AdminQTActivity) act).getFragmentFromList(2);
                        aqtrfrag.getFab().hide();

                    }
                }.execute();
            }
        });
        // Cancel sends nothing and leaves the selection, multiselect and the floating button as
        // they were.
        ad.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog aldial = ad.create();
        aldial.show();
    }

    /**
     * Crops a bitmap to a circle: a red oval is drawn on a clear square canvas, then SRC_IN paints
     * the source only where the oval is, so the red itself never shows. The side is the input
     * width and the source rect is its top width-by-width part. The input is recycled, so callers
     * must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }

    /**
     * Each holder's constructor casts _context to AdminQTActivity into act, so the adapter must be
     * built with that activity as its context or creating the first holder throws
     * ClassCastException.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView txtvw_aayat;

        public MyViewHolder(View itemView) {
            super(itemView);
            act = (AdminQTActivity) _context;
            cardView = (CardView) itemView.findViewById(R.id.cardvw_aayat);
            txtvw_aayat = (TextView) itemView.findViewById(R.id.txtvw_aayat);
        }

    }
}
