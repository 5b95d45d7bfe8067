/*
 * Lets a user write one remark per student for a chosen batch, under a shared subject and author,
 * and send those remarks to a server. On creation it reads the school id from the launching Intent
 * and the database name from session preferences, then runs getbatch to fill the batch spinner.
 * Each spinner selection stores the batch and class ids in slctdbatchid and slctdclassid and runs
 * getstd, which loads that batch's students into the RecyclerView. The submit button checks the
 * two text fields and the selection, turns each entry of arrlst_nmpair_rmrks into one request body
 * in arrlst_final, and runs submitRmrk, which posts them one at a time. The three AsyncTask
 * subclasses share the activity's fields and its rotating loader image, and the string "404" marks
 * an id that has not been set.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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

import pk.brivolia.aldermin.Adapters.RemarksAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class RmrkClassActivity extends AppCompatActivity {

    Context context = this;
    /**
     * arrlst_batch holds one ContentValues per batch in spinner order, so a spinner position
     * indexes it directly. arrlst_std holds the students shown for the current batch. Each fetch
     * replaces its list with a new one rather than clearing it.
     */
    ArrayList<ContentValues> arrlst_std,arrlst_batch;
    /**
     * Holds one request body per remark, built by the submit handler in the same order as
     * arrlst_nmpair_rmrks; submitRmrk relies on that order to map a request index back to its
     * remark.
     */
    ArrayList<List<NameValuePair>> arrlst_final;
    // name: student id, value: remark
    public ArrayList<NameValuePair> arrlst_nmpair_rmrks;

    /**
     * "404" means not set. The submit handler refuses to send while slctdbatchid still holds it,
     * and selecting the placeholder of an empty batch list puts the selected ids back to it.
     */
    String
            _schoolid = "404",
            _dbname = "404",
            TAG = "RmrkClsAct",
            slctdbatchid = "404",
            slctdclassid = "404";

    TextView
            txtvw_error;

    TextInputLayout
            txtinp_rmrkby,
            txtinp_rmrksub;

    EditText
            edtxt_rmrksub,
            edtxt_rmrkby;

    ImageButton
            imgbtn_submit;

    SharedPreferences
            spref_sess;

    SharedPreferences.Editor
            edtr_sess;

    JsonHandler
            jhndlr = new JsonHandler();

    ConnectivityCheck
            connchk;

    ImageView
            imgvw_loader;

    Animation
            anim_rotate;

    Spinner
            spnnr_batch;

    RecyclerView
            rclrvw_std;

    RemarksAdapter
            adap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rmrk_class);
        Toolbar _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        _toolbar.setNavigationIcon(R.drawable.ic_back);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The catch covers only exceptions; getStringExtra returns null without throwing when the
        // extra is absent, so in that case _schoolid becomes null rather than "404".
        try {
            Intent intent = getIntent();
            _schoolid = intent.getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }
        // Mode 0 opens the session preferences as private to the app. _dbname falls back to "404"
        // when no name is stored, and every request sends it.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess = spref_sess.edit();
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        // A single animation instance is shared by all three tasks, which start it on the loader
        // in onPreExecute and clear it in onPostExecute.
        anim_rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);


        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);

        rclrvw_std = (RecyclerView) findViewById(R.id.rclrvw_stds);
        imgbtn_submit = (ImageButton) findViewById(R.id.imgbtn_submit);

        txtinp_rmrksub = (TextInputLayout) findViewById(R.id.input_layout_rmrksub);
        txtinp_rmrkby = (TextInputLayout) findViewById(R.id.input_layout_rmrksby);

        edtxt_rmrksub = (EditText) findViewById(R.id.input_rmrksub);
        edtxt_rmrkby = (EditText) findViewById(R.id.input_rmrksby);

        spnnr_batch = (Spinner) findViewById(R.id.spnnr_batch);


        connchk = new ConnectivityCheck(context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // The grid has one column, so with spanCount 1 the decoration gives each item the full
        // spacing on its left and right and at its bottom, and gives the first item spacing on top
        // as well.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        rclrvw_std.setLayoutManager(mLayoutManager);
        rclrvw_std.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_std.setItemAnimator(new DefaultItemAnimator());


        // Editing the field clears the error that the submit handler sets, so the message
        // disappears as soon as the user types.
        edtxt_rmrksub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtinp_rmrksub.setErrorEnabled(false);
                txtinp_rmrksub.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same behaviour for the author field: any edit removes its error message.
        edtxt_rmrkby.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtinp_rmrkby.setErrorEnabled(false);
                txtinp_rmrkby.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getbatch fills arrlst_batch before it sets the adapter, so the position maps
                // straight onto the list. When there are no batches, the only item is the
                // placeholder "No Batch Found" and both ids go back to "404".
                if (arrlst_batch.size() > 0) {
                    slctdbatchid = arrlst_batch.get(position).
                            getAsString(getResources().
                                    getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batch.get(position).
                            getAsString(getResources().
                                    getString(R.string.TAG_SI_BATCHES_CLASSID));
                } else {
                    slctdbatchid = "404";
                    slctdclassid = "404";
                }
                // A student fetch runs on every selection, the placeholder included, so the list
                // always follows the selected batch.
                new getstd().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        imgbtn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read once at click time, so every request body built in this
                // click carries the same subject, author, batch, class and school.
                String
                        _rmrksub = edtxt_rmrksub.getText().toString(),
                        _rmrkby = edtxt_rmrkby.getText().toString(),
                        _batchid = slctdbatchid,
                        _clsid = slctdclassid,
                        _schoolid = RmrkClassActivity.this._schoolid,
                        _schdate = "";
                // Calendar.MONTH counts from 0, hence the +1. No part is zero-padded, so month
                // index 0 with day 7 gives "-1-7" after the year.
                Calendar calendar = Calendar.getInstance();
                _schdate = calendar.get(Calendar.YEAR) + "-" +
                        (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);

                // Counts empty fields. Both checks always run, so when both fields are empty both
                // errors show at once before anything is sent.
                int _vrfr = 0;
                if (_rmrksub.equals("")) {
                    txtinp_rmrksub.setErrorEnabled(true);
                    txtinp_rmrksub.setError("*Value cannot be null");
                    _vrfr++;
                }
                if (_rmrkby.equals("")) {
                    txtinp_rmrkby.setErrorEnabled(true);
                    txtinp_rmrkby.setError("*Value cannot be null");
                    _vrfr++;
                }
                if (_vrfr==0){
                    // "404" means the batch list was empty or a placeholder was selected.
                    if (slctdbatchid.equals("")||slctdbatchid.equals("404")){
                        Snackbar.make(v,"Please select a Batch",Snackbar.LENGTH_LONG).show();
                    }
                    else {
                        try {
                            // If arrlst_nmpair_rmrks is null, this call throws; the catch below
                            // shows the same "No Remarks Added" message as an empty list.
                            if (arrlst_nmpair_rmrks.size() > 0) {
                                // A fresh list on each click, so a retry after a partial failure
                                // builds bodies only from the remarks still present.
                                arrlst_final = new ArrayList<List<NameValuePair>>();
                                for (int i = 0; i < arrlst_nmpair_rmrks.size(); i++) {
                                    String
                                            stdid = arrlst_nmpair_rmrks.get(i).getName(),
                                            rmrk = arrlst_nmpair_rmrks.get(i).getValue();
                                    // Each body holds eight pairs keyed by resource strings.
                                    // submitRmrk adds the database name as a ninth pair just
                                    // before posting.
                                    List<NameValuePair> _sendlist = new ArrayList<NameValuePair>();
                                    _sendlist.add(new BasicNameValuePair(getResources().
                                            getString(R.string.TAG_SI_STDRMRK_SUB),
                                            _rmrksub));
                                    _sendlist.add(new BasicNameValuePair(getResources().
                                            getString(R.string.TAG_SI_STDRMRK_RMRKBY),
                                            _rmrkby));
                                    _sendlist.add(new BasicNameValuePair(getResources().
                                            getString(R.string.TAG_SI_STDRMRK_RMRK),
                                            rmrk));
                                    _sendlist.add(new BasicNameValuePair(getResources().
                                            getString(R.string.TAG_SI_STDRMRK_STDID),
                                            stdid));
                                    _sendlist.add(new BasicNameValuePair(getResources().
                                            getString(R.string.TAG_SI_STDRMRK_BATCHID),
                                            _batchid));
                                    _sendlist.add(new BasicNameValuePair(getResources().
                                            getString(R.string.TAG_SI_STDRMRK_CLSID),
                                            _clsid));
                                    _sendlist.add(new BasicNameValuePair(getResources().
                                            getString(R.string.TAG_SI_STDRMRK_SCHLID),
                                            _schoolid));
                                    _sendlist.add(new BasicNameValuePair(getResources().
                                            getString(R.string.TAG_SI_STDRMRK_MODAT),
                                            _schdate));
                                    arrlst_final.add(_sendlist);

                                }
                                // Started only when at least one body was built, so submitRmrk
                                // always sees a non-empty arrlst_final from this path.
                                new submitRmrk().execute();
                            } else {
                                Snackbar.make(v, "No Remarks Added", Snackbar.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any failure while building the bodies is reported to the user as an
                            // absence of remarks.
                            Log.e(TAG, "onClick: remarks array fetch error::" + e.toString());
                            Snackbar.make(v, "No Remarks Added", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }



            }
        });
        // The batch fetch starts only after all listeners are attached, so the spinner listener is
        // ready when getbatch sets the adapter.
        new getbatch().execute();
    }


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
            // Returns to the dashboard and passes the school id back on under the same extra key,
            // then closes this screen.
            Intent intent = new Intent(context,AdminDashActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            startActivity(intent);
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts density-independent pixels to pixels and rounds the result; on a display with
     * density 2.0, 10 dp gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics()));
        return px;
    }


    /**
     * Spaces items of a grid evenly. In each row the left and right offsets add up to spacing, and
     * integer division splits spacing between neighbouring columns.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Column comes from the adapter position. With spanCount 3, position 4 falls in column
            // 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
                // column 1 gets left 20 and right 20, and column 2 gets left 10 and right 30.
                // Adjacent items therefore always have 30 between them.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every row gets bottom spacing, so the gap
                // between rows is spacing and not twice spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer columns touch the parent. With spanCount 3 and spacing
                // 30, column 0 gets left 0 and right 20, and column 2 gets left 20 and right 0.
                // Top spacing goes on every row except the first.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Fetches the school's batches by a POST carrying the school id and database name, then fills
     * the spinner and preselects the first batch.
     */
    public class getbatch extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A new list is assigned first, so the list is empty and not null even when the
            // request fails.
            arrlst_batch = new ArrayList<ContentValues>();
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
            listNameValuePairs.add(new BasicNameValuePair(getResources().
                    getString(R.string.TAG_SI_BATCHES_SCHLID),
                    _schoolid));
            listNameValuePairs.add(new BasicNameValuePair(getResources().
                    getString(R.string.TAG_DBNAME),
                    _dbname));
            try {
                // The request runs on the background thread. If the response is null or lacks the
                // success key, the exception goes to the catch below and the batch list stays
                // empty.
                JSONObject _response = jhndlr.makeHttpRequest(getResources().
                        getString(R.string.url_slct_batches), "POST",
                        listNameValuePairs);
                Log.e(TAG, "doInBackground: batchfetch response::" + _response.toString());
                // Only a success value of 1 is parsed; any other value leaves the list empty, and
                // the spinner then shows the placeholder.
                if (_response.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1){
                    JSONArray batchArray = _response.getJSONArray(getResources().
                            getString(R.string.TAG_SI_BATCHES));
                    for (int i=0;i<batchArray.length();i++){
                        JSONObject batch = batchArray.getJSONObject(i);
                        // getString throws when any of these keys is missing. That ends the loop,
                        // and the batches already parsed stay in the list.
                        String    _si_batches_id = batch.getString(getResources().
                                getString(R.string.TAG_SI_BATCHES_ID)),
                                _si_batches_name = batch.getString(getResources().
                                        getString(R.string.TAG_SI_BATCHES_NAME)),
                                _si_batches_code = batch.getString(getResources().
                                        getString(R.string.TAG_SI_BATCHES_CODE)),
                                _si_batches_classid = batch.getString(getResources().
                                        getString(R.string.TAG_SI_BATCHES_CLASSID)),
                                _si_batches_schlid = batch.getString(getResources().
                                        getString(R.string.TAG_SI_BATCHES_SCHLID)),
                                _si_batches_sdate = batch.getString(getResources().
                                        getString(R.string.TAG_SI_BATCHES_SDATE)),
                                _si_batches_edate = batch.getString(getResources().
                                        getString(R.string.TAG_SI_BATCHES_EDATE)),
                                _si_batches_stat = batch.getString(getResources().
                                        getString(R.string.TAG_SI_BATCHES_STAT)),
                                _si_batches_active = batch.getString(getResources().
                                        getString(R.string.TAG_SI_BATCHES_ACTIVE)),
                                _si_class_name = batch.getString(getResources().
                                        getString(R.string.TAG_SI_CLASSES_NAME)),
                                _si_class_code = batch.getString(getResources().
                                        getString(R.string.TAG_SI_CLASSES_CODE)),
                                _si_class_sectionaname = batch.getString(getResources().
                                        getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                        // Each batch is stored under the same resource-string keys it was read
                        // with, and the spinner listener and label builder read it back under
                        // those keys.
                        ContentValues tmpbatch = new ContentValues();
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_BATCHES_ID),
                                _si_batches_id);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME),
                                _si_batches_name);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE),
                                _si_batches_code);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID),
                                _si_batches_classid);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID),
                                _si_batches_schlid);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE),
                                _si_batches_sdate);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE),
                                _si_batches_edate);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT),
                                _si_batches_stat);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE),
                                _si_batches_active);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME),
                                _si_class_name);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE),
                                _si_class_code);
                        tmpbatch.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME),
                                _si_class_sectionaname);
                        arrlst_batch.add(tmpbatch);
                    }
                }
            }
            catch (Exception e){
                Log.e(TAG, "doInBackground: batchfetch error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                // Runs on the UI thread after doInBackground, so reading arrlst_batch here does
                // not race with the fetch.
                if (arrlst_batch.size()>0){
                    List<String> items = new ArrayList<String>();
                    for (int i = 0;i<arrlst_batch.size();i++){
                        // The label reads "(" + class code + " " + section name + ") - " + batch
                        // name. With code C1, section A and batch name B1 this gives "(C1 A) -
                        // B1".
                        items.add("(" + arrlst_batch.get(i).
                                getAsString(getResources()
                                        .getString(R.string.TAG_SI_CLASSES_CODE)) + " " +
                                arrlst_batch.get(i).getAsString(getResources().
                                        getString(R.string.TAG_SI_CLASSES_SECTIONAME)) + ") - " +
                                arrlst_batch.get(i).getAsString(getResources().
                                        getString(R.string.TAG_SI_BATCHES_NAME)));
                    }
                    ArrayAdapter<String>
                            aaClasses = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item, items);
                    spnnr_batch.setAdapter(aaClasses);
                    // The first batch is selected straight away, so submit works even before the
                    // user touches the spinner.
                    slctdbatchid = arrlst_batch.get(0).
                            getAsString(getResources().
                                    getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batch.get(0).
                            getAsString(getResources().
                                    getString(R.string.TAG_SI_BATCHES_CLASSID));
                }
                else {
                    // A one-item placeholder keeps the spinner selectable, and selecting it sets
                    // both ids back to "404".
                    List<String> emptyitems = new ArrayList<String>();
                    emptyitems.add("No Batch Found");
                    ArrayAdapter<String>
                            aaEmptyClasses = new ArrayAdapter<String>(context,
                            android.R.layout.simple_spinner_item,emptyitems);
                    spnnr_batch.setAdapter(aaEmptyClasses);
                }
            }
            catch (Exception e){
                Log.e(TAG, "onPostExec: batchfetch error::" + e.toString());
            }
        }
    }

    /**
     * Fetches the students of the selected batch and class and shows them through a new
     * RemarksAdapter, or shows the error text when none come back.
     */
    public class getstd extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset before the request, so a failed fetch leaves an empty list and onPostExecute
            // shows the error text instead of the previous batch's students.
            arrlst_std = new ArrayList<ContentValues>();
            List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
            // The ids are read when the task runs. A selection made while a fetch is still running
            // can therefore show students from the later selection.
            listNameValuePairs.add(new BasicNameValuePair(getResources().
                    getString(R.string.TAG_SI_STUDENTS_BATCHID),
                    slctdbatchid));
            listNameValuePairs.add(new BasicNameValuePair(getResources().
                    getString(R.string.TAG_SI_STUDENTS_CLASSID),
                    slctdclassid));
            listNameValuePairs.add(new BasicNameValuePair(getResources().
                    getString(R.string.TAG_DBNAME),
                    _dbname));
            try {
                Log.e(TAG, "doInBackground: posting list::" + listNameValuePairs.toString());
                JSONObject _response = jhndlr.makeHttpRequest(getResources().
                                getString(R.string.url_slct_std_bybatchandclass),
                        "POST",listNameValuePairs);
                Log.e(TAG, "doInBackground: response::" + _response.toString());
                // Only a success value of 1 adds students. Any other value, a missing key or a
                // null response leaves the list empty.
                if (_response.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    JSONArray stdArray = _response.getJSONArray(getResources().
                            getString(R.string.TAG_SI_STUDENTS));
                    for (int i=0;i<stdArray.length();i++){
                        JSONObject std = stdArray.getJSONObject(i);
                        // A student missing any of these keys throws and ends parsing; the
                        // students read before that one are still shown.
                        String     _si_students_id = std.getString(getResources().
                                        getString(R.string.TAG_SI_STUDENTS_ID)),
                                _si_students_fname = std.getString(getResources().
                                        getString(R.string.TAG_SI_STUDENTS_FNAME)),
                                _si_students_lname = std.getString(getResources().
                                        getString(R.string.TAG_SI_STUDENTS_LNAME)),
                                _si_students_fathername = std.getString(getResources().
                                        getString(R.string.TAG_SI_STUDENTS_FATHERNAME)),
                                _si_students_addmissionno = std.getString(getResources().
                                        getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO)),
                                _si_students_rollno = std.getString(getResources().
                                        getString(R.string.TAG_SI_STUDENTS_ROLLNO)),
                                _si_students_active = std.getString(getResources().
                                        getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                        ContentValues tmpstd = new ContentValues();
                        tmpstd.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID),
                                _si_students_id);
                        tmpstd.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),
                                _si_students_fname);
                        tmpstd.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),
                                _si_students_lname);
                        tmpstd.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME),
                                _si_students_fathername);
                        tmpstd.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO),
                                _si_students_addmissionno);
                        tmpstd.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO),
                                _si_students_rollno);
                        tmpstd.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE),
                                _si_students_active);
                        arrlst_std.add(tmpstd);
                    }
                }
            }
            catch (Exception e){
                Log.e(TAG, "doInBackground: StdFetch Error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            try {
                if (arrlst_std.size()>0){
                    // A new adapter is created for each fetch, so the list shown always matches
                    // the current arrlst_std.
                    adap = new RemarksAdapter(context,arrlst_std);
                    rclrvw_std.setAdapter(adap);
                    rclrvw_std.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }
                else {
                    // The list and the error text are shown one at a time, and exactly one of them
                    // is ever visible.
                    rclrvw_std.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){
                Log.e(TAG, "onPostExecute: stdfetch error::" + e.toString());
                rclrvw_std.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts each prepared request body in arrlst_final one at a time, records which remarks the
     * server accepted, and closes the screen only if all of them were accepted.
     */
    public class submitRmrk extends AsyncTask<String,String,String>{
        /**
         * Stays false unless the line after the loop finds that every request succeeded. The
         * assignments to false inside the loop do not change that result.
         */
        Boolean bool_submit = false;
        // Taken when the task is created, so index i matches arrlst_final.get(i).
        ArrayList<NameValuePair> arrlst_sent = new ArrayList<NameValuePair>(arrlst_nmpair_rmrks);
        /**
         * Filled on the background thread and read in onPostExecute, and on that path AsyncTask
         * ensures the UI thread sees the background writes.
         */
        ArrayList<NameValuePair> arrlst_done = new ArrayList<NameValuePair>();
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // An empty arrlst_final sends nothing and counts as a failure.
                if (arrlst_final.size() > 0){
                    for (int i=0;i<arrlst_final.size();i++){
                        List<NameValuePair> _sendlist = arrlst_final.get(i);
                        // The database name is added to the stored list itself, so the entries of
                        // arrlst_final each gain a ninth pair when they are sent.
                        _sendlist.add(new BasicNameValuePair(getResources().
                                getString(R.string.TAG_DBNAME),
                                _dbname));
                        // An exception thrown by the request itself is outside the inner try. It
                        // ends the loop and goes to the outer catch, and the remarks accepted so
                        // far stay in arrlst_done.
                        JSONObject _response = jhndlr.makeHttpRequest(getResources().
                                        getString(R.string.url_ins_stdrmrk),
                                "POST", _sendlist);
                        // The inner try catches a null or malformed response, so that one request
                        // counts as failed and the loop moves on to the next body.
                        try {
                            if (_response.getInt(getResources().
                                    getString(R.string.TAG_SUCCESS))==1){
                                // Accepted remarks are recorded so the toast in onPostExecute
                                // reports success only when every request was accepted.
                                arrlst_done.add(arrlst_sent.get(i));
                            }
                            else {
                                Log.e(TAG, "doInBackground: error in inserting:: "+
                                        _sendlist.toString());
                                bool_submit = false;
                            }
                        }
                        catch (Exception e){
                            Log.e(TAG, "doInBackground: error in inserting:: "+
                                    _sendlist.toString());
                            bool_submit = false;
                        }


                    }
                    // Success requires every body to be accepted. For example, with 5 bodies and 4
                    // accepted, 4 != 5 and the result is a failure.
                    bool_submit = arrlst_done.size() == arrlst_final.size();
                }
                else {
                    Log.e(TAG, "doInBackground: no remarks");
                    bool_submit = false;
                }
            }
            catch (Exception e){
                bool_submit = false;
                Log.e(TAG, "doInBackground: submit error::" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            // Accepted remarks leave the shared list whether or not all succeeded, so the next
            // submit builds bodies only for the remarks that were not accepted. removeAll drops
            // each entry equal to an accepted one.
            arrlst_nmpair_rmrks.removeAll(arrlst_done);
            if (bool_submit){
                Toast.makeText(context,"Data Inserted Successfully",Toast.LENGTH_SHORT).show();
                // The screen closes only after a reported success; on failure it stays open so the
                // remarks not yet accepted can be submitted again.
                finish();
            }
            else {
                Toast.makeText(context,"Error in inserting data",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
