/*
 * Shows one blog post handed over in the launching intent and lets the user post comments on it.
 * onCreate reads session values from shared preferences and the post's fields from the intent's
 * "vals" ContentValues, fills the header views, loads the cover image with Glide, and wires up the
 * comment box and the back controls. Comments load through getcomments when the screen opens and
 * again after each successful post. Posting runs in an anonymous AsyncTask that sets
 * bool_cmmntpost, and its onPostExecute reads that flag afterwards. Both tasks send form
 * parameters through JsonHandler and treat a success value of 1 in the JSON reply as success.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.EmpCmmntAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * The screen's state lives in the fields below. onCreate fills them once, and the two background
 * tasks read them when they build their requests.
 */
public class EmpBlogpostDetActivity extends AppCompatActivity {


    RecyclerView rclrvw_cmmnts;
    Context _context = this;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    String TAG = "EmpBlogDetAct";
    /**
     * _postdate, _desc and _postby have no initial value, so they stay null if the intent block in
     * onCreate fails before it reaches them. The other strings start out empty.
     */
    String _dbname = "",_title="",_blogname="",_projname="",_blogid="",_postid="",_userid="",_postdate,_desc,_schlid="",_postby;

    ContentValues cv_vals;
    /**
     * This starts as the list passed in the intent under "comments". getcomments swaps in a fresh
     * list built from the server reply, and that is the list the adapter receives.
     */
    ArrayList<ContentValues> arrlst_cv_cmmnts;

