/*
 * Shows a list of individual student diary entries, each card giving the student's name (with an
 * official id when present), the entry title and the HTML-decoded description. A card's edit
 * button opens a dialog that has a live character counter, and it posts the new title and
 * entity-encoded description to the update endpoint through JsonHandler on an AsyncTask. A card's
 * delete button asks for confirmation and then posts the entry's id to the delete endpoint. Both
 * operations use the database name read from session SharedPreferences at bind time. When the
 * server reports a success flag of 1, they ask the first fragment of the hosting
 * EmpAcademicsTabActivity to reload the list.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.Fragments.EmpDiaryFragment;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Rows come from the caller's list by index; the constructor keeps the caller's reference, so
 * edits to that list appear once the caller notifies the adapter.
 */
public class EmpDiaryIndAdapter extends RecyclerView.Adapter<EmpDiaryIndAdapter.MyViewHolder> {

    String TAG = this.getClass().getSimpleName();
    Context _context;
    ArrayList<ContentValues> _arrlst_vals, arrlst_cv_depttypes;
    /**
     * Set from _context in every view holder constructor; a holder is always built before it is
     * bound, so bind code and AsyncTask callbacks find it set.
     */
    Activity act;
    /**
     * Overwritten by each bind, so the click handlers re-read their row with
     * _arrlst_vals.get(position) instead of using this field.
     */
    ContentValues cv;
    SharedPreferences.Editor edtr_sess;
    SharedPreferences spref_sess;
    /**
     * Holds whichever dialog was created last, edit or delete confirmation; the close and update
     * handlers dismiss through this field, so they act on the most recent one.
     */
    AlertDialog alertDial;
    /**
     * Both start as "0" and are refreshed on every bind before any button on the row can be
     * pressed.
     */
    String _dbname="0";
    String _schoolid="0";
    String slctd_depttype_id="0", slctd_depttype_name="0";

    public EmpDiaryIndAdapter(Context _context, ArrayList<ContentValues> _arrlst_vals) {
        this._context = _context;
        this._arrlst_vals = _arrlst_vals;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView stdname, title, desc;
        ImageButton imgbtn_dlt, imgbtn_edit;

        public MyViewHolder(View itemView) {
            super(itemView);
            stdname = (TextView) itemView.findViewById(R.id.txtvw_stdname);
            title = (TextView) itemView.findViewById(R.id.txtvw_title);
            desc = (TextView) itemView.findViewById(R.id.txtvw_desc);
            imgbtn_dlt = (ImageButton) itemView.findViewById(R.id.imgbtn_dlt);
            imgbtn_edit = (ImageButton) itemView.findViewById(R.id.imgbtn_edit);
            act = (Activity) _context;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_empdiary_ind, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Session prefs are read again on every bind, so a changed database name reaches the next
        // bound row; "404" is the fallback when the key is absent.
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        //getting details from shared prefs and the activity
        try{
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME),"404");
            // If the context is not an EmpAcademicsTabActivity the cast throws, the catch logs it,
            // _dbname keeps the value just read and _schoolid keeps its previous value.
            _schoolid = ((EmpAcademicsTabActivity) act)._schoolid;
        }
        catch (Exception e){
            Log.e("PoliciesAct", "onCreate: intentfetch error::"+e.toString() );
        }

        cv = _arrlst_vals.get(position);

