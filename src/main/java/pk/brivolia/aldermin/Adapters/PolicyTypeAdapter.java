/*
 * Shows policy types as RecyclerView cards, each with a running number, the type title and an
 * active or inactive icon, and wires a delete and an edit button on every card. Delete asks for
 * confirmation in an AlertDialog, then an AsyncTask posts the row id and a database name read from
 * session preferences to the delete URL and, when the response's success value is 1, removes the
 * row from the hosting PolicyTypesActivity's list. Edit opens a prefilled dialog, checks
 * connectivity and input, posts id, active flag, title and database name to the update URL, and on
 * success writes the new values back and replaces the row in the activity's list. The context
 * passed in must be a PolicyTypesActivity, and the shared alertDial field holds whichever dialog
 * was created last so the handlers can dismiss it.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.PolicyTypesActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * One adapter instance serves every card, so the fields below are shared across rows: each bind
 * overwrites cv and _dbname, and each dialog opened overwrites alertDial.
 */
public class PolicyTypeAdapter extends RecyclerView.Adapter<PolicyTypeAdapter.MyViewHolder> {

    String TAG = this.getClass().getSimpleName();
    Context _context;
    /**
     * Row data, kept as the same list object the caller passed; getItemCount and every bind index
     * into it, so its order decides the numbers shown on the cards.
     */
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;
    /**
     * Assigned just before each dialog is shown; the cancel, close and success handlers all
     * dismiss through this field, so they act on the most recently created dialog.
     */
    AlertDialog alertDial;
    SharedPreferences spref_sess;
    /**
     * _dbname is refreshed from session preferences on every bind and sent with every delete and
     * update request.
     */
    String _schoolid, _dbname;
    /**
     * Set by each view holder's constructor; the task callbacks use it to reach the activity's own
     * list and recycler view.
     */
    Activity act;

    /**
     * Stores references only, so the adapter reads whatever the caller's list holds at bind time.
     */
    public PolicyTypeAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title;
        public ImageView active;
        public ImageButton imgbtn_dlt,imgbtn_edit;

