/*
 * Lets an employee mark daily attendance for the students of one batch and post it to a server.
 * When the view is created, it reads the database name and user id from session preferences and
 * sets the date button to today. It then starts two background fetches, timetables for the school
 * and batches for the user, which fill two spinners. Selecting a batch stores its batch and class
 * ids and runs a student fetch that rebuilds a table with one row per student, each holding a
 * present/absent switch and a reason field. On submit, the selected timetable, batch, class,
 * school and date are combined with each row's status into one parameter list per student, and a
 * final task posts these one request at a time and closes the activity when every request
 * succeeds. The spinner selections, the date and the student list live in fields shared between
 * the listeners and the four nested tasks.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Must be attached to an EmpAcademicsTabActivity, whose school id it reads when the view is
 * created; the nested task classes read and write the fragment's fields directly rather than
 * passing results back.
 */
public class EmpAttendFragment extends Fragment {
    Activity act;
    TableLayout tbllt_container;
    TableRow tblrow_head;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ConnectivityCheck connchk;
    TextView txtvw_error;
    Animation anim_rotate;
    ImageView imgvw_loader,imgvw_loader2;
    ImageButton imgbtn_submit;
    Spinner spnnr_tmtbl,spnnr_batch;
    /**
     * arrlst_stds is index-aligned with the table's student rows, so row i+1 holds student i;
     * arrlst_tmtbls and arrlst_batch are index-aligned with their spinner entries when non-empty,
     * which the selection listeners rely on when they look up ids by position.
     */
    ArrayList<ContentValues> arrlst_stds,arrlst_tmtbls,arrlst_batch;
    /**
     * One parameter list per student, rebuilt on every submit and read by submitattnd, which
     * appends the database name to each list before posting it.
     */
    ArrayList<List<NameValuePair>> arrlst_finalattnd;
    Button btn_sdate;

    /**
     * "404" marks a value that is not yet loaded or selected; the selection listeners reset ids to
     * it when their list is empty, and submit compares sdate against it.
     */
    String
            _dbname="404",
            _schoolid="404",
            _id="404",
            TAG ="TakeAttndAct",
            slctdtimeid="404",
            slctdbatchid="404",
            sdate="404",
            slctdclassid="404";
    /**
     * dd, mm and yy hold the date sent with the attendance, with mm zero-based as Calendar returns
     * it; they also seed the picker, so it reopens on the last chosen day.
     */
    int mm=0,yy=0,dd=0,mm2=0,yy2=0,dd2=0,l=0;


