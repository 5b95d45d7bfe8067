/*
 * Drives a three-level cascade of spinners, each level filled by its own AsyncTask. The radio
 * group picks a side and runs fetchGroups, and picking a group runs fetchPeople. Picking a person
 * shows that person's borrowed books from the nested list already loaded, with no further request.
 * Each spinner's entries are built in the same order as the list behind it, so a spinner position
 * is also an index into that list. The return button hands the chosen issue record to returnBook,
 * and every request goes through post, which adds the database name.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Takes back a borrowed book. As on the issue screen, the borrower is picked as a student (by
 * class and batch) or as an employee (by department); the books that borrower holds are listed,
 * and the one picked is marked returned. A return sets result 101, on which the library tab
 * reloads its catalogue.
 */
public class LibraryReturnBookActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the context for adapters, toasts, animations and connectivity
     * checks.
     */
    Context _context = this;
    String TAG = "LibReturnBookAct";
    /**
     * Placeholders until onCreate runs. _dbname keeps 404 when the session preferences hold no
     * database name, and that value is then sent with every request.
     */
    String _schoolid = "404", _dbname = "404";
    SharedPreferences spref_sess;

    /**
     * Group spinners (batches, departments) feed the person spinners (students, employees), which
     * in turn feed the book spinner.
     */
    Spinner spnnr_clsbatch, spnnr_std, spnnr_dept, spnnr_emp, spnnr_book;
    /**
     * Only one of the two is visible at a time, according to the radio choice.
     */
    LinearLayout lnlt_fromstd, lnlt_fromemp;
    RadioGroup radgrp_from;
    ImageView imgvw_loader;
    TextView txtvw_error;
    Button btn_return;

    /** Batches or departments of the school, and the books of each person in the one picked. */
    ArrayList<ContentValues> arrlst_cv_groups = new ArrayList<>();
    /**
     * Element i holds the books of person i in the student or employee spinner, because
     * fetchPeople appends a name and a book list for each person in the same loop.
     */
    ArrayList<ArrayList<ContentValues>> arrlst_books = new ArrayList<>();
    /**
     * Books of the person now shown. The position in spnnr_book indexes this list, and the return
     * button reads its record from here.
     */
    ArrayList<ContentValues> arrlst_cv_heldbooks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_return_book);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        spnnr_clsbatch = (Spinner) findViewById(R.id.spnnr_clsbatch);
        spnnr_std = (Spinner) findViewById(R.id.spnnr_std);
        spnnr_dept = (Spinner) findViewById(R.id.spnnr_dept);
        spnnr_emp = (Spinner) findViewById(R.id.spnnr_emp);
        spnnr_book = (Spinner) findViewById(R.id.spnnr_book);
        lnlt_fromstd = (LinearLayout) findViewById(R.id.lnlt_tostd);
        lnlt_fromemp = (LinearLayout) findViewById(R.id.lnlt_toemp);
        radgrp_from = (RadioGroup) findViewById(R.id.radgrp_issueto);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        btn_return = (Button) findViewById(R.id.btn_return);

        radgrp_from.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the student button counts as the student side. Any other checked id shows
                // the employee layout and loads departments instead of batches.
                boolean fromstd = checkedId == R.id.radbtn_issuetostd;
                lnlt_fromstd.setVisibility(fromstd ? View.VISIBLE : View.GONE);
                lnlt_fromemp.setVisibility(fromstd ? View.GONE : View.VISIBLE);
                new fetchGroups(fromstd).execute();
            }
        });
        AdapterView.OnItemSelectedListener groupPicked = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The guard skips the placeholder entry. With no groups, fill shows a single "No
                // ... Found" item at position 0 while the list is empty, so i equals the size and
                // nothing is fetched.
                if (i < arrlst_cv_groups.size()) new fetchPeople(arrlst_cv_groups.get(i)).execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        spnnr_clsbatch.setOnItemSelectedListener(groupPicked);
        spnnr_dept.setOnItemSelectedListener(groupPicked);
        AdapterView.OnItemSelectedListener personPicked = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A position past the loaded lists, such as a placeholder entry, shows an empty
                // book list, so the book spinner never keeps a previous person's books.
                showBooks(i < arrlst_books.size() ? arrlst_books.get(i) : new ArrayList<ContentValues>());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        spnnr_std.setOnItemSelectedListener(personPicked);
        spnnr_emp.setOnItemSelectedListener(personPicked);

        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = spnnr_book.getSelectedItemPosition();
                // The emptiness test is needed because the "No Book Found" placeholder still
                // leaves position 0 selected. pos is -1 only when nothing at all is selected.
                if (arrlst_cv_heldbooks.isEmpty() || pos < 0) {
                    Toast.makeText(_context, "No borrowed book selected", Toast.LENGTH_SHORT).show();
                } else if (new ConnectivityCheck(_context).isConnected()) {
                    new returnBook(arrlst_cv_heldbooks.get(pos)).execute();
                } else {
                    new ConnectivityCheck(_context).isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });
        // Starts on the student side. It comes after all the listeners are attached, so the change
        // can reach the radio listener.
        radgrp_from.check(R.id.radbtn_issuetostd);
    }

    /**
     * Adds the placeholder into the caller's own list when that list is empty, so the spinner
     * always has at least one entry. For example, with no departments the spinner shows a single
     * "No Department Found" item. A new adapter replaces any earlier entries.
     */
    private void fill(Spinner spnnr, List<String> items, String empty) {
        if (items.isEmpty()) items.add(empty);
        spnnr.setAdapter(new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, items));
    }

    private void showBooks(ArrayList<ContentValues> books) {
        // Replaces the held list first, then builds one label per record in the same order, as
        // number " - " title " (due " due date ")". This keeps spinner positions equal to indexes
        // in arrlst_cv_heldbooks.
        arrlst_cv_heldbooks = books;
        List<String> names = new ArrayList<>();
        for (ContentValues cv : books) {
            names.add(cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM)) + " - "
                    + cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE)) + " (due "
                    + cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_DUEDATE)) + ")");
        }
        // The message is shown only when the list is empty.
        txtvw_error.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
        txtvw_error.setText("No borrowed books");
        fill(spnnr_book, names, "No Book Found");
    }

    /**
     * Takes a string resource id for the URL, appends the database name to the given params
     * (changing that list in place) and returns the JSON reply from JsonHandler. Because the name
     * is added here, every request carries it.
     */
    private JSONObject post(int url, List<NameValuePair> params) {
        params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
        return new JsonHandler().makeHttpRequest(getResources().getString(url), "POST", params);
    }

    /**
     * Shows the rotating loader while a request runs. INVISIBLE rather than GONE keeps its space
     * in the layout, so hiding it does not shift the other views.
     */
    private void loading(boolean on) {
        if (on) {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        } else {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);
        }
    }

    /** Loads the school's batches (for students) or departments (for employees). */
    class fetchGroups extends AsyncTask<String, String, String> {
        /**
         * Fixed at construction, so onPostExecute fills the spinners of the side chosen when this
         * fetch began.
         */
        final boolean fromstd;
        /**
         * Labels are collected inside the task and handed to a spinner only on the UI thread, in
         * onPostExecute.
         */
        final List<String> names = new ArrayList<>();

        fetchGroups(boolean fromstd) {
            this.fromstd = fromstd;
        }

        @Override
        protected void onPreExecute() {
            loading(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            // A fresh list replaces the old one before the request, so groups from the other side
            // never remain, even when the request fails.
            arrlst_cv_groups = new ArrayList<>();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(getResources().getString(fromstd ? R.string.TAG_SI_BATCHES_SCHLID : R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
            try {
                JSONObject json = post(fromstd ? R.string.url_slct_batches : R.string.url_slct_depts, params);
                // Items are read only when success is 1. Any other value leaves the list empty.
                // Any exception, such as a network error or a missing key, is logged below, and
                // whatever was parsed before it is kept.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray ja = json.getJSONArray(getResources().getString(fromstd ? R.string.TAG_SI_BATCHES : R.string.TAG_SI_DEPTS));
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        // Batches keep their id and class id, while departments keep only their
                        // id; fetchPeople tells the two apart by whether the batch id key is
                        // present. A batch label has the form "(code section) - batch name".
                        if (fromstd) {
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID)));
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID)));
                            names.add("(" + jo.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE)) + " "
                                    + jo.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)) + ") - "
                                    + jo.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));
                        } else {
                            cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ID), jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_ID)));
                            names.add(jo.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                        }
                        // Appended right after its label is added, so both lists keep the same
                        // index.
                        arrlst_cv_groups.add(cv);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: group fetch error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loading(false);
            fill(fromstd ? spnnr_clsbatch : spnnr_dept, names, fromstd ? "No Batch Found" : "No Department Found");
            // With no groups the group listener ignores the placeholder, so the person spinner and
            // the book list are cleared here instead.
            if (arrlst_cv_groups.isEmpty()) {
                fill(fromstd ? spnnr_std : spnnr_emp, new ArrayList<String>(), fromstd ? "No Student Found" : "No Employee Found");
                showBooks(new ArrayList<ContentValues>());
            }
        }
    }

    /** Loads the students of a batch or the employees of a department, with the books each holds. */
    class fetchPeople extends AsyncTask<String, String, String> {
        final ContentValues group;
        final boolean fromstd;
        final List<String> names = new ArrayList<>();

        fetchPeople(ContentValues group) {
            this.group = group;
            // The side is read from the group's keys, because among the groups built by
            // fetchGroups only the student ones carry a batch id.
            this.fromstd = group.containsKey(getResources().getString(R.string.TAG_SI_BATCHES_ID));
        }

        @Override
        protected void onPreExecute() {
            loading(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset before the request, so a failed fetch leaves no books from the group picked
            // earlier.
            arrlst_books = new ArrayList<>();
            List<NameValuePair> params = new ArrayList<>();
            // Students are requested by batch id and class id, employees by department id.
            if (fromstd) {
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), group.getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID))));
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), group.getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID))));
            } else {
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_ID), group.getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID))));
            }
            try {
                JSONObject json = post(fromstd ? R.string.url_slct_std_bybatchandclass_forAdminLib : R.string.url_slct_emps_bydept_forAdminLib, params);
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray ja = json.getJSONArray(getResources().getString(fromstd ? R.string.TAG_SI_STUDENTS : R.string.TAG_SI_EMPS));
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        // The name is added before this person's books are parsed. If parsing
                        // stops inside this entry, names holds one entry more than arrlst_books,
                        // and personPicked then shows an empty book list for that name.
                        names.add(jo.getString(getResources().getString(fromstd ? R.string.TAG_SI_STUDENTS_FNAME : R.string.TAG_SI_EMPS_FNAME)) + " "
                                + jo.getString(getResources().getString(fromstd ? R.string.TAG_SI_STUDENTS_LNAME : R.string.TAG_SI_EMPS_LNAME)));
                        ArrayList<ContentValues> books = new ArrayList<>();
                        JSONArray ja_books = jo.getJSONArray(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE));
                        for (int j = 0; j < ja_books.length(); j++) {
                            JSONObject jo_book = ja_books.getJSONObject(j);
                            ContentValues cv = new ContentValues();
                            // Each issue record keeps five fields: the issue and book ids that
                            // returnBook sends, and the due date, number and title that showBooks
                            // displays.
                            for (int key : new int[]{R.string.TAG_SI_LIBBOOKISSUE_BOOKISSUEID, R.string.TAG_SI_LIBBOOKISSUE_BOOKID,
                                    R.string.TAG_SI_LIBBOOKISSUE_DUEDATE, R.string.TAG_SI_LIBBOOK_NUM, R.string.TAG_SI_LIBBOOK_TITLE}) {
                                cv.put(getResources().getString(key), jo_book.getString(getResources().getString(key)));
                            }
                            books.add(cv);
                        }
                        // Added even when it is empty, so a person with no books still keeps their
                        // index.
                        arrlst_books.add(books);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: borrower fetch error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loading(false);
            fill(fromstd ? spnnr_std : spnnr_emp, names, fromstd ? "No Student Found" : "No Employee Found");
            // Clears the book list when no people were loaded.
            if (arrlst_books.isEmpty()) showBooks(new ArrayList<ContentValues>());
        }
    }

    /** Marks the picked issue record returned; the server makes the book available again. */
    class returnBook extends AsyncTask<String, String, String> {
        final ContentValues book;
        /**
         * Stays 0 when the request throws, which onPostExecute reports as a failure.
         */
        int success = 0;

        returnBook(ContentValues book) {
            this.book = book;
        }

        @Override
        protected void onPreExecute() {
            loading(true);
            // Disabled while the request runs, so another tap cannot send a second return. It is
            // enabled again in onPostExecute whatever the outcome.
            btn_return.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> params = new ArrayList<>();
            // Both ids come from the issue record chosen in the book spinner.
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKISSUEID), book.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKISSUEID))));
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKID), book.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOKISSUE_BOOKID))));
            try {
                success = post(R.string.url_upd_returnlibbook, params).getInt(getResources().getString(R.string.TAG_SUCCESS));
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: return error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loading(false);
            btn_return.setEnabled(true);
            if (success == 1) {
                Toast.makeText(_context, "Book returned", Toast.LENGTH_SHORT).show();
                // Set before finish, so the result reaches the screen that opened this one.
                setResult(101);
                finish();
            } else {
                // Any value other than 1, including a request that threw, leaves the screen open
                // so the user can try again.
                Toast.makeText(_context, "Something's wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
