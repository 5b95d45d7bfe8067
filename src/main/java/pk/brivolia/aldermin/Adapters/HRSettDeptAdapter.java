/*
 * Shows department records as cards in a RecyclerView and lets the user edit or delete each one on
 * a remote server. Each record is a ContentValues whose keys are string resources.
 * onBindViewHolder fills a card and wires two buttons. Edit opens a dialog that loads department
 * types in the background, preselects the row's current type, validates the form and posts an
 * update. Delete asks for confirmation and posts a delete. Background tasks pass results from
 * doInBackground to onPostExecute through boolean flags, and on success change the shared list in
 * place and refresh the adapter.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.HrSettingsTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * The adapter keeps the caller's list itself, not a copy, so edits and deletions made here change
 * the same ArrayList the caller holds. The fields below are adapter-wide, so all rows share them,
 * and so does whichever dialog was opened last.
 */
public class HRSettDeptAdapter extends RecyclerView.Adapter<HRSettDeptAdapter.MyViewHolder> {
    /**
     * Caches the views of one card_department layout so binding does not search the view tree
     * again for each row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, depts, code, hod;
        public ImageButton imgbtn_edit, imgbtn_dlt;
        ImageView imgvw_active;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            depts = (TextView) view.findViewById(R.id.txtvw_dept);
            code = (TextView) view.findViewById(R.id.txtvw_code);
            hod = (TextView) view.findViewById(R.id.txtvw_hod1);
            imgvw_active = (ImageView) view.findViewById(R.id.imgvw_active);
            imgbtn_edit = (ImageButton) view.findViewById(R.id.imgbtn_edit);
            imgbtn_dlt = (ImageButton) view.findViewById(R.id.imgbtn_dlt);
            // act is set from _context every time a holder is built, and every click handler reads
            // act. _context must therefore be an Activity: the HrSettingsTabActivity that hosts
            // HRSettDeptFragment, whose list this adapter holds.
            act = (Activity) _context;
        }
    }

    //variables/objects
    String TAG = this.getClass().getSimpleName();
    /**
     * Session preferences, opened again on every bind so that the database name is read fresh each
     * time.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Both start as "0" and are overwritten on each bind. Every request posts _dbname, and the
     * type request also posts _schoolid. If the preference key is missing, the database name
     * becomes "404".
     */
    String _dbname = "0", _schoolid = "0";
    /**
     * Null until the first holder is built. Every click handler resolves resources and views
     * through it.
     */
    Activity act;
    /**
     * Scratch reference to the row being bound. The click handlers do not use it; they read
     * _arrlst_vals.get(position) again when clicked.
     */
    ContentValues cv;
    Context _context;
    /**
     * arrlst_cv_depttypes is replaced at the start of each type load, and all edit dialogs share
     * it. The spinner listener indexes it by spinner position, so its order must match the
     * spinner's entries.
     */
    ArrayList<ContentValues> _arrlst_vals, arrlst_cv_depttypes;
    /**
     * Id and name of the type chosen in the edit dialog. The value "0" means no type, and the Edit
     * button rejects it.
     */
    String slctd_depttype_id = "0", slctd_depttype_name = "0";
    /**
     * Holds whichever dialog was created last, either the edit form or the delete confirmation.
     * Close, Cancel and success handlers dismiss whatever it refers to when they run.
     */
    AlertDialog alertDial;

    /**
     * The context must also serve for resources, inflation, dialogs and toasts. The list is stored
     * by reference.
     */
    public HRSettDeptAdapter(Context context, ArrayList<ContentValues> arrlst_cv_depts) {
        this._context = context;
        this._arrlst_vals = arrlst_cv_depts;

    }

