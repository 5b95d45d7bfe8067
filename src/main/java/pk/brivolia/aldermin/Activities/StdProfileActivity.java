/*
 * Shows one student's profile. onCreate reads a ContentValues record from the "stddetails" extra
 * and a school id extra, and copies each column into a string field. It then reads the project
 * name from the session preferences, binds the layout's views, loads the photo with Glide, and
 * fills the text views. Blank or literal "null" contact values are replaced with placeholder text.
 * The fields filled in that first step are shared with the two button handlers: remarks opens an
 * external viewer on a URL built from the project, student and school ids, and ledger starts
 * StdLedgerActivity with the student's ids as extras.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

/**
 * All state lives in fields so that the click listeners created in onCreate can read the values
 * loaded there.
 */
public class StdProfileActivity extends AppCompatActivity {

    /**
     * Log tag shared by every Log.e call in this activity.
     */
    String TAG="StdProfileAct";

    TextView txtvw_name,txtvw_class,txtvw_batch,txtvw_fname,txtvw_lname,txtvw_fthrnm,txtvw_mthrnm,txtvw_gender,txtvw_dob,
    txtvw_cnic,txtvw_national,txtvw_country,txtvw_citynm,txtvw_addr1,txtvw_addr2,txtvw_phone,txtvw_mobile,
    txtvw_stdemail,txtvw_fmob,txtvw_femail,txtvw_mmob,txtvw_memail,txtvw_admissno,txtvw_rollno,txtvw_admissdate,
    txtvw_cat,txtvw_stat;

    ImageView imgvw_pic;
    ImageButton imgbtn_back;

    Button btn_rmrks,btn_ledger;

    /**
     * Student record from the launching Intent; null when the extra is absent, which makes the
     * first getAsString call throw.
     */
    ContentValues _cv;

    /**
     * Defaults that remain for any field the extraction block does not reach because it threw
     * earlier; _stdid alone starts at "0".
     */
    String _stdid="0",_stdname="",_stdclass="",_stdclassid="",_stdbatch="",_fname="",_lname="",
    _fathname="",_mothrname="",_gender="",_dob="",_cnic="",_national="",_country="",_cityname="",
    _addr1="",_addr2="",_phone="",_mobile="",_stdemail="",_fathrmob="",_fathreml="",_mothrmob="",_mothreml="",
    _admissno="",_rollno="",_admissdate="",_cat="",_active="",_pic="";

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * Overwritten by the intent's school-id extra, which is null when that extra is missing.
     */
    String _schoolid="404";

    ConnectivityCheck connchk;

    AlertDialog alertDialog;
    /**
     * The activity itself, used as the Context for Glide, Toasts, the connectivity check and the
     * ledger Intent.
     */
    Context _context=this;

    /**
     * Part of both the photo URL and the remarks URL; stays empty if the extraction block throws
     * before reaching the preference read.
     */
    String _projname="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_std_profile);

