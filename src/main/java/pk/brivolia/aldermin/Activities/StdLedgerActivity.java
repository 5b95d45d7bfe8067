/*
 * Lets the user choose a student and a date range, then opens a student ledger report in an
 * external viewer by building a URL from session values, student ids and the chosen dates. The
 * student normally comes from the launching intent's extras. When no usable name arrives, getstds
 * posts the stored database name and family id, turns the response into a list of student records
 * and fills a spinner. Picking a spinner entry overwrites the id fields. The two date pickers
 * write sdate and edate, and the view button reads every one of these shared fields only at click
 * time, so whichever values were set last are the ones sent.
 */
package pk.brivolia.aldermin.Activities;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdLedgerActivity extends AppCompatActivity {

    Context _context = this;
    Button btn_sdate, btn_edate, btn_view;
    String sdate = "", edate = "", _lname;
    /**
     * The last date picked in each dialog, used to reopen that dialog on the same day. mm and mm2
     * are zero-based months, as Calendar and DatePicker report them.
     */
    int dd, mm, yy, dd2, mm2, yy2;
    Spinner spnnr_std;
    String TAG = getClass().getSimpleName();
    ConnectivityCheck connchk;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    TextView txtvw_name;
    ImageView imgvw_loader;
    Animation anim_rotate;
    JsonHandler jhndlr = new JsonHandler();

    /**
     * One ContentValues per fetched student, in response order. It stays null until getstds runs,
     * and the spinner listener indexes it by spinner position.
     */
    ArrayList<ContentValues> arrlst_stds;

    String _stdid = "", _fname = "", _schlid = "", _stdfullname = "", _dbname = "", _familyid = "";
    String _projname = "",_clsid,_batchid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_std_ledger);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Session values are read from private shared preferences, and any missing key comes back
        // as "404". The URL then carries "404" instead of failing.
        spref_sess = getApplicationContext().getSharedPreferences(this.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
            Log.e(TAG, "onCreate: dbname::" + _dbname);
            Log.e(TAG, "onCreate: projname::" + _projname);
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        try {
            Intent intent = getIntent();
            _schlid = intent.getStringExtra(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID));
            _fname = intent.getStringExtra(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
            _lname = intent.getStringExtra(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
            _stdid = intent.getStringExtra(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
            _clsid = intent.getStringExtra(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
            _batchid = intent.getStringExtra(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID));
            // getStringExtra returns null for an absent extra, so a launch with neither name extra
            // builds "null null" below. The check after the view lookups treats that string as "no
            // student given".
            Log.e(TAG, "onCreate: intent fetch class id = "+_clsid );

            _stdfullname = _fname + " " + _lname;
        } catch (Exception e) {
            // Any exception here replaces every student field with the err_notfound text. That
            // text also routes the screen to the spinner path.
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _fname = getResources().getString(R.string.err_notfound);
            _lname = getResources().getString(R.string.err_notfound);
            _stdid = getResources().getString(R.string.err_notfound);
            _clsid = getResources().getString(R.string.err_notfound);
            _batchid = getResources().getString(R.string.err_notfound);
            _stdfullname = getResources().getString(R.string.err_notfound);
        }

        connchk = new ConnectivityCheck(_context);
        // Connectivity is checked once on start against the root view, and again each time the
        // view button is pressed.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        spnnr_std = (Spinner) findViewById(R.id.spnnr_std);

        btn_sdate = (Button) findViewById(R.id.btn_sdate);
        btn_edate = (Button) findViewById(R.id.btn_edate);
        btn_view = (Button) findViewById(R.id.btn_view);
        txtvw_name = (TextView) findViewById(R.id.txtvw_stdname);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);

        // getstds runs only after the views above are found, because its onPreExecute and
        // onPostExecute use imgvw_loader, spnnr_std and btn_view. If it started earlier, those
        // fields would still be null.
        if (_stdfullname.equals(getResources().getString(R.string.err_notfound)) || _stdfullname.equals("") || _stdfullname.equals("null null")) {
            spnnr_std.setVisibility(View.VISIBLE);
            txtvw_name.setVisibility(View.GONE);
            new getstds().execute();
        } else {
            txtvw_name.setVisibility(View.VISIBLE);
            spnnr_std.setVisibility(View.GONE);
            txtvw_name.setText(_stdfullname);
        }

        // Both dialogs open on today's date. sdate and edate stay empty strings until a date is
        // actually picked, so an untouched range adds nothing to the URL.
        final Calendar today = Calendar.getInstance();
        dd = today.get(Calendar.DAY_OF_MONTH);
        mm = today.get(Calendar.MONTH);
        yy = today.get(Calendar.YEAR);
        dd2 = today.get(Calendar.DAY_OF_MONTH);
        mm2 = today.get(Calendar.MONTH);
        yy2 = today.get(Calendar.YEAR);


        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dialog = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        yy = year;
                        mm = monthOfYear;
                        dd = dayOfMonth;

                        // The button label uses arr_months indexed by the zero-based month, so
                        // that array needs twelve entries in calendar order.
                        btn_sdate.setText(dayOfMonth + " " + getResources().getStringArray(R.array.arr_months)[monthOfYear] + ", " + year);

                        // Builds a zero-padded year-month-day string. For example, monthOfYear 2
                        // and dayOfMonth 5 give year + "-03-05", while monthOfYear 10 and
                        // dayOfMonth 21 give year + "-11-21". mm and dd were just set from the
                        // same arguments, so the tests match the values being appended.
                        if (mm + 1 < 10) {
                            sdate = year + "-0" + (monthOfYear + 1) + "-";
                        } else {
                            sdate = year + "-" + (monthOfYear + 1) + "-";
                        }

                        if (dd < 10) {
                            sdate += "0" + dayOfMonth;
                        } else {
                            sdate += dayOfMonth;
                        }
                    }
                }, yy, mm, dd);
                dialog.show();
            }
        });

        btn_edate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog dialog = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        yy2 = year;
                        mm2 = monthOfYear;
                        dd2 = dayOfMonth;

                        btn_edate.setText(dayOfMonth + " " + getResources().getStringArray(R.array.arr_months)[monthOfYear] + ", " + year);

                        // Same padding as the start date: monthOfYear 0 and dayOfMonth 9 produce
                        // year + "-01-09" in edate.
                        if (mm2 + 1 < 10) {
                            edate = year + "-0" + (monthOfYear + 1) + "-";
                        } else {
                            edate = year + "-" + (monthOfYear + 1) + "-";
                        }

                        if (dd2 < 10) {
                            edate += "0" + dayOfMonth;
                        } else {
                            edate += dayOfMonth;
                        }
                    }
                }, yy2, mm2, dd2);
                dialog.show();
            }
        });

        spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner only gets an adapter in getstds.onPostExecute, after arrlst_stds has
                // been created, so the list is not null here. Spinner positions match list indices
                // because the labels were built from the list in the same order.
                if (arrlst_stds.size() > 0) {
                    ContentValues cv_std = arrlst_stds.get(position);
                    _stdid = cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                    _clsid = cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                    _batchid = cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID));
                    _schlid = cv_std.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID));
                } else {
                    // With no records the spinner shows a single placeholder entry. Selecting it
                    // sets the id to "404", and the other id fields keep their earlier values.
                    _stdid = "404";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is only built and opened while connected; otherwise the connectivity
                // message is shown again.
                if (connchk.isConnected()) {

                    try {
                        String url = getResources().getString(R.string.url_rprt_studentledger);

                        // The report URL resource is a template split on hyphens, and each piece
                        // is followed by one value. Pieces p0 to p6 give p0 + project + p1 +
                        // student id + p2 + batch id + p3 + class id + p4 + sdate + p5 + edate +
                        // p6 + school id. The template needs at least seven pieces: fewer throws
                        // ArrayIndexOutOfBoundsException, and the catch shows a toast. Pieces past
                        // the seventh are dropped. The hyphens inside sdate and edate are safe
                        // because they are added after the split.
                        String[] arrstr = url.split("\\-");

                        url = arrstr[0] + _projname;
                        url += arrstr[1] + _stdid;
                        url += arrstr[2] + _batchid;
                        url += arrstr[3] + _clsid;
                        url += arrstr[4] + sdate;
                        url += arrstr[5] + edate;
                        url += arrstr[6] + _schlid;
                        Log.e(TAG, "onClick: ledger url::---" + url + "---");

                        // ACTION_VIEW hands the URL to whichever installed app handles it. If no
                        // app handles it, startActivity throws, and the catch below shows the
                        // toast.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(_context, "Something's wrong", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });
    }

    /**
     * Loads the students of the session's family in the background and shows their first names in
     * the spinner. doInBackground writes the shared arrlst_stds field, and onPostExecute reads it
     * on the UI thread. The AsyncTask result itself carries nothing.
     */
    public class getstds extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The rotating loader stays visible until onPostExecute hides it, whether or not the
            // request succeeds.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The list is recreated at the start of every run, so a second run replaces the
            // records instead of appending to them. Because it is assigned before the request,
            // onPostExecute sees an empty list rather than null when the request fails.
            arrlst_stds = new ArrayList<ContentValues>();
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            params2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            params2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_FAMILY_ID), _familyid));

            try {
                // The request posts only two fields, the database name and the family id, both
                // read in onCreate. If no JSON object comes back, the toString call throws, and
                // the catch logs it and leaves the list empty.
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_byfamilyid), "POST", params2);
                Log.e(TAG, "doInBackground: json response::" + json.toString());
                // Records are parsed only when the success field equals 1. Any other value leaves
                // the list empty and leads to the "No Student Found" placeholder.
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (success == 1) {
                    JSONArray arr_std = json.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));

                    for (int i = 0; i < arr_std.length(); i++) {
                        JSONObject json_std = arr_std.getJSONObject(i);
                        // getString throws JSONException when any of these keys is missing. That
                        // stops the loop at the first incomplete record, and records added before
                        // it stay in the list.
                        String
                                stdid = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID)),
                                fname = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)),
                                lname = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)),
                                fathername = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME)),
                                admissionno = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO)),
                                rollno = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO)),
                                active = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE)),
                                sectionid = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID)),
                                mothername = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME)),
                                gender = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER)),
                                dob = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_DOB)),
                                cnic = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC)),
                                nationality = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL)),
                                country = json_std.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME)),
                                city = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME)),
                                address = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1)),
                                address2 = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2)),
                                phone = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE)),
                                moblie = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE)),
                                email = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL)),
                                fath_moblie = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE)),
                                fath_email = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL)),
                                moth_moblie = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE)),
                                moth_email = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL)),
                                admdate = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE)),
                                stdcatname = json_std.getString(getResources().getString(R.string.TAG_SI_STDCAT_NAME)),
                                imgpath = json_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC)),
                                clsname = json_std.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME)),
                                batchname = json_std.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));

                        // Each record is stored under the same resource keys used to read it. The
                        // spinner listener and the label loop read from these keys, so they must
                        // stay aligned.
                        ContentValues cvit_std = new ContentValues();
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), stdid);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), fname);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), lname);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), fathername);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), admissionno);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), rollno);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), active);
                        // The value read as sectionid is stored under the class id key. The
                        // spinner listener later copies it into _clsid for the URL.
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), sectionid);
                        // Batch and school ids use optString, which gives an empty string when the
                        // key is absent instead of throwing. A record without them is still kept,
                        // and it adds empty values to the URL.
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), json_std.optString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID)));
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID), json_std.optString(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID)));
                        cvit_std.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), clsname);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), batchname);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME), mothername);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER), gender);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_DOB), dob);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC), cnic);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL), nationality);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME), country);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME), city);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1), address);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2), address2);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE), phone);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE), moblie);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL), email);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE), fath_moblie);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL), fath_email);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE), moth_moblie);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL), moth_email);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE), admdate);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STDCAT_NAME), stdcatname);
                        cvit_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC), imgpath);

                        arrlst_stds.add(cvit_std);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: StdfetchError::" + e.toString());
            }
            // The return value is unused because onPostExecute reads arrlst_stds directly.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The loader is hidden and its animation cleared before anything else, so it stops
            // even if building the adapter fails.
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                if (arrlst_stds.size() > 0) {
                    if (arrlst_stds.size() > 0) {
                        List<String> std_list = new ArrayList<String>();
                        for ( int i = 0 ; i < arrlst_stds.size() ; i++ ) {

                            // Only first names are shown, so two students with the same first name
                            // look identical. Selection still resolves correctly because it goes
                            // by position.
                            std_list.add(arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)));
                        }

                        ArrayAdapter<String> std_adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, std_list);
                        spnnr_std.setAdapter(std_adapter);
                        // Setting the adapter selects position 0, which fires onItemSelected and
                        // fills the id fields from the first record before the user touches the
                        // spinner.
                        btn_view.setEnabled(true);


                    } else {
                        List<String> std_list = new ArrayList<String>();
                        std_list.add("No Student Found");
                        ArrayAdapter<String> std_adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, std_list);
                        spnnr_std.setAdapter(std_adapter);
                        btn_view.setEnabled(false);
                    }
                } else {
                    // An empty list shows one placeholder entry and disables the view button. The
                    // automatic selection of that entry then sets _stdid to "404".
                    List<String> std_list = new ArrayList<String>();
                    std_list.add("No Student Found");
                    ArrayAdapter<String> std_adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, std_list);
                    spnnr_std.setAdapter(std_adapter);
                    btn_view.setEnabled(false);
                }
            } catch (Exception e) {
                // Any exception while building the labels or adapter falls back to the same
                // placeholder and disabled button as an empty result.
                List<String> std_list = new ArrayList<String>();
                std_list.add("No Student Found");
                ArrayAdapter<String> std_adapter = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, std_list);
                spnnr_std.setAdapter(std_adapter);
                btn_view.setEnabled(false);
                Log.e(TAG, "onPostExecute: stdfetch error::" + e.toString());
            }
        }
    }
}
