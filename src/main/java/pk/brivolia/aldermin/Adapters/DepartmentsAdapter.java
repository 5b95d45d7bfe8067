/*
 * Shows a list of school departments as cards in a RecyclerView and lets each card be edited or
 * deleted through dialogs that send POST requests via JsonHandler. Each row is a ContentValues
 * keyed by string resources. Binding a row fills the card and attaches click handlers, which
 * re-read the row by its bound position. The edit dialog loads department types in the background,
 * validates the form and posts the change; the delete dialog posts the row id. On success they
 * update the hosting DepartmentsActivity's list and refresh the adapter. The shared field act is
 * only set when a view holder is created, so every bind depends on onCreateViewHolder having run
 * first.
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

import pk.brivolia.aldermin.Activities.DepartmentsActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Adapter over the department rows passed in by the activity; the list is held by reference and
 * its size is the item count.
 */
public class DepartmentsAdapter extends RecyclerView.Adapter<DepartmentsAdapter.MyViewHolder> {


    /**
     * Log tag for the edit, delete and type-fetch messages, taken from the runtime class name.
     */
    String TAG = this.getClass().getSimpleName();
    /**
     * Session preferences and their editor, fetched again on every bind to read the current
     * database name.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Assigned only in the MyViewHolder constructor by casting _context; dialogs and background
     * tasks read resources and the activity's list through it.
     */
    Activity act;
    Context _context;
    /**
     * Both start as "0" and are refreshed on each bind; they are sent as POST fields by the type
     * fetch, edit and delete requests.
     */
    String _dbname, _schoolid;
    /**
     * Overwritten with the row being bound on every bind; the click handlers do not use it and
     * re-read _arrlst_vals by position instead.
     */
    ContentValues cv;
    /**
     * Holds whichever dialog, edit or delete confirmation, was created most recently; the close
     * button, a successful edit and the delete handlers dismiss through this field.
     */
    AlertDialog alertDial;
    /**
     * The type list is null until the first type fetch starts, and is replaced by a new list at
     * the start of each fetch.
     */
    ArrayList<ContentValues> _arrlst_vals, arrlst_cv_depttypes;

    /**
     * Type chosen in the edit dialog; "0" marks no selection and makes validation reject the form.
     * Every edit dialog shares these two fields.
     */
    String slctd_depttype_name = "0",    slctd_depttype_id = "0";

    /**
     * The context must be an Activity for the cast in MyViewHolder, and a DepartmentsActivity for
     * the casts used when binding and after edits or deletes.
     */
    public DepartmentsAdapter(Context context, ArrayList<ContentValues> arrlst_cv_depts) {
        // Starting at "0" keeps both POST values non-null if the lookups in onBindViewHolder fail.
        _dbname = _schoolid = "0";
        this._context = context;
        this._arrlst_vals = arrlst_cv_depts;
    }

