/*
 * Shows one task passed in by the launching intent and fills a table with the updates posted on
 * it, fetched from a server. onCreate reads the task's ContentValues and the school id from the
 * intent and the database name from the session preferences, fills the text views, wires the
 * status and post buttons, and starts getupdates. getupdates posts the task id and database name,
 * parses the employee and student update arrays into two list fields, and then builds one table
 * row per entry. If both lists come back empty, the error view is shown instead. The home menu
 * item opens EmpDashActivity with the school id.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class TaskDetailActivity extends AppCompatActivity {
    /**
     * Held so the anonymous listeners and the AsyncTask can pass the activity wherever a Context
     * is needed.
     */
    Context context=this;
    ContentValues cv_task;

    /**
     * "404" is the fallback for the school id and database name when the intent extra or
     * preference is missing. The task strings are filled only from the intent in onCreate.
     */
    String _schoolid="404",TAG="TaskDetAct",_dbname="404",
            _taskid,_taskstat,_sdate,_edate,_desc,_tasktitle;

    SharedPreferences spref_sess; SharedPreferences.Editor edtr_sess;
    JsonHandler jhndlr =new JsonHandler();
    ConnectivityCheck connchk;
    Animation anim_rotate;

    TextView txtvw_title,txtvw_stat,txtvw_sdate,txtvw_edate,txtvw_desc,txtvw_error;
    ImageView imgvw_loader;
    EditText edtxt_upd;
    Button btn_stat,btn_post;

    /**
     * Kept as a field so the dialog's close listener, built before the dialog exists, can dismiss
     * it when clicked.
     */
    AlertDialog statusDialog;

    /**
     * Written by getupdates.doInBackground on a worker thread and read in onPostExecute on the UI
     * thread. AsyncTask makes the background writes visible there.
     */
    ArrayList<ContentValues> arrlst_updemp,arrlst_updstd;
    TableLayout tbllt_container;
    TableRow tblrow_head;
    /**
     * Reads the task from the intent, fills the fixed labels, wires the buttons, and ends by
     * starting the update fetch. The views must be bound before getupdates runs, because
     * onPreExecute uses the loader view right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        Toolbar toolbar_main = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar_main);
        toolbar_main.setNavigationIcon(R.drawable.ic_back);
        toolbar_main.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); //Close Current Activity
            }
        });
        // A single try covers every intent read, so a missing extra or a null cv_task stops the
        // remaining fields and only resets the school id. The task strings then stay null.
        try{
            _schoolid=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            cv_task=getIntent().getParcelableExtra(getResources().getString(R.string.TAG_SI_TASKS));
            Log.e(TAG, "onCreate: cv_task::"+cv_task.toString() );
            // Each task field is read from the ContentValues under a key taken from string
            // resources, so the sender must use the same resource names.
            _taskid=cv_task.getAsString(getResources().getString(R.string.TAG_SI_TASKS_ID));
            _tasktitle=cv_task.getAsString(getResources().getString(R.string.TAG_SI_TASKS_TITLE));
            _taskstat=cv_task.getAsString(getResources().getString(R.string.TAG_SI_TASKS_STAT));
            _edate=cv_task.getAsString(getResources().getString(R.string.TAG_SI_TASKS_EDATE));
            _sdate=cv_task.getAsString(getResources().getString(R.string.TAG_SI_TASKS_SDATE));
            _desc=cv_task.getAsString(getResources().getString(R.string.TAG_SI_TASKS_DESC));
        }
        catch (Exception e){
            Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
            _schoolid="404";
        }

        // Mode 0 is Context.MODE_PRIVATE. The database name is read here and later sent with every
        // update request.
        spref_sess=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess=spref_sess.edit();
        _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");

        connchk=new ConnectivityCheck(context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        anim_rotate= AnimationUtils.loadAnimation(context, R.anim.rotate);

        imgvw_loader=(ImageView)findViewById(R.id.imgvw_loader);
        txtvw_title=(TextView) findViewById(R.id.txtvw_title);
        txtvw_stat=(TextView) findViewById(R.id.txtvw_stat);
        txtvw_sdate=(TextView) findViewById(R.id.txtvw_sdate);
        txtvw_edate=(TextView) findViewById(R.id.txtvw_edate);
        txtvw_desc=(TextView) findViewById(R.id.txtvw_desc);
        txtvw_error=(TextView) findViewById(R.id.txtvw_error);

        edtxt_upd=(EditText)findViewById(R.id.edtxt_upd);
        btn_stat=(Button)findViewById(R.id.btn_stat);
        btn_post=(Button)findViewById(R.id.btn_post);

        tbllt_container=(TableLayout)findViewById(R.id.tbllt_container);
        tblrow_head=(TableRow)findViewById(R.id.tblrow_head);

        // TextView shows null text as empty, so a failed intent read leaves these labels blank
        // rather than crashing here.
        txtvw_title.setText(_tasktitle);
        txtvw_stat.setText(_taskstat);
        txtvw_sdate.setText(_sdate);
        txtvw_edate.setText(_edate);
        txtvw_desc.setText(_desc);

        btn_stat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is only built when online. Otherwise the connectivity helper is
                // handed the root view instead.
                if(connchk.isConnected()){
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

                    LayoutInflater li_choice = getLayoutInflater();
                    View dialogView = li_choice.inflate(R.layout.dial_stat, null);
                    dialogBuilder.setView(dialogView);

                    // The list order fixes the spinner indexes: 0 is "Assigned" and 1 is
                    // "Completed".
                    List<String> stat_list=new ArrayList<>();
                    stat_list.add("Assigned"); stat_list.add("Completed");
                    Spinner spnnr_stat=(Spinner) dialogView.findViewById(R.id.spnnr_stat);
                    spnnr_stat.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, stat_list));

                    // A stored status of "completed", in any letter case, selects index 1. Any
                    // other value keeps the spinner's default index 0.
                    if(_taskstat.equalsIgnoreCase("completed")){
                        spnnr_stat.setSelection(1);
                    }


                    Button btn_close=(Button) dialogView.findViewById(R.id.btn_close);
                    btn_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            statusDialog.dismiss();
                        }
                    });

                    Button btn_change =(Button) dialogView.findViewById(R.id.btn_change);
                    btn_change.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Connectivity is checked again at click time with a new helper, which
                            // also replaces the shared connchk field.
                            connchk=new ConnectivityCheck(context);
                            if(connchk.isConnected()){
                                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
                            }
                            else{
                                connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                            }
                        }
                    });

                    dialogBuilder.setTitle("Book Details");
                    // statusDialog is assigned before show(), so the close listener always finds
                    // it set by the time the user can tap it.
                    statusDialog = dialogBuilder.create();
                    statusDialog.show();
                }
                else{
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });

        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posting needs a connection and a non-empty update text, checked in that order.
                connchk=new ConnectivityCheck(context);
                if(connchk.isConnected()){
                    // Only an exactly empty string is rejected. Whitespace-only text passes to the
                    // else branch.
                    if(edtxt_upd.getText().toString().equals("")){
                        edtxt_upd.setError("*value cannot be null");
                    }
                    else{
                        Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });

        // Runs once per onCreate. The table starts as laid out and is replaced when the fetch
        // finishes.
        new getupdates().execute();

    }

    /**
     * Uses the shared menu_school_org_tab menu, whose action_home item is handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home) {
            Intent nxt=new Intent(context, EmpDashActivity.class);  //Redirect to Dashboard Activity
            nxt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            startActivity(nxt);
            // finish() drops this screen, so pressing back on the dashboard does not return here.
            finish();
        }

        // Falls through to the superclass for every item, including action_home after it has been
        // handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the task's updates in the background and rebuilds the table on the UI thread. The
     * three String type parameters go unused: execute() gets no arguments and the result is always
     * null.
     */
    public class getupdates extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            // The rotating loader stays visible until onPostExecute clears it, which happens
            // whether or not the fetch succeeds.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The lists are recreated on every run, so onPostExecute never sees a previous run's
            // entries or a null list, even when the request below fails.
            arrlst_updemp=new ArrayList<>();
            arrlst_updstd=new ArrayList<>();
            List<NameValuePair> nvp_in=new ArrayList<NameValuePair>();
            // The request body carries only the task id, under the employee-update task-id key,
            // and the session database name.
            nvp_in.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_TASKID),_taskid));
            nvp_in.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            JSONObject jobj_taskupd;
            try {
                jobj_taskupd=jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_taskupdates),"POST", nvp_in);//pass link as String
                Log.e(TAG, "doInBackground: taskupd response::"+jobj_taskupd.toString() );
                int success=jobj_taskupd.getInt(getResources().getString(R.string.TAG_SUCCESS));

                // Only a success value of 1 is parsed. Any other value leaves both lists empty, so
                // onPostExecute shows the error view.
                if (success == 1) {
                    JSONArray jarr_empupd, jarr_stdupd;
                    // The employee and student arrays each sit in their own try. A missing or
                    // malformed employee array does not stop the student array from loading.
                    // Entries added before a failing element stay in the list.
                    try  {
                        ContentValues cv;
                        jarr_empupd=jobj_taskupd.getJSONArray(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP));
                        for(int i=0;i<jarr_empupd.length();i++){
                            JSONObject jobj_task=jarr_empupd.getJSONObject(i);
                            String _id=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_ID));
                            String _cont=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_CONT));
                            // This local _taskid hides the activity field of the same name inside
                            // the loop, so the field keeps the task from the intent.
                            String _taskid=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_TASKID));
                            String _depid=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_DEPID));
                            String _empid=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_EMPID));
                            String _upddate=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_UPDDATE));
                            String _empfname=jobj_task.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME));
                            String _emplname=jobj_task.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME));

                            // A new ContentValues per entry, because each one is stored in the
                            // list by reference.
                            cv=new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_ID),_id);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_CONT),_cont);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_TASKID),_taskid);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_DEPID),_depid);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_EMPID),_empid);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_UPDDATE),_upddate);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME),_empfname);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME),_emplname);
                            arrlst_updemp.add(cv);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: jarr_empupd error::"+e.toString());
                    }
                    try  {
                        ContentValues cv;
                        // Same parsing as above, for updates posted by students, with their
                        // student, batch and class ids plus first and last names.
                        jarr_stdupd=jobj_taskupd.getJSONArray(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD));
                        for(int i=0;i<jarr_stdupd.length();i++){
                            JSONObject jobj_task=jarr_stdupd.getJSONObject(i);
                            String _id=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_ID));
                            String _cont=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_CONT));
                            String _taskid=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_TASKID));
                            String _stdid=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_STDID));
                            String _batchid=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_BATCHID));
                            String _classid=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_CLASSID));
                            String _upddate=jobj_task.getString(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_UPDDATE));
                            String _stdfname=jobj_task.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                            String _stdlname=jobj_task.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));

                            // The id and task id are stored under the employee-update keys.
                            // onPostExecute reads only the content, name and date keys from these
                            // entries.
                            cv=new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_ID),_id);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_CONT),_cont);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_TASKID),_taskid);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_STDID),_stdid);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_BATCHID),_batchid);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_CLASSID),_classid);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_UPDDATE),_upddate);
                            cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),_stdfname);
                            cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),_stdlname);
                            arrlst_updstd.add(cv);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: jarr_empupd error::"+e.toString());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: taskupdatefetch error::"+e.toString() );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader is stopped first, so it disappears even if building the rows throws.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            try {
                // The table is rebuilt only when at least one list has entries. Otherwise the
                // table is hidden and txtvw_error is shown.
                if(arrlst_updemp.size()>0 || arrlst_updstd.size()>0){
                    ArrayList<TableRow> temp_rowlist=new ArrayList<>();
                    // Clearing the container also removes the header row, so it is added back
                    // first to stay at the top above the new rows.
                    tbllt_container.removeAllViews();
                    tbllt_container.addView(tblrow_head);
                    ContentValues cont_fill;
                    TableRow temp_row;
                    // Employee rows come first. Their serial numbers count from 1 by list
                    // position.
                    for(int i=0; i<arrlst_updemp.size(); i++){
                        cont_fill=arrlst_updemp.get(i);
                        // Each row is inflated from row5_taskupd without a parent and is attached
                        // later, in the striping loop.
                        temp_row=(TableRow)View.inflate(context, R.layout.row5_taskupd,null);
                        ((TextView)temp_row.findViewById(R.id.txtvw_sno)).setText((i+1)+"");
                        ((TextView)temp_row.findViewById(R.id.txtvw_cont)).setText(cont_fill.getAsString(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_CONT)));
                        ((TextView)temp_row.findViewById(R.id.txtvw_postby)).setText(cont_fill.getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME))+" "+cont_fill.getAsString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
                        ((TextView)temp_row.findViewById(R.id.txtvw_postdate)).setText(cont_fill.getAsString(getResources().getString(R.string.TAG_SI_TASKUPDBYEMP_UPDDATE)));
                        ((ImageButton)temp_row.findViewById(R.id.imgbtn_dlt)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
                            }
                        });
                        temp_rowlist.add(temp_row);
                    }

                    // Student rows follow the employee rows, and their serial numbers restart at
                    // 1. With 2 employee and 3 student updates the column reads 1, 2, 1, 2, 3.
                    for(int i=0; i<arrlst_updstd.size(); i++){
                        cont_fill=arrlst_updstd.get(i);
                        // The poster column joins the first and last name with one space. A
                        // missing name key shows as the text "null".
                        temp_row=(TableRow)View.inflate(context, R.layout.row5_taskupd,null);
                        ((TextView)temp_row.findViewById(R.id.txtvw_sno)).setText((i+1)+"");
                        ((TextView)temp_row.findViewById(R.id.txtvw_cont)).setText(cont_fill.getAsString(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_CONT)));
                        ((TextView)temp_row.findViewById(R.id.txtvw_postby)).setText(cont_fill.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))+" "+cont_fill.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                        ((TextView)temp_row.findViewById(R.id.txtvw_postdate)).setText(cont_fill.getAsString(getResources().getString(R.string.TAG_SI_TASKUPDBYSTD_UPDDATE)));
                        ((ImageButton)temp_row.findViewById(R.id.imgbtn_dlt)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The student row's delete button checks connectivity on each
                                // click with a fresh helper, like the other buttons.
                                connchk=new ConnectivityCheck(context);
                                if(connchk.isConnected()){
                                    Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
                                }
                                else{
                                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                                }
                            }
                        });
                        temp_rowlist.add(temp_row);
                    }

                    // Striping uses the position in the combined list, not the serial number. In
                    // the 2+3 example, positions 0, 2 and 4 (employee 1, student 1 and student 3)
                    // get the light grey background.
                    for(int i=0; i<temp_rowlist.size(); i++){
                        temp_row=temp_rowlist.get(i);
                        if(i%2==0){
                            temp_row.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        // Rows are added in list order, after the header that was added back
                        // above.
                        tbllt_container.addView(temp_row);
                    }

                    // Both views are switched explicitly, because an earlier state may have left
                    // either one visible.
                    tbllt_container.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }
                else{
                    tbllt_container.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: taskupdatefetch error::"+e.toString() );
                tbllt_container.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
