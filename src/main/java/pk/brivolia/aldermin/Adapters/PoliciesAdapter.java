/*
 * Backs a RecyclerView of school policies by showing one card per ContentValues row from the list
 * given to the constructor, with serial number, title, year, type label, department, description,
 * extra info and an active icon. Tapping the description or the info opens a read-only dialog.
 * Delete asks for confirmation, then posts the policy id and the database name in the background,
 * and on success removes the row from the host activity's list. Edit opens a prefilled form, loads
 * policy types and departments from the server into two spinners, validates the input, rejects
 * unchanged values, posts the update and then asks the host to fetch policies again. The holder
 * constructor must run before any bind because it sets act, which binding and every dialog read;
 * the adapter-wide fields slctd_*, arrlst_cv_* and alertDial are shared by all open dialogs.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.PoliciesActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Adapter over the caller's list of ContentValues, with one card per entry. The list reference is
 * stored as given, so getItemCount and each bind read it as it stands at that moment.
 */
public class PoliciesAdapter extends RecyclerView.Adapter<PoliciesAdapter.MyViewHolder> {

    /**
     * Log tag from the runtime class's simple name, which reads "PoliciesAdapter" here; the catch
     * in onBindViewHolder logs under a fixed "PoliciesAct" tag instead.
     */
    String TAG = getClass().getSimpleName();

    /**
     * Host activity, assigned in the MyViewHolder constructor from _context. It stays null until
     * the first holder exists, so binding and the dialogs depend on onCreateViewHolder having run,
     * which RecyclerView does before it binds that holder.
     */
    Activity act;
    /**
     * Context from the constructor, used for resources, preferences, toasts, dialog builders and
     * spinner adapters. The holder constructor casts it, so it must be a PoliciesActivity or a
     * StdAcademicsTabActivity.
     */
    Context _context;
    /**
     * Row data indexed by adapter position. Each entry is read with keys taken from string
     * resources: title, year, description, info, active, type id, department id, policy id and
     * department name.
     */
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Text written into every card's type label unchanged, whatever type id that row itself
     * carries.
     */
    String _policytype;
    /**
     * Holds the dialog created most recently, either the delete confirmation or the edit form.
     * Cancel and success handlers dismiss whatever it holds when they run, so opening another
     * dialog first moves those dismissals to the newer one.
     */
    AlertDialog alertDial;
    /**
     * Row being bound, reassigned on each bind; the click handlers read their row again through
     * position rather than through this field.
     */
    ContentValues cv;

    /**
     * Session preferences under the name in R.string.spref_sess; opened both by the holder
     * constructor through act and again on each bind through _context.
     */
    SharedPreferences spref_sess;
    /**
     * Role read in the holder constructor; it becomes "404" when the session has no role key.
     */
    String _user_role= "";
    /**
     * Database name sent with every request. Each bind replaces the initial "0" with the session
     * value, or with "404" when the key is absent.
     */
    String _dbname= "0";
    /**
     * School id copied from the PoliciesActivity host on each bind and sent with the type,
     * department and update requests.
     */
    String _schoolid = "";
    /**
     * Department picked in the edit form. It is set first to the first fetched department, then to
     * the policy's own department, then by the spinner listener, and the Update button reads it.
     * The field is adapter-wide, so it keeps the last value written by any edit dialog.
     */
    String slctd_dept_id="", slctd_dept_name="";
    /**
     * Policy type picked in the edit form, filled in the same order as the department fields and
     * read by the Update button in the same way.
     */
    String slctd_poltypeid="", slctd_poltypename="";
    /**
     * Policy types from the latest fetch, in the same order as the type spinner's items, so
     * spinner index i maps straight to entry i.
     */
    ArrayList<ContentValues> arrlst_cv_poltypes;
    /**
     * Departments from the latest fetch, parallel to the department spinner's items in the same
     * way.
     */
    ArrayList<ContentValues> arrlst_cv_depts;


    /**
     * Only stores its three arguments; the host activity and the session role are resolved later,
     * when holders are built.
     */
    public PoliciesAdapter(Context context, ArrayList<ContentValues> arrlst_vals, String _policytype)
    {
        this._context = context;
        this._arrlst_vals = arrlst_vals;
        this._policytype= _policytype;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates card_policy with attachToRoot false because RecyclerView attaches item views
        // itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_policy, parent, false);

        // The holder constructor also sets act, spref_sess and _user_role on this adapter, so
        // creating a holder changes adapter state.
        return new MyViewHolder(itemView);
    }