    @Override
    public DepartmentsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // still passed so the card's layout params are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_department, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DepartmentsAdapter.MyViewHolder holder, final int position) {
        // Preferences are looked up again on every bind rather than once, so a changed database
        // name is picked up on the next bind.
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // "404" is used when no database name has been stored in the session.
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
            // If act is not a DepartmentsActivity the cast throws, the error is logged, and
            // _schoolid keeps its previous value.
            _schoolid = ((DepartmentsActivity) act)._schoolid;
        } catch (Exception e) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + e.toString());
        }
        cv = _arrlst_vals.get(position);
        // Serial numbers are 1-based: position 0 shows "1". Appending "" makes the argument a
        // String, so the CharSequence overload of setText is used rather than the one that takes a
        // resource id.
        holder.snum.setText(position + 1 + "");
        holder.code.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_CODE)));
        holder.depts.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
        holder.hod.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_HOD)));

        // Only an active value of "0" shows the inactive icon; any other value shows the active
        // one.
        if(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE))
                .equalsIgnoreCase("0")){
            holder.imgvw_active.setImageResource(R.drawable.ic_inactive);
        }else{
            holder.imgvw_active.setImageResource(R.drawable.ic_active);
        }

        // A new dialog and set of views is built on every click; position is the final bind
        // parameter, so every handler below refers to the row bound at that moment.
        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder adb=new AlertDialog.Builder(_context);
                adb.setTitle("Edit department");
                // Inflated with no parent because the AlertDialog supplies the container through
                // setView.
                View dialog_view =View.inflate(_context,R.layout.dial_new_dept,null);

                final Spinner spnnr_depttypes =(Spinner)dialog_view.findViewById(R.id.spnnr_depttype);
                final EditText edtxt_deptname =(EditText) dialog_view.findViewById(R.id.edtxt_deptname);
                final EditText edtxt_deptcode =(EditText) dialog_view.findViewById(R.id.edtxt_deptcode);
                final EditText edtxt_hod =(EditText) dialog_view.findViewById(R.id.edtxt_hod);
                final EditText edtxt_contact =(EditText) dialog_view.findViewById(R.id.edtxt_contact);
                final EditText edtxt_extnum =(EditText) dialog_view.findViewById(R.id.edtxt_extnum);
                final EditText edtxt_location =(EditText) dialog_view.findViewById(R.id.edtxt_loc);
                final CheckBox chkbox_active =(CheckBox) dialog_view.findViewById(R.id.chkbx_active);
                final ImageView imgvw_loader_newtype = (ImageView) dialog_view.findViewById(R.id.imgvw_loader2);
                    Button btn_close =(Button) dialog_view.findViewById(R.id.btn_close);
                    Button btn_create =(Button) dialog_view.findViewById(R.id.btn_create);


                //setting dialog default presentation
                btn_create.setText("Edit");
                // Prefills the form from the row; the same keys are read again on save to detect
                // whether anything changed.
                edtxt_deptname.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                edtxt_deptcode.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_CODE)));
                edtxt_hod.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_HOD)));
                edtxt_contact.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT)));
                edtxt_extnum.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO)));
                edtxt_location.setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION)));

                // The checkbox is checked only when the stored active value is "1"; anything else
                // leaves it unchecked.
                if(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE))
                        .equalsIgnoreCase("1")){
                    chkbox_active.setChecked(true);
                }else{
                    chkbox_active.setChecked(false);
                }
                //fetching the departmenttypes
                new AsyncTask<String,String,String>(){

                    // Set in doInBackground and read in onPostExecute; AsyncTask runs these in
                    // order, so the UI thread sees the background result.
                    Boolean bool_depttype=false;

                    @Override
                    protected void onPreExecute() {
                        // A one-entry placeholder list keeps the spinner showing something while
                        // the types load.
                        List<String> list=new ArrayList<String>();
                        list.add("Searching department types......");

                        ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item,list);
                        spnnr_depttypes.setAdapter(dataAdapter);

                        //runs loader
                        imgvw_loader_newtype.setVisibility(View.VISIBLE);
                        imgvw_loader_newtype.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.rotate));
                    }

                    @Override
                    protected String doInBackground(String... args) {
                        // A fresh list for every fetch; the spinner listener reads this field, so
                        // spinner index i must match list index i.
                        arrlst_cv_depttypes = new ArrayList<>();

                        List<NameValuePair> posting_list = new ArrayList<>();
                        // The request carries the school id and database name taken during the
                        // last bind.
                        posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID), _schoolid));
                        posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

                        try {
                            JSONObject jsnob = new JsonHandler().makeHttpRequest(act.getResources().getString(R.string.url_slct_depttype_foradmin), "POST", posting_list);
                            // Only a TAG_SUCCESS value of 1 counts as success; any other value, a
                            // missing key or a network error leaves the flag false.
                            if (jsnob.getInt(act.getResources().getString(R.string.TAG_SUCCESS)) == 1) {

                                JSONArray jsnarr_deptypes = jsnob.getJSONArray(act.getResources().getString(R.string.TAG_SI_DEPTTYPE));

                                // Each JSON object is copied into a ContentValues with four keys.
                                // A missing key throws, which ends the loop, leaves a partial list
                                // and sets the flag to false in the catch.
                                for (int i = 0; i < jsnarr_deptypes.length(); i++) {
                                    JSONObject jsn_one_depttyp = jsnarr_deptypes.getJSONObject(i);
                                    ContentValues cv=new ContentValues();

                                    cv.put(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID),jsn_one_depttyp.getString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID)));
                                    cv.put(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE),jsn_one_depttyp.getString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));
                                    cv.put(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID),jsn_one_depttyp.getString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID)));
                                    cv.put(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE),jsn_one_depttyp.getString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE)));

                                    //adding ContentValues to arrLst
                                    arrlst_cv_depttypes.add(cv);
                                }
                                // Set only after every element has been parsed.
                                bool_depttype=true;
                            }else{bool_depttype=false;}
                        } catch (Exception e) {
                            Log.e(TAG, "doInBackground: depttype fetch error::"+e.toString());
                            bool_depttype=false;
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // The loader is stopped whatever the outcome.
                        imgvw_loader_newtype.clearAnimation();
                        imgvw_loader_newtype.setVisibility(View.INVISIBLE);

                        // Types are shown only when the request succeeded and returned at least
                        // one entry; otherwise a placeholder is shown and the selection fields are
                        // left as they were.
                        if(bool_depttype && !arrlst_cv_depttypes.isEmpty()){
                            List<String> list = new ArrayList<>();
                            for(int i=0;i<arrlst_cv_depttypes.size();i++){
                                list.add(arrlst_cv_depttypes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));
                            }

                            // Entries are added in list order, so spinner index i names
                            // arrlst_cv_depttypes entry i.
                            ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item,list);
                            spnnr_depttypes.setAdapter(dataAdapter);
                            // Defaults to the first type, so the selection holds a real id even if
                            // the row's type is not found below.
                            slctd_depttype_id =arrlst_cv_depttypes.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                            slctd_depttype_name =arrlst_cv_depttypes.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));

                            try{
                                // Looks for the row's current type id among the fetched types. For
                                // example, with type ids 3, 7, 9 and a row type of 7, index 1 is
                                // selected and the selected id becomes "7"; with no match the
                                // first type stays selected.
                                for(int i=0;i<arrlst_cv_depttypes.size();i++){
                                    final String id =arrlst_cv_depttypes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                                    if(id.equalsIgnoreCase(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID)))){
                                        slctd_depttype_id =id;
                                        slctd_depttype_name =arrlst_cv_depttypes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                                        spnnr_depttypes.setSelection(i);
                                        break;
                                    }
                                }
                            }catch(Exception e){
                                // A null type id in a fetched entry throws on equalsIgnoreCase;
                                // the selection is then reset to "0", which validation rejects
                                // unless the user picks a type.
                                slctd_depttype_id ="0";
                                slctd_depttype_name ="0";
                                spnnr_depttypes.setSelection(0);
                                Log.e(TAG, "onPostExecute: spinner selection error::" + e.toString());
                            }
                        }else{
                            // Reached both on request failure and on an empty result.
                            List<String> list=new ArrayList<String>();
                            list.add("no department type found.....");

                            ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item,list);
                            spnnr_depttypes.setAdapter(dataAdapter);
                        }
                    }
                }.execute();

                // Fires when the user picks an entry and also when the adapter or selection is set
                // above, keeping the shared selection fields in step with the spinner.
                spnnr_depttypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try{
                            //only when department types were loaded
                            if(arrlst_cv_depttypes.size()>0){
                                slctd_depttype_id =arrlst_cv_depttypes.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_ID));
                                slctd_depttype_name =arrlst_cv_depttypes.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE));
                            }else{
                                slctd_depttype_id="0";
                                slctd_depttype_name="0";
                            }
                        }catch(Exception e){
                            // This path also covers the list still being null, before the first
                            // fetch has created it; the selection then falls back to "0".
                            Log.e(TAG, "onItemSelected: spnnr_types error::"+e.toString());
                            slctd_depttype_id="0";
                            slctd_depttype_name="0";
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses through the shared field, which at this point holds this edit
                        // dialog.
                        alertDial.dismiss();
                    }
                });

                btn_create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //original values and values from form
                        String oldtype= _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID));
                        String oldname= _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                        String oldcode= _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_CODE));
                        String oldhod= _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_HOD));
                        String oldcontact= _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT));
                        String oldextno= _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO));
                        String oldlocation= _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION));
                        String oldactive= _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE));


                        // The type comes from the shared selection field, not from the spinner
                        // directly.
                        final String departtype= slctd_depttype_id;
                        final String departname= edtxt_deptname.getText().toString();
                        final String departcode= edtxt_deptcode.getText().toString();
                        final String hod=edtxt_hod.getText().toString();
                        final String contact = edtxt_contact.getText().toString();
                        final String extnum= edtxt_extnum.getText().toString();
                        final String locaion=edtxt_location.getText().toString();
                        final String active;
                        // Uses the same "1"/"0" encoding as the stored active value, so the
                        // no-change check can compare them.
                        if(chkbox_active.isChecked()){active="1";}else{active="0";}


                      // Connectivity is checked first; when offline only the internet error toast
                      // is shown and no field is validated.
                      if(new ConnectivityCheck(_context).isConnected()){
                          // Counts failed checks. Every check runs, so all bad fields get their
                          // error marker in one pass, and the request is sent only when the count
                          // stays 0.
                          int fields_err=0;

                          //department types related-----------------------------
                          if(departtype.equalsIgnoreCase("0")||departtype.equalsIgnoreCase("")||departtype.isEmpty()||departtype.equals(null)){
                              Toast.makeText(_context, "No type selected", Toast.LENGTH_SHORT).show();
                              fields_err++;
                          }

                          //department name related-------------------------------
                          if(departname.equalsIgnoreCase("")||departname.equalsIgnoreCase(null)||departname.isEmpty()){
                              fields_err++;edtxt_deptname.setError(act.getResources().getString(R.string.err_empty));}
                          else if(departname.length()<4){
                              fields_err++;edtxt_deptname.setError(act.getResources().getString(R.string.err_minval4));}

                          //department code related--------------------------------
                          if(departcode.equalsIgnoreCase("")||departcode.equalsIgnoreCase(null)||departcode.isEmpty()){
                              fields_err++;edtxt_deptcode.setError(act.getResources().getString(R.string.err_empty));}

                          //department HOD related---------------------------------
                          if(hod.equalsIgnoreCase("")||hod.equalsIgnoreCase(null)||hod.isEmpty()){
                              fields_err++;edtxt_hod.setError(act.getResources().getString(R.string.err_empty));}
                          else if(hod.length()<5){
                              fields_err++;edtxt_hod.setError(act.getResources().getString(R.string.err_minval5));}


                          //contact related-----------------------------------------
                          if(contact.equalsIgnoreCase("")||contact.equalsIgnoreCase(null)||contact.isEmpty()){
                              fields_err++;edtxt_contact.setError(act.getResources().getString(R.string.err_empty));}

                          //location related--------------------------------------
                          if(locaion.equalsIgnoreCase("")||locaion.equalsIgnoreCase(null)||locaion.isEmpty()){
                              fields_err++;edtxt_location.setError(act.getResources().getString(R.string.err_empty));}
                          else if(locaion.length()<5){
                              fields_err++;edtxt_location.setError(act.getResources().getString(R.string.err_minval5));}


                          //extension are not being validated

                          //checking for zero changes are made and stopping the data submittion to server
                          if(departtype.equalsIgnoreCase(oldtype)&&departname.equalsIgnoreCase(oldname)
                                  && departcode.equalsIgnoreCase(oldcode)&&hod.equalsIgnoreCase(oldhod)
                                  && contact.equalsIgnoreCase(oldcontact)&&extnum.equalsIgnoreCase(oldextno)
                                  && locaion.equals(oldlocation)&&active.equals(oldactive)){
                              Toast.makeText(_context, "No Changes were made", Toast.LENGTH_SHORT).show();
                              fields_err++;
                          }


                          //if all is good
                          if(fields_err==0){
                              new AsyncTask<String,String,String>(){

                                  // Result of the update request, written in the background and
                                  // read in onPostExecute.
                                  Boolean bool_editdept=false;

                                  @Override
                                  protected void onPreExecute() {

                                      //runs loader
                                      imgvw_loader_newtype.setVisibility(View.VISIBLE);
                                      imgvw_loader_newtype.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.rotate));
                                  }

                                  @Override
                                  protected String doInBackground(String... args) {
                                      // Sends the row's id, every form value and the database
                                      // name; the school id is not part of the update.
                                      List<NameValuePair> posting_list=new ArrayList<NameValuePair>();
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_ID), _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_DEPTS_ID))));
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID),departtype));
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT),departname));
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_CODE), departcode));
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_HOD), hod));
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), contact));
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), extnum));
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), locaion));
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), active));
                                      posting_list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));

                                      try{
                                          // Logs the whole posting list at error level, form
                                          // values included.
                                          Log.e(TAG, "doInBackground: edit depart posting list::"+posting_list.toString());
                                          //sending edit dept request to server
                                          JSONObject jsn_editdept_submit = new JsonHandler().makeHttpRequest(act.getResources().getString(R.string.url_upd_department),"POST",posting_list);

                                          Log.e(TAG, "doInBackground: edit depart json response::"+jsn_editdept_submit.toString());

                                          // Only a TAG_SUCCESS of 1 counts as a saved edit;
                                          // anything else keeps the dialog open.
                                          if(jsn_editdept_submit.getInt(act.getResources().getString(R.string.TAG_SUCCESS))==1){
                                              bool_editdept=true;
                                          }else{
                                              bool_editdept=false;
                                          }

                                      }catch(Exception e){
                                          Log.e(TAG, "doInBackground: edit depart error::"+e.toString());
                                          bool_editdept=false;
                                      }
                                      return null;
                                  }

                                  @Override
                                  protected void onPostExecute(String s) {
                                      //hiding loader and clearing animation
                                      imgvw_loader_newtype.setVisibility(View.INVISIBLE);
                                      imgvw_loader_newtype.clearAnimation();


                                      if(bool_editdept){

                                          //edit is successful, update the ContentValues at that position in the list


                                          ContentValues newcv=_arrlst_vals.get(position);
                                          // newcv is the same ContentValues object held in the
                                          // list, so these puts change the row in place; the id is
                                          // written back unchanged.
                                          newcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_ID),_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_ID)));
                                          newcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_TYPEID),departtype);
                                          newcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT),departname);
                                          newcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_CODE),departcode);
                                          newcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_HOD),hod);
                                          newcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_CONTACT),contact);
                                          newcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_EXTNO),extnum);
                                          newcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_LOCATION),locaion);
                                          newcv.put(_context.getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE),active);


                                          ((DepartmentsActivity)act).arrlst_cv_depts.remove(position);
                                          ((DepartmentsActivity)act).arrlst_cv_depts.add(position,newcv);

                                          // notifyDataSetChanged rebinds every visible card, so
                                          // the edited row shows its new values and the serial
                                          // numbers stay consistent.
                                          alertDial.dismiss();
                                          notifyDataSetChanged();
                                          ((DepartmentsActivity)act).rclrvw_depts.smoothScrollToPosition(position);
                                      }else{
                                          // On failure the dialog stays open with the entered
                                          // values, so the user can retry.
                                          Snackbar.make(act.getWindow().getDecorView().getRootView(),"something's wrong!!",Snackbar.LENGTH_SHORT).show();
                                      }
                                  }
                              }.execute();
                          }
                      }else{
                          Toast.makeText(_context, act.getResources().getString(R.string.err_internet), Toast.LENGTH_SHORT).show();
                      }
                    }
                });


                // The custom view must be set before create() so the built dialog contains the
                // form.
                adb.setView(dialog_view);
                alertDial = adb.create();
                alertDial.show();

            }
        });

        // Asks for confirmation before sending anything; the request starts only from the positive
        // button.
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder adb=new AlertDialog.Builder(_context);
                adb.setTitle("Confirm Delete");
                adb.setMessage("Are you sure to delete this Department?");

                // The confirm handler starts the delete request; the dialog closes on the button
                // press as well as through alertDial later.
                adb.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        new AsyncTask<String,String,String>(){

                            // Result of the delete request, read on the UI thread in
                            // onPostExecute.
                            Boolean bool_dlt=false;
                            // The row object is captured when the user confirms, so the request
                            // and the later removal refer to that row even if positions shift
                            // while the request is in flight.
                            final ContentValues dltcv = _arrlst_vals.get(position);

                            @Override
                            protected void onPreExecute() {
                                //shows deletion progress
                                Toast.makeText(_context, "Deleting.....", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected String doInBackground(String... args) {
                                try{
                                    List<NameValuePair> posting_list=new ArrayList<NameValuePair>();
                                    // Only the department id and database name are sent.
                                    posting_list.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_SI_DEPTS_ID),dltcv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_ID))));
                                    posting_list.add(new BasicNameValuePair(_context.getResources().getString(R.string.TAG_DBNAME),_dbname));

                                    Log.e(TAG, "doInBackground: delete dept posting list::"+posting_list.toString());

                                    JSONObject jsn_dlt_dept = new JsonHandler().makeHttpRequest(_context.getResources().getString(R.string.url_dlt_department),"POST",posting_list);

                                    Log.e(TAG, "doInBackground: delete dept json response::"+jsn_dlt_dept.toString());

                                    // Only a TAG_SUCCESS of 1 counts as a deletion; other values
                                    // leave the list untouched.
                                    if(jsn_dlt_dept.getInt(_context.getResources().getString(R.string.TAG_SUCCESS))==1){
                                        bool_dlt=true;
                                    }else{
                                        bool_dlt=false;
                                    }
                                }catch(Exception e){

                                    Log.e(TAG, "doInBackground: deleting error::"+e.toString());
                                    bool_dlt=false;
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                if(bool_dlt){
                                    // Dismisses whatever dialog alertDial holds, which is the
                                    // confirmation dialog created in this handler unless another
                                    // was opened since.
                                    alertDial.dismiss();

                                    // The row is found by indexOf rather than by the bound
                                    // position, because rows may have moved since the click; -1
                                    // means it is no longer in the activity's list and nothing is
                                    // removed.
                                    int dltpos = ((DepartmentsActivity)act).arrlst_cv_depts.indexOf(dltcv);
                                    if(dltpos >= 0){
                                        ((DepartmentsActivity)act).arrlst_cv_depts.remove(dltpos);
                                    }
                                    notifyDataSetChanged();
                                    // Math.max turns a -1 index into 0. For example, deleting
                                    // index 2 of 5 rows removes it and notifies the range starting
                                    // at 2 with the new size of 4.
                                    notifyItemRangeChanged(Math.max(dltpos, 0), ((DepartmentsActivity)act).arrlst_cv_depts.size());
                                    Toast.makeText(_context, "Department Deleted", Toast.LENGTH_SHORT).show();
                                }else{
                                    // On failure the row stays in the list and only a toast is
                                    // shown.
                                    Toast.makeText(_context, "Something's wrong", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }.execute();
                    }
                });
                adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the confirmation dialog through the shared field without sending
                        // any request.
                        alertDial.dismiss();
                    }
                });

                // Stored in alertDial so the cancel and delete handlers can dismiss it.
                alertDial=adb.create();
                alertDial.show();
            }
        });
    }



    @Override
    public int getItemCount() {
        // The item count is read from the list passed to the constructor on every call.
        return _arrlst_vals.size();
    }

    /**
     * Caches the card's views so binding does not repeat findViewById lookups.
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
            imgvw_active= (ImageView)view.findViewById(R.id.imgvw_active);
            imgbtn_edit=(ImageButton)view.findViewById(R.id.imgbtn_edit);
            imgbtn_dlt=(ImageButton)view.findViewById(R.id.imgbtn_dlt);

            // Sets the adapter-wide act field each time a holder is built; the cast throws
            // ClassCastException if the adapter was built with a context that is not an Activity.
            act = (Activity) _context;
        }
    }



}
