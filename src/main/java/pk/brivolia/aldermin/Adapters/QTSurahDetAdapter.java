/*
 * Shows a list of aayas as cards, each coloured by its stored status (0 to 3), and lets an admin
 * change those statuses on a server. A tap opens a dialog for one aaya. A long press starts
 * multi-select, where taps toggle cards in or out of a selection and a floating button on the
 * tracker fragment (index 1 of the activity's fragment list) is shown while anything is selected.
 * updateMultipleAayaStat later applies one status to the whole selection. Each change is a POST
 * made on an AsyncTask; on success the new status is written back into the row's ContentValues and
 * the list is rebound so the colours follow. State shared across these paths: slctdStat (the
 * status picked in whichever dialog is open), multislctdItems and bool_multiselectON (the
 * selection mode), and act. act is set only when a view holder is built, so the dialogs and the
 * multi-update need at least one card to have been created.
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
import pk.brivolia.aldermin.Fragments.AdminQtHifzTrackerFragment;
import pk.brivolia.aldermin.Fragments.AdminQtSummaryFragment;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Each row is one ContentValues whose keys are string resources: hifz tracker id, sura id, aaya
 * id, status and aaya text.
 */
public class QTSurahDetAdapter extends RecyclerView.Adapter<QTSurahDetAdapter.MyViewHolder> {

    String TAG = getClass().getSimpleName();
    Context _context;
    /**
     * Holds the caller's list by reference, so status updates written here also change the
     * caller's rows.
     */
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Overwritten on every bind with the row just bound, so it only means the last bound row.
     */
    ContentValues cv;
    /**
     * Status picked in the open dialog, 0 none, 1 poor, 2 average, 3 good. The radio listeners
     * write it and the dialogs' update buttons read it, and one field serves both the single and
     * the multi dialog.
     */
    int slctdStat = 0;
    /**
     * When true, a plain tap toggles selection instead of opening the status dialog. It is set
     * when the first card is added and cleared when the selection empties or after a batch update.
     */
    Boolean bool_multiselectON = false;

    /**
     * Holds the same ContentValues objects as _arrlst_vals. ContentValues.equals compares
     * contents, so the contains check in bind matches any row with equal values.
     */
    ArrayList<ContentValues> multislctdItems = new ArrayList<>();