        try{
            // Everything below in this try depends on this record, so a null here skips the rest
            // of the block, including the preference read.
            _cv = getIntent().getParcelableExtra("stddetails");
            Log.e(TAG, "onCreate: getintent response::"+_cv );

            _schoolid=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));

            // getAsString returns null for a key the record lacks, so any of these fields can end
            // up null rather than keeping its default.
            _stdid=_cv.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID));
            // If both name keys are missing, this becomes "null null", because Java string
            // concatenation prints null as text.
            _stdname=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))+" "+
                    _cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
            _stdclass=_cv.getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
            _stdclassid=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
            _stdbatch=_cv.getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
            _fname=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
            _lname=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
            _fathname=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
            _mothrname=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME));
            _gender=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER));
            _dob=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_DOB));
            _cnic=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC));
            _national=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL));
            _country=_cv.getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));
            _cityname=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME));
            _addr1=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1));
            _addr2=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2));
            _phone=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE));
            _mobile=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE));
            _stdemail=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL));
            _fathrmob=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE));
            _fathreml=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL));
            _mothrmob=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE));
            _mothreml=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL));
            _admissno=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
            _rollno=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
            _admissdate=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE));
            _cat=_cv.getAsString(getResources().getString(R.string.TAG_SI_STDCAT_NAME));
            _active=_cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
            _pic=_cv.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC));

            Log.e(TAG, "onCreate: getintent response:: class::"+_stdclass );

            // Read inside the same try as the extraction, so any earlier failure leaves spref_sess
            // unset and _projname empty.
            spref_sess=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
            edtr_sess=spref_sess.edit();

            // Falls back to "404" when no project name is stored.
            _projname=spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),"404");
        }catch (Exception e){
            Log.e(TAG, "onCreate: getintent error::"+e.toString() );
        }


        // Called before the views are bound; it receives the window's root view.
        connchk=new ConnectivityCheck(_context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());


        //textviews
        txtvw_name=(TextView)findViewById(R.id.txtvw_name);
        txtvw_class=(TextView)findViewById(R.id.txtvw_class);
        txtvw_batch=(TextView)findViewById(R.id.txtvw_batch);
        txtvw_fname=(TextView)findViewById(R.id.txtvw_fname);
        txtvw_lname=(TextView)findViewById(R.id.txtvw_lname);
        txtvw_fthrnm=(TextView)findViewById(R.id.txtvw_fathernm);
        txtvw_mthrnm=(TextView)findViewById(R.id.txtvw_mothernm);
        txtvw_gender=(TextView)findViewById(R.id.txtvw_gender);
        txtvw_dob=(TextView)findViewById(R.id.txtvw_dob);
        txtvw_cnic=(TextView)findViewById(R.id.txtvw_cnic);
        txtvw_national=(TextView)findViewById(R.id.txtvw_nationality);
        txtvw_country=(TextView)findViewById(R.id.txtvw_country);
        txtvw_citynm=(TextView)findViewById(R.id.txtvw_city);
        txtvw_addr1=(TextView)findViewById(R.id.txtvw_addr1);
        txtvw_addr2=(TextView)findViewById(R.id.txtvw_addr2);
        txtvw_phone=(TextView)findViewById(R.id.txtvw_pnum);
        txtvw_mobile=(TextView)findViewById(R.id.txtvw_mobile);
        txtvw_stdemail=(TextView)findViewById(R.id.txtvw_stdemail);
        txtvw_fmob=(TextView)findViewById(R.id.txtvw_fathermobile);
        txtvw_femail=(TextView)findViewById(R.id.txtvw_fatheremail);
        txtvw_mmob=(TextView)findViewById(R.id.txtvw_mothermobile);
        txtvw_memail=(TextView)findViewById(R.id.txtvw_motheremail);
        txtvw_admissno=(TextView)findViewById(R.id.txtvw_admissno);
        txtvw_rollno=(TextView)findViewById(R.id.txtvw_rollno);
        txtvw_admissdate=(TextView)findViewById(R.id.txtvw_admissdate);
        txtvw_cat=(TextView)findViewById(R.id.txtvw_categ);
        txtvw_stat=(TextView)findViewById(R.id.txtvw_stat);

        imgvw_pic=(ImageView)findViewById(R.id.imgvw_avatar);

        imgbtn_back=(ImageButton)findViewById(R.id.imgbtn_back);

        btn_rmrks=(Button)findViewById(R.id.btn_rmrks);
        btn_ledger=(Button)findViewById(R.id.btn_ledger);

        //set images
        try{
            Log.e(TAG, "onCreate: pic:: "+_pic );
            // A null _pic throws on the first equals call and lands in the catch, which also shows
            // the default avatar; an empty, "404" or "null" value takes the else branch.
            if(!_pic.equals("") && !_pic.equals(null) && !_pic.equals("404") &&
                    !_pic.isEmpty() && !_pic.equalsIgnoreCase("null") ){
                // Built as url_root + project + "/" + url_pics_stds + file. For example, project P
                // and file f give url_root + "P/" + url_pics_stds + "f".
                String imgurl=getResources().getString(R.string.url_root)+_projname+
                        "/"+getResources().getString(R.string.url_pics_stds)+_pic;

                Log.e(TAG, "onCreate: imageurl::"+imgurl );

                Glide.with(_context).load(imgurl).into(imgvw_pic);
            }else{
                imgvw_pic.setImageResource(R.drawable.ic_avatar);
            }
        }catch (Exception e){
            Log.e(TAG, "onCreate: img avt error::"+e.toString() );
            imgvw_pic.setImageResource(R.drawable.ic_avatar);
        }


        //set data
        try{
            // All setText calls share one try, so an exception stops the sequence and later views
            // keep their layout text.
            txtvw_name.setText(_stdname);
            txtvw_class.setText(_stdclass);
            txtvw_batch.setText(_stdbatch);
            txtvw_fname.setText(_fname);
            txtvw_lname.setText(_lname);
            txtvw_fthrnm.setText(_fathname);
            txtvw_mthrnm.setText(_mothrname);
            txtvw_gender.setText(_gender);
            txtvw_dob.setText(_dob);
            txtvw_cnic.setText(_cnic);
            txtvw_national.setText(_national);
            txtvw_country.setText(_country);
            txtvw_citynm.setText(_cityname);
            txtvw_addr1.setText(_addr1);
            txtvw_addr2.setText(_addr2);
            txtvw_phone.setText(_phone);
            txtvw_mobile.setText(_mobile);
            txtvw_stdemail.setText(_stdemail);
            txtvw_fmob.setText(_fathrmob);
            txtvw_femail.setText(_fathreml);
            txtvw_mmob.setText(_mothrmob);
            txtvw_memail.setText(_mothreml);
            txtvw_admissno.setText(_admissno);
            txtvw_rollno.setText(_rollno);

            //admission date
            String admissdte=_admissdate.split("-")[2]+" "+
                    getResources().getStringArray(R.array.arr_months)[Integer.valueOf(_admissdate.split("-")[1])-1]+" "+
                    _admissdate.split("-")[0];
            // The admission date is split on "-" as year-month-day. For example, "aaaa-03-bb"
            // becomes "bb " + the third entry of arr_months + " aaaa". A null date, one with fewer
            // than three parts, or a non-numeric month throws. The catch then skips the category,
            // status and every placeholder check below.
            txtvw_admissdate.setText(admissdte);

            txtvw_cat.setText(_cat);

            // Only the text "1", compared case-insensitively, counts as active; any other non-null
            // value shows In-Active.
            if(_active.equalsIgnoreCase("1")){
                txtvw_stat.setText("Active");
            }else{
                txtvw_stat.setText("In-Active");
            }

            // These checks run after the plain setText calls above, so a blank or literal "null"
            // value is overwritten with placeholder text.
            if(_addr1.equals("") || _addr1.equals(null) || _addr1.equalsIgnoreCase("null") ){
                txtvw_addr1.setText("*no address defined");
            }
            if(_addr2.equals("") || _addr2.equals(null) || _addr2.equalsIgnoreCase("null") ){
                txtvw_addr2.setText("*no address defined");
            }
            if(_phone.equals("") || _phone.equals(null) || _phone.equalsIgnoreCase("null") ){
                txtvw_phone.setText("*no phone number defined");
            }
            if(_mobile.equals("") || _mobile.equals(null) || _mobile.equalsIgnoreCase("null") ){
                txtvw_mobile.setText("*no mobile number defined");
            }
            if(_stdemail.equals("") || _stdemail.equals(null) || _stdemail.equalsIgnoreCase("null") ){
                txtvw_stdemail.setText("*no email defined");
            }
            if(_fathrmob.equals("") || _fathrmob.equals(null) || _fathrmob.equalsIgnoreCase("null") ){
                txtvw_fmob.setText("*no mobile number defined");
            }
            if(_fathreml.equals("") || _fathreml.equals(null) || _fathreml.equalsIgnoreCase("null") ){
                txtvw_femail.setText("*no email defined");
            }
            if(_mothrmob.equals("") || _mothrmob.equals(null) || _mothrmob.equalsIgnoreCase("null") ){
                txtvw_mmob.setText("*no mobile number defined");
            }
            if(_mothreml.equals("") || _mothreml.equals(null) || _mothreml.equalsIgnoreCase("null") ){
                txtvw_memail.setText("*no email defined");
            }
            // Placeholders cover only the addresses, phone numbers, emails and roll number; names,
            // dates and the admission number are shown as they are.
            if(_rollno.equals("") || _rollno.equals(null) || _rollno.equalsIgnoreCase("null") ){
                txtvw_rollno.setText("*no roll number defined");
            }
        }catch (Exception e){
            Log.e(TAG, "onCreate: data population error::"+e.toString() );
        }

        //back
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the activity that started it.
                StdProfileActivity.this.finish();
            }
        });

        //remarks
        btn_rmrks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the handler only repeats the snackbar check and opens nothing.
                if(connchk.isConnected()){
                    try{
                        String url_rmrks=getResources().getString(R.string.url_rprt_stdrmrks);
                        // The URL template is split on "-" into three pieces, and the ids are
                        // inserted between them. For example, template "A-B-C" gives "A" + project
                        // + "B" + student id + "C" + school id. Any pieces after the third are not
                        // used.
                        String url_rmrks_splitter[]=url_rmrks.split("-");
                        String url_rmrks_f=url_rmrks_splitter[0]+_projname+
                                url_rmrks_splitter[1]+_stdid+url_rmrks_splitter[2]+_schoolid;
                        Log.e(TAG, "onClick: remarks url::---"+url_rmrks_f+"---" );

                        Intent bwsr_intent=new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW hands the URI to whichever installed app handles its scheme.
                        bwsr_intent.setData(Uri.parse(url_rmrks_f));

                        startActivity(bwsr_intent);

                    }catch (Exception e){
                        // Reached when the template splits into fewer than three pieces, or when
                        // startActivity finds no app for the URI.
                        Toast.makeText(_context,"Something's wrong",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });

        //ledger
        btn_ledger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike remarks, this handler starts the ledger without a connectivity check.
                Intent i=new Intent(_context,StdLedgerActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),_fname);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),_lname);
                // _stdid was read under the app-user sysid key and is sent here under the
                // student-id key.
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_ID),_stdid);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID),_stdclassid);
                // Carries _stdbatch, which holds the value read under the batch-name key.
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID),_stdbatch);
                i.putExtra(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID),_schoolid);
                startActivity(i);
            }
        });
    }
}
