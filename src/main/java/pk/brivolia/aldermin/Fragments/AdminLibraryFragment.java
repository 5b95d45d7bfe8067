/*
 * Loads the school's library books from a server in the background, shows them in a three-column
 * grid with a count, and filters that grid by the text typed in the search field. Each load fills
 * its own list of ContentValues rows, one per book, and onPostExecute makes it the shared full
 * list that searches and search resets read from. Each display builds a fresh AdminBooksAdapter
 * over either the full list or a filtered copy, and closeDialFromAdapter forwards to whichever
 * adapter is current. A floating button opens a small action menu, one of whose buttons starts the
 * return-book screen. onCreateView has to set the school id and database name before it starts the
 * first load, and refreshData reruns that load.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.LibraryReturnBookActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.AdminBooksAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class AdminLibraryFragment extends Fragment {

    /**
     * "404" is only the starting value of both ids; onCreateView replaces them before any load
     * runs.
     */
    String TAG = this.getClass().getSimpleName(), _schoolid = "404", _dbname = "404";
    ImageView imgvw_loader, imgvw_loader_fltr;
    TextView txtvw_error, txtvw_counter;
    EditText edtxt_search;
    ImageButton imgbtn_clearsearch;
    RecyclerView rclrvw_libbooks;
    LinearLayout lnlt_fltr;
    Spinner spnnr_fltr;
    FloatingActionButton fab_more, fab_rtrn, fab_renew, fab_log, fab_fine;
    Activity act;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * The full list is replaced by each finished load, while the filtered list holds only the
     * result of the latest search.
     */
    ArrayList<ContentValues> arrlst_cv_libbooks, arrlst_cv_filtered;
    /**
     * bool_libbook carries the outcome of the background fetch to onPostExecute, and
     * bool_menu_open records whether the action buttons are shown.
     */
    Boolean bool_libbook = false, bool_net = false, bool_menu_open = false;
    /**
     * A new adapter replaces this one on every load, search or reset, so closeDialFromAdapter
     * always reaches the adapter currently on screen.
     */
    AdminBooksAdapter adap;

    public AdminLibraryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act=getActivity();
        try{
            // The host is cast to AcademicsTabActivity first; if that cast throws, the catch reads
            // the id from StdAcademicsTabActivity instead.
            _schoolid=((AcademicsTabActivity)act)._schoolid;
        }catch(Exception e){_schoolid=((StdAcademicsTabActivity)act)._schoolid;}
        spref_sess = act.getSharedPreferences(getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // The database name is read from the private session preferences and is sent with every
        // book request.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        View vw = inflater.inflate(R.layout.fragment_admin_library, container, false);
        txtvw_error = vw.findViewById(R.id.txtvw_error);
        txtvw_counter=vw.findViewById(R.id.txtvw_counter);
        rclrvw_libbooks = vw.findViewById(R.id.rclrvw_libbooks);
        imgvw_loader = vw.findViewById(R.id.imgvw_loader);
        imgvw_loader_fltr = vw.findViewById(R.id.imgvw_loader_filter);
        lnlt_fltr = vw.findViewById(R.id.lnlt_fltrs);
        edtxt_search = vw.findViewById(R.id.edtxt_search);
        imgbtn_clearsearch = vw.findViewById(R.id.imgbtn_clearsearch);
        spnnr_fltr = vw.findViewById(R.id.spnnr_filters);
        fab_more = vw.findViewById(R.id.fab_more);
        fab_rtrn=vw.findViewById(R.id.fab_return);
        fab_renew=vw.findViewById(R.id.fab_renewal);
        fab_log=vw.findViewById(R.id.fab_movelog);
        fab_fine=vw.findViewById(R.id.fab_fines);

        GridLayoutManager manager = new GridLayoutManager(act, 3);
        rclrvw_libbooks.setLayoutManager(manager);
        // With dpToPx(0) the spacing is 0 pixels, so this decoration adds no offsets and the cells
        // touch.
        rclrvw_libbooks.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(0), true));
        rclrvw_libbooks.setItemAnimator(new DefaultItemAnimator());
        rclrvw_libbooks.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only the main button hides while scrolling down; action buttons opened from the
                // menu stay as they are.
                if (dy > 0)
                    fab_more.hide();
                else if (dy < 0)
                    fab_more.show();
            }
        });
        edtxt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i2 is the number of characters the change inserted, so any change that inserts
                // none, such as clearing the field, shows the full list again instead of
                // filtering.
                if (i2 == 0) {
                    imgbtn_clearsearch.setVisibility(View.INVISIBLE);
                    adap = new AdminBooksAdapter(act, arrlst_cv_libbooks);
                    rclrvw_libbooks.setAdapter(adap);
                    txtvw_counter.setText(arrlst_cv_libbooks.size() + " book(s)");
                } else {
                    imgbtn_clearsearch.setVisibility(View.VISIBLE);
                    handleSearchFilter(charSequence.toString(), 1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Setting empty text below already fires onTextChanged with zero inserted characters,
        // which resets the grid; the remaining steps leave that same state.
        imgbtn_clearsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtxt_search.setText("");
                imgbtn_clearsearch.setVisibility(View.INVISIBLE);
                adap = new AdminBooksAdapter(act, arrlst_cv_libbooks);
                rclrvw_libbooks.setAdapter(adap);
                txtvw_counter.setText(arrlst_cv_libbooks.size() + " book(s)");
            }
        });
        edtxt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action filters here; returning false leaves the event
                // for default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    handleSearchFilter(textView.getText().toString(), 1);
                }
                return false;
            }
        });
        fab_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon switch together, so each press either shows all four action
                // buttons or hides all four.
                if (bool_menu_open) {
                    bool_menu_open = false;
                    fab_more.setImageResource(R.drawable.ic_more_hor);
                    fab_rtrn.hide();
                    fab_renew.hide();
                    fab_log.hide();
                    fab_fine.hide();
                } else {
                    bool_menu_open = true;
                    fab_more.setImageResource(R.drawable.ic_back);
                    fab_rtrn.show();
                    fab_renew.show();
                    fab_log.show();
                    fab_fine.show();
                }
            }
        });
        fab_rtrn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(act, LibraryReturnBookActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                // The request goes through the host activity, so its result arrives in the
                // activity's onActivityResult under request code 100, not in this fragment.
                act.startActivityForResult(i, 100);
            }
        });
        fab_renew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The renew, log and fine buttons only show a short toast naming the action.
                Toast.makeText(act, "renew book", Toast.LENGTH_SHORT).show();
            }
        });
        fab_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act, "movement log", Toast.LENGTH_SHORT).show();
            }
        });
        fab_fine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act, "fines", Toast.LENGTH_SHORT).show();
            }
        });
        // The load starts last because onPostExecute uses the views and adapter fields set up
        // above.
        new getLibBooks().execute();
        return vw;
    }//end oncreateview

    /**
     * applyDimension scales by the screen density, for example 8 dp at density 2.0 gives 16
     * pixels, and the result is rounded to whole pixels.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Returns GridLayoutManager's grid with some offsets acoording to
     * span count and set spacing..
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
                // Integer division runs left to right; with spanCount 3 and spacing 30, columns 0,
                // 1 and 2 get left/right of 30/10, 20/20 and 10/30, so every gap between cells
                // totals 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With the same numbers the columns get 0/20, 10/10 and 20/0, so outer edges have
                // no space and inner gaps still total 20 + 10 = 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing here, so the first row touches the top of
                // the list.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /*............................ Lib Books ......................................*/
    public class getLibBooks extends AsyncTask<String, String, String> {
        /**
         * Each task instance owns this list, so rows from an earlier run are never mixed with a
         * later one.
         */
        ArrayList<ContentValues> arrlst_loaded = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            // Creating an empty list before the first result arrives lets the search reset call
            // size() without a null list.
            if (arrlst_cv_libbooks == null) arrlst_cv_libbooks = new ArrayList<>();
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(new AnimationUtils().loadAnimation(act, R.anim.rotate));

        }

        @Override
        protected String doInBackground(String... strings) {
            // Every run, including runs from refreshData, fills its own list, which onPostExecute
            // puts in place. A search during a reload reads the list shown before it.
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            // Besides the database name, the request fixes the book status parameter to "0".
            list.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_LIBBOOK_STAT), "0"));
            try {
                Log.e(TAG, "doInBackground: vw book posting list::" + list.toString());
                // The request and every resource lookup in this loop run on the background thread.
                JSONObject ob = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_libbooks), "GET", list);
                Log.e(TAG, "doInBackground: json response::" + ob.toString());
                // Only a success value of 1 fills the list; any other value, or an exception such
                // as a missing key, leaves bool_libbook false.
                if (ob.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray arr = ob.getJSONArray(getResources().getString(R.string.TAG_SI_LIBBOOK));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jo = arr.getJSONObject(i);
                        String
                                id = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ID)),
                                num = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM)),
                                title = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE)),
                                author = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR)),
                                pic = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC)),
                                custTag = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG)),
                                noOfCopies = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES)),
                                addMode = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE)),
                                stat = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT)),
                                schlId = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID)),
                                statName = jo.getString(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME));
                        // Each row stores all eleven fields under the same resource-string keys
                        // that were read from the JSON, and the search reads them back by those
                        // keys.
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ID), id);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM), num);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE), title);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR), author);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC), pic);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG), custTag);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES), noOfCopies);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE), addMode);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT), stat);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID), schlId);
                        cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME), statName);
                        arrlst_loaded.add(cv);
                    }
                    bool_libbook = true;
                } else bool_libbook = false;
            } catch (Exception e) {
                bool_libbook = false;
                Log.e(TAG, "doInBackground: book fetch error::" + e.toString());
            }
            return null;
        }//end doinbackground

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);
            // The shared list is replaced even when the load failed, so later searches run over
            // whatever this run managed to read.
            arrlst_cv_libbooks = arrlst_loaded;
            if (bool_libbook) {
                // A successful load with zero books still shows the grid, with "0 book(s)" as the
                // count.
                adap = new AdminBooksAdapter(act, arrlst_cv_libbooks);
                txtvw_counter.setText(arrlst_cv_libbooks.size() + " book(s)");
                rclrvw_libbooks.setAdapter(adap);
                rclrvw_libbooks.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            } else {
                // On failure the grid is hidden, and the list holds only the rows this run read
                // before the error.
                rclrvw_libbooks.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }//end get libbooks

    public void handleSearchFilter(String desc, int type) {
        try {
            // Empty text only flags an error on the field and leaves the current grid and count
            // untouched.
            if (desc.equals("")) {
                edtxt_search.setError(getResources().getString(R.string.err_empty));
            } else {
                arrlst_cv_filtered = new ArrayList<>();
                for (int f = 0; f < arrlst_cv_libbooks.size(); f++) {
                    ContentValues cv = arrlst_cv_libbooks.get(f);
                    String
                            num = cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM)),
                            title = cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE)),
                            tag = cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG)),
                            author = cv.getAsString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR));
                    // Only the stored fields are lowercased, not the search text, so "alg" matches
                    // the title "Algebra" through title1, but "ALG" matches neither "Algebra" nor
                    // "algebra".
                    String
                            num1 = num.toLowerCase(),
                            title1 = title.toLowerCase(),
                            tag1 = tag.toLowerCase(),
                            auth1 = author.toLowerCase();
                    if
                            (
                            num.contains(desc) ||
                                    title.contains(desc) ||
                                    tag.contains(desc) ||
                                    author.contains(desc) ||
                                    num1.contains(desc) ||
                                    title1.contains(desc) ||
                            tag1.contains(desc) ||
                            auth1.contains(desc)
                            ) {
                        arrlst_cv_filtered.add(cv);
                    }
                }
                // The filtered rows are the same ContentValues objects as in the full list, kept
                // in their original order.
                adap = new AdminBooksAdapter(act, arrlst_cv_filtered);
                rclrvw_libbooks.setAdapter(adap);
                txtvw_counter.setText(arrlst_cv_filtered.size() + " book(s)");
            }
        } catch (Exception e) {
            // On any exception the previous adapter and count stay on screen, and the error is
            // only logged.
            Log.e(TAG, "handleSearchFilter: error:: " + e.toString());
        }
    }

    public void closeDialFromAdapter() {
        try {
            // Before the first load finishes adap is still null, so this call throws and the catch
            // only logs it.
            adap.closeDialog();
        } catch (Exception e) {
            Log.e(TAG, "closeDialFromAdapter: error:: " + e.toString());
        }
    }
    public void refreshData(){
        try {
            // A new task is needed for each reload because an AsyncTask instance can execute only
            // once; when it finishes, onPostExecute shows the full reloaded list, whatever text is
            // in the search field.
            new getLibBooks().execute();
        } catch (Exception e) {
            Log.e(TAG, "refreshData: error::" + e.toString());
        }
    }
}