        //storing students name in variable
        String s_sifname = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
        String s_silname = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
        String s_sioid = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));

        //setting students name and roll number text
        if(s_sioid.equals("") || s_sioid.equals("null") || s_sioid.equals(null) || s_sioid.isEmpty()){
            holder.stdname.setText(s_sifname + " " + s_silname);
        }
        else {
            holder.stdname.setText(s_sifname + " " + s_silname + " (" + s_sioid + ")");
        }

        //setting title and description fetched from array list
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));

        // The description is stored HTML-escaped, see optimizeTextForDbOperation, so it is decoded
        // before display. For example, &#39; is shown as an apostrophe.
        holder.desc.setText(Html.fromHtml(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));


        // Each tap builds a new dialog view, so the fields always start from the row's stored
        // values rather than from a previous, unsaved edit.
        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage("EDIT DIARY");


                View v_viewAddDeptTypeDial = View.inflate(_context, R.layout.dial_editdiary, null);

                //initializing dialog views
                final EditText edtxt_title = (EditText) v_viewAddDeptTypeDial.findViewById(R.id.edtxt_title_dial);
                final EditText edtxt_desc = (EditText) v_viewAddDeptTypeDial.findViewById(R.id.edtxt_desc_dial);
                final TextView txtvw_counter = (TextView) v_viewAddDeptTypeDial.findViewById(R.id.txtvw_counter);
                Button btn_close = (Button) v_viewAddDeptTypeDial.findViewById(R.id.btn_close);
                final Button btn_update = (Button) v_viewAddDeptTypeDial.findViewById(R.id.btn_update);

                //assigning values to views which the diary had in db initially
                edtxt_title.setText(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
                // Decoded the same way as on the card, so the user edits plain text;
                // optimizeTextForDbOperation re-encodes it when the update is sent.
                edtxt_desc.setText(Html.fromHtml(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));

                //initializing character count at start
                txtvw_counter.setText(String.format("%03d", edtxt_desc.getText().length()) + "/250");

                //counter for edittext
                edtxt_desc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        return;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        return;
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // %03d pads the length to three digits, e.g. 7 characters show as 007/250
                        // and 123 as 123/250; it runs after every change, including deletions.
                        txtvw_counter.setText(String.format("%03d", s.length()) + "/250");
                    }
                });

                //CLOSE BUTTON
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // alertDial is assigned to this dialog when it is shown, which happens
                        // before the user can reach this button.
                        alertDial.dismiss();
                    }
                });

                //UPDATE BUTTON
                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Counts failed checks; both fields are checked before deciding, so an
                        // empty title and an empty description get error marks at the same time.
                        int err = 0;

                        //get the values entered by the user
                        final String s_title = edtxt_title.getText().toString();
                        final String s_desc = edtxt_desc.getText().toString();

                        //validating if title is entered
                        if (s_title.equals("")) {
                            edtxt_title.setError(_context.getResources().getString(R.string.err_empty));
                            err++;
                        }

                        //validating if desc is entered
                        if (s_desc.equals("")) {
                            edtxt_desc.setError(_context.getResources().getString(R.string.err_empty));
                            err++;
                        }

                        //no error then proceed for server operation
                        if (err == 0) {

                            //list of parameters to send to the JsonHandler
                            final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                            parameters.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));
                            // The entry id comes from the row at the bound position, not from user
                            // input; it tells the server which entry to overwrite.
                            parameters.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID), _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID))));
                            parameters.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE), s_title));
                            // Only the description is entity-encoded; the title is sent exactly as
                            // typed.
                            parameters.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC), optimizeTextForDbOperation(s_desc)));

                            Log.e(TAG, "onClick: update diary ind posting list:: "+parameters.toString() );

                            /******** A S Y N C T A S K************/
                            new AsyncTask<String, String, String>() {

                                // Show Progress dialog
                                ProgressDialog dialProg;
                                // Written in doInBackground and read in onPostExecute; AsyncTask
                                // runs these in that order, so the result passes through this
                                // field while doInBackground returns null.
                                Boolean bool_upddiary=false;
                                @Override
                                protected void onPreExecute() {

                                    dialProg = new ProgressDialog(_context);
                                    dialProg.setMessage("updating. please wait.");
                                    dialProg.show();
                                }

                                @Override
                                protected String doInBackground(String... args) {

                                    try {
                                        JsonHandler jsonParser = new JsonHandler();
                                        // If no JSON object comes back, the toString call below
                                        // throws, and the catch turns that into a failed update.
                                        JSONObject response = jsonParser.makeHttpRequest(_context.getResources().getString(R.string.url_upd_diary_ind), "POST", parameters);

                                        Log.e(TAG, "doInBackground: update diary ind response::"+response.toString() );

                                        // Only a success value of 1 counts; any other number, or a
                                        // missing key that makes getInt throw, leaves the flag
                                        // false.
                                        int s_success = response.getInt(_context.getResources().getString(R.string.TAG_SUCCESS));

                                        if(s_success==1){
                                            bool_upddiary = true;
                                        }
                                        else {
                                            bool_upddiary = false;
                                        }
                                    }
                                    catch (Exception e){
                                        bool_upddiary = false;
                                        Log.e(TAG, "doInBackground: new diary insert error::"+e.toString() );
                                    }

                                    return null;
                                }
                                protected void onPostExecute(String s_response) {
                                    // dismiss the progress dialog once the update is done
                                    dialProg.dismiss();

                                    // The edit dialog is closed only on success, so after a
                                    // failure the user still has the typed text and can press
                                    // update again.
                                    if(bool_upddiary){

                                        // Closes the edit dialog; the list refresh follows the
                                        // toast, via the first fragment of the host activity.
                                        alertDial.dismiss();

                                        //toast notification for successful updation of data
                                        Toast.makeText(_context, "Diary created successfully", Toast.LENGTH_SHORT).show();
                                        ((EmpDiaryFragment)((EmpAcademicsTabActivity)act).getPopulatedFragment(0)).refreshDiaryIndividual();

                                    }
                                    else {
                                        //toast notification for fault in db
                                        Toast.makeText(_context, _context.getResources().getString(R.string.err_somethingwrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                            /******** A S Y N C T A S K************/
                        }
                    }
                });

                builder.setView(v_viewAddDeptTypeDial);
                alertDial = builder.create();
                alertDial.show();
            }
        });

        // Deletion needs a second confirmation dialog; nothing is sent until its delete button is
        // pressed.
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder dialog_builder = new AlertDialog.Builder(_context);
                dialog_builder.setTitle("DELETE?");
                dialog_builder.setMessage("are you sure to delete this diary content?");
                // Returning is enough, since the dialog closes itself when one of its buttons is
                // pressed.
                dialog_builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                dialog_builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /******** A S Y N C T A S K************/
                        new AsyncTask<String, String, String>() {

                            // Created together with the task object on the UI thread, so it exists
                            // before onPreExecute shows it.
                            ProgressDialog dialProg = new ProgressDialog(_context);

                            Boolean bool_dlt = false;
                            @Override
                            protected void onPreExecute() {
                                dialProg.setTitle("Deleting...");
                                dialProg.setMessage("deleting data. please wait.");
                                dialProg.show();
                            }

                            @Override
                            protected String doInBackground(String... args) {

                                // The parameters are built on the worker thread, reading _dbname
                                // and the row at position as they are when the task runs.
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                params.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));

                                params.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID), _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID))));
                                try {
                                    JsonHandler jsonParser = new JsonHandler();
                                    JSONObject response = jsonParser.makeHttpRequest(_context.getResources().getString(R.string.url_dlt_diary_ind), "POST", params);

                                    // As in the update path, only a success value of 1 marks the
                                    // delete as done; exceptions also count as failure.
                                    int s_success = response.getInt(_context.getResources().getString(R.string.TAG_SUCCESS));

                                    if(s_success == 1){
                                        bool_dlt = true;
                                    }
                                    else {
                                        bool_dlt = false;
                                    }
                                }
                                catch (Exception e){
                                    bool_dlt=false;
                                    Log.e(TAG, "doInBackground: error in deleting diary::"+e.toString() );
                                }

                                return null;
                            }

                            protected void onPostExecute(String s_response) {

                                dialProg.dismiss();

                                // On success the host's first fragment reloads the list, so the
                                // deleted card disappears without changing _arrlst_vals here.
                                if(bool_dlt){
                                    //toast notification for successful deletion
                                    Toast.makeText(_context, "Diary deleted successfully", Toast.LENGTH_SHORT).show();
                                    ((EmpDiaryFragment)((EmpAcademicsTabActivity)act).getPopulatedFragment(0)).refreshDiaryIndividual();
                                }
                                else {
                                    //toast notification for fault in db
                                    Toast.makeText(_context, _context.getResources().getString(R.string.err_somethingwrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                        /******** A S Y N C T A S K************/
                    }
                });

                // Replaces any edit dialog held in alertDial with this confirmation dialog.
                alertDial = dialog_builder.create();
                alertDial.show();
            }
        });
    }

    @Override
    public int getItemCount() {

        // One card per entry in the list, so an empty list shows no cards.
        return _arrlst_vals.size();
    }

    /**
     * Turns double quote, apostrophe, comma and backtick into HTML numeric entities, for example
     * "it's" becomes "it&#39;s". The Java literals "\\," and "\\`" match a backslash followed by
     * the character, so a plain comma or backtick is left unchanged. The result is decoded again
     * by Html.fromHtml when shown.
     */
    public String optimizeTextForDbOperation(String _txt) {
        //replacing quotes and special characters with html entities for db
        String result = _txt
                .replace("\"", "&#34;")
                .replace("'", "&#39;")
                .replace("\\,", "&#44;")
                .replace("\\`", "&#96;");

        // Logs the encoded text so it can be compared with what the server stores.
        Log.e(TAG, "optimizeTextForDbOperation: result:: "+result );

        return result;
    }
}
