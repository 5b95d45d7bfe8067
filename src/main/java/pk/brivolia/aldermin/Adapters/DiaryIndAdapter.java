/*
 * Binds each diary row from a list of ContentValues to a card showing the student's name with an
 * optional official id, the title and the HTML-rendered description, and wires edit and delete
 * buttons on every card. Edit opens a dialog prefilled from the row, checks both fields and posts
 * the changes; delete asks for confirmation and posts the row's id. Both requests run in
 * AsyncTasks whose background step only sets a boolean flag; onPostExecute reads it on the UI
 * thread, shows a toast and, on success, asks the host activity's fragment at index 1 to reload.
 * The view holder constructor sets the shared act field, and each bind refreshes _dbname from
 * session preferences for later requests.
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

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.Fragments.DiaryFragment;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * One list and one context serve every card; fields such as cv, act and alertDial are shared by
 * all rows rather than kept per card.
 */
public class DiaryIndAdapter extends RecyclerView.Adapter<DiaryIndAdapter.MyViewHolder> {
    /**
     * _dbname and _schoolid start as "0" and are overwritten on each bind; TAG is the runtime
     * simple class name used for log output.
     */
    String TAG = this.getClass().getSimpleName(),
            _dbname="0",_schoolid="0",
            slctd_depttype_id="0",slctd_depttype_name="0";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * _arrlst_vals is the caller's list itself, not a copy, so its size and order define the rows.
     */
    ArrayList<ContentValues>
            _arrlst_vals,
            arrlst_cv_depttypes;
    ContentValues cv;
    Activity act;
    /**
     * Holds whichever dialog was shown last, edit or delete; the close and update handlers dismiss
     * through this field.
     */
    AlertDialog alertDial;
    Context _context;
    public DiaryIndAdapter(Context con, ArrayList<ContentValues> arrListValue) {
        this._context = con;
        this._arrlst_vals = arrListValue;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_diary_ind, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Preferences are read again on every bind, so a changed database name is picked up the
        // next time any card is bound.
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), _context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // Falls back to "404" when the key is absent. The cast on the next line throws if the
            // host is another activity type, and the catch keeps binding going with the previous
            // _schoolid.
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
            _schoolid=((EmpAcademicsTabActivity)act)._schoolid;
        } catch (Exception e) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + e.toString());
        }

        // cv is overwritten on every bind, so the click handlers re-read their row through the
        // captured position instead of using cv.
        cv=_arrlst_vals.get(position);
        String std_name=cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))+" "+cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
        //add offid if available
        String std_offid=cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));
        // The literal text "null" also counts as no id. Example: first name A, last name B and id
        // 17 give "A B (17)"; without an id the card shows "A B".
        if(std_offid == null || std_offid.equals("") || std_offid.equals("null") || std_offid.isEmpty()){
            holder.stdname.setText(std_name);
        }else{
            holder.stdname.setText(std_name+" ("+std_offid+")");
        }

        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
        // Rendered as HTML, so entities written by optimizeTextForDbOperation display as the
        // original quote characters.
        holder.desc.setText(Html.fromHtml(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));


    //OPEN EDITOR FOR UPDATE
        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);

                builder.setMessage("EDIT DIARY");
                View dial = View.inflate(_context, R.layout.dial_editdiary, null);

                final EditText edtxt_title = (EditText) dial.findViewById(R.id.edtxt_title_dial);
                final EditText edtxt_desc = (EditText) dial.findViewById(R.id.edtxt_desc_dial);
                final TextView txtvw_counter = (TextView) dial.findViewById(R.id.txtvw_counter);
                Button btn_close = (Button) dial.findViewById(R.id.btn_close);
                Button btn_update = (Button) dial.findViewById(R.id.btn_update);
                //set field values
                edtxt_title.setText(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
                edtxt_desc.setText(Html.fromHtml(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));

                //initalize - counter
                txtvw_counter.setText(String.format("%03d", edtxt_desc.getText().length()) + "/250");

                // The counter shows the description length padded to three digits against 250, so
                // 7 characters shows 007/250; three is a minimum width, so 1234 characters shows
                // 1234/250. The watcher refreshes it after each edit.
                edtxt_desc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        txtvw_counter.setText(String.format("%03d", editable.length()) + "/250");

                    }
                });
                // Dismisses through alertDial, which holds this edit dialog once it is created
                // below.
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDial.dismiss();
                    }
                });
                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only exact empty strings are rejected, so whitespace-only input passes.
                        // Both checks run before deciding, so both fields can show an error at
                        // once.
                        String title = edtxt_title.getText().toString(), desc = edtxt_desc.getText().toString();
                        int i_hasError = 0;

                        //title
                        if (title.equals("")) {
                            edtxt_title.setError(_context.getResources().getString(R.string.err_empty));++i_hasError;
                        }

                        //desc
                        if (desc.equals("")) {
                            edtxt_desc.setError(_context.getResources().getString(R.string.err_empty));++i_hasError;
                        }

                        if (i_hasError == 0) {//NO ERROR
                            // Parameters are built on the UI thread before the task starts; only
                            // the description is escaped, the title is sent as typed.
                            final List<NameValuePair> list_param_upd = new ArrayList<>();

                            list_param_upd.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));
                            list_param_upd.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID),
                                    _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID))));
                            list_param_upd.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE), title));
                            list_param_upd.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC), optimizeTextForDbOperation(desc)));
                            Log.e(TAG, "onClick: update diary ind posting list:: " + list_param_upd.toString());
                            new AsyncTask<String, String, String>() {
                                ProgressDialog dialProg;
                                // doInBackground returns null in every branch; the outcome travels
                                // through this flag, which onPostExecute reads after the
                                // background step finishes.
                                Boolean bool_upddiary=false;

                                @Override
                                protected void onPreExecute() {
                                    dialProg = new ProgressDialog(_context);
                                    dialProg.setMessage("updating. please wait.");
                                    dialProg.show();
                                }

                                @Override
                                protected String doInBackground(String... strings) {
                                    JSONObject jSon;
                                    try {
                                        JsonHandler jParse = new JsonHandler();
                                        // Runs on the background thread. A reply counts as success
                                        // only when its success key equals 1; any exception,
                                        // including a missing key, leaves the flag false.
                                        jSon = jParse.makeHttpRequest(_context.getResources().getString(R.string.url_upd_diary_ind), "POST", list_param_upd);
                                        Log.e(TAG, "doInBackground: update diary ind response::" + jSon.toString());
                                        int jSucc = jSon.getInt(_context.getResources().getString(R.string.TAG_SUCCESS));

                                        if (jSucc == 1) {//SUCCESS
                                            bool_upddiary=true;
                                        } else {//ERROR
                                            bool_upddiary=false;
                                        }
                                    } catch (Exception e) {
                                        bool_upddiary=false;
                                        Log.e(TAG, "doInBackground: new diary insert error::" + e.toString());
                                        return null;
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String aveAtt_result) {

                                    dialProg.dismiss();

                                    // On success the edit dialog closes and the fragment at index
                                    // 1 of the host activity, cast to DiaryFragment, reloads the
                                    // list; on failure the dialog stays open so the user can
                                    // retry.
                                    if(bool_upddiary){//success
                                        alertDial.dismiss();
                                        Toast.makeText(_context,"Diary Updated successfully",Toast.LENGTH_SHORT).show();
                                        //refresh the diary list
                                        ((DiaryFragment)((AcademicsTabActivity) act).getPopulatedFragment(1)).refreshDiaryIndividual();
                                    }else{
                                        Toast.makeText(_context,_context.getResources().getString(R.string.err_somethingwrong),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }
                    }
                });
                // The dialog is created and stored in alertDial only after all listeners are
                // wired; the buttons reach it through that field when clicked.
                builder.setView(dial);
                alertDial = builder.create();
                alertDial.show();
            }
        });
    //OPEN EDITOR FOR UPDATE


    //DELETE ITEM VAL
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            // Cancel only closes the confirmation; delete starts the request task.
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setTitle("DELETE?");
            builder.setMessage("are you sure to delete this diary content?");
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new AsyncTask<String, String, String>() {
                        // Built with the task object on the UI thread, before onPreExecute shows
                        // it.
                        ProgressDialog dialProg=new ProgressDialog(_context);
                        Boolean bool_dlt=false;

                        @Override
                        protected void onPreExecute() {
                            dialProg.setTitle("Deleting...");
                            dialProg.setMessage("deleting data. please wait.");
                            dialProg.show();
                        }

                        @Override
                        protected String doInBackground(String... strings) {
                            JSONObject jSon;
                            // Unlike update, the parameters are assembled on the background
                            // thread, so _dbname is whatever the field holds when the task runs.
                            final List<NameValuePair> list_param_dlt = new ArrayList<>();
                            list_param_dlt.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));
                            list_param_dlt.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID), _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID))));
                            try {
                                JsonHandler jParse = new JsonHandler();
                                jSon=jParse.makeHttpRequest(_context.getResources().getString(R.string.url_dlt_diary_ind),"POST",list_param_dlt);

                                int jSucc = jSon.getInt(_context.getResources().getString(R.string.TAG_SUCCESS));
                                // Same rule as update: only a success value of 1 sets the flag.
                                if (jSucc == 1) {//SUCCESS
                                    bool_dlt=true;
                                } else {//ERROR
                                    bool_dlt=false;
                                }
                            }catch (Exception e){
                                bool_dlt=false;
                                Log.e(TAG, "doInBackground: error in deleting diary::"+e.toString());
                                return null;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String aveAtt_result) {
                           dialProg.dismiss();
                            // The row is not removed locally; the list changes only through the
                            // fragment reload.
                            if(bool_dlt){
                                Toast.makeText(_context,"Diary deleted successfully",Toast.LENGTH_SHORT).show();
                                //refresh the diary list
                                ((DiaryFragment)((AcademicsTabActivity) act).getPopulatedFragment(1)).refreshDiaryIndividual();
                            }else{
                                Toast.makeText(_context,_context.getResources().getString(R.string.err_somethingwrong),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();

                }
            });
            // Replaces alertDial with the confirmation dialog, so a later dismiss through that
            // field targets this one.
            alertDial = builder.create();
            alertDial.show();

            }
        });
    //DELETE ITEM VAL

    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so it follows any change the caller makes to it.
        return _arrlst_vals.size();
    }

    /**
     * Finds the card views once per holder. The constructor also casts the adapter context to
     * Activity and stores it in the outer act field; holders are created before they are bound, so
     * act is set by the first bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView stdname,title, desc;
        ImageButton imgbtn_edit,imgbtn_dlt;

        public MyViewHolder(View view) {
            super(view);
            stdname = (TextView) view.findViewById(R.id.txtvw_stdname);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            desc = (TextView) view.findViewById(R.id.txtvw_desc);
            imgbtn_dlt = (ImageButton) view.findViewById(R.id.imgbtn_dlt);
            imgbtn_edit = (ImageButton) view.findViewById(R.id.imgbtn_edit);

            act = (Activity) _context;
        }
    }

    /**
     * Replaces a double quote with &#34;, a single quote with &#39;, and the two-character pairs
     * backslash-comma and backslash-backtick with &#44; and &#96;, dropping the backslash.
     * Example: it's "ok" becomes it&#39;s &#34;ok&#34;. A lone comma or backtick is left
     * unchanged.
     */
    public String optimizeTextForDbOperation(String toBeOptimized){
        //replace quotes and separators with HTML entities
        String res=toBeOptimized.replace("\"","&#34;")
                .replace("'","&#39;")
                .replace("\\,","&#44;")
                .replace("\\`","&#96;");
        Log.e(TAG, "optimizeTextForDbOperation: result:: "+res );
        return res;
    }

}
