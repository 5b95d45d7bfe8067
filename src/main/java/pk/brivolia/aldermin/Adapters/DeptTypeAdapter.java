/*
 * Shows department types in a RecyclerView, one card per ContentValues entry with a serial number,
 * a title and an active icon, and lets the user edit or delete each entry against a server. Each
 * bind reads the database name from session preferences and then wires the row's edit and delete
 * buttons. Their dialogs post name-value pairs through JsonHandler on an AsyncTask, and when the
 * response's success field is 1 they change the shared list in place and notify the adapter. The
 * constructor keeps the caller's list reference, so the caller sees every change. The single
 * alertDial field holds whichever dialog was opened last, and the button callbacks dismiss through
 * it.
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

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Rows are numbered from 1 by list position, so serial numbers follow list order and not any id
 * stored in the entries.
 */
public class DeptTypeAdapter extends RecyclerView.Adapter<DeptTypeAdapter.MyViewHolder> {

    /**
     * Holds the card views for one row; the edit and delete buttons get new listeners on every
     * bind, so the holder keeps no per-row state of its own.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title;
        public ImageButton imgbtn_edit, imgbtn_dlt;
        ImageView imgvw_active;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            imgvw_active = (ImageView) view.findViewById(R.id.imgvw_active);
            imgbtn_edit = (ImageButton) view.findViewById(R.id.imgbtn_edit);
            imgbtn_dlt = (ImageButton) view.findViewById(R.id.imgbtn_dlt);

            // The holder casts the adapter's context to an Activity here, so the adapter must be
            // created with an activity as its context, not an application context. The callbacks
            // change the adapter's own list, which is the host's list, and scroll the host's
            // rclrvw_depttypes, so the adapter works in DeptTypeActivity and in DepttypeFragment.
            act = (Activity) _context;
        }
    }

    Context _context;
    Activity act;
    /**
     * Last dialog created by either the edit or the delete button; the close, cancel and
     * post-success callbacks dismiss whatever this holds at that moment.
     */
    AlertDialog alertDial;
    ArrayList<ContentValues> _arrlst_vals;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Scratch reference to the entry being bound; the listeners read _arrlst_vals.get(position)
     * instead, because the next bind overwrites cv.
     */
    ContentValues cv;

    /**
     * _dbname starts as "0" and each bind replaces it with the session value, or "404" when the
     * preference is absent; a request posts whatever value it holds when the request runs.
     */
    String  _depttype = "404",
            TAG = getClass().getSimpleName(),
            _dbname = "0";