    /**
     * One handler shared by all four tasks for their POST requests, each of which is read back as
     * a JSONObject.
     */
    JsonHandler jhndlr =new JsonHandler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emp_attend, container, false);
        act=getActivity();
        // The cast requires the hosting activity to be an EmpAcademicsTabActivity; any other host
        // throws ClassCastException here.
        _schoolid = ((EmpAcademicsTabActivity)act)._schoolid;


        spref_sess= act.getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);

        edtr_sess =spref_sess.edit();

        // Both values fall back to "404" when the session has no entry; the database name is added
        // to every request, and _id is sent under the employee id key when batches are fetched.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");

        btn_sdate=(Button)view.findViewById(R.id.btn_sdate);

        Calendar c = Calendar.getInstance();
        dd = c.get(Calendar.DATE);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);
        dd2 = c.get(Calendar.DATE);
        mm2 = c.get(Calendar.MONTH);
        yy2 = c.get(Calendar.YEAR);
        // The month name is looked up in arr_months by the zero-based month, so month index 0
        // shows the array's first entry.
        btn_sdate.setText(dd+" "+getResources().getStringArray(R.array.arr_months)[mm]+", "+yy);
        // The month is shifted by one and no part is zero-padded: for month index 2 and day 6,
        // sdate ends in "-3-6".
        sdate=yy+"-"+(mm+1)+"-"+dd;
        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on yy, mm and dd; onDateSet updates the label, sdate and those
                // fields together, so the label, the value that is submitted and the next opening
                // of the picker all agree.
                new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        btn_sdate.setText(dayOfMonth+" "+getResources().getStringArray(R.array.arr_months)[month]+", "+year);
                        sdate=year+"-"+(month+1)+"-"+dayOfMonth;
                        yy=year;
                        mm=month;
                        dd=dayOfMonth;
                    }
                },yy,mm,dd).show();
            }
        });

        // One rotate animation is shared by both loader images.
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        imgvw_loader =(ImageView)view.findViewById(R.id.imgvw_loader);
        imgvw_loader2 =(ImageView)view.findViewById(R.id.imgvw_loader2);
        imgbtn_submit=(ImageButton)view.findViewById(R.id.imgbtn_submit);
        tbllt_container=(TableLayout)view.findViewById(R.id.tbllt_container);
        tblrow_head=(TableRow)view.findViewById(R.id.tblrow_head);
        txtvw_error=(TextView)view.findViewById(R.id.txtvw_error);
        spnnr_tmtbl=(Spinner)view.findViewById(R.id.spnnr_tmtbl);
        spnnr_batch=(Spinner)view.findViewById(R.id.spnnr_batch);
        spnnr_tmtbl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The list is assigned in gettimetable's background step; when it is empty, the
                // spinner shows one placeholder entry, so position 0 maps to no timetable and the
                // id falls back to "404".
                if(arrlst_tmtbls.size()>0){
                    slctdtimeid=arrlst_tmtbls.get(position).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                }else{
                    slctdtimeid="404";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(arrlst_batch.size()>0){
                    // Batch and class ids are both taken from the same entry, so the student fetch
                    // always receives a matching pair.
                    slctdbatchid=arrlst_batch.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid=arrlst_batch.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }else{
                    slctdbatchid="404";
                    slctdclassid="404";
                }
                // Every batch selection, the placeholder included, reruns the student fetch with
                // the current ids; this listener is the only place getstd is started, so the
                // student list loads only after the spinner reports a selection.
                new getstd().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imgbtn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked only on submit; the fetch tasks send their requests
                // without this check.
                connchk = new ConnectivityCheck(getContext());
                if (connchk.isConnected()) {
                    // The checks run in a fixed order: connection, timetable, batch, date and then
                    // students. The first one that fails shows its toast, and nothing is posted.
                    if(arrlst_tmtbls.size()>0){
                        if(arrlst_batch.size()>0){
                            if(sdate.equals("404")){
                                Toast.makeText(getContext(),"No Date Seleted!",Toast.LENGTH_SHORT).show();
                            }else{

                                    // arrlst_stds is emptied in getstd.onPreExecute, so a submit
                                    // made while students are still loading ends up in the "No
                                    // Students Found" branch.
                                    if(arrlst_stds.size()>0){
                                    arrlst_finalattnd=new ArrayList<List<NameValuePair>>();
                                    List<NameValuePair> params;
                                    // child 0 is the header row
                                    for(int i=1;i<tbllt_container.getChildCount();i++){
                                        // Row i belongs to student i-1 because rows are added in
                                        // arrlst_stds order after the header; every id except the
                                        // student's is the same for all rows.
                                        String
                                                _stdid = arrlst_stds.get(i-1).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID)),
                                                _timetableid = slctdtimeid,
                                                _batchid = slctdbatchid,
                                                _classid = slctdclassid,
                                                _schlid = _schoolid,
                                                _sdate = sdate;
                                        TableRow tbrw = (TableRow) tbllt_container.getChildAt(i);
                                        // A row counts as present unless its switch tag says
                                        // absent; the "A" set here is always replaced by one of
                                        // the two branches below.
                                        String
                                                status = "A",
                                                reason = "";
                                        // The tag is the boxed Integer drawable id set by the
                                        // row's switch listener, and equals compares the ids, so
                                        // switch_a means absent and any other tag means present.
                                        boolean bool = (((ImageButton) tbrw.findViewById(R.id.imgbtn_switch)).getTag().equals(R.drawable.switch_a))?true:false;
                                        if (bool) {
                                            status = "A";
                                            reason = ((EditText) tbrw.findViewById(R.id.edtxt_reason)).getText().toString();
                                            // Empty text and the literal "no reason" are both sent
                                            // as an empty reason; the "~" that a present row
                                            // receives is not read, because the reason is taken
                                            // only for absent rows.
                                            if(reason.equals("")||reason.equals("no reason")){
                                                reason = "";
                                            }
                                        } else {
                                            status = "P";
                                        }
                                            // Eight pairs per student in a fixed key order;
                                            // submitattnd later adds the database name as a ninth.
                                            params = new ArrayList<NameValuePair>();
                                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_TIMETABLEID), _timetableid));
                                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_STDID), _stdid));
                                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_BATCHID), _batchid));
                                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_CLASSID), _classid));
                                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_SCHLID), _schlid));
                                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_DATE), _sdate));
                                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_STAT), status));
                                            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_REASON), reason));
                                        arrlst_finalattnd.add(params);
                                    }

                                    // One submit task is started per click, after every row has
                                    // been collected.
                                    new submitattnd().execute();
                                    }
                                    else {
                                        Toast.makeText(getContext(),"No Students Found",Toast.LENGTH_SHORT).show();
                                    }

                                Log.e(TAG, "onClick:finalattnd arrlst::"+String.valueOf(arrlst_finalattnd) );
                            }
                        }else{
                            Toast.makeText(getContext(),"No Batch Found",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(getContext(),"No TimeTable Found!",Toast.LENGTH_SHORT).show();
                    }
                }

                else{
                    // The error text is read from resources through getContext, the same context
                    // used for the toast.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

       // Timetables and batches are loaded each time the view is created; students follow through
       // the batch spinner's listener.
       new gettimetable().execute();
        new getbatch().execute();
        return view;
    }

    /**
     * Fetches the school's timetables for the current date and fills the timetable spinner. The
     * date sent is taken from the clock when the task runs, not from the date button.
     */
    public class gettimetable extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            // Both this task and getbatch use imgvw_loader, so whichever finishes first hides it
            // while the other may still be running.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list is assigned before the request, so a failed or unsuccessful response
            // leaves it empty and onPostExecute shows the placeholder.
            arrlst_tmtbls=new ArrayList<ContentValues>();
            Calendar cal=Calendar.getInstance();
            // Built in the same unpadded year-month-day form as sdate.
            String date =cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);
            List<NameValuePair> nvpList=new ArrayList<NameValuePair>();
            nvpList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID),_schoolid));
            nvpList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE),date));
            nvpList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            try{
                Log.e(TAG, "doInBackground: posting list::"+nvpList.toString() );
                JSONObject jsonObject =jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_timetable_forempattnd),"POST",nvpList);
                Log.e(TAG, "doInBackground: timetable response::"+jsonObject.toString() );
                // Entries are parsed only when the success value is 1. Any exception, including a
                // missing key or a null response, is caught below and keeps only the entries added
                // before it.
                if(jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    JSONArray jsonArray=jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE));
                    // Each entry is copied into ContentValues under the same keys, in server
                    // order, which becomes the spinner order.
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject innerobj=jsonArray.getJSONObject(i);
                        String
                                _id=innerobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID)),
                                _label=innerobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL)),
                                _sdate=innerobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE)),
                                _edate=innerobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE)),
                                _schlid=innerobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID)),
                                _active=innerobj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE));
                        ContentValues cv=new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ID),_id);
                        cv.put(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL),_label);
                        cv.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE),_sdate);
                        cv.put(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE),_edate);
                        cv.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID),_schlid);
                        cv.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE),_active);
                        arrlst_tmtbls.add(cv);
                    }

                }

            }catch (Exception e){
                Log.e(TAG, "doInBackground: timetable fetch error::"+e.toString() );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            try{
                if(arrlst_tmtbls.size()>0){
                    ArrayList<Map<String,String>> mapList=new ArrayList<Map<String, String>>();
                    for(int i=0;i<arrlst_tmtbls.size();i++){
                        ContentValues innerCv=arrlst_tmtbls.get(i);
                        String
                                _label=innerCv.getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL)),
                                _sdate=innerCv.getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE)),
                                _edate=innerCv.getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));

                        // Server dates are reversed by splitting on hyphens, so a value a-b-c
                        // becomes c-b-a. A date with fewer than two hyphens throws, and the catch
                        // below sets the placeholder adapter.
                        String sdate2=_sdate.split("\\-")[2]+"-"+_sdate.split("\\-")[1]+"-"+_sdate.split("\\-")[0];
                        String edate2=_edate.split("\\-")[2]+"-"+_edate.split("\\-")[1]+"-"+_edate.split("\\-")[0];

                        Map<String,String> map=new HashMap<String,String>();
                        map.put(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL),_label);
                        // The start-date key is reused here to hold the bracketed range text,
                        // which the adapter shows in the second text view.
                        map.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE),"("+sdate2+" - "+edate2+")");
                        mapList.add(map);
                    }
                    // Binds the label key to textView1 and the range key to textView2 of
                    // row_spinner_2, one row per timetable in list order.
                    SimpleAdapter adp_str_ar_spn = new SimpleAdapter(act,mapList,R.layout.row_spinner_2,new String[]{getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL),getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE)}, new int[]{R.id.textView1,R.id.textView2});
                    spnnr_tmtbl.setAdapter(adp_str_ar_spn);
                    // Set to the first entry up front, so a submit without touching the spinner
                    // still carries a timetable id.
                    slctdtimeid=arrlst_tmtbls.get(0).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                }else{
                    List<String> list = new ArrayList<String>();
                    list.add("No Time Table Found");
                    // A single placeholder entry keeps the spinner non-empty, and the listener
                    // maps it back to "404".
                    ArrayAdapter adp_str_ar = new ArrayAdapter(act, android.R.layout.simple_spinner_item, list);
                    spnnr_tmtbl.setAdapter(adp_str_ar);
                }

            }catch(Exception e){
                // On any failure while building the adapter, the spinner gets the same placeholder
                // as for an empty list.
                Log.e(TAG, "onPostExecute: timetable fetch error::"+e.toString() );
                List<String> list = new ArrayList<String>();
                list.add("No Time Table Found");
                ArrayAdapter adp_str_ar = new ArrayAdapter(act, android.R.layout.simple_spinner_item, list);
                spnnr_tmtbl.setAdapter(adp_str_ar);
            }
        }
    }



    /**
     * Fetches the batches for the school id and the session user id and fills the batch spinner
     * with class code, section and batch name.
     */
    public class getbatch extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list before the request, for the same reason as in gettimetable: any failure
            // leaves it empty or partly filled, never holding the previous load.
            arrlst_batch=new ArrayList<>();
            List<NameValuePair> nvpList=new ArrayList<NameValuePair>();
            nvpList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
            nvpList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMPS_ID), _id));
            nvpList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_batches_byempid), "POST", nvpList);
                Log.e(TAG, "doInBackground: batchfetch response::" +jsonObject.toString());
                // Only a success value of 1 is parsed; otherwise the list stays empty and the
                // placeholder is shown.
                if (jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject innerobj=jsonArray.getJSONObject(i);
                       
                        // Twelve fields are read per batch. getString throws if any key is
                        // missing, which ends the loop through the catch and keeps only the
                        // batches read before it.
                        String
                                _id=innerobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID)),
                                _name=innerobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)),
                                _code=innerobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE)),
                                _classid=innerobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID)),
                                _schlid=innerobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID)),
                                _sdate=innerobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE)),
                                _edate=innerobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE)),
                                _stat=innerobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT)),
                                _active=innerobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE)),
                                _classname=innerobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME)),
                                _classcode=innerobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE)),
                                _sectioname=innerobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                        ContentValues cv=new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), _id);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), _name);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), _code);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), _classid);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schlid);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), _sdate);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), _edate);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), _stat);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), _active);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), _classname);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), _classcode);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), _sectioname);

                        arrlst_batch.add(cv);
                    }
                }
                }catch (Exception e){
                Log.e(TAG, "doInBackground: batchfetch error::"+e.toString() );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            try{
                if(arrlst_batch.size()>0){
                    ArrayList<String> arr_nm=new ArrayList<>();
                    for(int i=0;i<arrlst_batch.size();i++){
                        // Each label has the form "(classcode section) - batchname", in the same
                        // order as arrlst_batch.
                        arr_nm.add("("+arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_CODE))+" "+arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME))+")"+" - "+arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));
                    }
                    ArrayAdapter adp_str_ar = new ArrayAdapter(act, android.R.layout.simple_spinner_item, arr_nm);
                    spnnr_batch.setAdapter(adp_str_ar);
                    // Both ids are set from the first entry up front; the selection listener sets
                    // the same pair again when the spinner reports position 0.
                    slctdbatchid=arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid=arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));

                }else{
                    // With no batches, the placeholder entry makes the listener reset both ids to
                    // "404" and still start a student fetch.
                    List<String> list = new ArrayList<String>();
                    list.add("No Batch Found");
                    ArrayAdapter adp_str_ar = new ArrayAdapter(act, android.R.layout.simple_spinner_item, list);
                    spnnr_batch.setAdapter(adp_str_ar);
                }

            }catch(Exception e){
                Log.e(TAG, "onPostExecute: batchfetch error::"+e.toString() );
                List<String> list = new ArrayList<String>();
                list.add("No Batch Found");
                ArrayAdapter adp_str_ar = new ArrayAdapter(act, android.R.layout.simple_spinner_item, list);
                spnnr_batch.setAdapter(adp_str_ar);
            }
        }
    }


    /**
     * Fetches the students of the selected batch and class and rebuilds the attendance table from
     * them.
     */
    public class getstd extends AsyncTask<String,String,String>{
    /**
     * The task's own result list, handed to arrlst_stds only on the UI thread.
     */
    ArrayList<ContentValues> lst_stds;

    @Override
    protected void onPreExecute() {
        // No students are listed while the fetch runs, so a submit meanwhile is refused instead of
        // posting the previous batch's rows under the new batch id.
        arrlst_stds = new ArrayList<ContentValues>();
        imgvw_loader.startAnimation(anim_rotate);
        imgvw_loader.setVisibility(View.VISIBLE);
    }

    @Override
    protected String doInBackground(String... params) {
        // The students are gathered in the task's own list, which replaces arrlst_stds in
        // onPostExecute together with the table, so the two stay the same length.
        lst_stds = new ArrayList<ContentValues>();
        List<NameValuePair> nvpList=new ArrayList<NameValuePair>();
        // The ids are read when the background step runs, so they are the values left by the
        // latest selection.
        nvpList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchid));
        nvpList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), slctdclassid));
        nvpList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

        try {
            Log.e(TAG, "doInBackground: posting list::"+nvpList.toString() );
            JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_bybatchandclass), "POST", nvpList);
            Log.e(TAG, "doInBackground: response::"+jsonObject.toString() );
            // Only a success value of 1 fills the list; any other reply or exception leaves it
            // empty, and the error text is shown.
            if (jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject innerobj = jsonArray.getJSONObject(i);
                    String
                            _id = innerobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID)),
                            _fname = innerobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)),
                            _lname = innerobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)),
                            _fthrname = innerobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME)),
                            _admsno = innerobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO)),
                            _rollno = innerobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO)),
                            _active = innerobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));

                    ContentValues cv = new ContentValues();
                    cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), _id);
                    cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), _fname);
                    cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), _lname);
                    cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), _fthrname);
                    cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), _admsno);
                    cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), _rollno);
                    cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), _active);

                    lst_stds.add(cv);
                }
            }
        }catch (Exception e){
            Log.e(TAG, "doInBackground: StdFetch Error::"+e.toString() );
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        imgvw_loader.clearAnimation();
        imgvw_loader.setVisibility(View.INVISIBLE);
        // After this swap, arrlst_stds matches the rows built below one for one.
        arrlst_stds = lst_stds;
        try{
        if(arrlst_stds.size()>0){
            int query_counter=0;
            ArrayList<ArrayList<String>> arrarrlst_data=new ArrayList<ArrayList<String>>();
            // Removing every row and re-adding the header keeps the header as child 0, which the
            // submit loop's index offset depends on.
            tbllt_container.removeAllViews();
            tbllt_container.addView(tblrow_head);
            while(query_counter<arrlst_stds.size()) {
                ContentValues innerobj=arrlst_stds.get(query_counter);
                // One row is inflated per student, with a one-based serial number and the first
                // and last name joined by a space.
                TableRow row = (TableRow) View.inflate(act, R.layout.row4_attnd, null);
                ((TextView) row.findViewById(R.id.txtvw_sno)).setText((query_counter+1) + "");
                ((TextView) row.findViewById(R.id.txtvw_name)).setText(innerobj.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))+" "+innerobj.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                final EditText edtxt_reason = (EditText) row.findViewById(R.id.edtxt_reason);
                final ImageButton imgbtn_switch=(ImageButton) row.findViewById(R.id.imgbtn_switch);
                // Every row starts as present; the tag, not the image, is what the submit loop
                // reads.
                imgbtn_switch.setTag(R.drawable.switch_p);
                // the tag holds the current state: switch_p present, switch_a absent
                imgbtn_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Switching to absent enables the reason field and clears it; switching
                        // back to present disables it and puts "~" in it.
                        if(imgbtn_switch.getTag().equals(R.drawable.switch_p)){
                            imgbtn_switch.setImageResource(R.drawable.switch_a);
                            imgbtn_switch.setTag(R.drawable.switch_a);
                            edtxt_reason.setEnabled(true);
                            edtxt_reason.setText("");
                        }else if(imgbtn_switch.getTag().equals(R.drawable.switch_a)) {
                            imgbtn_switch.setImageResource(R.drawable.switch_p);
                            imgbtn_switch.setTag(R.drawable.switch_p);
                            edtxt_reason.setEnabled(false);
                            edtxt_reason.setText("~");
                        }
                    }
                });
                // Rows at even indices (the first, third, fifth and so on) get the light grey
                // background.
                if (query_counter % 2 == 0) {
                    row.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                }
                tbllt_container.addView(row);
                query_counter++;

            }
            // The table is shown and the error text hidden only when at least one student was
            // loaded.
            tbllt_container.setVisibility(View.VISIBLE);
            txtvw_error.setVisibility(View.GONE);
        }else{
            // An empty result hides the table and shows the error text instead.
            tbllt_container.setVisibility(View.GONE);
            txtvw_error.setVisibility(View.VISIBLE);
        }
    }catch (Exception e){
            // If building the rows fails, the same fallback is used as for an empty list, although
            // arrlst_stds already holds the fetched students.
            Log.e(TAG, "onPostExecute: stdfetch error::"+e.toString() );
            tbllt_container.setVisibility(View.GONE);
            txtvw_error.setVisibility(View.VISIBLE);
        }
}

}




    /**
     * Posts the collected attendance one student at a time and reports the overall result with a
     * toast.
     */
    public class submitattnd extends AsyncTask<String,String,String>{
        /**
         * Ends true only when no failure breaks the loop and every request returned success 1; it
         * stays false when there is nothing to post.
         */
        Boolean bool_data=false;

        @Override
        protected void onPreExecute() {
            // Uses the second loader image, so it does not share one with the fetch tasks.
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            if(arrlst_finalattnd.size()>0) {
                Log.e(TAG, "doInBackground: final attnd length::" + arrlst_finalattnd.size());

                for (int i = 0; i < arrlst_finalattnd.size(); i++) {
                    List<NameValuePair> list = arrlst_finalattnd.get(i);
                    // Appends to the stored list itself, so each list holds nine pairs when it is
                    // posted.
                    list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                    Log.e(TAG, "doInBackground: attnd Posting list::" + list);
                    // One POST per student, in table order.
                    JSONObject jsonObject = jhndlr.makeHttpRequest(act.getResources().getString(R.string.url_ins_attnddaily), "POST", list);
                    Log.e(TAG, "doInBackground: submit response::" + jsonObject.toString());

                    try {
                        // A reply without success 1 stops the loop, so later students are not
                        // posted while earlier ones already have been.
                        if (jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1)
                            bool_data = true;
                        else {
                            bool_data = false;
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: attndsubmit error::" + e.toString());
                        // A parse failure is treated like an unsuccessful reply and also stops the
                        // loop.
                        bool_data = false;
                        break;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader2.clearAnimation();
            imgvw_loader2.setVisibility(View.INVISIBLE);
            // On success, the hosting activity is closed after the toast.
            if(bool_data){
                Toast.makeText(act,"Attendance submitted Successfully!",Toast.LENGTH_SHORT).show();
                act.finish();
            }else{
                // On failure, the screen and its switches stay as they are, so the user can submit
                // again.
                Toast.makeText(act,"Error in submitting Attendance!",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
