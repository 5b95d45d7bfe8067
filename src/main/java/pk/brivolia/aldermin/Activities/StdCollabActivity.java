/*
 * Shows a student's collaboration hub screen: on create it loads the signed-in user's session
 * values from shared preferences, fills the navigation drawer header with name, email and a
 * profile picture, and works out which school is current. The school comes from the launching
 * intent or, failing that, from the first access row stored for the user in the local database.
 * changeschool stores it in fields that later clicks read. Nine buttons each reopen
 * StdCollabTabActivity at a fixed tab index with that school id, while drawer items switch to
 * other student screens or log out. The profile picture is downloaded in a background task and
 * cropped to a circle before it is shown.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.DbHandler;

/**
 * Acts as its own drawer item listener. The fields below hold session values read once in
 * onCreate, so later changes to shared preferences are not seen until the screen is created again.
 */
public class StdCollabActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    String TAG = getClass().getSimpleName();
    Context _context = this;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    DbHandler dbhndlr;

    ArrayList<ContentValues> arrlst_schooldet;
    ArrayList<ContentValues> arrlst_schools;

    TextView txtvw_schlname;
    ImageView imgvw_pic;

    ImageButton imgbtn_doc;
    ImageButton imgbtn_gallery;
    ImageButton imgbtn_task;

    ImageButton imgbtn_email;
    ImageButton imgbtn_events;

    ImageButton imgbtn_news;
    ImageButton imgbtn_discussion;
    ImageButton imgbtn_blog;

    ImageButton imgbtn_forms;
    String _userid;
    String _fname;
    String _lname;
    String _pic;
    /**
     * Holds the current school id as text; "404" is the marker this screen uses for no school, the
     * same default it uses when a session key is missing.
     */
    String _schoolid = "404";
    String _schoolname;
    String _email;
    String _dbname;
    String _projname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_std_collab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Every session read uses "404" as the default, so later checks compare against that
        // string rather than null. The school id and name come from the intent extras and are null
        // if the caller set none.
        try {
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
            edtr_sess = spref_sess.edit();
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");

            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");

            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
        } catch (Exception e) {
            Log.e("TchrDashAct", "onCreate: spref_sess error::" + e.toString());
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

/*
*Nav Drawer
*/
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        /*
* changing Nav Header contents
*/
        View hView = navigationView.getHeaderView(0);
        imgvw_pic = (ImageView) hView.findViewById(R.id.imgvw_pic);
        TextView username = (TextView) hView.findViewById(R.id.txtvw_name);
        TextView useremail = (TextView) hView.findViewById(R.id.txtvw_email);
        txtvw_schlname = (TextView) hView.findViewById(R.id.txtvw_schlname);
        Log.e(TAG, "onCreate: setting avatar......");
        try {
            Log.e(TAG, "onCreate: pic::" + _pic);
            // The picture is fetched only when the stored file name is a real value: the "404"
            // default, an empty string and the literal text "null" are all rejected. Any exception
            // here falls back to the bundled avatar.
            if (!_pic.equals("") && !_pic.equals(null) && !_pic.equals("404") && !_pic.equalsIgnoreCase("null") && !_pic.isEmpty()) {
                new setprofileimage().execute();
            } else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: avatar setting error::" + e.toString());
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }
        // Builds the shown name from whichever parts are real: first "Sam" with last "404" shows
        // "Sam", first "404" with last "Reed" shows "Reed", and both missing shows the placeholder
        // text.
        if (!_fname.equals("404") && !_fname.equals(null) && !_fname.equalsIgnoreCase("null") && !_fname.equals("")) {
            username.setText(_fname);
            if (!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("")) {
                username.setText(_fname + " " + _lname);
            }
        } else if (!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("")) {
            username.setText(_lname);
        } else {
            username.setText("username not found");
        }
        // Only the exact "404" default counts as missing here; an empty or "null" stored id is
        // shown as it is.
        if (_email.equals("404")) {
            useremail.setText("email not found");
        } else {
            useremail.setText(_email);
        }



/*
     * Current school selection
     */
        dbhndlr = new DbHandler(_context);
        // Reads the same session file again before querying. The school list is loaded in full,
        // while access rows are filtered to the stored user id by an equality clause built as
        // text.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        arrlst_schooldet = dbhndlr.select(getResources().getString(R.string.TAG_SI_SCHOOLS));
        arrlst_schools = dbhndlr.select(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS), getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_USERID) + "='" + spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404") + "'");
        // With no access rows for the user, no school is picked here: _schoolid keeps the intent
        // value, possibly null, and the header school name is left unset.
        if (arrlst_schools.size() > 0) {


            // A missing extra makes getStringExtra return null, so the first equals call throws
            // and the catch resets the id to "404". An empty or "404" extra also becomes "404".
            try {
                _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
                if (_schoolid.equals(null) || _schoolid.equals("404") || _schoolid.isEmpty() || _schoolid.equals("")) {
                    _schoolid = "404";
                }
            } catch (Exception e) {
                Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
                _schoolid = "404";
            }


            try {
                String str_cschoolname = "";
                // With no school from the intent, the first access row decides the school;
                // otherwise the intent id is used. In both branches the id is parsed to int and
                // back to text before matching, so "07" matches a school row with id "7". A
                // non-numeric id throws, is logged by the catch, and changeschool is then skipped;
                // if no row matches, changeschool still runs with an empty name.
                if (_schoolid.equals("404")) {
                    int int_cschoolid = Integer.valueOf(arrlst_schools.get(0).getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID)));
                    for (int i = 0; i < arrlst_schooldet.size(); i++) {
                        ContentValues cv = arrlst_schooldet.get(i);
                        if (cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)).equals(String.valueOf(int_cschoolid))) {
                            str_cschoolname = cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }
                    }
                    changeschool(str_cschoolname, int_cschoolid);
                } else {
                    int int_cschoolid = Integer.valueOf(_schoolid);
                    for (int i = 0; i < arrlst_schooldet.size(); i++) {
                        ContentValues cv = arrlst_schooldet.get(i);
                        if (cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)).equals(String.valueOf(int_cschoolid))) {
                            str_cschoolname = cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }
                    }
                    changeschool(str_cschoolname, int_cschoolid);
                }
            } catch (Exception e) {
                Log.e(TAG, "onCreateOptionsMenu: schoolset error::" + e.toString());
            }


        } else {
            Log.e("TchrDashAct", "onCreateOptionsMenu: school fetch error");
        }


        imgbtn_doc = (ImageButton) findViewById(R.id.imgbtn_docs);
        imgbtn_gallery = (ImageButton) findViewById(R.id.imgbtn_gall);
        imgbtn_task = (ImageButton) findViewById(R.id.imgbtn_task);
        imgbtn_blog = (ImageButton) findViewById(R.id.imgbtn_blog);

        imgbtn_email = (ImageButton) findViewById(R.id.imgbtn_email);
        imgbtn_events = (ImageButton) findViewById(R.id.imgbtn_event);

        imgbtn_news = (ImageButton) findViewById(R.id.imgbtn_news);
        imgbtn_discussion = (ImageButton) findViewById(R.id.imgbtn_discuss);

        imgbtn_forms = (ImageButton) findViewById(R.id.imgbtn_forms);


        // Each button opens the tabbed collaboration screen at its own tab index and closes this
        // screen. The index is passed as a string from "0" to "8" in the order doc, gallery, task,
        // blog, email, events, news, discussion, forms. _schoolid is read when the click happens,
        // so it carries the value set by changeschool.
        imgbtn_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, StdCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
                finish();
            }
        });

        imgbtn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, StdCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
                finish();
            }
        });

        imgbtn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, StdCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
                finish();
            }
        });

        imgbtn_blog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, StdCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
                finish();
            }
        });

        imgbtn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, StdCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "4");
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
                finish();
            }
        });

        imgbtn_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, StdCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "5");
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
                finish();
            }
        });

        imgbtn_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, StdCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "6");
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
                finish();
            }
        });

        imgbtn_discussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, StdCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "7");
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
                finish();
            }
        });

        imgbtn_forms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, StdCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "8");
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer and only leaves the screen when the drawer is
        // already shut.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.school_organization, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The home action just finishes this screen, returning to whatever activity lies below it
        // in the task.
        if (id == R.id.action_home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // My stuff and academics replace this screen, passing the current school id and name.
        // Profile and about open on top without finishing, so back returns here. Selecting collab
        // does nothing but close the drawer.
        if (id == R.id.nav_stuff) {
            Intent i = new Intent(_context, StdMyStuffActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_academics) {
            Intent i = new Intent(_context, StdAcademicsActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i);
            finish();

        } else if (id == R.id.nav_collab) {

        } else if (id == R.id.nav_profile) {
            Intent i = new Intent(_context, StdProfileActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            Log.e(TAG, "onNavigationItemSelected: std contentvals::" + spref_to_contentvals(spref_sess));
            // The whole session is passed as a ContentValues extra, which works because
            // ContentValues is Parcelable. The conversion runs twice, once for the log and once
            // for the extra.
            i.putExtra("stddetails",spref_to_contentvals(spref_sess));
            startActivity(i);

        } else if (id == R.id.nav_about) {
            Intent i = new Intent(_context, AboutActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i);
        } else if (id == R.id.nav_logout) {
            logout(_context);
        }

        // The drawer is closed after every choice, including ones that finished the screen, and
        // returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Copies every session entry into a ContentValues with each value turned into its string form,
     * so an int 3 or a boolean true arrives as "3" or "true" and the receiver must parse the types
     * back. Keys are kept unchanged.
     */
    public ContentValues spref_to_contentvals(SharedPreferences spref_sess) {
        ContentValues cv = new ContentValues();
        Map<String, ?> prefsMap = spref_sess.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
            cv.put(entry.getKey(), entry.getValue().toString());
        }

        Log.e("SyncOnExit", "spref_to_cv: item count::" + cv.size());

        return cv;
    }

    /**
     * Clears every session key with commit, which writes synchronously, so the login screen starts
     * with an empty session; this screen is then finished. The parameter serves only as the
     * intent's context.
     */
    public void logout(Context _context) {

        SharedPreferences preferences = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        SharedPreferences.Editor edtr_sess = preferences.edit();
        edtr_sess.clear();
        edtr_sess.commit();
        Intent i = new Intent(_context, LoginActivity.class);
        startActivity(i);
        finish();
    }


    /*
    * Profile Pic
    */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // Makes a square output of width by width pixels with an alpha channel, so the circle's
        // diameter is the source width. For a 200 by 300 source the result is 200 by 200 and only
        // the top 200 rows are drawn.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas starts fully transparent and the opaque oval then acts as a mask. SRC_IN
        // keeps source pixels only where the oval was drawn, so the red color never shows in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled here, so callers must not use it after this call;
        // onPostExecute passes its downloaded bitmap only once.
        bitmap.recycle();

        return output;
    }

    /**
     * Sets the header school label and the fields that button and drawer clicks send onward. The
     * int id is stored back as text, so leading zeros are dropped.
     */
    public void changeschool(final String schoolname, final int schoolid) {
        txtvw_schlname.setText(schoolname);
        _schoolid = String.valueOf(schoolid);
        _schoolname = schoolname;
    }

    /**
     * Downloads the profile picture off the main thread and updates the header image in
     * onPostExecute, which runs on the main thread, so views are touched only there.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        Bitmap bmp;
        Boolean bool_pic = false;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The URL is the configured root, the project name, a slash, the student pictures
                // path and the stored file name, joined as plain text. If the project name was
                // missing from the session, the "404" default ends up in the path.
                URL url = new URL(getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_stds) + _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url.toString());
                // decodeStream returns null for data it cannot decode, which the flag check below
                // treats as no picture.
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                // This flag is set only when decoding returns a bitmap without an exception. Any
                // failure in building the URL, connecting or reading leaves it false.
                bool_pic = bmp != null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + e.toString());
                bool_pic = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // On failure the bundled small avatar is shown, the same fallback onCreate uses.
            if (bool_pic) {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            } else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }
    }
}