    /**
     * The list must not be null, and each entry must hold the type and active keys, because
     * binding calls equalsIgnoreCase directly on the active value.
     */
    public DeptTypeAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; the parent is still
        // passed so the card's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_depttypes, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Preferences are reopened on every bind, so a database name changed in the session is
        // picked up the next time any row is bound.
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // A missing preference yields "404", which later requests then post; an exception
            // leaves the previous _dbname in place.
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
        }catch (Exception ex) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::"+ex.toString());
        }


        cv = _arrlst_vals.get(position);

        // The serial is position plus one, so position 0 shows "1".
        holder.snum.setText((position+1)+"");
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));

        // Only "0" (case ignored) shows the inactive icon; any other value, such as "1" or "2",
        // shows the active icon.
        if(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE)).equalsIgnoreCase("0")){
            holder.imgvw_active.setImageResource(R.drawable.ic_inactive);
        }
        else{
            holder.imgvw_active.setImageResource(R.drawable.ic_active);
        }

        // The listeners capture the position from bind time; every successful change calls
        // notifyDataSetChanged, so visible rows are rebound and get listeners with their current
        // positions.
        holder.imgbtn_edit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                        builder.setTitle("Edit Department Type");

                        // The edit dialog reuses the new-type layout; its create button is
                        // relabelled "Edit" below.
                        View v1 = View.inflate(_context, R.layout.dial_new_depttype, null);
                        final EditText edtxt_depttype = (EditText) v1.findViewById(R.id.edtxt_depttype);
                        final CheckBox chkbx_active = (CheckBox) v1.findViewById(R.id.chkbx_active);
                        final ImageView imgvw_loader = (ImageView) v1.findViewById(R.id.imgvw_loader2);
                        Button btn_close = (Button) v1.findViewById(R.id.btn_close),
                                btn_confirm = (Button) v1.findViewById(R.id.btn_create);

                        edtxt_depttype.setText(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));
                        // Unlike the row icon, the checkbox is checked only for "1", so a value
                        // such as "2" shows as active in the row but unchecked here.
                        if(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE)).equalsIgnoreCase("1")){
                            chkbx_active.setChecked(true);
                        }
                        else
                            chkbx_active.setChecked(false);

                        btn_close.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // alertDial is assigned before the dialog is shown, so
                                        // when this button is tapped it holds this edit dialog.
                                        alertDial.dismiss();
                                    }
                                }
                        );

                        btn_confirm.setText("Edit");
                        btn_confirm.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The stored values are read again at click time and
                                        // compared with the form to detect whether anything
                                        // changed.
                                        final String
                                                str_odepttype = _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)),
                                                str_oactive = _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE));

                                        final String
                                                str_depttype = edtxt_depttype.getText().toString();
                                        // Checked maps to "1" and unchecked to "0", the same codes
                                        // the row icon reads.
                                        final String
                                                str_active = (chkbx_active.isChecked())?"1":"0";



                                        // Connectivity is checked before any validation; with no
                                        // connection only the err_internet toast is shown.
                                        ConnectivityCheck conn = new ConnectivityCheck(_context);
                                        if(conn.isConnected()){
                                            if( !str_depttype.equalsIgnoreCase("") && !str_depttype.equalsIgnoreCase(null) && !str_depttype.isEmpty() ) {
                                                // Names shorter than four characters are refused:
                                                // "Lab" (3) gets err_minval4, while "Labs" (4)
                                                // passes.
                                                if(str_depttype.length() < 4){
                                                    edtxt_depttype.setError(_context.getResources().getString(R.string.err_minval4));
                                                }
                                                else{
                                                    // Nothing is posted only when both the name and the
                                                    // flag match; the name comparison is case-sensitive,
                                                    // so changing "admin" to "Admin" counts as a change
                                                    // and is sent.
                                                    if(str_depttype.equals(str_odepttype) && str_active.equals(str_oactive)){
                                                        Toast.makeText(_context, "No Changes made", Toast.LENGTH_SHORT).show();
                                                    }
                                                    else{

                                                        new AsyncTask<String, String, String>() {

                                                            // Written in doInBackground and read in
                                                            // onPostExecute; AsyncTask makes the background
                                                            // write visible to the UI thread.
                                                            Boolean bool_upd = false;

                                                            @Override
                                                            protected void onPreExecute() {

                                                                // The spinner runs on the dialog's loader image
                                                                // until onPostExecute hides it.
                                                                imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                                                                imgvw_loader.setVisibility(View.VISIBLE);

                                                            }


                                                            @Override
                                                            protected String doInBackground(String... params) {

                                                                List<NameValuePair> lst_nameval = new ArrayList<NameValuePair>();
                                                                // The id comes from the stored entry, while the type
                                                                // and the active flag come from the form; _dbname is
                                                                // the value left by the latest bind.
                                                                lst_nameval.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID), _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID))));
                                                                lst_nameval.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE), str_active));
                                                                lst_nameval.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE), str_depttype));
                                                                lst_nameval.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));

                                                                try{
                                                                    Log.e(TAG, "doInBackground: depttype edit posting list::"+lst_nameval.toString());
                                                                    JSONObject jsonObj = new JsonHandler().makeHttpRequest(_context.getResources().getString(R.string.url_upd_depttype), "POST", lst_nameval);
                                                                    Log.e(TAG, "doInBackground: depttype edit json response::"+jsonObj.toString());

                                                                    // Only a success value of exactly 1 counts; any
                                                                    // other value, a missing key or any exception on the
                                                                    // way, including one from logging the response,
                                                                    // leaves bool_upd false.
                                                                    if(jsonObj.getInt(_context.getResources().getString(R.string.TAG_SUCCESS)) == 1){
                                                                        bool_upd = true;
                                                                    }
                                                                    else{
                                                                        bool_upd = false;
                                                                    }
                                                                }catch (Exception ex){
                                                                    Log.e(TAG, "doInBackground: depttype edit error::"+ex.toString());
                                                                    bool_upd = false;
                                                                }

                                                                // The result is unused; the outcome travels in
                                                                // bool_upd.
                                                                return null;
                                                            }


                                                            @Override
                                                            protected void onPostExecute(String result) {

                                                                // The loader is stopped whether or not the update
                                                                // succeeded.
                                                                imgvw_loader.setVisibility(View.INVISIBLE);
                                                                imgvw_loader.clearAnimation();

                                                                if(bool_upd){

                                                                    // updcv is the same object as the list entry, so the
                                                                    // puts already change the list; the remove and add
                                                                    // at the same index keep the entry at its position.
                                                                    // The id put writes back the value the entry already
                                                                    // held.
                                                                    ContentValues updcv = _arrlst_vals.get(position);
                                                                    updcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID), _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID)));
                                                                    updcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE), str_depttype);
                                                                    updcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE), str_active);

                                                                    _arrlst_vals.remove(position);
                                                                    _arrlst_vals.add(position, updcv);
                                                                    alertDial.dismiss();
                                                                    // The host activity's layout must contain
                                                                    // rclrvw_depttypes, because the scroll call uses the
                                                                    // lookup result without a null check.
                                                                    notifyDataSetChanged();

                                                                    ((RecyclerView) act.findViewById(R.id.rclrvw_depttypes)).smoothScrollToPosition(position);
                                                                    Toast.makeText(_context, "Department Type Updated", Toast.LENGTH_SHORT).show();

                                                                }
                                                                else{
                                                                    // On failure the dialog stays open with the user's
                                                                    // input, so the edit can be retried.
                                                                    Toast.makeText(_context, "Something's wrong", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        }.execute();

                                                    }

                                                }
                                            }
                                            else{
                                                // Reached for an empty field; whitespace-only input
                                                // is not empty and goes on to the length check.
                                                edtxt_depttype.setError(_context.getResources().getString(R.string.err_empty));
                                            }
                                        }
                                        else{
                                            Toast.makeText(_context, _context.getResources().getString(R.string.err_internet), Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                }
                        );



                        // alertDial is set before show, and the close and edit buttons can only be
                        // tapped once the dialog is visible, so their callbacks find this dialog
                        // in the field.
                        builder.setView(v1);
                        alertDial = builder.create();
                        alertDial.show();

                    }
                }
        );

        // Deletion asks for confirmation first; the request is sent only from the positive button.
        holder.imgbtn_dlt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                        builder.setTitle("Confirm Delete");
                        builder.setMessage("Are you sure to delete this Department Type?  The Departments of this Type will also be deleted.");
                        // AlertDialog closes itself when a builder button is tapped, so the
                        // confirm dialog is gone while the request runs.
                        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new AsyncTask<String, String, String>() {

                                    Boolean bool_dlt=false;
                                    // The entry is taken on the UI thread when the delete is confirmed.
                                    final ContentValues dltcv = _arrlst_vals.get(position);

                                    @Override
                                    protected void onPreExecute() {

                                        // Only a toast marks progress, because the confirm dialog
                                        // has already closed.
                                        Toast.makeText(_context, "Deleting.....", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    protected String doInBackground(String... params) {

                                        try{
                                            List<NameValuePair> lst_nvp = new ArrayList<NameValuePair>();
                                            // Only the id and the database name are posted; the
                                            // type and flag are not needed to delete.
                                            lst_nvp.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID), dltcv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID))));
                                            lst_nvp.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));

                                            Log.e(TAG, "doInBackground: delete depttype posting list::"+lst_nvp.toString());
                                            JSONObject jsonObj = new JsonHandler().makeHttpRequest(_context.getResources().getString(R.string.url_dlt_depttype), "POST", lst_nvp);
                                            Log.e(TAG, "doInBackground: delete depttype json response::"+jsonObj.toString());

                                            // The same rule as for editing applies: only a success
                                            // value of 1 counts, and any exception counts as
                                            // failure.
                                            if(jsonObj.getInt(_context.getResources().getString(R.string.TAG_SUCCESS)) == 1){
                                                bool_dlt = true;
                                            }
                                            else{
                                                bool_dlt = false;
                                            }
                                        }catch (Exception ex){
                                            Log.e(TAG, "doInBackground: deleting error::"+ex.toString() );
                                            bool_dlt = false;
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {

                                        if(bool_dlt){

                                            alertDial.dismiss();
                                            // The entry is looked up again instead of trusting the
                                            // captured position, because the list may have changed
                                            // while the request ran. ContentValues compares by
                                            // contents, so the first entry with equal values is
                                            // removed, and -1 removes nothing.
                                            int dltpos = _arrlst_vals.indexOf(dltcv);
                                            if(dltpos >= 0){
                                                _arrlst_vals.remove(dltpos);
                                            }
                                            // The row is removed from the host's list. The
                                            // full refresh and range change then make the
                                            // following rows redraw with their serial numbers
                                            // shifted down by one.
                                            notifyDataSetChanged();
                                            // Math.max keeps the range start at 0 when the entry
                                            // was not found.
                                            notifyItemRangeChanged(Math.max(dltpos, 0), _arrlst_vals.size());
                                            Toast.makeText(_context, "Department Type Deleted", Toast.LENGTH_SHORT).show();

                                        }
                                        else{
                                            // On failure the list and the rows are left unchanged.
                                            Toast.makeText(_context, "Something's wrong", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                }.execute();
                            }
                        });

                        // Cancel dismisses through alertDial, which at this point holds this
                        // confirm dialog.
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDial.dismiss();
                            }
                        });
                        // Assigned before show, so the cancel callback and the later onPostExecute
                        // dismiss this dialog, unless another dialog has been opened since.
                        alertDial = builder.create();
                        alertDial.show();

                    }
                }
        );

    }

    @Override
    public int getItemCount() {
        // The item count comes from the list passed to the constructor, which the edit and
        // delete callbacks change.
        return _arrlst_vals.size();
    }
}