    ImageButton imgbtn_back;
    TextView txtvw_back,txtvw_title,txtvw_blogname,txtvw_desc,txtvw_postby,txtvw_postdate,txtvw_err_cmmnt;
    Typeface font_slab;
    EditText edtxt_cmmnt;
    Animation anim_rotate;
    Button btn_post;
    /**
     * The posting task writes this on its worker thread in doInBackground, and its onPostExecute
     * reads it on the main thread to decide whether to clear the box and reload the comments.
     */
    Boolean bool_cmmntpost=false;
    ImageView imgvw_cover,imgvw_loader,imgvw_loader_cmmnt,imgvw_loader_post;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_blogpost_det);

        //initialize session preference - fetch project name, user id and database name
       spref_sess = _context.getSharedPreferences(getResources().getString(R.string.spref_sess),MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        // If reading the preferences throws, the three values keep their empty initial strings,
        // and those are later sent to the server as they are.
        try {
            _projname=spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),
                    getResources().getString(R.string.err_notfound));
            _userid=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),
                    getResources().getString(R.string.err_notfound));
            // A missing database name falls back to "404", not to the err_notfound text used for
            // the other two keys.
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),
                    "404");
        }
        catch (Exception e){Log.e(TAG, "onCreate: spref fetch error::"+e.toString() );}
        // Any failure in this block is only logged. The fields not yet reached keep their
        // defaults, and the rest of onCreate still runs.
        try {
            //get cv from intent

            cv_vals =getIntent().getParcelableExtra("vals");
            _title=cv_vals.getAsString(getResources().getString(R.string.TAG_SI_BLOG_POST_TITLE));
            _blogid=cv_vals.getAsString(getResources().getString(R.string.TAG_SI_BLOG_POST_BLOGID));
            _postid=cv_vals.getAsString(getResources().getString(R.string.TAG_SI_BLOG_POST_ID));
            _blogname=cv_vals.getAsString(getResources().getString(R.string.TAG_SI_BLOG_NAME));
            // getAsString returns null for a missing key, and string concatenation turns that null
            // into the text "null" in the shown name.
            _postby=
                    cv_vals.getAsString(_context.getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME))+
                    " "+
                    cv_vals.getAsString(_context.getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME));
            // The school id comes from a separate string extra, not from the "vals" ContentValues.
            _schlid=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));



            // The post date must arrive as "yyyy-MM-dd" followed by a space and a time. Only the
            // date part is kept, and it is split on "-". A month field of "03" gives 3 - 1 = index
            // 2 in arr_months, and the text comes out as "dd <month name>, yyyy".
            String arr_date[] =
                    cv_vals.getAsString(getResources().getString(R.string.TAG_SI_BLOG_POST_POSTDATE))
                            .split(" ");
            arr_date=arr_date[0].split("\\-");
            _postdate=arr_date[2]+" "+getResources().getStringArray(R.array.arr_months)[(Integer.valueOf(arr_date[1])-1)]+", "+arr_date[0];
            _desc=cv_vals.getAsString(getResources().getString(R.string.TAG_SI_BLOG_POST_CONTENT));

            // This is an unchecked cast of the serialized extra. The list shown on screen comes
            // from getcomments instead.
            arrlst_cv_cmmnts=(ArrayList<ContentValues>) getIntent().getSerializableExtra("comments");
            Log.e(TAG, "onCreate: cmmnts::"+arrlst_cv_cmmnts.toString() );

        }
        catch (Exception e){Log.e(TAG, "onCreate: intent fetch error::"+e.toString());}


        // One rotate animation is shared by all three loader images.
        anim_rotate= AnimationUtils.loadAnimation(_context, R.anim.rotate);
        font_slab= Typeface.createFromAsset(getAssets(), "fonts/AnticSlabReg.ttf");

        imgbtn_back=(ImageButton) findViewById(R.id.imgbtn_back);
        txtvw_back=(TextView) findViewById(R.id.txtvw_back);
        txtvw_title=(TextView) findViewById(R.id.txtvw_title);
        txtvw_blogname=(TextView) findViewById(R.id.txtvw_blog);
        txtvw_postby=(TextView) findViewById(R.id.txtvw_postedby);
        txtvw_postdate=(TextView) findViewById(R.id.txtvw_postdate);
        txtvw_desc=(TextView) findViewById(R.id.txtvw_desc);
        txtvw_err_cmmnt=(TextView) findViewById(R.id.txtvw_error_cmmnt);
        edtxt_cmmnt=(EditText) findViewById(R.id.edtxt_cmmnt);
        imgvw_cover=(ImageView) findViewById(R.id.imgvw_cover);
        imgvw_loader=(ImageView) findViewById(R.id.imgvw_loader);
        imgvw_loader_cmmnt=(ImageView) findViewById(R.id.imgvw_loader2);
        imgvw_loader_post=(ImageView) findViewById(R.id.imgvw_loader3);
        btn_post=(Button) findViewById(R.id.btn_post);

        //recycler
        rclrvw_cmmnts=(RecyclerView) findViewById(R.id.rclrvw_cmmnts);

        // A grid with a span of 1 lays out as a single-column vertical list.
        GridLayoutManager gridlayoutmanager_col = new GridLayoutManager(_context, 1);
        rclrvw_cmmnts.setLayoutManager(gridlayoutmanager_col);
        // Adds 1 dp of space on every side of the first row and under each row after it. The dp
        // value is turned into pixels for the current screen.
        rclrvw_cmmnts.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), true));
        rclrvw_cmmnts.setItemAnimator(new DefaultItemAnimator());



        txtvw_title.setTypeface(font_slab);
        txtvw_blogname.setTypeface(font_slab);
        txtvw_postby.setTypeface(font_slab);
        txtvw_postdate.setTypeface(font_slab);
        txtvw_desc.setTypeface(font_slab);

        txtvw_title.setText(_title);
        txtvw_blogname.setText(_blogname);
        txtvw_postby.setText(_postby);
        txtvw_postdate.setText(_postdate);
        // Html.fromHtml with a flags argument only exists from API 24, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            txtvw_desc.setText(Html.fromHtml(_desc,Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtvw_desc.setText(Html.fromHtml(_desc));
        }
        // The spinning loader stays visible in place of the cover until the Glide listener or one
        // of the fallback branches below swaps them.
        imgvw_loader.setVisibility(View.VISIBLE);
        imgvw_loader.startAnimation(anim_rotate);
        imgvw_cover.setVisibility(View.GONE);
        try{

            String file_path= cv_vals.getAsString(getResources().getString(R.string.TAG_SI_BLOG_POST_FILEPATH));
            // A missing key leaves file_path null, so the first call throws and the catch below
            // shows the broken-picture icon. Empty text and the literal text "null" also count as
            // no file.
            if(file_path.equals(null) || file_path.equals("") || file_path.isEmpty() || file_path.equalsIgnoreCase("null"))
            {//file path not present
                Log.e(TAG, "filepath null" );
                imgvw_loader.setVisibility(View.GONE);
                imgvw_cover.setVisibility(View.VISIBLE);
                imgvw_cover.setImageResource(R.drawable.ic_pic_broken);
            }
            else
            {//file path present
                Log.e(TAG, "filepath present"+file_path );
                // The "???" placeholder in url_blog is replaced by the project name, and only the
                // last path segment of the stored path is appended. For example,
                // "uploads/blog/a.jpg" contributes "a.jpg".
                String str_url=_context.getResources().getString(R.string.url_blog).replace("???",_projname)+
                        file_path.split("\\/")
                                [file_path.split("\\/").length-1];
                Log.e(TAG, "onBindViewHolder: str_url::"+str_url );
                // The image is loaded at 150x150 without a transform. The broken-picture icon
                // serves both while loading and on error.
                Glide.with(_context)
                        .load(str_url)
                        .override(150,150)
                        .dontTransform()
                        .placeholder(R.drawable.ic_pic_broken)
                        .error(R.drawable.ic_pic_broken)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            // Returning false lets Glide put the loaded drawable into imgvw_cover
                            // itself. The listener only hides the loader.
                            @Override
                            public boolean onResourceReady(GlideDrawable arg0, String arg1,
                                                           Target<GlideDrawable> arg2, boolean arg3, boolean arg4) {
                                imgvw_loader.setVisibility(View.GONE);
                                imgvw_loader.clearAnimation();
                                imgvw_cover.setVisibility(View.VISIBLE);

                                return false;
                            }

                            // Returning false lets Glide show the error drawable. The listener
                            // only swaps the loader for the cover and logs the cause.
                            @Override
                            public boolean onException(Exception arg0, String arg1,
                                                       Target<GlideDrawable> arg2, boolean arg3) {
                                imgvw_loader.setVisibility(View.GONE);
                                imgvw_loader.clearAnimation();
                                imgvw_cover.setVisibility(View.VISIBLE);

                                try{
                                    Log.e(TAG, "onException: imgfetch error::"+arg0.toString() );

                                }
                                catch (Exception e3) {Log.e(TAG, "onException: img fetch error2"+e3.toString() );}
                                return false;
                            }
                        })
                        .into(imgvw_cover);



            }
        }
        catch (Exception e)
        {Log.e(TAG, "onBindViewHolder: image fetch error2::"+e.toString() );
            // Any failure while building the request falls back to the same broken-picture state
            // as a missing path.
            imgvw_loader.setVisibility(View.GONE);
            imgvw_cover.setVisibility(View.VISIBLE);
            imgvw_cover.setImageResource(R.drawable.ic_pic_broken);}

        // Only the button's background changes with the text: grey while the box is empty, green
        // otherwise. The button itself stays clickable.
        edtxt_cmmnt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("") || s.toString().equals(null) || s.toString().isEmpty())
                {
                    btn_post.setBackgroundResource(R.drawable.slctr_btn_grey);
                }
                else
                {
                    btn_post.setBackgroundResource(R.drawable.slctr_btn_green);

                }

            }
        });

        // The click only checks for an empty string, so text made only of spaces is still sent.
        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String str_cmmnt=edtxt_cmmnt.getText().toString();
                if(!(str_cmmnt.equals("") || str_cmmnt.equals(null)))
                {
                    // A new task is created for each click, because an AsyncTask instance can only
                    // be executed once.
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected void onPreExecute() {
                            imgvw_loader_post.setVisibility(View.VISIBLE);
                            imgvw_loader_post.startAnimation(anim_rotate);
                        }

                        @Override
                        protected String doInBackground(String... params) {

                            Calendar cal= Calendar.getInstance();int day = cal.get(Calendar.DAY_OF_MONTH);
                            int month=cal.get(Calendar.MONTH);
                            int year= cal.get(Calendar.YEAR);
                            int hour= cal.get(Calendar.HOUR_OF_DAY);
                            int min= cal.get(Calendar.MINUTE);
                            int sec= cal.get(Calendar.SECOND);
                            // Sends the comment text, blog id, post id, commenting user id, school
                            // id and database name as form fields. The field names come from
                            // string resources.
                            List<NameValuePair> params_req = new ArrayList<>();
                            params_req.add(new BasicNameValuePair(
                                    getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNT),
                                    str_cmmnt));
                            params_req.add(new BasicNameValuePair(
                                    getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_BLOGID),
                                    _blogid));
                            params_req.add(new BasicNameValuePair(
                                    getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_POSTID),
                                    _postid));
                            params_req.add(new BasicNameValuePair(
                                    getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTBYUSERID),
                                    _userid));
                            params_req.add(new BasicNameValuePair(
                                    getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_SCHLID),
                                    _schlid));
                            params_req.add(new BasicNameValuePair(
                                    getResources().getString(R.string.TAG_DBNAME),
                                    _dbname));

                            try{

                                JsonHandler json_handler= new JsonHandler();
                                JSONObject json_res= json_handler.makeHttpRequest(
                                        getResources().getString(R.string.url_ins_blogcomment),
                                        "POST",
                                        params_req);
                                // A success value of 1 counts as posted. Any other value, or any
                                // exception in the request or parse, clears the flag.
                                int success= json_res.getInt(getResources().getString(R.string.TAG_SUCCESS));

                                if(success==1)
                                {
                                    //comment posted successfully
                                    bool_cmmntpost=true;
                                }
                                else
                                {//comment could not be posted
                                    bool_cmmntpost=false;

                                }
                            }
                            catch (Exception e){
                                bool_cmmntpost=false;
                                Log.e(TAG, "doInBackground: comment post error::"+e.toString() );}





                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            imgvw_loader_post.setVisibility(View.GONE);
                            imgvw_loader_post.clearAnimation();
                            // On success the box is emptied and the whole comment list is fetched
                            // again. On failure the text stays in the box and no message is shown.
                            if (bool_cmmntpost)
                            {edtxt_cmmnt.setText("");
                            new getcomments().execute();}
                        }
                    }.execute();
                }
                else
                {
                // An empty box gets an inline error on the EditText instead of a request.
                edtxt_cmmnt.setError("*value cannot be null");
                }
            }
        });
        // Both the text link and the image button close the screen the same way.
        txtvw_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmpBlogpostDetActivity.this.finish();
            }
        });

        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmpBlogpostDetActivity.this.finish();
            }
        });

        // The first comment load runs at the end of onCreate, after _postid and _dbname have been
        // read.
        new getcomments().execute();
    }



    //startregion recycler classes and methods
    //start -class to show space between tiles
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * The number of columns the offsets are spread across. It must be at least 1, because
         * position % spanCount divides by it.
         */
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
            // Integer division is used throughout. With spanCount 3 and spacing 9 in edge mode,
            // column 1 gets left = 9 - 9/3 = 6 and right = 2*9/3 = 6. This keeps the gaps between
            // columns equal to those at the edges.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Here with spanCount 1 the column is always 0. Each item gets spacing on its left,
            // right and bottom, and only position 0 also gets it on top.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer columns get no side offset, and only rows after the
                // first get a top offset, so space appears only between items.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    //end -class to show space between tiles
    private int dpToPx(int dp) {
        Resources r = getResources();

        // applyDimension multiplies by the screen density, and the result is rounded to whole
        // pixels. For example, 1 dp at density 2.0 gives 2 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    //end-recycler classes and methods


    public class getcomments extends AsyncTask<String, String, String>{
        /**
         * This flag belongs to each task instance. doInBackground sets it, and onPostExecute reads
         * it to choose between the list and the error text.
         */
        Boolean bool_iscmmntpres=false;
        @Override
        protected void onPreExecute() {
            imgvw_loader_cmmnt.setVisibility(View.VISIBLE);
            imgvw_loader_cmmnt.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... params) {

            List<NameValuePair> params_req = new ArrayList<>();
            // Only the post id and database name are sent. The server returns every comment for
            // that post.
            params_req.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BLOG_POST_ID), _postid));
            params_req.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            try{
                Log.e(TAG, "doInBackground: comment fetch posting list::"+params_req.toString() );
                //get json response from server:::

                JsonHandler json_handler= new JsonHandler();
                JSONObject json_res= json_handler.makeHttpRequest(
                        getResources().getString(R.string.url_slct_blog_post_cmmnt_bypostid),
                        "POST",
                        params_req);
                Log.e(TAG, "doInBackground: comment fetch json response::"+json_res.toString() );
                int success= json_res.getInt(getResources().getString(R.string.TAG_SUCCESS));

                // A success value of 1 means a comment array is present. Any other value shows the
                // no-comments text instead of the list.
                if(success==1)
                {
                    bool_iscmmntpres=true;
                    JSONArray jarr_cmmnt=json_res.getJSONArray(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT));
                    // A new list replaces the field rather than clearing the old one, so the
                    // adapter from an earlier load keeps its own list.
                    arrlst_cv_cmmnts= new ArrayList<ContentValues>();
                    Log.e(TAG, "doInBackground: jarr_cmmnt::"+jarr_cmmnt.toString());
                    for (int i=0;i<jarr_cmmnt.length();i++){
                        JSONObject json1= jarr_cmmnt.getJSONObject(i);

                        ContentValues cv= new ContentValues();
                        // Each comment object must carry all ten keys, because getString throws on
                        // a missing key and the catch below abandons the remaining rows.
                        cv.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_ID), json1.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNT), json1.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNT)));
                        cv.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTDATE), json1.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTDATE)));
                        cv.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_BLOGID), json1.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_BLOGID)));
                        cv.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_POSTID), json1.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_POSTID)));
                        cv.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTBYUSERID), json1.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTBYUSERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_SCHLID), json1.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_SCHLID)));
                        cv.put(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), json1.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME)));
                        cv.put(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), json1.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME)));
                        cv.put(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), json1.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC)));

                        arrlst_cv_cmmnts.add(cv);
                    }
                }
                else
                {
                    bool_iscmmntpres=false;
                }
            }
            catch (Exception e) {Log.e(TAG, "doInBackground: comment fetch error::"+e.toString() );}

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader_cmmnt.setVisibility(View.GONE);
            imgvw_loader_cmmnt.clearAnimation();
            // A new adapter is built on each successful load, so the list shows exactly the latest
            // server result.
            if(bool_iscmmntpres)
            {EmpCmmntAdapter empCmmntAdapter = new EmpCmmntAdapter(_context, arrlst_cv_cmmnts);
                txtvw_err_cmmnt.setVisibility(View.GONE);
                rclrvw_cmmnts.setVisibility(View.VISIBLE);
                rclrvw_cmmnts.setAdapter(empCmmntAdapter);}

            else
            {txtvw_err_cmmnt.setVisibility(View.VISIBLE);
                rclrvw_cmmnts.setVisibility(View.GONE);}

            

        }
    }

}