    /**
     * Fills one card and wires its description, info, delete and edit handlers. It runs again
     * whenever a holder is reused for another row or the data changes, and each run replaces the
     * listeners set by the last one.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Reopened on every bind under the same preference name that the holder constructor used.
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);

        //session: dbname, school id
        try {
            // Falls back to "404" when the session holds no database name.
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
            // When the host is a StdAcademicsTabActivity this cast throws ClassCastException; the
            // catch below logs it, and _schoolid keeps its previous value, "" at first.
            _schoolid = ((PoliciesActivity) act)._schoolid;

        } catch (Exception e) {
            // The catch covers both the preference read and the cast, and binding goes on either
            // way.
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + e.toString());
        }

        // Row for this position; the card fields below all come from it.
        cv = _arrlst_vals.get(position);

        // Shows a 1-based serial: position 0 becomes "#1" and position 9 becomes "#10".
        holder.snum.setText("#" + (position + 1));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_POLICIES_TITLE)));
        holder.year.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_POLICIES_YEAR)));
        holder.type.setText(_policytype);
        // The department name is read with the department key, so each policy row must also carry
        // that key from the departments data.
        holder.depart.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));

        //desc details
        final String desc = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_POLICIES_DESC));
        // Description and info are captured as final locals so each click handler shows the text
        // from this bind, not whatever cv holds later.
        final String info = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_POLICIES_INFO));
        // An empty description hides its table row. If the key is missing, getAsString returns
        // null and equals throws, so every row needs a description value, even an empty one.
        if (desc.equals("")) {
            // Visibility is set in both branches because holders are reused: a row hidden for one
            // policy must show again when the holder later binds a policy that has a description.
            holder.tblrow_1.setVisibility(View.GONE);
        } else {
            holder.tblrow_1.setVisibility(View.VISIBLE);
            holder.desc.setText(desc);
            // Tapping the description opens a dialog with the full text.
            holder.desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This dialog is built locally and not stored in alertDial, so opening it
                    // leaves the dismiss target of the delete and edit handlers unchanged.
                    android.app.AlertDialog.Builder _descdialog = new android.app.AlertDialog.Builder(_context);
                    _descdialog.setTitle("Description");
                    _descdialog.setMessage(desc);
                    // The empty handler is enough, because an AlertDialog button dismisses its
                    // dialog on click by default.
                    _descdialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    _descdialog.create().show();
                }
            });
        }
        // Same rule for additional info: an empty value hides the whole LinearLayout, and a
        // non-empty one shows it again on a reused holder.
        if (info.equals("")) {
            holder.lnlt_additional.setVisibility(View.GONE);
        } else {
            holder.lnlt_additional.setVisibility(View.VISIBLE);

            holder.info.setText(info);
            // Tapping the info opens its own dialog, built and shown the same way as the
            // description dialog.
            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    android.app.AlertDialog.Builder _infodialog = new android.app.AlertDialog.Builder(_context);
                    _infodialog.setTitle("Additional Info.");
                    _infodialog.setMessage(info);
                    _infodialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    _infodialog.create().show();
                }
            });
        }
        // Only the exact string "1" counts as active; "0", "true" or any other text shows the
        // inactive icon.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_POLICIES_ACTIVE)).equals("1")) {
            holder.active.setImageResource(R.drawable.ic_active);
        } else {
            holder.active.setImageResource(R.drawable.ic_inactive);
        }

        //delete policy
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            // Delete asks for confirmation first; the network call starts only from the positive
            // button.
            @Override
            public void onClick(View view) {
                //confirm before deleting
                android.app.AlertDialog.Builder _builder = new android.app.AlertDialog.Builder(_context);
                _builder.setTitle("Confirm Delete");
                _builder.setMessage("Are you sure to delete this Policy?");
                // The positive button starts a background task that posts the delete and updates
                // the list only if the server reports success.
                _builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //start dlt
                        new AsyncTask<String, String, String>() {
                            // Written in doInBackground on the worker thread and read in
                            // onPostExecute on the UI thread; AsyncTask runs those two steps in
                            // that order.
                            Boolean bool_dlt = false;
                            // The row is captured when the task object is created, at confirmation
                            // time, using the position passed to this bind.
                            final ContentValues cv_dlt = _arrlst_vals.get(position);

                            @Override
                            protected void onPreExecute() {
                                // onPreExecute runs on the UI thread before the request starts,
                                // which is why it can show a toast.
                                Toast.makeText(_context, "Deleting.....", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected String doInBackground(String... strings) {
                                try {
                                    // Posts two pairs: the row's policy id and the session
                                    // database name.
                                    List<NameValuePair> _postinglst_pol = new ArrayList<>();
                                    //policies;  policyid, dbname
                                    _postinglst_pol.add(new BasicNameValuePair(
                                            _context.getResources().getString(R.string.TAG_SI_POLICIES_ID), cv_dlt.getAsString(_context.getResources().getString(R.string.TAG_SI_POLICIES_ID))
                                    ));
                                    _postinglst_pol.add(new BasicNameValuePair(
                                            _context.getResources().getString(R.string.TAG_DBNAME), _dbname
                                    ));
                                    Log.e(TAG, "doInBackground: delete policy posting list::" + _postinglst_pol.toString());
                                    JsonHandler _jhand = new JsonHandler();
                                    // Blocking HTTP request on the worker thread; the reply must
                                    // be a JSON object carrying an integer success field.
                                    JSONObject _json_instresp = _jhand.makeHttpRequest(
                                            _context.getResources().getString(R.string.url_dlt_policy), "POST", _postinglst_pol
                                    );
                                    Log.e(TAG, "doInBackground: delete policy json response::" + _json_instresp.toString());
                                    // Only a success value of 1 counts. Any other value, a missing
                                    // field, a null reply or any exception in the try leaves
                                    // bool_dlt false.
                                    if (_json_instresp.getInt(_context.getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                        bool_dlt = true;
                                    } else {
                                        bool_dlt = false;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "doInBackground: deleting error::" + e.toString());
                                    bool_dlt = false;
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                // On success it dismisses whatever alertDial holds. It then
                                // removes from the host's arrlst_policies the first entry equal to
                                // cv_dlt (ContentValues compares their stored values) and
                                // refreshes; that step casts the host to PoliciesActivity.
                                if (bool_dlt) {
                                    alertDial.dismiss();
                                    ((PoliciesActivity) act).arrlst_policies.remove(cv_dlt);
                                    notifyDataSetChanged();
                                    // Rebinds from the deleted position through the new list size,
                                    // so later cards take new serials: "#4" becomes "#3" after the
                                    // third row is removed.
                                    notifyItemRangeChanged(position, ((PoliciesActivity) act).arrlst_policies.size());
                                    Toast.makeText(_context, "Policy Deleted", Toast.LENGTH_SHORT).show();
                                } else {
                                    // On failure the row stays in place and delete can be tried
                                    // again.
                                    Toast.makeText(_context, "Something's wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    }
                });
                // Cancel dismisses through alertDial, which at that point holds this confirmation
                // dialog because it is assigned just below, before show.
                _builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        alertDial.dismiss();
                    }
                });
                // Assigned before show so the Cancel handler and the task's success branch can
                // reach this dialog.
                alertDial = _builder.create();
                alertDial.show();
            }
        });

        //edit policy
        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit builds its form from the dial_new_policy layout and fills it from the row
                // at this position.
                android.app.AlertDialog.Builder _builder = new android.app.AlertDialog.Builder(_context);
                _builder.setTitle("Edit Policy");
                View sub_view = View.inflate(_context, R.layout.dial_new_policy, null);

                // The view with id edtxt_policytype takes the title here; the type itself comes
                // from the spnnr_policytype spinner.
                final EditText edtxt_title = (EditText) sub_view.findViewById(R.id.edtxt_policytype);
                final EditText edtxt_year = (EditText) sub_view.findViewById(R.id.edtxt_policyyear);
                final EditText edtxt_desc = (EditText) sub_view.findViewById(R.id.edtxt_desc);
                final EditText edtxt_additional = (EditText) sub_view.findViewById(R.id.edtxt_additional);
                final TextView txtvw_desccount = (TextView) sub_view.findViewById(R.id.txtvw_desccount);
                final TextView txtvw_additionalcount = (TextView) sub_view.findViewById(R.id.txtvw_additionalcount);
                final Spinner spnnr_poltype = (Spinner) sub_view.findViewById(R.id.spnnr_policytype);
                final Spinner spnnr_depts = (Spinner) sub_view.findViewById(R.id.spnnr_depts);
                final CheckBox chkbx_active = (CheckBox) sub_view.findViewById(R.id.chkbx_active);
                final ImageView imgvw_loader_poltype = (ImageView) sub_view.findViewById(R.id.imgvw_loader_policytype);
                final ImageView imgvw_loader_depts = (ImageView) sub_view.findViewById(R.id.imgvw_loader_depts);
                final ImageView imgvw_loader2 = (ImageView) sub_view.findViewById(R.id.imgvw_loader2);
                Button btn_cncl = (Button) sub_view.findViewById(R.id.btn_cncl);
                Button btn_create = (Button) sub_view.findViewById(R.id.btn_create);

                //set values
                edtxt_title.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_TITLE)));
                // These prefilled values are read from the row through act's resources, and the
                // same row values are read again on Update to detect unchanged input.
                edtxt_year.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_YEAR)));
                edtxt_desc.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_DESC)));
                edtxt_additional.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_INFO)));

                // The checkbox is ticked only for "1", the same rule as the card's active icon.
                if (_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_ACTIVE)).equals("1")) {
                    chkbx_active.setChecked(true);
                } else {
                    chkbx_active.setChecked(false);
                }
                // The submit button is relabelled "Update"; its click handler below sends the
                // update.
                btn_create.setText("Update");
                //start search for policy types
                new AsyncTask<String, String, String>() {
                    // Set to true only after the whole array has been parsed; an exception partway
                    // through leaves it false.
                    Boolean bool_poltype = false;

                    @Override
                    protected void onPreExecute() {
                        //show loader imgvw
                        List<String> _list_noitems = new ArrayList<>();
                        _list_noitems.add("Searching policy types......");
                        // A one-item placeholder adapter fills the spinner while loading, and the
                        // rotate animation runs on the loader image until onPostExecute.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _list_noitems);
                        spnnr_poltype.setAdapter(adapter);
                        imgvw_loader_poltype.setVisibility(View.VISIBLE);
                        imgvw_loader_poltype.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        // A new list replaces the field on every fetch; the spinner listeners read
                        // the field, so they always index into the latest list.
                        arrlst_cv_poltypes = new ArrayList<ContentValues>();
                        List<NameValuePair> _postinglst_fd = new ArrayList<>();
                        //policy_types:  schlid

                        _postinglst_fd.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID), _schoolid));
                        //config:  dbname
                        _postinglst_fd.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                        // Sends the school id and the database name with method "GET"; how the
                        // pairs are encoded is up to JsonHandler.
                        try {
                            Log.e(TAG, "doInBackground: policytype posting list::" + _postinglst_fd.toString());
                            JsonHandler _jhand = new JsonHandler();
                            JSONObject _json_instresp = _jhand.makeHttpRequest(
                                    act.getResources().getString(R.string.url_slct_policytypes_foradmin), "GET", _postinglst_fd
                            );
                            Log.e(TAG, "doInBackground: policytype json response::" + _json_instresp.toString());
                            // After success is 1, reads the array under the policy types key. Each
                            // element needs id, type, school id and active fields: a missing one
                            // makes getString throw, and bool_poltype stays false.
                            if (_json_instresp.getInt(act.getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                JSONArray _json_arry_policts = _json_instresp.getJSONArray(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES));
                                for (int i = 0; i < _json_arry_policts.length(); i++) {
                                    JSONObject _json_poltype = _json_arry_policts.getJSONObject(i);
                                    //scan poltypes:: id, type, schlid, active
                                    ContentValues _cv_poltype = new ContentValues();
                                    _cv_poltype.put(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID),
                                            _json_poltype.getString(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID)));
                                    _cv_poltype.put(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE),
                                            _json_poltype.getString(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)));
                                    _cv_poltype.put(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID),
                                            _json_poltype.getString(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID)));
                                    _cv_poltype.put(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE),
                                            _json_poltype.getString(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE)));

                                    // Server array order becomes the list order and so the spinner
                                    // order, which keeps the index mapping used by the listener.
                                    arrlst_cv_poltypes.add(_cv_poltype);
                                }
                                // An empty array still counts as success here.
                                bool_poltype = true;
                            } else {
                                bool_poltype = false;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "doInBackground: policytype fetch error::" + e.toString());
                            bool_poltype = false;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // The loader stops in both branches.
                        imgvw_loader_poltype.clearAnimation();
                        imgvw_loader_poltype.setVisibility(View.INVISIBLE);
                        if (bool_poltype) {
                            //show items in spinner
                            List<String> _list_noitems = new ArrayList<>();
                            for (int i = 0; i < arrlst_cv_poltypes.size(); i++) {
                                _list_noitems.add(arrlst_cv_poltypes.get(i).getAsString(
                                        act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)
                                ));
                            }
                            // The spinner items are the type names in list order.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _list_noitems);
                            spnnr_poltype.setAdapter(adapter);
                            //set default selection
                            slctd_poltypeid = arrlst_cv_poltypes.get(0).getAsString(
                                    act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID)
                            );
                            // Defaults to the first type so the selection holds a value even when
                            // no type id matches the policy.
                            slctd_poltypename = arrlst_cv_poltypes.get(0).getAsString(
                                    act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)
                            );
                            //select the policy's current type
                            try {
                                // Compares type ids as strings, for example "7" matches "7" but
                                // not "07"; if the policy has no type id, equals on null throws,
                                // and the catch sets the id to "0" until the spinner listener
                                // reports the shown type.
                                for (int i = 0; i < arrlst_cv_poltypes.size(); i++) {
                                    // The walk stops at the first matching id; if none matches,
                                    // the first-type default stays and the spinner stays at index
                                    // 0.
                                    if (arrlst_cv_poltypes.get(i).getAsString(
                                            act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID)
                                    ).equals(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_TYPEID)))) {
                                        slctd_poltypeid = arrlst_cv_poltypes.get(i).getAsString(
                                                act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID)
                                        );
                                        slctd_poltypename = arrlst_cv_poltypes.get(i).getAsString(
                                                act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)
                                        );
                                        // Moves the spinner to the matched index so the shown type
                                        // agrees with slctd_poltypeid.
                                        spnnr_poltype.setSelection(i);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // "0" is the value the Update validation rejects as "no policy
                                // type selected", so saving stays blocked until a type is picked.
                                slctd_poltypeid = "0";
                                slctd_poltypename = "0";
                                spnnr_poltype.setSelection(0);
                                Log.e(TAG, "onPostExecute: selection set eror::" + e.toString());
                            }
                            // The listener is attached after the initial selection. Any later pick
                            // overwrites both fields through the parallel index: picking item 2
                            // copies entry 2's id and name.
                            spnnr_poltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int i, long l) {
                                    slctd_poltypeid = arrlst_cv_poltypes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID));
                                    slctd_poltypename = arrlst_cv_poltypes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } else {
                            // On failure the spinner shows one placeholder and no listener is
                            // attached, so slctd_poltypeid keeps its last value; in the first
                            // dialog that value is "", which Update rejects.
                            List<String> _list_noitems = new ArrayList<>();
                            _list_noitems.add("no policy type found.....");
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _list_noitems);
                            spnnr_poltype.setAdapter(adapter);
                        }
                    }
                }.execute();

                //start search for depts
                new AsyncTask<String, String, String>() {
                    // Departments load in parallel with the types and fill the second spinner in
                    // the same way.
                    Boolean bool_dept = false;

                    @Override
                    protected void onPreExecute() {
                        //show loader imgvw
                        List<String> _list_noitems = new ArrayList<>();
                        _list_noitems.add("Searching departments......");
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _list_noitems);
                        // Placeholder item plus a spinning loader while the departments load.
                        spnnr_depts.setAdapter(adapter);
                        imgvw_loader_depts.setVisibility(View.VISIBLE);
                        imgvw_loader_depts.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        // A new list replaces the field on each fetch, just like the policy type
                        // list.
                        arrlst_cv_depts = new ArrayList<ContentValues>();
                        List<NameValuePair> _postinglst_fd = new ArrayList<>();
                        //depts:  schlid, dbname

                        _postinglst_fd.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
                        _postinglst_fd.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                        JsonHandler _jhand = new JsonHandler();
                        try {
                            // Departments are requested with "POST", sending the school id and the
                            // database name.
                            JSONObject _json_instresp = _jhand.makeHttpRequest(
                                    act.getResources().getString(R.string.url_slct_depts_foradmin), "POST", _postinglst_fd
                            );
                            // Each department needs all ten fields read below. A missing one
                            // throws, and the departments parsed so far are not shown because
                            // bool_dept stays false.
                            if (_json_instresp.getInt(act.getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                JSONArray _json_arry_depts = _json_instresp.getJSONArray(act.getResources().getString(R.string.TAG_SI_DEPTS));
                                for (int i = 0; i < _json_arry_depts.length(); i++) {
                                    JSONObject _json_dept = _json_arry_depts.getJSONObject(i);
                                    //scan depts

                                    ContentValues _cv_dept = new ContentValues();
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_ID),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_ID)));
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_CODE),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_CODE)));
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_HOD),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_HOD)));
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID)));
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT)));
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO)));
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION)));
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_SCHLID),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_SCHLID)));
                                    _cv_dept.put(act.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE),
                                            _json_dept.getString(act.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE)));

                                    // The form uses only each department's id and name; the other
                                    // fields are stored but not read here.
                                    arrlst_cv_depts.add(_cv_dept);
                                }
                                bool_dept = true;
                            } else {
                                bool_dept = false;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "doInBackground: depts fetch error::" + e.toString());
                            bool_dept = false;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        imgvw_loader_depts.clearAnimation();
                        imgvw_loader_depts.setVisibility(View.INVISIBLE);
                        if (bool_dept) {
                            //show items in spinner
                            List<String> _list_noitems = new ArrayList<>();
                            for (int i = 0; i < arrlst_cv_depts.size(); i++) {
                                _list_noitems.add(arrlst_cv_depts.get(i).getAsString(
                                        act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)
                                ));
                            }
                            // Spinner items are the department names in list order, matching
                            // arrlst_cv_depts by index.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _list_noitems);
                            spnnr_depts.setAdapter(adapter);
                            //set default selection
                            slctd_dept_id = arrlst_cv_depts.get(0).getAsString(
                                    act.getResources().getString(R.string.TAG_SI_DEPTS_ID)
                            );
                            // Defaults to the first department so a value is set even when no id
                            // matches.
                            slctd_dept_name = arrlst_cv_depts.get(0).getAsString(
                                    act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)
                            );
                            //select the policy's current department
                            try {
                                for (int j = 0; j < arrlst_cv_depts.size(); j++) {
                                    // Department ids are compared as strings with the row's
                                    // department id, and the first match wins.
                                    if (arrlst_cv_depts.get(j).getAsString(
                                            act.getResources().getString(R.string.TAG_SI_DEPTS_ID)
                                    ).equals(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_DEPTID)))) {
                                        slctd_dept_id = arrlst_cv_depts.get(j).getAsString(
                                                act.getResources().getString(R.string.TAG_SI_DEPTS_ID)
                                        );
                                        slctd_dept_name = arrlst_cv_depts.get(j).getAsString(
                                                act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)
                                        );
                                        spnnr_depts.setSelection(j);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // "0" fails the department check on Update, so saving stays
                                // blocked until a department is picked.
                                slctd_dept_id = "0";
                                slctd_dept_name = "0";
                                spnnr_depts.setSelection(0);
                                Log.e(TAG, "onPostExecute: selection set eror::" + e.toString());
                            }
                            // A later pick copies entry j's id and name straight from
                            // arrlst_cv_depts.
                            spnnr_depts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int j, long l) {
                                    slctd_dept_id = arrlst_cv_depts.get(j).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_ID));
                                    slctd_dept_name = arrlst_cv_depts.get(j).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } else {
                            // Shown when the request failed or success was not 1. No listener is
                            // attached, so slctd_dept_id keeps its last value.
                            List<String> _list_noitems = new ArrayList<>();
                            _list_noitems.add("no department type found.....");
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, _list_noitems);
                            spnnr_depts.setAdapter(adapter);
                        }
                    }
                }.execute();

                //desc&info countup
                edtxt_desc.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Counts characters after every change and shows the count zero-padded to
                        // four digits: 37 shows "0037" and 12345 shows "12345", since %04d only
                        // sets a minimum width. The prefill ran before this watcher was added, so
                        // the counter changes only after the first edit.
                        int _text = edtxt_desc.getText().length();
                        txtvw_desccount.setText(String.format("%04d", _text) + "");
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                edtxt_additional.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Same counter for the additional info box.
                        int _text = edtxt_additional.getText().length();
                        txtvw_additionalcount.setText(String.format("%04d", _text) + "");
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                //button cancel onclick
                btn_cncl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the form through alertDial, which holds this form once it is
                        // shown below.
                        alertDial.dismiss();
                    }
                });
                // Update checks connectivity, validates, compares against the stored row and, only
                // then, posts.
                btn_create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //check connectivity and compare with previous values before sending a request
                        ConnectivityCheck _conncheck = new ConnectivityCheck(_context);
                        // Without a connection only a toast appears; nothing is validated or sent.
                        Boolean bool_isinternet = _conncheck.isConnected();
                        if (bool_isinternet) {
                            //previous values
                            String prev_poltypeid = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_TYPEID));
                            // If a stored key is missing, getAsString returns null, the matching
                            // equals in the no-change test is false, and that field counts as
                            // changed.
                            String prev_deptid = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_DEPTID));
                            String prev_title = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_TITLE));
                            String prev_year = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_YEAR));
                            String prev_desc = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_DESC));
                            String prev_info = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_INFO));
                            String prev_active = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_ACTIVE));

                            //curent
                            final String new_poltypeid = slctd_poltypeid;
                            // The selections come from the adapter-wide fields set by the spinner
                            // tasks and listeners, not from the spinners directly.
                            final String new_deptid = slctd_dept_id;
                            final String new_title = edtxt_title.getText().toString();
                            final String new_year = edtxt_year.getText().toString();
                            final String new_desc = edtxt_desc.getText().toString();
                            final String new_info = edtxt_additional.getText().toString();
                            final String new_active;
                            // The checkbox maps to "1" or "0", the same encoding used for display.
                            if (chkbx_active.isChecked()) {
                                new_active = "1";
                            } else {
                                new_active = "0";
                            }

                            // Every failed check adds to errs and reports itself. All checks run,
                            // so several messages can show at once, and the request starts only
                            // when errs is still 0.
                            int errs = 0;
                            //validate values; reject if nothing changed
                            if (new_poltypeid.equalsIgnoreCase("0") || new_poltypeid.equals("") || new_poltypeid.equals(null) || new_poltypeid.isEmpty()) {
                                //show error poltypeid not selected
                                errs++;
                                // Reached when the type id is "0" (after a failed match) or "" (no
                                // type was ever set).
                                Toast.makeText(_context, "no policy type selected", Toast.LENGTH_SHORT).show();
                            }
                            // The same rule applies to the department id.
                            if (new_deptid.equalsIgnoreCase("0") || new_deptid.equals("") || new_deptid.equals(null) || new_deptid.isEmpty()) {
                                //show error depts type not selected
                                errs++;
                                Toast.makeText(_context, "no depart type selected", Toast.LENGTH_SHORT).show();
                            }
                            // A title of "" or exactly "0" fails here. "0" also fails the length
                            // rule below, so errs grows by 2 and the later minimum-four message
                            // replaces this one on the field.
                            if (new_title.equalsIgnoreCase("0") || new_title.equals("") || new_title.equals(null) || new_title.isEmpty()) {
                                //show error title
                                errs++;
                                edtxt_title.setError(act.getResources().getString(R.string.err_empty));
                            }
                            // A year of "" or "0" fails here; the length rule below also rejects
                            // any year shorter than four characters, and its digits are not
                            // checked.
                            if (new_year.equalsIgnoreCase("0") || new_year.equals("") || new_year.equals(null) || new_year.isEmpty()) {
                                //show error year
                                errs++;
                                edtxt_year.setError(act.getResources().getString(R.string.err_empty));
                            }
                            // The description must be non-empty and not "0"; additional info has
                            // no check and may be left blank.
                            if (new_desc.equalsIgnoreCase("0") || new_desc.equals("") || new_desc.equals(null) || new_desc.isEmpty()) {
                                //show error desc
                                errs++;
                                edtxt_desc.setError(act.getResources().getString(R.string.err_empty));
                            }
                            // Titles of 1 to 3 characters fail only this rule; 4 or more pass.
                            if (new_title.length() < 4) {
                                //show error title
                                errs++;
                                edtxt_title.setError(act.getResources().getString(R.string.err_minval4));
                            }
                            // A 3-character year fails only this rule; 4 or more characters pass.
                            if (new_year.length() < 4) {
                                //show error year
                                errs++;
                                edtxt_year.setError(act.getResources().getString(R.string.err_minval4));
                            }
                            // Rejects the update when all seven values equal the stored ones, as
                            // when the form is reopened and submitted without edits; changing only
                            // the checkbox is enough to pass.
                            if (new_poltypeid.equals(prev_poltypeid) && new_deptid.equals(prev_deptid) && new_title.equals(prev_title) &&
                                    new_year.equals(prev_year) && new_desc.equals(prev_desc) && new_info.equals(prev_info) && new_active.equals(prev_active)) {
                                //show err no changes has been made
                                errs++;
                                Toast.makeText(_context, "No Changes were made", Toast.LENGTH_SHORT).show();
                            }
                            if (errs == 0) {
                                // Sends the update in the background; the form stays open until
                                // the result arrives.
                                new AsyncTask<String, String, String>() {
                                    // Written on the worker thread and read in onPostExecute, the
                                    // same pattern as the delete task.
                                    Boolean bool_updpol = false;

                                    @Override
                                    protected void onPreExecute() {
                                        //show loader img
                                        imgvw_loader2.setVisibility(View.VISIBLE);
                                        // The second loader spins while the update runs.
                                        imgvw_loader2.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
                                    }

                                    @Override
                                    protected String doInBackground(String... strings) {
                                        try {
                                            // Sends ten pairs: the row's policy id, the chosen
                                            // type and department ids, the school id, title, year,
                                            // description, info, the active flag and the database
                                            // name.
                                            List<NameValuePair> _postinglst_pol = new ArrayList<NameValuePair>();
                                            //policies  id,   typeid, deptid,schlid, title, year, desc, info, active, dbname
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICIES_ID), _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_POLICIES_ID)))
                                            );
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICIES_TYPEID), new_poltypeid)
                                            );
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICIES_DEPTID), new_deptid)
                                            );
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICIES_SCHLID), _schoolid)
                                            );
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICIES_TITLE), new_title)
                                            );
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICIES_YEAR), new_year)
                                            );
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICIES_DESC), new_desc)
                                            );
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICIES_INFO), new_info)
                                            );
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICIES_ACTIVE), new_active)
                                            );
                                            _postinglst_pol.add(
                                                    new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname)
                                            );
                                            Log.e(TAG, "doInBackground: policy posting list::" + _postinglst_pol.toString());
                                            JsonHandler _jhand = new JsonHandler();
                                            JSONObject _json_instresp = _jhand.makeHttpRequest(
                                                    act.getResources().getString(R.string.url_upd_policy), "POST", _postinglst_pol
                                            );
                                            Log.e(TAG, "doInBackground: policy json response::" + _json_instresp.toString());
                                            // Only a success value of 1 counts as updated;
                                            // anything else, or any exception, leaves bool_updpol
                                            // false.
                                            if (_json_instresp.getInt(act.getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                                                bool_updpol = true;
                                            } else {
                                                bool_updpol = false;
                                            }

                                        } catch (Exception e) {
                                            bool_updpol = false;
                                            Log.e(TAG, "doInBackground: upd policy error::" + e.toString());
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        // The loader stops whatever the result.
                                        imgvw_loader2.setVisibility(View.INVISIBLE);
                                        imgvw_loader2.clearAnimation();
                                        // On success it shows a toast, dismisses the form and asks
                                        // the host's fetchPolicies to reload the list; no local
                                        // row is edited, and the call casts the host to
                                        // PoliciesActivity.
                                        if (bool_updpol) {
                                            Toast.makeText(_context, "Policy Updated Successfully", Toast.LENGTH_SHORT).show();
                                            alertDial.dismiss();
                                            ((PoliciesActivity) act).fetchPolicies();
                                        } else {
                                            // On failure the form stays open with the user's
                                            // input, so Update can be pressed again.
                                            Toast.makeText(_context, act.getResources().getString(R.string.err_somethingwrong), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }.execute();
                            }
                        } else {
                            //no internet error
                            Toast.makeText(_context, act.getResources().getString(R.string.err_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The view is set, then the dialog is created and stored in alertDial before show,
                // so the form's Cancel button and the update's success branch can dismiss it.
                _builder.setView(sub_view);
                alertDial = _builder.create();
                alertDial.show();


            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor.
        return _arrlst_vals.size();
    }

    /**
     * Finds the card's views once. As a side effect it sets the adapter's act, session preferences
     * and role, and hides edit and delete for students.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title, year, type, depart, desc, info;
        public ImageView thumbnail, overflow, active;
        public Button btn_dlt, btn_edit;
        public ImageButton imgbtn_dlt, imgbtn_edit;
        public TableRow tblrow_1;
        /**
         * Container for the info row, hidden or shown on each bind depending on whether the info
         * text is empty.
         */
        LinearLayout lnlt_additional;


