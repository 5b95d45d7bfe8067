/*
 * Lists diary entries as cards showing subject, title and an HTML-rendered description, and lets
 * the user edit or delete an entry on the server. Each bind reloads the database name from the
 * session preferences and the school id from the hosting EmpAcademicsTabActivity, which every view
 * holder stores in act. The edit button opens a dialog that checks for empty fields, escapes
 * quotes in the description and posts the change through JsonHandler on an AsyncTask. The delete
 * button asks for confirmation and posts the entry id the same way. When the server's success
 * value is 1, either path asks fragment 0 of the tab activity, cast to EmpDiaryFragment, to reload
 * the diary.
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

public class EmpDiaryAdapter extends RecyclerView.Adapter<EmpDiaryAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;
    Activity act;
    String TAG=getClass().getSimpleName();
    /**
     * All start as "0" and are filled during onBindViewHolder; _dbname falls back to "404" if the
     * preference is absent.
     */
    String _dbname="0",_schoolid="0",slctd_depttype_id="0",slctd_depttype_name="0";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ArrayList<ContentValues> arrlst_cv_depttypes;
    /**
     * Holds whichever edit or delete dialog was shown last; the edit dialog's close button and its
     * successful update both dismiss through this field rather than a local reference.
     */
    AlertDialog alertDial;



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView subject,title,desc;
        public ImageButton imgbtn_edit,imgbtn_dlt;

        public MyViewHolder(View view) {
            super(view);
            subject = (TextView) view.findViewById(R.id.txtvw_subject);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            desc = (TextView) view.findViewById(R.id.txtvw_desc);
            imgbtn_edit=view.findViewById(R.id.imgbtn_edit);
            imgbtn_dlt=view.findViewById(R.id.imgbtn_dlt);

            // Set for each holder from the adapter's context; the later casts to
            // EmpAcademicsTabActivity assume the adapter was created with that activity.
            act=(Activity) _context;

        }
    }


    public EmpDiaryAdapter(Context mContext, ArrayList<ContentValues> albumList) {
        _context = mContext;
        _arrlst_vals = albumList;
    }

    @Override
    public EmpDiaryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_empdiary, parent, false);

        return new EmpDiaryAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EmpDiaryAdapter.MyViewHolder holder, int position) {



        // Preferences are read again on every bind, and requests use whatever value the latest
        // bind left in the field, so a changed database name takes effect for rows bound
        // afterwards.
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // An exception here, for example a failed cast of act, is only logged; fields already
        // assigned keep their new values and the rest keep their previous ones.
        try {
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
            _schoolid = ((EmpAcademicsTabActivity)act)._schoolid;

        } catch (Exception e) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + e.toString());
        }


        cv = _arrlst_vals.get(position);

        holder.subject.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
        // Descriptions are stored as HTML, so entities written by optimizeTextForDbOperation
        // display as characters: "it&#39;s" shows as "it's".
        holder.desc.setText(Html.fromHtml(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));


        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog and its views are built on every tap, so no state carries over
                // between edits.
                AlertDialog.Builder alert_bldr = new AlertDialog.Builder(_context);

                alert_bldr.setMessage("EDIT DIARY");

                View view_adv = View.inflate(_context, R.layout.dial_editdiary, null);


                EditText edtxt_title = (EditText) view_adv.findViewById(R.id.edtxt_title_dial);
                EditText edtxt_desc = (EditText) view_adv.findViewById(R.id.edtxt_desc_dial);
                TextView txtvw_counter=(TextView) view_adv.findViewById(R.id.txtvw_counter);

                Button btn_close = (Button) view_adv.findViewById(R.id.btn_close);
                Button btn_update = (Button) view_adv.findViewById(R.id.btn_update);



                // position is the value captured when the row was bound; the title is shown as
                // stored while the description is rendered from HTML to plain characters before
                // editing.
                edtxt_title.setText(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
                edtxt_desc.setText(Html.fromHtml(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));
                // %03d pads the length to three digits: a 42-character description shows
                // "042/250". The counter only displays the length; the update path checks only
                // that fields are not empty.
                txtvw_counter.setText(String.format("%03d", edtxt_desc.getText().length())+"/250");

                edtxt_desc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Recomputed after every change from the Editable passed in, so typing and
                        // deleting both keep the counter current.
                        txtvw_counter.setText(String.format("%03d", s.length())+"/250");
                    }
                });

                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDial.dismiss();
                    }
                });
                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {


                        String _title = edtxt_title.getText().toString();
                        String _desc = edtxt_desc.getText().toString();


                        int _iserr = 0;

                        // Both checks always run, so both fields can show their error at once;
                        // _iserr counts the failures and any nonzero count stops the request.
                        if (_title.equals("")) {
                            edtxt_title.setError(_context.getResources().getString(R.string.err_empty));

                            _iserr++;
                        }
                        if (_desc.equals("")) {
                            edtxt_desc.setError(_context.getResources().getString(R.string.err_empty));
                            _iserr++;
                        }






                        if (_iserr == 0) {

                            List<NameValuePair> _lst_vals;
                            _lst_vals = new ArrayList<>();

                            _lst_vals.add(new BasicNameValuePair(_context.getResources().
                                    getString(R.string.TAG_DBNAME), _dbname));
                            // The entry id comes from the bound row, not the dialog, so the update
                            // targets the entry the user tapped.
                            _lst_vals.add(new BasicNameValuePair(_context.getResources().
                                    getString(R.string.TAG_SI_SCHOOLDIARY_ID), _arrlst_vals.get(position).
                                    getAsString(_context.getResources().
                                            getString(R.string.TAG_SI_SCHOOLDIARY_ID))));
                            _lst_vals.add(new BasicNameValuePair(_context.getResources().
                                    getString(R.string.TAG_SI_SCHOOLDIARY_TITLE), _title));
                            // Only the description goes through optimizeTextForDbOperation; the
                            // title is sent exactly as typed.
                            _lst_vals.add(new BasicNameValuePair(_context.getResources().
                                    getString(R.string.TAG_SI_SCHOOLDIARY_DESC), optimizeTextForDbOperation(_desc)));


                            Log.e(TAG, "onClick: update diary posting list:: " + _lst_vals.toString());


                            // onPreExecute and onPostExecute run on the UI thread and
                            // doInBackground on a worker thread, so the network call does not
                            // block the UI while the progress dialog is shown.
                            new AsyncTask<String, String, String>() {
                                // This flag, not the returned string, carries the outcome from the
                                // background step to onPostExecute; doInBackground always returns
                                // null.
                                Boolean bool_upddiary = false;

                                ProgressDialog dialProg;

                                @Override
                                protected void onPreExecute() {


                                    dialProg = new ProgressDialog(_context);
                                    dialProg.setMessage("updating. please wait.");
                                    dialProg.show();
                                }

                                @Override
                                protected String doInBackground(String... strings) {
                                    try {

                                        JSONObject _jobjres = new JsonHandler().makeHttpRequest(_context.getResources().
                                                getString(R.string.url_upd_diary), "POST", _lst_vals);

                                        Log.e(TAG, "doInBackground: update diary response::" + _jobjres.toString());

                                        // Any exception in this block, such as a null response or
                                        // a missing success key, falls to the catch and counts as
                                        // failure, the same as a success value other than 1.
                                        int _succ = _jobjres.getInt(_context.getResources().getString(R.string.TAG_SUCCESS));
                                        if (_succ == 1) {
                                            bool_upddiary = true;
                                        } else
                                            bool_upddiary = false;

                                    } catch (Exception e) {
                                        bool_upddiary = false;
                                        Log.e(TAG, "doInBackground: new diary insert error::" + e.toString());
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String s) {

                                    dialProg.dismiss();
                                    // On success the edit dialog closes and the list is reloaded
                                    // through the fragment; on failure the dialog stays open so
                                    // the user can retry.
                                    if (bool_upddiary) {
                                        alertDial.dismiss();
                                        Toast.makeText(_context, "Diary created successfully", Toast.LENGTH_SHORT).show();

                                        ((EmpDiaryFragment)((EmpAcademicsTabActivity)act).
                                                getPopulatedFragment(0)).refreshDiary();

                                    }
                                    else {
                                        Toast.makeText(_context, _context.getResources().getString(R.string.err_somethingwrong), Toast.LENGTH_SHORT).show();
                                    }


                                }
                            }.execute();


                        }
                    }
                });


                alert_bldr.setView(view_adv);
                alertDial = alert_bldr.create();
                alertDial.show();


            }


        });

        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button's listener is empty; the dialog still closes on its own when
                // either button is pressed, as AlertDialog buttons do.
                AlertDialog.Builder alert_bldr = new AlertDialog.Builder(_context);

                alert_bldr.setTitle("DELETE?");
                alert_bldr.setMessage("are you sure to delete this diary content?");

                alert_bldr.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alert_bldr.setPositiveButton("delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new AsyncTask<String, String, String>() {
                            // Created in the field initializer, which runs when the task object is
                            // built on the UI thread inside the click handler.
                            ProgressDialog dialProg = new ProgressDialog(_context);
                            Boolean bool_dlt = false;

                            @Override
                            protected void onPreExecute() {
                                dialProg.setTitle("Deleting...");
                                dialProg.setMessage("deleting data. please wait.");
                                dialProg.show();
                            }

                            @Override
                            protected String doInBackground(String... strings) {


                                // Unlike the edit path, the request list is built inside
                                // doInBackground; it sends only the database name and the id of
                                // the bound row.
                                List<NameValuePair> _dlt_lst_vals;
                                _dlt_lst_vals = new ArrayList<>();
                                _dlt_lst_vals.add(new BasicNameValuePair(_context.getResources().
                                        getString(R.string.TAG_DBNAME), _dbname));
                                _dlt_lst_vals.add(new BasicNameValuePair(_context.getResources().
                                        getString(R.string.TAG_SI_SCHOOLDIARY_ID),
                                        _arrlst_vals.get(position).
                                                getAsString(_context.getResources().
                                                        getString(R.string.TAG_SI_SCHOOLDIARY_ID))));


                                try {

                                    JSONObject _jobjres = new JsonHandler().makeHttpRequest(_context.getResources().
                                            getString(R.string.url_dlt_diary), "POST", _dlt_lst_vals);
                                    int _succ = _jobjres.getInt(_context.getResources().getString(R.string.TAG_SUCCESS));
                                    if (_succ == 1) {
                                        bool_dlt = true;
                                    } else
                                        bool_dlt = false;

                                } catch (Exception e) {
                                    bool_dlt = false;
                                    Log.e(TAG, "doInBackground: error in deleting diary::" + e.toString());
                                }


                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                dialProg.dismiss();

                                // The progress dialog is dismissed before the outcome check, so it
                                // closes on both success and failure.
                                if (bool_dlt) {
                                    Toast.makeText(_context, "Diary deleted successfully", Toast.LENGTH_SHORT).show();

                                    ((EmpDiaryFragment)((EmpAcademicsTabActivity)act).
                                            getPopulatedFragment(0)).refreshDiary();


                                } else
                                    Toast.makeText(_context, _context.getResources().getString(R.string.err_somethingwrong), Toast.LENGTH_SHORT).show();
                            }
                        }.execute();

                    }
                });





                // Assigning to alertDial replaces any reference to an earlier edit dialog.
                alertDial = alert_bldr.create();
                alertDial.show();

            }
        });

    }



    @Override
    public int getItemCount() {
        // The count follows the backing list, so a caller that changes the list must notify the
        // adapter for the view to match.
        return _arrlst_vals.size();
    }

    // replaces quote characters with HTML entities before the text is sent to the server
    public String optimizeTextForDbOperation(String gettext){
        // String.replace swaps every literal occurrence, and the entity text it inserts contains
        // no quote or backslash characters, so later replacements never re-encode earlier output.
        String gettext_optimized=gettext;
        // Double and single quotes become numeric HTML entities, so "it's" is sent as "it&#39;s".
        gettext_optimized=gettext_optimized.replace("\"","&#34;");
        gettext_optimized=gettext_optimized.replace("'","&#39;");
        gettext_optimized=gettext_optimized.replace("\\,","&#44;");
        gettext_optimized=gettext_optimized.replace("\\`","&#96;");
        // Logs the escaped text at error level on every call.
        Log.e(TAG, "optimizeTextForDbOperation: result:: "+gettext_optimized );
        return gettext_optimized;
    }
}