    /**
     * Cast to AdminQTActivity when a holder is constructed; the fragment lookups below depend on
     * that type.
     */
    Activity act;
    /**
     * Read from preferences on every bind, with "404" when the key is absent, and sent with every
     * update request.
     */
    String _dbname;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtvw_aayat;
        CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            // Throws ClassCastException if the adapter was built with a context that is not an
            // AdminQTActivity.
            act = (AdminQTActivity) _context;
            cardView = (CardView) view.findViewById(R.id.cardvw_aayat);
            txtvw_aayat = (TextView) view.findViewById(R.id.txtvw_aayat);
        }
    }


    public QTSurahDetAdapter(Context context, ArrayList<ContentValues> list) {
        this._context = context;
        this._arrlst_vals = list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_qtsurahdet, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences spref = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), 0); // 0 - for private mode
        spref.getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));
        _dbname = spref.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
        // Fetches the row for this position and also stores it in the shared cv field.
        cv = _arrlst_vals.get(position);
        String stat = cv.getAsString(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT));
        String aayatxt = cv.getAsString(act.getResources().getString(R.string.TAG_QURAN_AAYATEXT));

        holder.txtvw_aayat.setText(aayatxt);
        // stat must be non-null here or equals throws. A selected aaya keeps the selection colour;
        // otherwise any value other than "1", "2" or "3", including "0", gets the white background.
        if (multislctdItems.contains(cv)) {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.tmtble_blue));
        } else if (stat.equals("1")) {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.qt_progglance_20_50));
        } else if (stat.equals("2")) {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.qt_progglance_50_70));
        } else if (stat.equals("3")) {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.qt_progglance_90_100));
        } else {
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.white));
        }

        // position is captured when the card is bound; notifyDataSetChanged after an update
        // rebinds cards, so listeners are rebuilt with current positions.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bool_multiselectON) {
                    multipleSelector(position, holder.cardView);
                } else {
                    // Seeds the dialog with the row's current status so that pressing update
                    // without a change can be detected. A status that is not a number throws
                    // NumberFormatException here.
                    slctdStat = Integer.valueOf(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT)));
                    AlertDialog.Builder builder = new AlertDialog.Builder(act);
                    builder.setTitle("Update Aaya Status");

                    View vw_dial_view = View.inflate(act, R.layout.dial_qt_aayastat, null);

                    // none and poor clear radgrp_visble, while average and good clear radgrp_gone.
                    // This makes the four buttons, spread over two groups, behave as one choice.
                    final RadioGroup radgrp_gone = (RadioGroup) vw_dial_view.findViewById(R.id.radgrp_1);
                    final RadioGroup radgrp_visble = (RadioGroup) vw_dial_view.findViewById(R.id.radgrp_2);
                    final RadioButton radbtn_none = (RadioButton) vw_dial_view.findViewById(R.id.radbtn_1);
                    RadioButton radbtn_poor = (RadioButton) vw_dial_view.findViewById(R.id.radbtn_2);
                    RadioButton radbtn_average = (RadioButton) vw_dial_view.findViewById(R.id.radbtn_3);
                    RadioButton radbtn_good = (RadioButton) vw_dial_view.findViewById(R.id.radbtn_4);

                    TextView txtvw_aaya = (TextView) vw_dial_view.findViewById(R.id.txtvw_aaya);
                    txtvw_aaya.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QURAN_AAYATEXT)));
                    // The preset runs before any listener is attached, so it fires no listener;
                    // slctdStat already holds the value. A status outside 0 to 3 leaves no button
                    // checked.
                    switch (slctdStat) {
                        case 0:
                            radbtn_none.setChecked(true);
                            break;
                        case 1:
                            radbtn_poor.setChecked(true);
                            break;
                        case 2:
                            radbtn_average.setChecked(true);
                            break;
                        case 3:
                            radbtn_good.setChecked(true);
                            break;
                    }

                    radbtn_none.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                slctdStat = 0;
                                radgrp_visble.clearCheck();
                            }
                        }
                    });

                    radbtn_poor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                slctdStat = 1;
                                radgrp_visble.clearCheck();
                            }
                        }
                    });
                    radbtn_average.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                slctdStat = 2;
                                radgrp_gone.clearCheck();
                            }
                        }
                    });
                    radbtn_good.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                slctdStat = 3;
                                radgrp_gone.clearCheck();
                            }
                        }
                    });

                    builder.setView(vw_dial_view);

                    builder.setPositiveButton("update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            Log.e(TAG, "onClick: vals:: " + _arrlst_vals.get(position));

                            // Example: a stored "2" and a choice of average give 2 == 2, so only a
                            // toast is shown and no request is made.
                            if (slctdStat == Integer.valueOf(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT)))) {
                                Toast.makeText(_context, "no changes made", Toast.LENGTH_SHORT).show();
                            } else {
                                String hifzTrackerId = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_HIFZTRACKERID));
                                String suraId = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID));
                                String aayaId = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID));

                                // The update runs asynchronously; the card recolours only after
                                // the server reports success.
                                updateAayaStat(hifzTrackerId, suraId, aayaId, slctdStat, position);
                            }
                        }
                    });

                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });

                    AlertDialog ad = builder.create();
                    ad.show();
                }
            }
        });
        // A long press always toggles selection, whatever the mode. Returning true consumes the
        // event so the click listener does not also run.
        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                multipleSelector(position, holder.cardView);
                return true;
            }
        });
    }

    /**
     * Toggles one row in or out of the selection and recolours its card directly, without
     * rebinding. Rows are matched by sura id plus aaya id, not by object. Example: selecting sura
     * "2", aaya "5" a second time finds the stored entry, removes it and restores the status
     * colour.
     */
    public void multipleSelector(int position, CardView cardView) {
        Log.e(TAG, "multipleSelector: selected index::" + position);

        ContentValues cv = _arrlst_vals.get(position);
        Boolean isInList = false;
        String listItemSuraId = "0";
        String listItemAayaId = "0";


        // Looks for an entry with the same sura and aaya ids. Both ids must be non-null or equals
        // throws.
        for (int i = 0; i < multislctdItems.size(); i++) {
            ContentValues cvs = multislctdItems.get(i);
            if (cvs.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID)).equals(cv.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID)))
                    && cvs.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID)).equals(cv.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID)))) {
                isInList = true;

                listItemSuraId = cvs.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID));
                listItemAayaId = cvs.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID));
                break;
            }
        }
        if (isInList) {
            // A second pass locates the same entry by its ids and removes it by index.
            for (int i = 0; i < multislctdItems.size(); i++) {
                ContentValues cvs = multislctdItems.get(i);
                String thissuraId = cvs.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID));
                String thisaayaId = cvs.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID));
                if (thissuraId.equals(listItemSuraId) && (thisaayaId.equals(listItemAayaId))) {
                    multislctdItems.remove(i);
                    break;
                }
            }

            // Puts back the colour bind would give an unselected card. "0" and any unknown value
            // both give white.
            String oldstat = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT));
            Log.e(TAG, "multipleSelector: oldstat:: " + oldstat);

            switch (oldstat) {
                case "0":
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: white");
                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.white));
                    break;
                case "1":
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: red");
                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_20_50));
                    break;
                case "2":
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: yellow");
                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_50_70));
                    break;
                case "3":
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: green");
                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_90_100));
                    break;
                default:
                    Log.e(TAG, "multipleSelector: oldstat color slctr switch:: def white");
                    cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.white));

            }
            TextView txtvw_aayat = (TextView) cardView.findViewById(R.id.txtvw_aayat);
            // The text colour is reset to base black on deselect.
            txtvw_aayat.setTextColor(_context.getResources().getColor(R.color.base_black));

            // Leaving the last item unselected ends multi-select mode and hides the tracker
            // fragment's floating button.
            if (multislctdItems.size() == 0) {
                bool_multiselectON = false;
                AdminQtHifzTrackerFragment frag = (AdminQtHifzTrackerFragment) ((AdminQTActivity) act).getFragmentFromList(1);
                frag.getFab().hide();
            }
        } else {
            // Adding an item always turns multi-select on and shows the floating button, even if
            // it was already on.
            bool_multiselectON = true;
            multislctdItems.add(_arrlst_vals.get(position));
            cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.tmtble_blue));
            AdminQtHifzTrackerFragment frag = (AdminQtHifzTrackerFragment) ((AdminQTActivity) act).getFragmentFromList(1);
            frag.getFab().show();
        }
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    /**
     * Posts the tracker id, sura id, aaya id, new status and database name to the update URL. A
     * success flag of 1 in the JSON reply writes the new status, as a String, into the row at
     * arrayPosition and rebinds every card.
     */
    public void updateAayaStat(String hifzTrackerId, String suraId, String aayaId, int stat, final int arrayPosition) {

        final String newstat = String.valueOf(stat);
        final List<NameValuePair> lst = new ArrayList<NameValuePair>();
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_HIFZTRACKERID), hifzTrackerId));
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID), suraId));
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID), aayaId));
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT), newstat));
        lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
        Log.e(TAG, "updateAayaStat: posting list::" + lst.toString());

        // Created on the caller's thread. The progress dialog is built at the same time and shown
        // in onPreExecute, which runs before doInBackground.
        new AsyncTask<String, String, String>() {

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
                    JsonHandler jh = new JsonHandler();
                    // If the reply is null, jo.toString throws and the catch records failure.
                    JSONObject jo = jh.makeHttpRequest(act.getResources().getString(R.string.url_upd_QT_aayastat), "POST", lst);
                    Log.e(TAG, "doInBackground: qt stat posting list::" + jo.toString());
                    // Only a success value of exactly 1 counts. Any other value, a missing key or
                    // a network error leaves bool_statchange false.
                    int suc = jo.getInt(act.getResources().getString(R.string.TAG_SUCCESS));
                    if (suc == 1) {
                        bool_statchange = true;
                    } else {
                        bool_statchange = false;
                    }
                } catch (Exception e) {
                    bool_statchange = false;
                    Log.e(TAG, "doInBackground: changing stat error::" + e.toString());
                }


                // The result reaches onPostExecute through bool_statchange rather than this return
                // value; AsyncTask runs onPostExecute after doInBackground completes.
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                dial_prog.dismiss();
                if (bool_statchange) {
                    Toast.makeText(_context, "status updated", Toast.LENGTH_SHORT).show();
                    // Replaces the status in the shared row so the next bind picks the colour for
                    // newstat.
                    _arrlst_vals.get(arrayPosition).put(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT), newstat);
                    notifyDataSetChanged();

                } else {
                    Toast.makeText(_context, "unable to change status", Toast.LENGTH_LONG).show();

                }
            }
        }.execute();

    }

    /**
     * Shows one dialog listing every selected aaya with "good" preselected. On update, a
     * background task sends one request per selected row, in order, and counts the successes.
     * Afterwards it clears multi-select, hides the floating button and refreshes the summary
     * fragment at index 0 of the activity's list.
     */
    public void updateMultipleAayaStat() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Update Aaya Status");

        View vw_dial_view = View.inflate(act, R.layout.dial_qt_aayastat, null);

        final RadioGroup radgrp_gone = (RadioGroup) vw_dial_view.findViewById(R.id.radgrp_1);
        final RadioGroup radgrp_visble = (RadioGroup) vw_dial_view.findViewById(R.id.radgrp_2);
        final RadioButton radbtn_none = (RadioButton) vw_dial_view.findViewById(R.id.radbtn_1);
        RadioButton radbtn_poor = (RadioButton) vw_dial_view.findViewById(R.id.radbtn_2);
        RadioButton radbtn_average = (RadioButton) vw_dial_view.findViewById(R.id.radbtn_3);
        RadioButton radbtn_good = (RadioButton) vw_dial_view.findViewById(R.id.radbtn_4);
        LinearLayout lnlt_aayas = (LinearLayout) vw_dial_view.findViewById(R.id.lnlt_aayas);
        // The dialog layout is inflated fresh each time, and this empties whatever lnlt_aayas
        // holds before the selected aayas are added.
        lnlt_aayas.removeAllViews();
        for (int i = 0; i < multislctdItems.size(); i++) {
            ContentValues cv = multislctdItems.get(i);

            TextView txt = new TextView(_context);
            txt.setTextColor(_context.getResources().getColor(R.color.base_black));
            txt.setBackgroundResource(R.drawable.bg_dial_roundstroke_grey);
            // setPadding and setMargins take pixels, so these sizes do not scale with screen
            // density.
            int pdng = 4;
            txt.setPadding(pdng, pdng, pdng, pdng);
            LinearLayout.LayoutParams linLayPar = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            linLayPar.setMargins(0, 0, 0, 2);
            txt.setLayoutParams(linLayPar);
            txt.setTypeface(txt.getTypeface(), Typeface.BOLD);
            txt.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_QURAN_AAYATEXT)));
            lnlt_aayas.addView(txt);
        }
        // setChecked runs before the listeners are attached, so slctdStat must be set here by hand
        // to match the preselected button.
        slctdStat = 3;
        radbtn_good.setChecked(true);


        radbtn_none.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    slctdStat = 0;
                    radgrp_visble.clearCheck();
                }
            }
        });

        radbtn_poor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    slctdStat = 1;
                    radgrp_visble.clearCheck();
                }
            }
        });
        radbtn_average.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    slctdStat = 2;
                    radgrp_gone.clearCheck();
                }
            }
        });
        radbtn_good.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    slctdStat = 3;
                    radgrp_gone.clearCheck();
                }
            }
        });

        builder.setView(vw_dial_view);

        builder.setPositiveButton("update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                new AsyncTask<String, String, String>() {

                    ProgressDialog dial_prog = new ProgressDialog(_context);
                    int successCount = 0;

                    @Override
                    protected void onPreExecute() {
                        dial_prog.setMessage("Updating Status. Please wait.");
                        dial_prog.show();
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        // Requests run one after another on the background thread. Each reads
                        // slctdStat at the time it is sent, and a failure is logged without
                        // stopping the loop.
                        for (int j = 0; j < multislctdItems.size(); j++) {

                            ContentValues cv = multislctdItems.get(j);

                            String hifzTrackerId = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_HIFZTRACKERID));
                            String suraId = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID));
                            String aayaId = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID));
                            String stat = String.valueOf(slctdStat);

                            List<NameValuePair> lst = new ArrayList<NameValuePair>();
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_HIFZTRACKERID), hifzTrackerId));
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_SURAID), suraId));
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID), aayaId));
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT), stat));
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));

                            JSONObject jo;
                            try {
                                JsonHandler jh = new JsonHandler();
                                jo = jh.makeHttpRequest(act.getResources().getString(R.string.url_upd_QT_aayastat), "POST", lst);
                                Log.e(TAG, "doInBackground: qt stat posting list::" + jo.toString());
                                // Only a success value of 1 counts. An exception, including a null
                                // reply, skips the increment.
                                int suc = jo.getInt(act.getResources().getString(R.string.TAG_SUCCESS));
                                if (suc == 1) {
                                    successCount++;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "doInBackground: changing stat (" + j + ") error::" + e.toString());

                            }

                        }

                        return null;

                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // Local rows change only if every request succeeded. Example: 3 of 4
                        // succeed, so the toast shows "(3) out of (4)" and no row's status changes
                        // here, even though the server accepted three.
                        if (successCount == multislctdItems.size()) {
                            Toast.makeText(_context, "All (" + successCount + ") AAYAS updated", Toast.LENGTH_SHORT).show();
                            for (int m = 0; m < multislctdItems.size(); m++) {
                                ContentValues cs = multislctdItems.get(m);
                                for (int n = 0; n < _arrlst_vals.size(); n++) {
                                    // Matches selected entries to rows by aaya id alone, and every
                                    // row whose aaya id equals the entry's receives slctdStat.
                                    if (cs.getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID))
                                            .equals(_arrlst_vals.get(n).getAsString(_context.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_AAYAID)))) {
                                        // Stores an Integer, not a String. getAsString in bind
                                        // converts it back, so 3 becomes "3" and the colour check
                                        // still works.
                                        _arrlst_vals.get(n).put(act.getResources().getString(R.string.TAG_QT_HIFZTRACKERDET_STAT), slctdStat);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(_context, "(" + successCount + ") out of (" + multislctdItems.size() + ") AAYAS updated", Toast.LENGTH_SHORT).show();
                        }
                        // Rebinding happens before the selection is replaced. Views still treat
                        // the rows as selected only until the new empty list is assigned and they
                        // next bind.
                        notifyDataSetChanged();
                        dial_prog.dismiss();
                        bool_multiselectON = false;
                        // Assigns a new list rather than clearing the old one, so nothing holding
                        // the old list sees the change.
                        multislctdItems = new ArrayList<>();
                        AdminQtHifzTrackerFragment frag = (AdminQtHifzTrackerFragment) ((AdminQTActivity) act).getFragmentFromList(1);
                        frag.getFab().hide();

                        //update summary
                        AdminQtSummaryFragment frgsum = (AdminQtSummaryFragment) ((AdminQTActivity) act).getFragmentFromList(0);
                        frgsum.refreshSummary();


                    }
                }.execute();


            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Only replaces the selection with an empty list. bool_multiselectON and the card colours are
     * left as they are, and cards lose the selection colour on their next bind.
     */
    public void clearMultiSelection() {
        multislctdItems = new ArrayList<>();
    }

    /**
     * Crops a bitmap to a circle on a transparent square as wide as the source. Only the top
     * width-by-width part of the source is copied, and the source is recycled, so callers must not
     * use it afterwards.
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
        // Fills the new bitmap with fully transparent pixels so everything outside the oval stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the red oval was drawn. The red itself is replaced
        // by the bitmap's colours.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }
}
