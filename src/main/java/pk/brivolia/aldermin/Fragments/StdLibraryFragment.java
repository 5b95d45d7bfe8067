/*
 * Shows the school's library books in a three-column grid with a search box that filters them on
 * the device. onCreateView reads the school id from the host activity and the database name from
 * session preferences, wires the scroll, text, clear and search-key listeners, then starts
 * getLibBooks. That task fetches the books over HTTP, turns each JSON object into a ContentValues
 * and, back on the UI thread, stores them as arrlst_cv_libbooks. Every search or reset reads that
 * list and installs a new EmpBooksAdapter over the whole list or a filtered copy.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.EmpBooksAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdLibraryFragment extends Fragment {
    RecyclerView rclrvw_libbooks;
    TextView txtvw_counter, txtvw_error;
    ImageButton imgbtn_clearsearch;
    EditText edtxt_search;
    LinearLayout lnlt_fltr;
    ImageView imgvw_loader;

    EmpBooksAdapter adap;

    /**
     * Full list from the last load, replaced as a whole by onPreExecute and onPostExecute and read
     * by every search and reset; the list is never edited in place.
     */
    ArrayList<ContentValues> arrlst_cv_libbooks;
    /**
     * Result of the most recent non-empty search, rebuilt from scratch on each call to
     * handleSearchFilter.
     */
    ArrayList<ContentValues> arrlst_cv_filtered;
    Boolean bool_net, bool_libbook;
    String _schoolid;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    String _dbname;
    Activity act;
    String TAG = this.getClass().getSimpleName();

    /**
     * _schoolid and _dbname start as "404", the same fallback onCreateView passes to getString
     * when the session holds no database name.
     */
    public StdLibraryFragment() {

        this.bool_net =false;
        this.bool_libbook =false;
        this._schoolid ="404";
        this._dbname ="404";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bndl)
    {
        act = getActivity();
        // The host must be EmpAcademicsTabActivity or StdAcademicsTabActivity: a failed first cast
        // falls through to the second, and any other host makes that second cast throw out of
        // onCreateView.
        try{_schoolid = ((EmpAcademicsTabActivity) act)._schoolid;}
        catch (Exception e){_schoolid = ((StdAcademicsTabActivity) act)._schoolid;}
        spref_sess = act.getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        View v =inflater.inflate(R.layout.fragment_std_library, vg, false);
        txtvw_error = (TextView) v.findViewById(R.id.txtvw_error);
        txtvw_counter = (TextView) v.findViewById(R.id.txtvw_counter);
        lnlt_fltr = (LinearLayout) v.findViewById(R.id.lnlt_fltrs);
        edtxt_search = (EditText) v.findViewById(R.id.edtxt_search);
        imgbtn_clearsearch = (ImageButton) v.findViewById(R.id.imgbtn_clearsearch);
        rclrvw_libbooks = (RecyclerView) v.findViewById(R.id.rclrvw_libbooks);
        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);

        // Three columns here must match the spanCount given to the decoration below, or its column
        // arithmetic will not line up with the real grid.
        GridLayoutManager gridlytmgr = new GridLayoutManager(act, 3);
        rclrvw_libbooks.setLayoutManager(gridlytmgr);
        // dpToPx(0) returns 0, so every offset the decoration computes is zero; gaps appear only
        // once a positive dp is passed.
        rclrvw_libbooks.addItemDecoration(new StdLibraryFragment.GridSpacingItemDecoration(3, dpToPx(0), true));
        rclrvw_libbooks.setItemAnimator(new DefaultItemAnimator());

        rclrvw_libbooks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy (content moving up) hides the filter bar and a negative one shows
                // it again; dy of 0 leaves it as it is.
                if(dy > 0)
                    lnlt_fltr.setVisibility(View.GONE);
                else if(dy < 0)
                    lnlt_fltr.setVisibility(View.VISIBLE);
            }
        });

        edtxt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; a non-empty box always filters the full list rather
                // than the previous result, so deleting characters widens the matches again.
                if (s.length() == 0) {
                    imgbtn_clearsearch.setVisibility(View.INVISIBLE);
                    adap = new EmpBooksAdapter(act, arrlst_cv_libbooks);
                    rclrvw_libbooks.setAdapter(adap);
                    txtvw_counter.setText(arrlst_cv_libbooks.size() + " book(s)");
                }
                else {
                    imgbtn_clearsearch.setVisibility(View.VISIBLE);
                    handleSearchFilter(s.toString(), 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imgbtn_clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires onTextChanged with length 0, which performs the
                // same reset of adapter and counter.
                edtxt_search.setText("");
                imgbtn_clearsearch.setVisibility(View.INVISIBLE);
                adap = new EmpBooksAdapter(act, arrlst_cv_libbooks);
                rclrvw_libbooks.setAdapter(adap);
                txtvw_counter.setText(arrlst_cv_libbooks.size() + " book(s)");
            }
        });
        edtxt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                // The search key re-runs the filter on the current text; an empty box reaches the
                // error branch of handleSearchFilter. Returning false lets the editor carry out
                // its own handling of the action too.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    handleSearchFilter(tv.getText().toString(), 1);
                }
                return false;
            }
        });

        // Started only after all listeners are attached; onPreExecute runs at once on the UI
        // thread and swaps in an empty list.
        new getLibBooks().execute();

        return v;
    }
    /**
     * Converts density-independent pixels to pixels for the current screen and rounds, e.g. 8 dp
     * at density 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    public void handleSearchFilter(String str_srchitem, int int_filterid){
        try {
            // Only the search-key path can arrive here with empty text, because the text watcher
            // handles the empty case itself.
            if(str_srchitem.equals("")){
                edtxt_search.setError(getResources().getString(R.string.err_empty));
            }else{
                // toLowerCase uses the default locale, both for the query and for each field
                // below.
                String str_srchitemLC = str_srchitem.toLowerCase();
                arrlst_cv_filtered = new ArrayList<ContentValues>();
                for (int i = 0; i<arrlst_cv_libbooks.size(); i++){
                    ContentValues cv = arrlst_cv_libbooks.get(i);
                    String s_booknum = cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM));
                    String s_booktitle = cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE));
                    String s_booktag = cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG));
                    String s_bookauthor = cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR));

                    String s_booknumLC = s_booknum.toLowerCase();
                    String s_booktitleLC = s_booktitle.toLowerCase();
                    String s_booktagLC = s_booktag.toLowerCase();
                    String s_bookauthorLC = s_bookauthor.toLowerCase();

                    // A book is kept if any of the four fields contains the query as typed or in
                    // lower case. For example, "har" misses "Harry" as typed but matches "harry",
                    // so the book is kept. Matches keep the order of the full list.
                    if(
                            s_booknum.contains(str_srchitem)
                            ||s_booktitle.contains(str_srchitem)
                            ||s_booktag.contains(str_srchitem)
                            ||s_bookauthor.contains(str_srchitem)

                            ||s_booknumLC.contains(str_srchitemLC)
                            ||s_booktitleLC.contains(str_srchitemLC)
                            ||s_booktagLC.contains(str_srchitemLC)
                            ||s_bookauthorLC.contains(str_srchitemLC)
                            ){
                        arrlst_cv_filtered.add(cv);
                    }
                }
                // A new adapter per search means the grid is rebuilt from the first item each
                // time.
                adap = new EmpBooksAdapter(act, arrlst_cv_filtered);
                rclrvw_libbooks.setAdapter(adap);
                txtvw_counter.setText(arrlst_cv_filtered.size()+" book(s)");
            }
        }
        catch (Exception e){
            // Any exception, such as a field missing from a ContentValues so that toLowerCase hits
            // null, is only logged; the grid and counter keep whatever they showed before.
            Log.e(TAG, "handleSearchFilter: error:: "+e.toString() );
        }
    }

    /**
     * Spreads a fixed gap between grid cells by giving each cell a share of it on the left and
     * right, sized by its column. With includeEdge it also pads the outer borders.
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
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the position modulo the span, which holds only while every
            // item takes exactly one column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 30/10,
                // 20/20 and 10/30. Every inner gap is then 10+20 = 30, as are both outer edges.
                // Integer division truncates when spacing is not a multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right of 0/20,
                // 10/10 and 20/0. Each inner gap is then 30 and there is no outer padding.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get a top gap. RecyclerView zeroes outRect before each
                // call, so any side not set here stays 0.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Loads the book list off the UI thread; doInBackground only fills arrlst_loaded and
     * bool_libbook, and onPostExecute alone touches views and arrlst_cv_libbooks, so view
     * updates must stay there.
     */
    public class getLibBooks extends AsyncTask<String, String, String> {
        ArrayList<ContentValues> arrlst_loaded;
        /**
         * Runs on the UI thread before doInBackground, so the spinner is visible and the old list
         * is gone before the request starts.
         */
        protected void onPreExecute(){
            arrlst_cv_libbooks = new ArrayList<ContentValues>();
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(new AnimationUtils().loadAnimation(act, R.anim.rotate));
        }
        protected String doInBackground(String... args)
        {
            // The shown list is emptied before the request, so a search typed while loading finds
            // nothing; on any failure the loaded list stays empty rather than null.
            arrlst_loaded = new ArrayList<ContentValues>();
            // The request sends the session's database name and a book status of "0".
            List nvpairml_postval = new ArrayList<NameValuePair>();
            nvpairml_postval.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            nvpairml_postval.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_LIBBOOK_STAT), "0"));
            try{
                Log.e(TAG, "doInBackground: vw book posting list::" + nvpairml_postval.toString());
                JsonHandler jh = new JsonHandler();
                // JsonHandler builds and sends the request as a GET with these parameters; a null
                // reply fails at toString below and lands in the catch.
                JSONObject job_resp = jh.makeHttpRequest(getResources().getString(R.string.url_slct_libbooks), "GET", nvpairml_postval);
                Log.e(TAG, "doInBackground: json response::" + job_resp.toString() );

                // getInt throws if the success key is absent, which also ends in the catch with
                // bool_libbook false.
                int success = job_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));

                if (success==1){
                    JSONArray jary_info = job_resp.getJSONArray(getResources().getString(R.string.TAG_SI_LIBBOOK));

                    // Each object must hold all eleven keys. A missing one makes getString throw,
                    // ending the loop in the catch. Items parsed before it stay in arrlst_loaded
                    // but are not shown, because bool_libbook becomes false.
                    for (int i =0; i<jary_info.length(); i++){

                        JSONObject jobj_1 = jary_info.getJSONObject(i);
                        String _id = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ID));
                        String _num = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM));
                        String _title = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE));
                        String _author = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR));
                        String _pic = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC));
                        String _custtag = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG));
                        String _noofcop = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES));
                        String _addmode = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE));
                        String _stat = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT));
                        String _schl_id = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID)) ;
                        String str_statname = jobj_1.getString(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME));

                        // Values are stored under the same resource keys that handleSearchFilter
                        // later reads back, so renaming a key string affects both.
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ID), _id);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM), _num);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE), _title);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR), _author);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC), _pic);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG), _custtag);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES), _noofcop);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE), _addmode);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT), _stat);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID), _schl_id);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME), str_statname);

                        arrlst_loaded.add(cv);
                    }
                    // Set even for an empty array, so an empty reply shows "0 book(s)" rather than
                    // the error view.
                    bool_libbook = true;
                }
                else {
                    bool_libbook = false;
                }
            }
            catch (Exception e){
                bool_libbook = false;
                Log.e(TAG, "doInBackground: book fetch error::"+e.toString() );
            }
            // The result is not used; onPostExecute reads arrlst_loaded and bool_libbook instead.
            return null;
        }
        protected void onPostExecute(String args)
        {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);
            // Assigned whether or not the load succeeded, so later searches scan whatever was
            // loaded, possibly nothing.
            arrlst_cv_libbooks = arrlst_loaded;
            if(bool_libbook){
                adap = new EmpBooksAdapter(act, arrlst_cv_libbooks);
                txtvw_counter.setText(arrlst_cv_libbooks.size()+" book(s)");
                rclrvw_libbooks.setAdapter(adap);
                rclrvw_libbooks.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }
            else{
                rclrvw_libbooks.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
