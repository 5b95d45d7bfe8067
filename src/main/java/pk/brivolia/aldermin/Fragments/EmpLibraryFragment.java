/*
 * Shows a library's books in a three-column grid, with a search box that narrows the grid and a
 * counter of the books shown. onCreateView reads the school id from the host activity and the
 * database name from session preferences, wires up the views and listeners, then starts
 * getLibBooks. That task's onPostExecute stores the fetched books in arrlst_cv_libbooks and
 * installs an adapter over them. Typing, the keyboard search key and the clear button either
 * rebuild the adapter over that full list or call handleSearchFilter, which builds
 * arrlst_cv_filtered from it. Each change installs a new EmpBooksAdapter rather than updating the
 * existing one.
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

public class EmpLibraryFragment extends Fragment {
    String TAG=this.getClass().getSimpleName();
    SharedPreferences spref_sess; SharedPreferences.Editor edtr_sess;
    Activity act;
    /**
     * bool_libbook is written by getLibBooks on its background thread and read in onPostExecute to
     * choose between the grid and the error text.
     */
    Boolean bool_net=false, bool_libbook=false;
    /**
     * Both ids start as "404", and _dbname falls back to "404" again when the session preferences
     * hold no database name.
     */
    String _schoolid="404", _dbname="404";
    ImageView imgvw_loader;
    EditText edtxt_search;
    ImageButton imgbtn_clearsearch;
    TextView txtvw_counter, txtvw_error;
    LinearLayout lnlt_fltr;
    RecyclerView rclrvw_libbooks;
    /**
     * The full result of the latest fetch. Every search filters from this list, and clearing the
     * search shows it again. onPreExecute creates it before any listener can run.
     */
    ArrayList<ContentValues> arrlst_cv_libbooks ;
    EmpBooksAdapter adap;
    /**
     * Rebuilt on every search that gets past the empty-query check, so it holds only the matches
     * for the latest query.
     */
    ArrayList<ContentValues> arrlst_cv_filtered ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        act=getActivity();
        // The host must be one of the two academics activities. If the first cast fails, the
        // second is tried, and if that also fails the exception leaves onCreateView.
        try{
            _schoolid=((EmpAcademicsTabActivity)act)._schoolid;
        }catch (Exception e){
            _schoolid=((StdAcademicsTabActivity)act)._schoolid;
        }

        spref_sess=act.getSharedPreferences(getResources().getString(R.string.spref_sess),act.MODE_PRIVATE);
        edtr_sess=spref_sess.edit();
        _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");

        View v = inflater.inflate(R.layout.fragment_emp_library, container, false);
        txtvw_error=(TextView)v.findViewById(R.id.txtvw_error);
        txtvw_counter=(TextView)v.findViewById(R.id.txtvw_counter);
        lnlt_fltr=(LinearLayout)v.findViewById(R.id.lnlt_fltrs);
        edtxt_search=(EditText) v.findViewById(R.id.edtxt_search);
        imgbtn_clearsearch=(ImageButton)v.findViewById(R.id.imgbtn_clearsearch);
        rclrvw_libbooks=(RecyclerView) v.findViewById(R.id.rclrvw_libbooks);
        imgvw_loader=(ImageView)v.findViewById(R.id.imgvw_loader);

        // Three columns, matching the span count passed to GridSpacingItemDecoration. The two
        // numbers must stay equal or the column offsets are computed wrongly.
        RecyclerView.LayoutManager rclrvwlayoutmanager = new GridLayoutManager(act, 3);
        rclrvw_libbooks.setLayoutManager(rclrvwlayoutmanager);
        // dpToPx(0) is 0, so every offset the decoration computes is zero and the items touch.
        rclrvw_libbooks.addItemDecoration(new GridSpacingItemDecoration(3,dpToPx(0), true)); //grid spaces set
        rclrvw_libbooks.setItemAnimator(new DefaultItemAnimator());
        rclrvw_libbooks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                // Any downward movement hides the filter bar and any upward movement shows it. A
                // dy of 0 leaves it as it was.
                if (dy > 0){
                    lnlt_fltr.setVisibility(View.GONE); //scrolling down
                } else if (dy < 0){
                    lnlt_fltr.setVisibility(View.VISIBLE); //scrolling up
                }
            }
        });

        edtxt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the text restores the full list directly rather than calling
                // handleSearchFilter, which would reject an empty query with an error.
                if(s.length()==0){
                    imgbtn_clearsearch.setVisibility(View.INVISIBLE);

                    adap=new EmpBooksAdapter(act,arrlst_cv_libbooks);
                    rclrvw_libbooks.setAdapter(adap);
                    txtvw_counter.setText(arrlst_cv_libbooks.size()+" book(s)");
                }else{
                    imgbtn_clearsearch.setVisibility(View.VISIBLE);
                    // Filters on every keystroke, so the grid and counter follow the text as it is
                    // typed.
                    handleSearchFilter(s.toString(),1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s){            }
        });

        imgbtn_clearsearch.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // If the box held text, setText("") fires onTextChanged with an empty string,
                // which already resets the adapter and counter. The lines below then repeat the
                // same reset.
                edtxt_search.setText("");
                imgbtn_clearsearch.setVisibility(View.INVISIBLE);

                adap=new EmpBooksAdapter(act,arrlst_cv_libbooks);
                rclrvw_libbooks.setAdapter(adap);
                txtvw_counter.setText(arrlst_cv_libbooks.size()+" book(s)");
            }
        });

        edtxt_search.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
                if(i== EditorInfo.IME_ACTION_SEARCH){                    //FYI, 3 corresponds search
                    handleSearchFilter(v.getText().toString(),1);
                }

                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // of the action still runs after the filter.
                return false;

            }
        });

        // execute() runs onPreExecute at once on this thread, so the book list and the loader are
        // set up before the view is returned.
        new getLibBooks().execute();

        return v;
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies by the screen density, and the result is rounded. For example,
        // 8dp at density 2.0 gives 16px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Splits a fixed spacing between the columns so that every item ends up the same width.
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
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division. With spanCount 3 and spacing 30, the left/right offsets come
                // out as 30/10, 20/20 and 10/30 for columns 0 to 2. Neighbouring rights and lefts
                // then add up to 30, and both outer edges get 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every row gets bottom spacing, so the gap
                // between rows is one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same spacing of 30 gives left/right offsets of 0/20, 10/10
                // and 20/0. This leaves the outer edges flush, and only rows after the first get
                // top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /**
     * Fetches the book list over HTTP off the UI thread and then shows either the grid or the
     * error text.
     */
    public class getLibBooks extends AsyncTask<String, String, String> {
        ArrayList<ContentValues> arrlst_loaded = new ArrayList<ContentValues>();
        @Override
        protected void onPreExecute() {
            if (arrlst_cv_libbooks == null) arrlst_cv_libbooks = new ArrayList<ContentValues>();
            // The rotate animation runs until onPostExecute clears it, whatever the outcome of the
            // fetch.
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
        }
        @Override
        protected String doInBackground(String... strings) {

            // Each run fills its own list, put in place in onPostExecute, so after a failed fetch
            // the list is empty rather than holding the previous books, and clearing the search
            // then shows 0 book(s).
            List<NameValuePair> list_for_postslctemp = new ArrayList<NameValuePair>();
            list_for_postslctemp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
            // The status parameter is always sent as "0".
            list_for_postslctemp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_LIBBOOK_STAT),"0"));

            try {
                Log.e(TAG, "doInBackground: vw book posting list::"+list_for_postslctemp.toString() );
                JsonHandler jh = new JsonHandler();
                // The request goes as a GET carrying the database name and the status.
                JSONObject job_resp = jh.makeHttpRequest(getResources().getString(R.string.url_slct_libbooks), "GET", list_for_postslctemp);
                Log.e(TAG, "doInBackground: json response::"+job_resp.toString());

                // Only a success value of exactly 1 counts as a result. Any other value leaves
                // bool_libbook false. A missing key throws and ends in the catch below.
                int success = job_resp.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (success == 1) {
                    JSONArray JSarraybooks = job_resp.getJSONArray(getResources().getString(R.string.TAG_SI_LIBBOOK));
                    // looping through All Books
                    for (int i = 0; i < JSarraybooks.length(); i++) {
                        JSONObject c = JSarraybooks.getJSONObject(i);

                        String _id=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ID));
                        String _num=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM));
                        String _title=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE));
                        String _author=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR));
                        String _image=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC));
                        String _tag=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG));
                        String _copies=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES));
                        String _addmode=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE));
                        String _stat=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT));
                        // This local _schoolid hides the fragment's field of the same name, so the
                        // value taken from the host activity is not overwritten.
                        String _schoolid=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID));
                        String _statname=c.getString(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME));

                        ContentValues cv=new ContentValues();

                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ID), _id);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM), _num);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE), _title);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR), _author);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC), _image);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG), _tag);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES), _copies);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE), _addmode);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT), _stat);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID), _schoolid);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME), _statname);

                        // Every field is read with getString, so a book lacking any of these keys
                        // throws, and the fetch as a whole is treated as failed.
                        arrlst_loaded.add(cv);

                    }
                    bool_libbook = true;
                }else{ bool_libbook= false; }
            } catch (Exception e) {
                bool_libbook= false;
                Log.e(TAG, "doInBackground: book fetch error::"+e.toString() );
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);
            // The stored list is replaced on success and on failure alike. Later searches only
            // ever see the most recent fetch.
            arrlst_cv_libbooks = arrlst_loaded;

            if(bool_libbook){
                adap=new EmpBooksAdapter(act,arrlst_cv_libbooks);
                // On failure the counter is not touched and keeps whatever it showed before.
                txtvw_counter.setText(arrlst_cv_libbooks.size()+" book(s)");
                rclrvw_libbooks.setAdapter(adap);
                rclrvw_libbooks.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else{
                rclrvw_libbooks.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Filters the full fetched list by book number, title, custom tag and author, then shows the
     * matches and their count. An empty query sets an error on the search box and leaves the
     * current list in place. queryType is not read. Any exception, such as a book with a missing
     * field, is only logged.
     */
    public void handleSearchFilter(String filterchar, int queryType){


        try {

            // Reached only from the keyboard search key, because onTextChanged handles empty text
            // itself.
            if (filterchar.equals("")) {
                edtxt_search.setError(getResources().getString(R.string.err_empty));
                return;
            }

            //filter books here
            arrlst_cv_filtered = new ArrayList<ContentValues>();
            // A linear scan over every book, run again from scratch for each query.
            for(int x=0;x<arrlst_cv_libbooks.size();x++){
                ContentValues cvn=arrlst_cv_libbooks.get(x);

                String _bNum=cvn.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM));
                String _bTitle=cvn.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE));
                String _bTag=cvn.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG));
                String _bAuthor=cvn.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR));

                // Only the book fields are lowercased, never the query. A query containing
                // capitals therefore matches only text with exactly those capitals.
                String tempbNum = _bNum.toLowerCase();
                String temptitle = _bTitle.toLowerCase();
                String temptag = _bTag.toLowerCase();
                String tempauthor = _bAuthor.toLowerCase();

                //search text matched against the original or lowercased fields
                if(_bNum.contains(filterchar) || _bTitle.contains(filterchar) || _bTag.contains(filterchar) || _bAuthor.contains(filterchar)){
                    arrlst_cv_filtered.add(cvn);
                }else if (tempbNum.contains(filterchar) || temptitle.contains(filterchar) || temptag.contains(filterchar) || tempauthor.contains(filterchar)){
                    arrlst_cv_filtered.add(cvn);
                }
            }

            //SHOW OBTAINED FILTERED BOOK DATA
            adap=new EmpBooksAdapter(act,arrlst_cv_filtered);
            rclrvw_libbooks.setAdapter(adap);
            txtvw_counter.setText(arrlst_cv_filtered.size()+" book(s)");

        }catch(Exception e){
            Log.e(TAG, "handleSearchFilter: error:: "+e.toString());
        }


    }

}
