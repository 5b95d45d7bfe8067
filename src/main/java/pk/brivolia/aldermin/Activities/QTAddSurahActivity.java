/*
 * Lists every surah row fetched from the server in a three-column grid and hands QTAddSurahAdapter
 * both that list and the caller's already selected rows. The session preferences supply the
 * project and database names, and the intent supplies the school id and a "selectedSura"
 * ContentValues list. onCreate starts populateSurahs, which shows a progress dialog, sends a GET
 * carrying only the database name, and on the UI thread either sets the adapter or shows the error
 * text. onDestroy cancels that task and closes its dialog so the dialog is not left on a destroyed
 * window.
 */
package pk.brivolia.aldermin.Activities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.QTAddSurahAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class QTAddSurahActivity extends AppCompatActivity {

    String _projname="0",_dbname="0",_schoolid="0";
    /**
     * arrlst_cv_surahs holds every row from the server; arrlst_cv_slctdsura is the intent's
     * selection, passed to the adapter as received.
     */
    ArrayList<ContentValues> arrlst_cv_surahs,arrlst_cv_slctdsura;
    RecyclerView rclrvw_surah;
    QTAddSurahAdapter adap;
    Context _context=this;
    TextView txtvw_error;
    SharedPreferences spref_sess;
    String TAG=getClass().getSimpleName();
    /**
     * Kept so onDestroy can cancel the running load.
     */
    populateSurahs task_surahs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qtadd_surah);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        spref_sess=_context.getSharedPreferences(getResources().getString(R.string.spref_sess),0);
        // The session reads fall back to the err_notfound string, so the "0" defaults above are
        // always overwritten for these two fields.
        _projname=spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),_context.getResources().getString(R.string.err_notfound));
        _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),_context.getResources().getString(R.string.err_notfound));

        try {
            _schoolid=getIntent().getStringExtra(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            // If the extra is absent this returns null, the toString on the next line throws, and
            // the catch only logs; the adapter then receives null as the selection.
            arrlst_cv_slctdsura=getIntent().getParcelableArrayListExtra("selectedSura");
            Log.e(TAG, "onCreate: selected surahs::"+arrlst_cv_slctdsura.toString() );
        }catch (Exception e)
        {
            Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
        }


        txtvw_error=findViewById(R.id.txtvw_error);
        rclrvw_surah =  findViewById(R.id.rclrvw_surahs);
        // Three columns. Because dpToPx(0) is 0, every offset the decoration computes is 0 and
        // items touch.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(_context, 3);
        rclrvw_surah.setLayoutManager(mLayoutManager);
        rclrvw_surah.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(0), true));
        rclrvw_surah.setItemAnimator(new DefaultItemAnimator());


        task_surahs=new populateSurahs();
        task_surahs.execute();
    }

    @Override
    protected void onDestroy() {
        // After cancel(true), AsyncTask does not call onPostExecute, so the dialog that
        // onPostExecute would dismiss has to be closed here.
        if(task_surahs!=null){
            task_surahs.cancel(true);
            if(task_surahs.dial_prog.isShowing()){
                task_surahs.dial_prog.dismiss();
            }
        }
        super.onDestroy();
    }

    public class populateSurahs extends AsyncTask<String,String,String>{

        /**
         * Created with the activity context when the task object is built in onCreate, before
         * execute.
         */
        ProgressDialog dial_prog=new ProgressDialog(_context);
        Boolean bool_surahs=false;

        @Override
        protected void onPreExecute() {
            dial_prog.setMessage("loading data. please wait.");
            dial_prog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try{
                List<NameValuePair> pairs=new ArrayList<>();
                pairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));

                JsonHandler jsonHandler=new JsonHandler();
                // The only parameter sent is the database name; the school id is not part of this
                // request.
                JSONObject jsonObject=jsonHandler.makeHttpRequest(getResources().getString(R.string.url_slct_QT_allsurah),"GET",pairs);

                Log.e(TAG, "doInBackground: posting list:: "+pairs.toString() );
                Log.e(TAG, "doInBackground: json response:: "+jsonObject.toString() );

                int success=jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if(success==1){
                    // Each element must have id, name and Arabic-name keys; a missing key throws,
                    // is caught below, and shows the error text.
                    JSONArray jsonArray=jsonObject.getJSONArray(getResources().getString(R.string.TAG_QURANSURAH));
                    // The list is created only on success, and the adapter is built only when
                    // bool_surahs is true, so the null list is never handed to it.
                    arrlst_cv_surahs=new ArrayList<>();
                    for(int index=0;index<jsonArray.length();index++){
                        JSONObject jsonobj=jsonArray.getJSONObject(index);
                        ContentValues cv=new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_QURANSURAH_ID),jsonobj.getString(getResources().getString(R.string.TAG_QURANSURAH_ID)));
                        cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAME),jsonobj.getString(getResources().getString(R.string.TAG_QURANSURAH_NAME)));
                        cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC),jsonobj.getString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC)));
                        arrlst_cv_surahs.add(cv);
                    }

                    bool_surahs=true;

                }else{
                    bool_surahs=false;
                }
            }catch (Exception e){
                Log.e(TAG, "doInBackground: add surah fetch error::"+e.toString() );
                bool_surahs=false;
            }

            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            // The dialog is dismissed before branching so it closes on both outcomes.
            dial_prog.dismiss();
            if(bool_surahs){
                adap=new QTAddSurahAdapter(_context, arrlst_cv_surahs,arrlst_cv_slctdsura);
                rclrvw_surah.setAdapter(adap);
                rclrvw_surah.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else{
                rclrvw_surah.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rounds density-scaled dp to pixels, e.g. 10dp at density 1.5 gives 15px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }
    /**
     * Works the same way as the decoration in PolicyTypesActivity. For example, with spanCount 3,
     * spacing 30 and edges, the columns get left/right offsets of 30/10, 20/20 and 10/30.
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
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
