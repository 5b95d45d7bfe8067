/*
 * Shows school diary entries as cards in a RecyclerView and lets the user edit or delete each one
 * through dialogs that post to a server. Each entry is a ContentValues row keyed by string
 * resources, and binding reads the subject, title and HTML description from it and wires the two
 * row buttons. Both actions build name/value pairs from the database name in session preferences
 * and the entry id, send them through JsonHandler on an AsyncTask, and treat a success value of 1
 * as done. On success the adapter's own list is left untouched, and the hosting activity's diary
 * fragment is asked to refresh, which is how the cards change.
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

public class DiaryAdapter  extends RecyclerView.Adapter<DiaryAdapter.MyViewHolder> {
    String TAG = getClass().getSimpleName();
    Context _context;
    ArrayList<ContentValues> _arrlst_vals,arrlst_cv_depttypes;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ContentValues cv  ;
    /**
     * _dbname starts as "0" and is overwritten on each bind from preferences, falling back to
     * "404" when the key is absent. The edit and delete requests send whatever value it holds when
     * they run.
     */
    String _dbname="0",_schoolid="0";
    String slctd_depttype_id="0",slctd_depttype_name="0";
     /**
      * Holds the most recently created dialog, edit or delete. The edit dialog's buttons dismiss
      * through this field, so they close whichever dialog was created last.
      */
     AlertDialog alertDial;
     Activity act;

    /**
     * The list is kept by reference, so getItemCount and every bind read the caller's list
     * directly.
     */
    public DiaryAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals= arrlst_vals;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder
        {
        public TextView subject,title,desc;
        public ImageButton imgbtn_edit,imgbtn_dlt;

        public MyViewHolder(View view) {
            super(view);
            subject = (TextView) view.findViewById(R.id.txtvw_subject);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            desc = (TextView) view.findViewById(R.id.txtvw_desc);
            imgbtn_edit=(ImageButton)view.findViewById(R.id.imgbtn_edit);
            imgbtn_dlt=(ImageButton)view.findViewById(R.id.imgbtn_dlt);
            // The cast requires the context to be an Activity; any other context throws a
            // ClassCastException when the first holder is built. The result is stored on the
            // adapter, not the holder, so every holder writes the same field.
            act = (Activity)_context;

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_diary, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Preferences are reread on each bind, so a database name saved after the adapter was
        // created is still picked up.
        spref_sess=_context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess= spref_sess.edit();

        try{
            _dbname= spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME),"404");
            // If the activity is not an EmpAcademicsTabActivity, the cast throws, the catch logs
            // it, and _schoolid keeps its previous value. _dbname is read first, so it is already
            // set when the cast fails.
            _schoolid = ((EmpAcademicsTabActivity)act)._schoolid;
        }catch (Exception e){
            Log.e("PoliciesAct","onCreate: intentfetch error::"+e.toString());
        }
        // binding the data from our ArrayList of object to the item.
        cv = _arrlst_vals.get(position);
        holder.subject.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));

        // The description is stored as HTML and rendered with Html.fromHtml, so tags show as
        // formatting rather than as text.
        holder.desc.setText(Html.fromHtml(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));

        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //create and show a dialog box for editing the diary entry

                final AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage("EDIT DIARY");
                View dial_view = View.inflate(_context, R.layout.dial_editdiary, null);

                final EditText edtxt_title= dial_view.findViewById(R.id.edtxt_title_dial);
                final EditText edtxt_desc= dial_view.findViewById(R.id.edtxt_desc_dial);
                final TextView txtvw_counter= dial_view.findViewById(R.id.txtvw_counter);
                Button btnOk= dial_view.findViewById(R.id.btn_close);
                Button btncancel= dial_view.findViewById(R.id.btn_update);

                // Values are read from the list at click time, using the position captured when
                // the row was bound.
                edtxt_title.setText(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
                // Because the description is loaded as rendered text, the later
                // getText().toString() yields plain text without the original HTML markup.
                edtxt_desc.setText(Html.fromHtml(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));
                // Pads the length to three digits, so a 7-character description shows 007/250. The
                // 250 is display text only, and nothing in this dialog limits the input length.
                txtvw_counter.setText (String.format("%03d",edtxt_desc.getText().length())+"/"+"250");

                //keep the character counter in sync with the description
                edtxt_desc.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after every change, so typing, deleting and pasting all update the
                        // count.
                        txtvw_counter.setText (String.format("%03d",s.length())+"/"+"250");
                    }
                });

                // The button found as btn_close only dismisses the dialog, without saving
                // anything.
                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alertDial.dismiss();
                    }
                });
                // The button found as btn_update validates both fields and posts the change only
                // if both pass.
                btncancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final String title= edtxt_title.getText().toString();
                        final String desc= edtxt_desc.getText().toString();

                        int chk_err_flag=0;
                        // Only the exact empty string fails here, so a title of spaces passes.
                        // Both fields are checked before deciding, so both errors can show at
                        // once.
                        if (title.equals("")){
                            edtxt_title.setError(_context.getResources().getString(R.string.err_empty));
                            chk_err_flag++;
                        }
                        if (desc.equals("")){
                            edtxt_desc.setError(_context.getResources().getString(R.string.err_empty));
                            chk_err_flag++;
                        }

                        if ( chk_err_flag ==0 ){
                            final List<NameValuePair> lst = new ArrayList<>();
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID),
                                    _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID))));
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE),title));
                            // Only the description is escaped; the title is sent as typed. For
                            // example, it's becomes it&#39;s in the posted description.
                            lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC),optimizeTextForDbOperation(desc)));
                            Log.e(TAG, "onClick: update diary posting list:: "+lst.toString() );

                            new AsyncTask<String, String, String>() {
                                ProgressDialog dialProg;
                                Boolean bool_upddiary=false;
                                @Override
                                protected void onPreExecute() {

                                    // Created in onPreExecute, which runs on the UI thread before
                                    // doInBackground starts.
                                    dialProg =new ProgressDialog(_context);
                                    dialProg.setMessage("updating. please wait.");
                                    dialProg.show();
                                }

                                @Override
                                protected String doInBackground(String... strings) {
                                    try {
                                        // Any exception from here on, including a null response or
                                        // a missing success key, falls to the catch and marks the
                                        // update as failed.
                                        JSONObject jobj_res = new JsonHandler().makeHttpRequest(_context.getResources().getString(R.string.url_upd_diary), "POST", lst);

                                        Log.e(TAG, "doInBackground: update diary response::"+jobj_res.toString());

                                        int success = jobj_res.getInt(_context.getResources().getString(R.string.TAG_SUCCESS));
                                        // Only a success value of exactly 1 counts. Zero or any
                                        // other number is treated as failure.
                                        if (success==1){
                                            bool_upddiary=true;
                                        }else bool_upddiary=false;
                                    }catch (Exception e){
                                        bool_upddiary=false;
                                        Log.e(TAG, "doInBackground: new diary insert error::"+e.toString() );
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    dialProg.dismiss();
                                    if (bool_upddiary){
                                        // The edit dialog stays open on failure so the user can
                                        // retry without retyping, and it closes only after a
                                        // successful update.
                                        alertDial.dismiss();
                                        // The refresh goes through the hosting
                                        // AcademicsTabActivity's fragment at index 1, cast to
                                        // DiaryFragment. The local list is not changed, so the
                                        // card shows the new text only after that refresh.
                                        Toast.makeText(_context, "Diary Updated successfully", Toast.LENGTH_SHORT).show();
                                        ((DiaryFragment)((AcademicsTabActivity)act).getPopulatedFragment(1)).refreshDiary();
                                    }else{
                                        Toast.makeText(_context, _context.getResources().getString(R.string.err_somethingwrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }.execute();
                        }
                    }});
                builder.setView(dial_view);
                // The dialog is created after all listeners are attached. The listeners read
                // alertDial only when clicked, and by then this assignment has run.
                alertDial = builder.create();
                alertDial.show();
            }
        });
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle("DELETE?");

                builder.setMessage("are you sure to delete this diary content?");

                // Set up the buttons
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing, self close
                    }
                });
                // Only the positive button starts the delete; the negative one does nothing and
                // lets the dialog close itself.
                builder.setPositiveButton("delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //execute deletion service
                        new AsyncTask<String, String, String>() {
                            // Unlike in the edit task, the progress dialog is built in a field
                            // initializer. That runs when the task object is created, on the UI
                            // thread inside this click handler.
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
                                // The request list is built on the background thread, so the entry
                                // id is read from the list at that moment, using the captured
                                // position.
                                List<NameValuePair> lst = new ArrayList<>();
                                lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));
                                lst.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID),
                                        _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID))));
                                try{
                                    JSONObject jobj_res= new JsonHandler().makeHttpRequest(_context.getResources().getString(R.string.url_dlt_diary),"POST",lst);
                                    if (jobj_res.getInt(_context.getResources().getString(R.string.TAG_SUCCESS))==1) bool_dlt=true; else bool_dlt=false;
                                }catch (Exception e){
                                    bool_dlt=false;
                                    Log.e(TAG, "doInBackground: error in deleting diary::"+e.toString() );
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                dialProg.dismiss();
                                // On success the fragment refresh reloads the cards. On failure
                                // the list is unchanged and only a toast shows.
                                if (bool_dlt){
                                    Toast.makeText(_context, "Diary deleted successfully", Toast.LENGTH_SHORT).show();
                                    ((DiaryFragment)((AcademicsTabActivity)act).getPopulatedFragment(1)).refreshDiary();
                                }else Toast.makeText(_context, _context.getResources().getString(R.string.err_somethingwrong), Toast.LENGTH_SHORT).show();

                            }
                        }.execute();
                    }
                });
                alertDial = builder.create();
                alertDial.show();
            }
        });
    }


    @Override
    public int getItemCount() {
        // Counts entries in the list passed to the constructor, so an empty list shows no cards.
        return _arrlst_vals.size();
    }

    /**
     * Escapes the description before it is posted. A double quote becomes &#34;, a single quote
     * becomes &#39;, and the two-character sequences backslash-comma and backslash-backtick become
     * &#44; and &#96;. Plain commas and backticks are left as they are. For example, He said
     * "it's" becomes He said &#34;it&#39;s&#34;.
     */
    public String optimizeTextForDbOperation(String text){

        //&#34; for "
        //&#39; for '
        //&#44; for \,
        //&#96; for \`
        String edited_text=text.replace("\"","&#34;").replace("'","&#39;").replace("\\,","&#44;").replace("\\`","&#96;");
        // Logs the escaped text at error level on every call, before returning it to the caller.
        Log.e(TAG, "optimizeTextForDbOperation: result:: "+edited_text );
        return edited_text;
    }
}