    @Override

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_department, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Runs for every card that is shown or rebound. It rereads the session values and recreates
     * both click listeners, which capture this bind's position. The notifyDataSetChanged calls
     * after an edit or delete rebind all cards, so the captured positions are renewed.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        //fetching db name from Shared Preference and school id from the activity
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // The "404" default applies only when no database name was stored in the session.
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
            // If act is not an HrSettingsTabActivity the exception is only logged, and _schoolid
            // keeps its previous value ("0" at first).
            _schoolid = ((HrSettingsTabActivity) act)._schoolid;
        } catch (Exception e) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + e.toString());
        }

        // Fills the card from the row's map. The keys come from string resources, so they must
        // match the keys the caller used when building the list.
        cv = _arrlst_vals.get(position);
        // Shown numbers are 1-based: position 0 gives 0 + 1 = 1, which is then concatenated to
        // "1".
        holder.snum.setText(position + 1 + "");
        holder.code.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_CODE)));
        holder.depts.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
        holder.hod.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_HOD)));

        // Only an active value of "0" (compared ignoring case) shows the inactive icon; any other
        // value, such as "1", shows the active icon. Every row must carry the active key, because
        // getAsString on a missing key returns null.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE)).equalsIgnoreCase("0"))
            holder.imgvw_active.setImageResource(R.drawable.ic_inactive);
        else
            holder.imgvw_active.setImageResource(R.drawable.ic_active);

        // editing
        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            // Builds a fresh edit dialog on each click. The type load starts before the dialog is
            // shown, and the Edit button validates and posts the form.
            @Override
            public void onClick(View view) {

                //CREATE DIALOG..............
                AlertDialog.Builder bldr_addtype = new AlertDialog.Builder(_context);
                bldr_addtype.setTitle("Edit department");

                //initializing necesarry views
                View vw_addtype = View.inflate(_context, R.layout.dial_new_dept, null);
                // All these views belong to the freshly inflated dial_new_dept layout, so each
                // dialog has its own set. They are final so the nested listeners and tasks can use
                // them.
                final Spinner spnnr_depttypes = (Spinner) vw_addtype.findViewById(R.id.spnnr_depttype);
                final EditText edtxt_deptname = (EditText) vw_addtype.findViewById(R.id.edtxt_deptname),
                        edtxt_deptcode = (EditText) vw_addtype.findViewById(R.id.edtxt_deptcode),
                        edtxt_hod = (EditText) vw_addtype.findViewById(R.id.edtxt_hod),
                        edtxt_contact = (EditText) vw_addtype.findViewById(R.id.edtxt_contact),
                        edtxt_extnum = (EditText) vw_addtype.findViewById(R.id.edtxt_extnum),
                        edtxt_location = (EditText) vw_addtype.findViewById(R.id.edtxt_loc);
                final CheckBox chkbox_active = (CheckBox) vw_addtype.findViewById(R.id.chkbx_active);
                final ImageView imgvw_loader_newtype = (ImageView) vw_addtype.findViewById(R.id.imgvw_loader2);
                final Button btn_close = (Button) vw_addtype.findViewById(R.id.btn_close),
                        btn_create = (Button) vw_addtype.findViewById(R.id.btn_create);

                //setting edit text content
                btn_create.setText("Edit");
                // Prefills the form from the row as it is now. The Edit handler later compares the
                // form against these same stored values to detect changes.
                edtxt_deptname.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                edtxt_deptcode.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_CODE)));
                edtxt_hod.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_HOD)));
                edtxt_contact.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT)));
                edtxt_extnum.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO)));
                edtxt_location.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION)));
                // The box is checked only when the stored flag is "1", ignoring case. Any other
                // value leaves it unchecked, which the Edit handler then turns into "0".
                if (_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE)).equalsIgnoreCase("1"))
                    chkbox_active.setChecked(Boolean.TRUE);
                else
                    chkbox_active.setChecked(Boolean.FALSE);

                //asyncatask for loading available department types (admin) to spinner
                AsyncTask<String, String, String> async_load_depttypes = new AsyncTask<String, String, String>() {
                    //variable & lists
                    Boolean bool_depttype = Boolean.FALSE;

                    // Runs on the UI thread inside execute(). It shows a one-item placeholder
                    // spinner and starts the spinning loader before the request begins.
                    @Override
                    protected void onPreExecute() {
                        List<String> lst_str = new ArrayList<>();
                        lst_str.add("Searching department types......");
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, lst_str);
                        spnnr_depttypes.setAdapter(spinnerArrayAdapter);
                        imgvw_loader_newtype.setVisibility(View.VISIBLE);
                        imgvw_loader_newtype.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        // A new list is assigned here, on the background thread, replacing any
                        // list from an earlier dialog.
                        arrlst_cv_depttypes = new ArrayList<>();
                        List<NameValuePair> params = new ArrayList<>();
                        // The type request is filtered by the school id and database name captured
                        // at the last bind.
                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID), _schoolid));
                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                        try {
                            JsonHandler jsonParser = new JsonHandler();
                            JSONObject jsonOBJ = jsonParser.makeHttpRequest(act.getResources().getString(R.string.url_slct_depttype_foradmin), "POST", params);
                            // Only a success value of exactly 1 fills the list. Any other value,
                            // or any exception while parsing, leaves bool_depttype false.
                            if (jsonOBJ.getInt(act.getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                JSONArray jsonArray = jsonOBJ.getJSONArray(act.getResources().getString(R.string.TAG_SI_DEPTTYPE));
                                // Each entry needs all four keys. A missing key throws a
                                // JSONException, which is caught below, leaving the list partly
                                // filled and the flag false.
                                for (int c = 0; c < jsonArray.length(); c++) {
                                    JSONObject innrjson = jsonArray.getJSONObject(c);
                                    ContentValues cv = new ContentValues();
                                    cv.put(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID)
                                            , innrjson.getString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID)));
                                    cv.put(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)
                                            , innrjson.getString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));
                                    cv.put(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID)
                                            , innrjson.getString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID)));
                                    cv.put(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE)
                                            , innrjson.getString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE)));
                                    arrlst_cv_depttypes.add(cv);
                                }
                                bool_depttype = Boolean.TRUE;
                            } else {
                                bool_depttype = Boolean.FALSE;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "doInBackground: depttype fetch error::" + e.toString());
                            bool_depttype = Boolean.FALSE;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        imgvw_loader_newtype.clearAnimation();
                        imgvw_loader_newtype.setVisibility(View.INVISIBLE);
                        // Types are shown only if the request succeeded and returned at least one
                        // entry. Otherwise the spinner gets the "no department type found"
                        // placeholder.
                        if (bool_depttype && arrlst_cv_depttypes.size() > 0) {
                            List<String> list_types = new ArrayList<String>();
                            for (int i = 0; i < arrlst_cv_depttypes.size(); i++) {
                                list_types.add(arrlst_cv_depttypes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));
                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, list_types);
                            spnnr_depttypes.setAdapter(dataAdapter);
                            // The first type is the default, so a row whose type is not in the
                            // list ends up with type 0 selected. For example, with types "3" and
                            // "7" and a row of type "9", the selection stays "3".
                            slctd_depttype_id = arrlst_cv_depttypes.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                            slctd_depttype_name = arrlst_cv_depttypes.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                            try {
                                for (int c = 0; c < arrlst_cv_depttypes.size(); c++) {
                                    String stype_id = arrlst_cv_depttypes.get(c).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                                    // Looks for the row's current type id. For example, with types
                                    // "3" and "7" and a row of type "7", the loop stops at c = 1
                                    // and selects that spinner entry. If a type id is null, this
                                    // line throws and the catch below runs.
                                    if (stype_id.equalsIgnoreCase(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID)))) {
                                        slctd_depttype_id = stype_id;
                                        slctd_depttype_name = arrlst_cv_depttypes.get(c).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                                        spnnr_depttypes.setSelection(c);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // Resetting to "0" makes the Edit button report "No type selected"
                                // until the user picks a type.
                                slctd_depttype_id = "0";
                                slctd_depttype_name = "0";
                                spnnr_depttypes.setSelection(0);
                                Log.e(TAG, "onPostExecute: spinner selection error::" + e.toString());
                            }
                        } else {
                            // When no types load, the spinner shows only this entry. If a
                            // selection is reported for it, the listener finds the type list empty
                            // and sets the id to "0".
                            List<String> lst_str = new ArrayList<>();
                            lst_str.add("no department type found.....");
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, lst_str);
                            spnnr_depttypes.setAdapter(spinnerArrayAdapter);
                        }
                    }
                };
                // The load runs while the dialog is built and shown below. The user can press Edit
                // before it finishes, in which case the current adapter-wide selection is used.
                async_load_depttypes.execute();

                //retrieving selected department type
                spnnr_depttypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Position i maps directly into arrlst_cv_depttypes, so this is valid only
                    // while the spinner shows the loaded types. If a selection arrives before the
                    // background task has assigned the list, size() throws on null, the exception
                    // is caught, and the id becomes "0".
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        try {
                            if (arrlst_cv_depttypes.size() > 0) {
                                slctd_depttype_id = arrlst_cv_depttypes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                                slctd_depttype_name = arrlst_cv_depttypes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                            } else {
                                slctd_depttype_id = "0";
                                slctd_depttype_name = "0";
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onItemSelected: spnnr_types error::" + e.toString());
                            slctd_depttype_id = "0";
                            slctd_depttype_name = "0";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                //listener for close button
                btn_close.setOnClickListener(new View.OnClickListener() {
                    // alertDial is read when the button is clicked; at that point it is this edit
                    // dialog unless another dialog has been created since.
                    @Override
                    public void onClick(View view) {
                        alertDial.dismiss();
                    }
                });

                //listener for create button
                btn_create.setOnClickListener(new View.OnClickListener() {
                    // Collects the row's stored values and the form's current values. Then it
                    // checks connectivity, runs every validation, and posts the update only if
                    // nothing failed.
                    @Override
                    public void onClick(View view) {
                        String _old_typeid = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID)),
                                _old_dept = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)),
                                _old_code = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_CODE)),
                                _old_hod = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_HOD)),
                                _old_contact = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT)),
                                _old_extnum = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO)),
                                _old_location = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION)),
                                _old_active = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE));
                        // Snapshot of the adapter-wide selection at click time. The background
                        // task posts this copy even if the spinner changes afterwards.
                        final String _slctd_type_id = slctd_depttype_id,
                                _new_name = edtxt_deptname.getText().toString(),
                                _new_code = edtxt_deptcode.getText().toString(),
                                _new_hod = edtxt_hod.getText().toString(),
                                _new_contact = edtxt_contact.getText().toString(),
                                _new_extnum = edtxt_extnum.getText().toString(),
                                _new_location = edtxt_location.getText().toString();
                        // The checkbox is mapped to "1" when checked and "0" otherwise, the same
                        // encoding the card icon reads.
                        String _new_active = "0";
                        if (chkbox_active.isChecked()) {
                            _new_active = "1";
                        }

                        // When there is no connection, only a toast is shown. No field errors are
                        // set.
                        if (new ConnectivityCheck(_context).isConnected()) {
                            // Every check runs and increments this counter, so all field errors
                            // appear at once. The request is sent only when the count stays 0.
                            int err_count = 0;
                            // Rejects "0", which means no type was chosen or matched, as well as
                            // an empty id.
                            if (_slctd_type_id.equalsIgnoreCase("0") || _slctd_type_id.equalsIgnoreCase("") || _slctd_type_id.isEmpty() || _slctd_type_id.equals(null)) {
                                err_count++;
                                Toast.makeText(_context, "No type selected", Toast.LENGTH_SHORT).show();
                            }
                            // The name is required and must have at least 4 characters. For
                            // example, "Sci" (3) gets err_minval4, while "Arts" passes.
                            if (_new_name.equalsIgnoreCase("") || _new_name.equalsIgnoreCase(null) || _new_name.isEmpty()) {
                                err_count++;
                                edtxt_deptname.setError(act.getResources().getString(R.string.err_empty));
                            } else if (_new_name.length() < 4) {
                                err_count++;
                                edtxt_deptname.setError(act.getResources().getString(R.string.err_minval4));
                            }
                            // The code is only required to be non-empty; there is no length
                            // minimum.
                            if (_new_code.equalsIgnoreCase("") || _new_code.equalsIgnoreCase(null) || _new_code.isEmpty()) {
                                err_count++;
                                edtxt_deptcode.setError(act.getResources().getString(R.string.err_empty));
                            }
                            // The head field must have at least 5 characters when filled.
                            if (_new_hod.equalsIgnoreCase("") || _new_hod.equalsIgnoreCase(null) || _new_hod.isEmpty()) {
                                err_count++;
                                edtxt_hod.setError(act.getResources().getString(R.string.err_empty));
                            } else if (_new_hod.length() < 5) {
                                err_count++;
                                edtxt_hod.setError(act.getResources().getString(R.string.err_minval5));
                            }
                            // Contact must be filled. The extension number is not validated and
                            // may be posted empty.
                            if (_new_contact.equalsIgnoreCase("") || _new_contact.equalsIgnoreCase(null) || _new_contact.isEmpty()) {
                                err_count++;
                                edtxt_contact.setError(act.getResources().getString(R.string.err_empty));
                            }
                            // Location must have at least 5 characters when filled.
                            if (_new_location.equalsIgnoreCase("") || _new_location.equalsIgnoreCase(null) || _new_location.isEmpty()) {
                                err_count++;
                                edtxt_location.setError(act.getResources().getString(R.string.err_empty));
                            } else if (_new_location.length() < 5) {
                                err_count++;
                                edtxt_location.setError(act.getResources().getString(R.string.err_minval5));
                            }
                            // Treats the form as unchanged when every field matches the stored
                            // row. Type, name, code, head, contact and extension are compared
                            // ignoring case, but location and active are compared exactly. So
                            // changing the name "Library" to "library" counts as no change, while
                            // the same change in location counts.
                            if (_slctd_type_id.equalsIgnoreCase(_old_typeid)
                                    && _new_name.equalsIgnoreCase(_old_dept)
                                    && _new_code.equalsIgnoreCase(_old_code)
                                    && _new_hod.equalsIgnoreCase(_old_hod)
                                    && _new_contact.equalsIgnoreCase(_old_contact)
                                    && _new_extnum.equalsIgnoreCase(_old_extnum)
                                    && _new_location.equals(_old_location)
                                    && _new_active.equals(_old_active)) {
                                err_count++;
                                Toast.makeText(_context, "No Changes were made", Toast.LENGTH_SHORT).show();
                            }
                            if (err_count == 0) {
                                // _new_active is reassigned above and _new_extnum is read in the
                                // task, so both are copied into final locals that the anonymous
                                // task below can capture.
                                final String final_active = _new_active, final_extnum = _new_extnum;
                                // Posts the update. On success it writes the new values into the
                                // row and refreshes the list.
                                AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
                                    //variables/objects
                                    Boolean bool_editdept = Boolean.FALSE;

                                    @Override
                                    protected void onPreExecute() {
                                        imgvw_loader_newtype.setVisibility(View.VISIBLE);
                                        imgvw_loader_newtype.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                                    }

                                    @Override
                                    protected String doInBackground(String... strings) {
                                        List<NameValuePair> params = new ArrayList<>();
                                        // The department id is read from the row at the captured
                                        // position when the request is built. Every other value
                                        // comes from the validated snapshot.
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_ID)
                                                , _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_ID))));
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), _slctd_type_id));
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), _new_name));
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_CODE), _new_code));
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_HOD), _new_hod));
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), _new_contact));
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), final_extnum));
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), _new_location));
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), final_active));
                                        params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                                        try {
                                            Log.e(TAG, "doInBackground: edit depart posting list::" + params.toString());
                                            JsonHandler jsonParser = new JsonHandler();
                                            JSONObject jsonOBJ = jsonParser.makeHttpRequest(act.getResources().getString(R.string.url_upd_department), "POST", params);
                                            Log.e(TAG, "doInBackground: edit depart json response::" + jsonOBJ.toString());
                                            // Only a success value of 1 marks the edit as done. A
                                            // failed request or an exception leaves the flag
                                            // false.
                                            if (jsonOBJ.getInt(act.getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                                bool_editdept = Boolean.TRUE;
                                            } else {
                                                bool_editdept = Boolean.FALSE;
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "doInBackground: edit depart error::" + e.toString());
                                            bool_editdept = Boolean.FALSE;
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        // The loader is hidden whatever the result.
                                        imgvw_loader_newtype.setVisibility(View.INVISIBLE);
                                        imgvw_loader_newtype.clearAnimation();
                                        if (bool_editdept) {
                                            // cv is the list's own object, so these puts already
                                            // update the row; the id is written back unchanged.
                                            // The remove and add at the same index leave the
                                            // list's size and order as they were.
                                            ContentValues cv = _arrlst_vals.get(position);
                                            cv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_ID), _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_ID)));
                                            cv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), _slctd_type_id);
                                            cv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), _new_name);
                                            cv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_CODE), _new_code);
                                            cv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_HOD), _new_hod);
                                            cv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), _new_contact);
                                            cv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), final_extnum);
                                            cv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), _new_location);
                                            cv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), final_active);
                                            _arrlst_vals.remove(position);
                                            _arrlst_vals.add(position, cv);
                                            // Closes the dialog and rebinds all cards. It then
                                            // scrolls the activity's rclrvw_depts list to the
                                            // edited row, so that view must exist in the
                                            // activity's layout.
                                            alertDial.dismiss();
                                            notifyDataSetChanged();
                                            ((RecyclerView) act.findViewById(R.id.rclrvw_depts)).smoothScrollToPosition(position);
                                        } else {
                                            // On failure the dialog stays open with the user's
                                            // input, so Edit can be pressed again.
                                            Snackbar.make(act.getWindow().getDecorView().getRootView(), "something's wrong!!", Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                };
                                asyncTask.execute();

                            }
                        } else {
                            // Offline message, shown instead of any validation.
                            Toast.makeText(_context, act.getResources().getString(R.string.err_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The dialog is stored in alertDial only here, after all its listeners exist. The
                // listeners read the field when they are clicked, so they see this dialog.
                bldr_addtype.setView(vw_addtype);
                alertDial = bldr_addtype.create();
                alertDial.show();

            }
        });

        //deleting
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            // Asks for confirmation first. The server request starts only from the Delete button.
            @Override
            public void onClick(View view) {
                //create dialog for confirmation
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle("Confirm Delete");
                builder.setMessage("Are you sure to delete this Department?");
                // The task is created when Delete is pressed, so it works on the row that sits at
                // the captured position at that moment.
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //asynctask
                        AsyncTask<String, String, String> asynctask = new AsyncTask<String, String, String>() {
                            Boolean bool_dlt = Boolean.FALSE;
                            // The row object is captured before the request starts. It is removed
                            // later by object, not by index.
                            final ContentValues cv_dlt = _arrlst_vals.get(position);

                            @Override
                            protected void onPreExecute() {
                                // This toast is the only progress indication, because the
                                // confirmation dialog closes when its button is pressed.
                                Toast.makeText(_context, "Deleting.....", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected String doInBackground(String... strings) {
                                try {
                                    List<NameValuePair> params = new ArrayList<>();
                                    // Only the department id and database name are posted.
                                    params.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_DEPTS_ID)
                                            , cv_dlt.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_ID))));
                                    params.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME), _dbname));
                                    Log.e(TAG, "doInBackground: delete dept posting list::" + params.toString());
                                    JsonHandler jsonParser = new JsonHandler();
                                    JSONObject jsonOBJ = jsonParser.makeHttpRequest(_context.getResources().getString(R.string.url_dlt_department), "POST", params);
                                    Log.e(TAG, "doInBackground: delete dept json response::" + jsonOBJ.toString());
                                    // Only a success value of 1 removes the row locally. Anything
                                    // else shows the error toast and leaves the list unchanged.
                                    if (jsonOBJ.getInt(_context.getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                        bool_dlt = Boolean.TRUE;
                                    } else {
                                        bool_dlt = Boolean.FALSE;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "doInBackground: deleting error::" + e.toString());
                                    bool_dlt = Boolean.FALSE;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                if (bool_dlt) {
                                    // alertDial still refers to the confirmation dialog, which has
                                    // usually closed already on the button press; dismissing a
                                    // dismissed dialog does nothing.
                                    alertDial.dismiss();
                                    // remove(Object) uses ContentValues.equals, which compares
                                    // contents, so the first row with identical values is the one
                                    // removed.
                                    _arrlst_vals.remove(cv_dlt);
                                    // The full refresh rebinds every card, so the serial numbers
                                    // after the removed row shift down by one.
                                    notifyDataSetChanged();
                                    notifyItemRangeChanged(position, _arrlst_vals.size());
                                    Toast.makeText(_context, "Department Deleted", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(_context, "Something's wrong", Toast.LENGTH_SHORT).show();
                                }

                            }
                        };
                        asynctask.execute();
                    }
                });
                // Cancel dismisses the confirmation dialog through the shared field.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        alertDial.dismiss();
                    }
                });
                // The confirmation dialog replaces any earlier dialog in alertDial. After this,
                // the handlers that dismiss alertDial act on this dialog.
                alertDial = builder.create();
                alertDial.show();

            }
        });
    }


    /**
     * The count is read from the live list, so rows removed by delete disappear on the next
     * refresh.
     */
    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