        public MyViewHolder(View view) {
            super(view);
            // Each id must exist in card_policy; findViewById returns null for a missing id, and
            // the bind's setText would then fail.
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            year = (TextView) view.findViewById(R.id.txtvw_year);
            type = (TextView) view.findViewById(R.id.txtvw_type);
            depart = (TextView) view.findViewById(R.id.txtvw_depart);
            desc = (TextView) view.findViewById(R.id.txtvw_desc);
            info = (TextView) view.findViewById(R.id.txtvw_info);
            active = (ImageView) view.findViewById(R.id.imgvw_active);
            tblrow_1 = (TableRow) view.findViewById(R.id.tblrow_1);
            lnlt_additional = (LinearLayout) view.findViewById(R.id.lnlt_additional);

            imgbtn_dlt = (ImageButton) view.findViewById(R.id.imgbtn_dlt);
            imgbtn_edit = (ImageButton) view.findViewById(R.id.imgbtn_edit);
            //parent activity, spref sess, userrole
            try {
                // PoliciesActivity is tried first; any other context type throws
                // ClassCastException into the catch.
                act = (PoliciesActivity) _context;
            } catch (Exception e) {
                // A context that is neither activity type throws here and aborts creating the
                // holder.
                act = (StdAcademicsTabActivity) _context;
            }
            // Session preferences are read through the host activity, under the same name used in
            // onBindViewHolder.
            spref_sess = act.getSharedPreferences(act.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
            // The role defaults to "404" when absent, which keeps both buttons visible.
            _user_role = spref_sess.getString(act.getString(R.string.TAG_SI_APPUSERS_USERROLE), "404");
            // Matching ignores case, so "student" and "STUDENT" also hide the buttons; nothing in
            // this class shows them again on that holder.
            if (_user_role.equalsIgnoreCase("Student")) {
                //students can't edit or delete policies
                imgbtn_dlt.setVisibility(View.GONE);
                imgbtn_edit.setVisibility(View.GONE);
            }
        }
    }

}
