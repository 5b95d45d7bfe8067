/*
 * Lets a user search a school's library books by book number, title, tag or author, and shows the
 * matching books in a list. The database name comes from the session shared preferences and the
 * school id from the launching intent. Pressing the search button, when online and the search box
 * is not empty, starts a getbooks task. That task posts the database name to a server endpoint,
 * turns the JSON reply into one ContentValues per book, and then filters the books on the device.
 * The filter is a case-insensitive substring match on the field chosen in the spinner, and the
 * result goes to an EmpBooksAdapter or to an error text.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.EmpBooksAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class SearchBookActivity extends AppCompatActivity {
    Context _context = this;
    //sharedpref
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    //SharedPref ends here
    JsonHandler jhndlr;
    /**
     * Both values default to "404" and keep it when the intent or preferences give nothing;
     * _dbname is sent with every fetch, and _schoolid is passed on only when going back to the
     * dashboard.
     */
    String _schoolid = "404", TAG = "SrchBookAct", _dbname = "404";
    ConnectivityCheck connchk;
    //widgets
    Spinner spnnr_fltr;
    EditText edtxt_srch;
    ImageButton imgbtn_srch;
    ImageView imgvw_loader;
    Animation anim_rotate;
    TextInputLayout txtinplt_srch;
    TextView txtvw_error;
    RecyclerView rclrvw_books;
    //arraylist
    ArrayList<ContentValues> arrlst_books;
    /**
     * Holds only the latest filtered list; a new adapter is built on each successful search rather
     * than updating the old one.
     */
    EmpBooksAdapter adap;
    //arraylist end here

    public SearchBookActivity() {
        // The JSON helper is created once per activity and reused by every getbooks run.
        jhndlr = new JsonHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_book);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // If reading the extra throws, the id falls back to "404" so the home action still has
            // a value to pass on.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }
        //initializing sharedpref
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess = spref_sess.edit();
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        //sharedpref code ends here
        connchk = new ConnectivityCheck(_context);
        // Warns once on launch when there is no connection; the search button repeats the same
        // check before each request.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);
        //widget init
        spnnr_fltr = (Spinner) findViewById(R.id.spnnr_fltr);
        edtxt_srch = (EditText) findViewById(R.id.input_srch);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        imgbtn_srch = (ImageButton) findViewById(R.id.imgbtn_srch);
        txtinplt_srch = (TextInputLayout) findViewById(R.id.input_layout_srch);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        rclrvw_books = (RecyclerView) findViewById(R.id.rclrvw_books);
        // A one-span grid behaves as a vertical list; the decoration below adds 10dp around each
        // row, converted to pixels for this screen.
        GridLayoutManager grid_mngr = new GridLayoutManager(_context, 1);
        rclrvw_books.setLayoutManager(grid_mngr);
        rclrvw_books.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_books.setItemAnimator(new DefaultItemAnimator());
        //widgets init ends
        edtxt_srch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the "cannot be null" error set by an empty search, so the
                // message disappears as soon as the user types.
                txtinplt_srch.setErrorEnabled(false);
                txtinplt_srch.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        imgbtn_srch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connchk.isConnected()) {
                    String spnnr_tag = spnnr_fltr.getSelectedItemPosition() + "";
                    // Only an exactly empty string is rejected; text made of spaces still triggers
                    // a fetch.
                    if (edtxt_srch.getText().toString().equals("")) {
                        txtinplt_srch.setErrorEnabled(true);
                        txtinplt_srch.setError("*value cannot be null");
                    } else {
                        // A new task object is needed per click because an AsyncTask instance can
                        // run only once.
                        new getbooks().execute();
                    }
                } else {
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });
        // The order of these labels is the contract with onPostExecute: position 0 filters on book
        // number, 1 on title, 2 on custom tag and 3 on author.
        ArrayList<String> tag_lst = new ArrayList<>();
        tag_lst.add("Book Number");
        tag_lst.add("Title");
        tag_lst.add("Tag");
        tag_lst.add("Author");
        ArrayAdapter<String> adap_spnnr = new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, tag_lst);
        spnnr_fltr.setAdapter(adap_spnnr);
    }

    //device to pixel converter
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension scales by the screen density, so at density 2.0 a 10dp value becomes 20.0
        // and rounds to 20px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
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

        // Home opens the dashboard with the same school id and closes this screen; the superclass
        // result is still returned for every item.
        if (id == R.id.action_home) {
            Intent intnt = new Intent(_context, AdminDashActivity.class);
            intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(intnt);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Spreads the spacing between columns so each item's left plus right offsets sum to spacing
     * (or spacing plus an edge share), using integer division on the column share.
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
            // The column is the position modulo the span count, so with 3 spans item 4 sits in
            // column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Edge case, spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
                // column 1 gets 20 and 20, and column 2 gets 10 and 30, so the outer edges get a
                // full gap and inner gaps add to 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so rows are
                // separated by a single gap. With one span, item 0 gets spacing on all four sides
                // and later items on left, right and bottom.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 30: column 0 gets left 0 and right 20,
                // column 1 gets 10 and 10, and column 2 gets 20 and 0, so outer edges stay flush.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Fetches every book for the database on a background thread, then filters and binds on the UI
     * thread; the parameters and the String result are not used.
     */
    public class getbooks extends AsyncTask<String, String, String> {
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        @Override
        protected void onPreExecute() {
            // The rotating loader stays visible until onPostExecute hides it, whether the fetch
            // worked or not.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Each run fills its own new list and hands it to arrlst_books in onPostExecute; if
            // the request fails, the list stays empty rather than showing stale books.
            arrlst_fetched = new ArrayList<>();
            List<NameValuePair> lst_nvp = new ArrayList<>();
            // Only the database name and a status value of "0" are sent; the search text is not
            // part of the request, so filtering happens after the download.
            lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT), "0"));
            try {
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_libbooks), "POST", lst_nvp);
                Log.e(TAG, "doInBackground: jsonresponse::" + jobj.toString());
                // Any success value other than 1 leaves the fetched list empty, which ends in the
                // error text rather than an exception.
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jarrData = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_LIBBOOK));
                    for (int i = 0; i < jarrData.length(); i++) {
                        JSONObject jobj_books = jarrData.getJSONObject(i);
                        //fetching jData
                        String bookid = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ID));
                        String bookno = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM));
                        String booktitle = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE));
                        String bookauth = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR));
                        String bookpic = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC));
                        String bookcUsTag = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG));
                        String noofCpy = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES));
                        String addMod = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE));
                        String bookStat = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT));
                        String schoolId = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID));
                        String stat_name = jobj_books.getString(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME));
                        //fetched
                        ContentValues tmp_cv = new ContentValues();
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ID), bookid);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM), bookno);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE), booktitle);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR), bookauth);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC), bookpic);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG), bookcUsTag);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES), noofCpy);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE), addMod);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT), bookStat);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID), schoolId);
                        tmp_cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME), stat_name);
                        //adding the book to the final arraylist
                        arrlst_fetched.add(tmp_cv);
                    }
                }
            } catch (Exception e) {
                // Network, null-reply and parse failures all end here, and the exception text is
                // not logged.
                Log.e(TAG, "doInBackground: book fetch error::");
            }
            // The result is unused; onPostExecute reads the fetched list field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The fetched list replaces the previous search's books, so an empty or failed fetch
            // clears them.
            arrlst_books = arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                ArrayList<ContentValues> arrlst_tmpbooks = new ArrayList<>();
                // The spinner position and search text are read now, at completion, so changing
                // either while the request runs changes what is filtered.
                if (arrlst_books.size() > 0) {
                    Log.e(TAG, "onPostExecute: book size > 0");
                    for (int i = 0; i < arrlst_books.size(); i++) {
                        ContentValues tmp_cv = arrlst_books.get(i);
                        Log.e(TAG, "onPostExecute: slctdposition::" + spnnr_fltr.getSelectedItemPosition());
                        if (spnnr_fltr.getSelectedItemPosition() == 0) {
                            Log.e(TAG, "onPostExecute: tag::number");
                            // Both sides are lower-cased before contains, so a title "Data
                            // Structures" matches the query "STRUCT"; a book whose chosen field is
                            // null throws here and shows the error view.
                            if (tmp_cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM)).toLowerCase().contains(edtxt_srch.getText().toString().toLowerCase())) {
                                arrlst_tmpbooks.add(tmp_cv);
                            }
                        } else if (spnnr_fltr.getSelectedItemPosition() == 1) {
                            Log.e(TAG, "onPostExecute: tag::title");
                            if (tmp_cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE)).toLowerCase().contains(edtxt_srch.getText().toString().toLowerCase())) {
                                arrlst_tmpbooks.add(tmp_cv);
                            }
                        } else if (spnnr_fltr.getSelectedItemPosition() == 2) {
                            Log.e(TAG, "onPostExecute: tag::tag");
                            if (tmp_cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG)).toLowerCase().contains(edtxt_srch.getText().toString().toLowerCase())) {
                                arrlst_tmpbooks.add(tmp_cv);
                            }
                        } else if (spnnr_fltr.getSelectedItemPosition() == 3) {
                            Log.e(TAG, "onPostExecute: tag::author");
                            if (tmp_cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR)).toLowerCase().contains(edtxt_srch.getText().toString().toLowerCase())) {
                                arrlst_tmpbooks.add(tmp_cv);
                            }
                        }
                    }
                }
                Log.e(TAG, "onPostExecute: finalbooks::" + arrlst_tmpbooks.toString());
                // An empty match hides the list and shows the error text, but keeps the previous
                // adapter attached to the hidden view.
                if (arrlst_tmpbooks.size() > 0) {
                    adap = new EmpBooksAdapter(_context, arrlst_tmpbooks);
                    rclrvw_books.setAdapter(adap);
                    rclrvw_books.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    rclrvw_books.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any failure while filtering or binding hides the list and shows the error text,
                // the same as a search with no matches.
                Log.e(TAG, "onPostExecute: book fetch error::" + e.toString());
                rclrvw_books.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
