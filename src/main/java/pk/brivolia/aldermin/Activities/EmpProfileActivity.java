/*
 * Shows one employee's profile from a ContentValues passed in the launching Intent under
 * "empdetails", plus a department-type string under "depttype". onCreate reads those extras and
 * the project name from the session preferences. It then binds each field to its TextView, looking
 * up every key through a string resource, and loads the avatar with Glide from a URL built from a
 * root URL, the project name and a pictures path. The back button only finishes the activity.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import pk.brivolia.aldermin.R;

public class EmpProfileActivity extends AppCompatActivity {

    ImageButton imgbtn_back;
    ImageView imgvw_avatar;
    TextView txtvw_name, txtvw_position, txtvw_dept, txtvw_id, txtvw_fname, txtvw_gender, txtvw_hdate, txtvw_dob, txtvw_quali;
    TextView txtvw_paddr, txtvw_taddr, txtvw_depttype, txtvw_catname, txtvw_mobile, txtvw_email, txtvw_cnic, txtvw_stat;
    ContentValues _cv;
    /**
     * Stays "404" when the session preference lacks a project name or the try block throws before
     * reading it; it becomes a segment of the avatar URL.
     */
    String _projname = "404";
    String TAG = "EmpProfAct";
    /**
     * Replaced by the "depttype" extra, which is null when the Intent does not carry it; shown
     * unchanged in txtvw_depttype.
     */
    String _depttype = "404";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_profile);

        // Any exception here is only logged, so fields set before the throw keep their new values
        // and later ones keep their defaults; for example, a null _cv throws at the log call and
        // leaves _projname at "404".
        try {
            _cv = getIntent().getParcelableExtra("empdetails");
            _depttype = getIntent().getStringExtra("depttype");
            Log.e(TAG, "onCreate: getintent response::" + _cv.toString());
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
            edtr_sess = spref_sess.edit();
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");
        } catch (Exception e) {
            Log.e(TAG, "onCreate: getintent error::" + e.toString());
        }

        imgbtn_back = (ImageButton) findViewById(R.id.imgbtn_back);
        imgvw_avatar = (ImageView) findViewById(R.id.imgvw_avatar);
        txtvw_name = (TextView) findViewById(R.id.txtvw_name);
        txtvw_id = (TextView) findViewById(R.id.txtvw_id);
        txtvw_position = (TextView) findViewById(R.id.txtvw_position);
        txtvw_dept = (TextView) findViewById(R.id.txtvw_dept);
        txtvw_fname = (TextView) findViewById(R.id.txtvw_fname);
        txtvw_gender = (TextView) findViewById(R.id.txtvw_gender);
        txtvw_hdate = (TextView) findViewById(R.id.txtvw_hdate);
        txtvw_dob = (TextView) findViewById(R.id.txtvw_dob);
        txtvw_quali = (TextView) findViewById(R.id.txtvw_qual);
        txtvw_paddr = (TextView) findViewById(R.id.txtvw_paddr);
        txtvw_taddr = (TextView) findViewById(R.id.txtvw_taddr);
        txtvw_depttype = (TextView) findViewById(R.id.txtvw_depttype);
        txtvw_catname = (TextView) findViewById(R.id.txtvw_empcat);
        txtvw_mobile = (TextView) findViewById(R.id.txtvw_mobile);
        txtvw_email = (TextView) findViewById(R.id.txtvw_email);
        txtvw_cnic = (TextView) findViewById(R.id.txtvw_cnic);
        txtvw_stat = (TextView) findViewById(R.id.txtvw_stat);


        // A missing picture shows the bundled avatar; null, empty, "404" or the text "null" in any
        // letter case all count as missing.
        String imgName = _cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_PIC));
        if (imgName == null || imgName.equals("") || imgName.equals("404") || imgName.isEmpty() || imgName.equalsIgnoreCase("null")) {
            imgvw_avatar.setImageResource(R.drawable.ic_avatar);
        } else {
            // The URL is url_root + project name + "/" + url_pics_emps + file name. Only
            // exceptions thrown while starting the Glide request fall back to the bundled avatar
            // here.
            try {
                Glide.with(this)
                        .load(getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_emps) + imgName)
                        .into(imgvw_avatar);
            } catch (Exception e) {
                imgvw_avatar.setImageResource(R.drawable.ic_avatar);
            }
        }

        // First and last names are joined with a space; a missing key turns into the text "null"
        // through string concatenation.
        txtvw_name.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME)) + " " + _cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
        txtvw_id.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_OFFID)));
        txtvw_position.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPPOS_NAME)));
        txtvw_dept.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)) + " Department");
        txtvw_fname.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME)));
        txtvw_gender.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_GENDER)));
        txtvw_hdate.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE)));
        txtvw_dob.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_DOB)));
        txtvw_quali.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION)));
        txtvw_paddr.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_PADDR)));
        txtvw_taddr.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_TADDR)));
        txtvw_depttype.setText(_depttype);
        txtvw_catname.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPCAT_NAME)));
        txtvw_mobile.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_MOBILE)));
        txtvw_email.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_EMAIL)));
        txtvw_cnic.setText(_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_CNIC)));
        // The active flag is compared as a string, so only exactly "1" reads Active and any other
        // value, such as "01" or "true", reads Inactive.
        if (_cv.getAsString(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE)).equals("1")) {
            txtvw_stat.setText("Active");
        } else {
            txtvw_stat.setText("Inactive");
        }


        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