        public MyViewHolder(View view) {
            super(view);

            // A context that is not a PolicyTypesActivity throws ClassCastException here, on the
            // first holder created.
            act = (PolicyTypesActivity) _context;
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            active = (ImageView) view.findViewById(R.id.imgvw_active);
            imgbtn_dlt = (ImageButton) view.findViewById(R.id.imgbtn_dlt);
            imgbtn_edit = (ImageButton) view.findViewById(R.id.imgbtn_edit);
        }
    }

    @Override
    public PolicyTypeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the parent is still
        // passed so the card's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_policy_type, parent, false);

        return new PolicyTypeAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PolicyTypeAdapter.MyViewHolder holder, final int position) {
        // Preferences are re-read on every bind, so a changed database name is picked up the next
        // time any card binds.
        spref_sess=_context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        try {
            // If the key is absent the fallback string "404" is used; if the lookup throws,
            // _dbname keeps whatever an earlier bind stored.
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME),"404");
        }catch (Exception e){ Log.e("PoliciesAct", "onCreate: intentfetch error::"+e.toString()); }

        /**************************** Fetching Policy Types Array List ****************************/

        cv = _arrlst_vals.get(position);

        /**************************** Setting Values On Cards ****************************/

        holder.snum.setText("#"+ (position+1));
        // The serial number above is position plus one, so the first row shows "#1"; the title is
        // the value stored under the type key.
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)));

        //Checking Active Status
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE))
                .equals("1")) {
            // Only the exact string "1" selects the active icon; any other value, such as "0",
            // falls to the inactive branch.
            holder.active.setImageResource(R.drawable.ic_active);
        }else {
            holder.active.setImageResource(R.drawable.ic_inactive);
        }

        /********************************* On CLick Listeners *********************************/

        //Delete Policy Type
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured as a final value at bind time; the row it names is taken
                // when the dialog is confirmed, and the id sent and the row removed come from
                // that row.
                final AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                // Nothing is sent until the user presses the positive button; the negative button
                // only closes the dialog.
                builder.setTitle("Confirm Delete");
                builder.setMessage("Are you sure to delete this Policy Type?  The Policies of this Type will also be deleted.");
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh task is built per confirmation because an AsyncTask can run only
                        // once; its String result is unused and the outcome travels in bool_dlt.
                        new AsyncTask<String, String, String>() {
                            // Written in doInBackground and read in onPostExecute; AsyncTask makes
                            // the background write visible to the post-execute step.
                            Boolean bool_dlt=false;
                            // ArrayList.remove(Object) in onPostExecute drops the first element
                            // equal to this ContentValues, so the row is found by content even if
                            // positions shift while the request runs.
                            final ContentValues cv_dlt = _arrlst_vals.get(position);

                            @Override
                            protected void onPreExecute() {
                                Toast.makeText(_context, "Deleting.....", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected String doInBackground(String... args) {
                                try {
                                    //Posting list formation
                                    List<NameValuePair> arrlst_params= new ArrayList<NameValuePair>();
                                    // Two fields are posted, the row's id and the database name;
                                    // their key names come from string resources, so changing
                                    // those resources changes the posted field names.
                                    arrlst_params.add(new BasicNameValuePair(
                                            _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID),
                                            cv_dlt
                                                    .getAsString(_context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID))
                                    ));
                                    arrlst_params.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME),_dbname));
                                    Log.e(TAG, "doInBackground: delete policy type posting list::"
                                            + arrlst_params.toString());

                                    //passing list to post request
                                    JsonHandler jParser = new JsonHandler();
                                    // Blocking network call, run here because doInBackground is
                                    // off the main thread; a null or malformed response throws on
                                    // the following lines and the catch turns it into a failure.
                                    JSONObject json = jParser.makeHttpRequest(
                                            _context.getResources().getString(R.string.url_dlt_policytype),
                                            "POST",
                                            arrlst_params);
                                    Log.e(TAG, "doInBackground: delete policy type json response::"
                                            + json.toString());

                                    // Only a success value of exactly 1 counts; any other number,
                                    // or a missing key (which throws JSONException), leaves
                                    // bool_dlt false.
                                    int success = json.getInt(_context.getResources().getString(R.string.TAG_SUCCESS));
                                    if (success == 1) {
                                        bool_dlt = true;
                                    }else {
                                        bool_dlt = false;
                                    }
                                } catch (Exception ex) {
                                    Log.e(TAG, "doInBackground: deleting error::"+ex.toString());
                                    bool_dlt = false;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String file_url) {
                                if (bool_dlt) {
                                    // Runs on the main thread after the request and closes the
                                    // dialog held in alertDial.
                                    alertDial.dismiss();

                                    ((PolicyTypesActivity)act)
                                            .arrlst_cv_policytype.remove(cv_dlt);  //removes that particular row from main arraylist
                                    // The full refresh rebinds every card so the "#" numbers close
                                    // the gap, e.g. after deleting "#2" the old "#3" shows "#2";
                                    // the range call then starts at the removed position with the
                                    // list's new size as its count.
                                    notifyDataSetChanged();
                                    notifyItemRangeChanged(position,
                                            ((PolicyTypesActivity)act).arrlst_cv_policytype.size());

                                    Toast.makeText(_context,
                                            "Policy Type Deleted",
                                            Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(_context, "Something's wrong", Toast.LENGTH_SHORT).show();
                            }
                        }.execute();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDial.dismiss();
                    }
                });
                // alertDial is assigned before show so every handler above reaches this dialog
                // through the field.
                alertDial = builder.create();
                alertDial.show();
            }
        });

        //edit policy type
        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the create-policy-type dialog layout; the create button is relabelled
                // "Edit" and given an update handler below.
                final AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle("Edit Policy Type");
                View dialogView = View.inflate(_context,R.layout.dial_new_policytype,null);

                final EditText edtxt_policytype = (EditText) dialogView.findViewById(R.id.edtxt_policytype);
                final CheckBox chkbx_active = (CheckBox) dialogView.findViewById(R.id.chkbx_active);
                final ImageView imgvw_loader = (ImageView) dialogView.findViewById(R.id.imgvw_loader2);
                final Button btn_close = (Button) dialogView.findViewById(R.id.btn_close);
                final Button btn_create = (Button) dialogView.findViewById(R.id.btn_create);

                //setting values in fields
                edtxt_policytype.setText(_arrlst_vals.get(position).getAsString(
                        _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE))
                );
                // The active box is prefilled from the row at the bound position, matching "1"
                // ignoring case; any other value leaves it unchecked.
                if (_arrlst_vals.get(position)
                        .getAsString(_context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE))
                        .equalsIgnoreCase("1")) {
                    chkbx_active.setChecked(true);
                }else
                    chkbx_active.setChecked(false);

                // Close dismisses through alertDial, which holds this dialog because it is
                // assigned when the dialog is created below.
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDial.dismiss();
                    }
                });

                btn_create.setText("Edit");
                btn_create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Current values are re-read at click time so the no-change check compares
                        // against the row as it stands now.
                        final String policytype_old = _arrlst_vals.get(position).getAsString(
                                _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE));
                        final String policytype_active_old = _arrlst_vals.get(position).getAsString(
                                _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE));

                        final String policytype_new= edtxt_policytype.getText().toString();
                        // The checkbox maps to the strings "1" when checked and "0" otherwise, the
                        // same encoding read when binding.
                        String active1 = "0";
                        if (chkbx_active.isChecked())
                            active1="1";
                        final String policytype_active_new = active1;

                        // Connectivity is checked first; when offline an error toast shows and
                        // neither validation nor the request runs.
                        ConnectivityCheck cnc = new ConnectivityCheck(_context);
                        if (cnc.isConnected()) {

                            // Validation runs in order: empty text gets err_empty, fewer than 4
                            // characters gets err_minval4 (e.g. "Fee" fails, "Fees" passes), and
                            // an unchanged title with an unchanged flag only shows a toast; only
                            // input passing all three reaches the request. equalsIgnoreCase(null)
                            // returns false, so that clause never matches.
                            if (policytype_new.equalsIgnoreCase("")
                                    || policytype_new.equalsIgnoreCase(null)
                                    || policytype_new.isEmpty())
                                edtxt_policytype.setError(_context.getResources().getString(R.string.err_empty));
                            else if (policytype_new.length()<4)
                                edtxt_policytype.setError(_context.getResources().getString(R.string.err_minval4));

                            else if (policytype_new.equals(policytype_old)
                                    && policytype_active_new.equals(policytype_active_old))
                                Toast.makeText(_context, "No Changes made", Toast.LENGTH_SHORT).show();

                            else {
                                new AsyncTask<String, String, String>() {
                                    Boolean bool_upd=false;

                                    @Override
                                    protected void onPreExecute() {
                                        // The loader spins with the rotate animation until
                                        // onPostExecute hides it and clears the animation.
                                        imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                                        imgvw_loader.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected String doInBackground(String... args) {
                                        //Posting list formation
                                        List<NameValuePair> arrlst_params= new ArrayList<NameValuePair>();
                                        // Four fields are posted: the row id, the new active flag,
                                        // the new title and the database name.
                                        arrlst_params.add(new BasicNameValuePair(
                                                _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID),
                                                _arrlst_vals.get(position)
                                                        .getAsString(_context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID))
                                        ));
                                        arrlst_params.add(new BasicNameValuePair(
                                                _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE),
                                                policytype_active_new
                                        ));
                                        arrlst_params.add(new BasicNameValuePair(
                                                _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE),
                                                policytype_new
                                        ));
                                        arrlst_params.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME),
                                                _dbname));

                                        try {
                                            Log.e(TAG, "doInBackground: policy type edit posting list::"
                                                    + arrlst_params.toString());

                                            //passing list to post request
                                            JsonHandler jParser = new JsonHandler();
                                            // Any exception here, including a null response or a
                                            // missing success key, ends in the catch with bool_upd
                                            // false.
                                            JSONObject json = jParser.makeHttpRequest(
                                                    _context.getResources().getString(R.string.url_upd_policytype),
                                                    "POST",
                                                    arrlst_params);
                                            Log.e(TAG, "doInBackground: policy type edit json response::"
                                                    + json.toString());

                                            // Only a success value of exactly 1 marks the update
                                            // as done.
                                            int success = json.getInt(_context.getResources().getString(R.string.TAG_SUCCESS));
                                            if (success == 1) {
                                                bool_upd = true;
                                            }else {
                                                bool_upd = false;
                                            }
                                        } catch (Exception ex) {
                                            Log.e(TAG, "doInBackground: policy type edit error::"+ex.toString());
                                            bool_upd=false;
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String file_url) {
                                        // The spinner stops whatever the outcome; on failure the
                                        // dialog stays open so the user can retry or close it.
                                        imgvw_loader.setVisibility(View.INVISIBLE);
                                        imgvw_loader.clearAnimation();
                                        if (bool_upd) {
                                            // get returns the stored object itself, so the puts
                                            // below change the row in _arrlst_vals in place; the
                                            // id is written back with its own value and stays
                                            // unchanged.
                                            ContentValues cv_policytype = _arrlst_vals.get(position);
                                            cv_policytype.put(
                                                    _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID),
                                                    _arrlst_vals.get(position)
                                                            .getAsString(_context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID)));
                                            cv_policytype.put(
                                                    _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE),
                                                    policytype_new);
                                            cv_policytype.put(
                                                    _context.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE),
                                                    policytype_active_new);

                                            ((PolicyTypesActivity)act)
                                                    .arrlst_cv_policytype.remove(position); //removes that particular row from main arraylist
                                            ((PolicyTypesActivity)act)
                                                    .arrlst_cv_policytype.add(position, cv_policytype); //adds updated row in its place

                                            // The edit dialog closes only on success; the list is
                                            // then refreshed and scrolled to the edited row.
                                            alertDial.dismiss();
                                            notifyDataSetChanged();
                                            ((PolicyTypesActivity)act).rclrvw_policytype.smoothScrollToPosition(position);
                                            Toast.makeText(_context,
                                                    "Policy Type Updated",
                                                    Toast.LENGTH_SHORT).show();
                                        } else
                                            Toast.makeText(_context, "Something's wrong", Toast.LENGTH_SHORT).show();
                                    }
                                }.execute();
                            }
                        } else
                            Toast.makeText(_context,
                                    _context.getResources().getString(R.string.err_internet),
                                    Toast.LENGTH_SHORT).show();
                    }
                });
                // The inflated view is attached before create, and alertDial is reassigned so the
                // close button and the task's success path dismiss this edit dialog.
                builder.setView(dialogView);
                alertDial = builder.create();
                alertDial.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the adapter's own list, while the delete and edit handlers change the activity's
        // list.
        return _arrlst_vals.size();
    }
}
