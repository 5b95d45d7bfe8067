/*
 * Shows the parent-side academics dashboard inside a navigation drawer. onCreate reads the
 * signed-in user's session values from the session preference file and the school id and name from
 * the launching intent. It then fills the drawer header with the name, official id and profile
 * picture, and wires six image buttons. Five of the buttons open ParAcademicsTabActivity with the
 * school id and a tab position from "0" to "4", then finish this screen; the exam button only
 * shows a toast. The picture is downloaded by the setprofileimage task and cropped round by
 * getCircleBitmap, and drawer items lead to other screens or log out.
 */
package pk.brivolia.aldermin.Activities;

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
import android.widget.Toast;

import java.net.URL;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class ParAcademicsDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Starts as the "404" sentinel used throughout for a missing value, but onCreate overwrites it
     * with the intent extra, which getStringExtra returns as null when the extra is absent.
     */
    String _schoolid = "404";
    ConnectivityCheck connchk;
    String TAG = "AcademicAct";
    Context _context;

    ImageButton imgbtn_diary, imgbtn_tmtbl, imgbtn_attend, imgbtn_exam, imgbtn_profile, imgbtn_qt;

    ImageView imgvw_pic;
    /**
     * Filled in onCreate; each session value falls back to "404" when its key is not in the
     * preference file.
     */
    String _userid, _fname, _lname, _email, _pic, _dbname, _projname, _schoolname;

    /**
     * Session preference file, looked up by the same resource name that logout clears.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_par_academics_drawer);

        _context = ParAcademicsDrawerActivity.this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Any exception here is only logged, and onCreate carries on with whatever fields were set
        // before it.
        try {
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
            edtr_sess = spref_sess.edit();
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");

            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");

            // School id and name come from the launching intent, not the session, and are
            // forwarded to every screen opened from here.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
        } catch (Exception ex) {
            Log.e("TchrDashAct", "onCreate: spref_sess error::" + ex.toString());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows drawer slides to animate the toolbar icon; syncState matches the icon
        // to the drawer's current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header is the navigation view's first header view, so its labels are looked up
        // inside it rather than in the activity layout.
        View headerview = navigationView.getHeaderView(0);

        imgvw_pic = (ImageView) headerview.findViewById(R.id.imgvw_pic);
        TextView txtvw_nameheader = (TextView) headerview.findViewById(R.id.txtvw_name);
        TextView txtvw_emailheader = (TextView) headerview.findViewById(R.id.txtvw_email);
        TextView txtvw_schlnameheader = (TextView) headerview.findViewById(R.id.txtvw_schlname);
        txtvw_schlnameheader.setText(_schoolname);

        // An empty value, the "404" default or the literal text "null" all count as no picture, so
        // the default avatar is shown and no download starts.
        if (_pic.equals("") || _pic.equals(null) || _pic.equals("404") || _pic.equalsIgnoreCase("null") || _pic.isEmpty()) {
            //### PROFILE PIC NULL
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        } else {
            // The picture arrives later, when onPostExecute sets either the cropped bitmap or the
            // default avatar.
            new setprofileimage().execute();
        }

        //algorithm/logic to show name, on Nav Drawer Header
        if ((!_fname.equals("404") && !_fname.equals(null) && !_fname.equalsIgnoreCase("null") && !_fname.equals(""))) {
            // A name part counts as present when it is not "404", "null" or empty; e.g. first "A"
            // and last "B" give "A B", first "A" with last "404" gives "A", and only a last name
            // shows it alone.
            txtvw_nameheader.setText(_fname);
            if ((!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals(""))) {
                txtvw_nameheader.setText(_fname + " " + _lname);
            }
        } else if ((!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals(""))) {
            txtvw_nameheader.setText(_lname);
        } else {
            txtvw_nameheader.setText("username not found");
        }

        // Only the "404" default counts as missing here; an empty or "null" official id is shown
        // as it is.
        if (_email.equals("404")) {
            txtvw_emailheader.setText("email not found");
        } else {
            txtvw_emailheader.setText(_email);
        }

        // Connectivity is checked once, when the screen is created, with the window's root view
        // handed to ConnectivityCheck; nothing here checks it again.
        connchk = new ConnectivityCheck(_context);
        connchk.isConnected_snackbar(getWindow()
                .getDecorView()
                .getRootView());

        imgbtn_diary = (ImageButton) findViewById(R.id.imgbtn_diary);
        imgbtn_tmtbl = (ImageButton) findViewById(R.id.imgbtn_timetable);
        imgbtn_attend = (ImageButton) findViewById(R.id.imgbtn_attnd);
        imgbtn_exam = (ImageButton) findViewById(R.id.imgbtn_exam);
        imgbtn_profile = (ImageButton) findViewById(R.id.imgbtn_profile);
        imgbtn_qt = (ImageButton) findViewById(R.id.imgbtn_qurantracker);

        // Each tab button sends the school id and a tab position as a string; finish() then
        // removes this dashboard, so it is not left behind the tab screen.
        imgbtn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(_context, ParAcademicsTabActivity.class);
                intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intnt.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(intnt);
                finish();
            }
        });
        imgbtn_tmtbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(_context, ParAcademicsTabActivity.class);
                intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intnt.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");
                startActivity(intnt);
                finish();
            }
        });
        imgbtn_attend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(_context, ParAcademicsTabActivity.class);
                intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intnt.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                startActivity(intnt);
                finish();
            }
        });
        // The exam button starts no screen and only shows a short toast.
        imgbtn_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(_context, "Work in progress!", Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // Profile uses position "3"; the last button below uses "4", so the five positions map one
        // to one onto these buttons.
        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(_context, ParAcademicsTabActivity.class);
                intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intnt.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");
                startActivity(intnt);
                finish();
            }
        });
        imgbtn_qt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intnt = new Intent(_context, ParAcademicsTabActivity.class);
                intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intnt.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "4");
                startActivity(intnt);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does the
        // activity handle Back normally.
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
        getMenuInflater().inflate(R.menu.par_academics_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home action finishes this screen, yet the item is still passed to the superclass,
        // whose result is returned.
        if (id == R.id.action_home) {
            // Do home
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Academics is this screen, so it only closes the drawer. Collaboration replaces this
        // screen through finish(), while profile and about open on top of it, so Back returns
        // here.
        if (id == R.id.nav_academics) {
            // Already on this screen
        } else if (id == R.id.nav_collab) {
            Intent intnt = new Intent(_context, ParCollabDrawerActivity.class);
            intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intnt);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent intnt = new Intent(_context, ProfileEmpActivity.class);
            intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intnt);
        } else if (id == R.id.nav_about) {
            Intent intnt = new Intent(_context, AboutActivity.class);
            intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intnt);
        } else if (id == R.id.nav_logout) {
            // Logout clears the whole session and leaves for the login screen.
            logout(_context);
        }

        // The drawer closes after every selection, and returning true marks the item as handled so
        // it is shown as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Crops a bitmap to a circle by drawing a filled oval on a transparent square, then drawing
     * the source with SRC_IN so only pixels inside the oval keep the image. The square's side is
     * the input's width, so a 200×300 input gives a 200×200 result built from its top 200 rows.
     * The input is recycled, so callers must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap inputbmp) {
        Bitmap ouput_bmp = Bitmap.createBitmap(inputbmp.getWidth(),
                inputbmp.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas cnvs = new Canvas(ouput_bmp);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, inputbmp.getWidth(), inputbmp.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent leaves the corners outside the oval see-through.
        cnvs.drawARGB(0, 0, 0, 0);
        // The colour only marks the oval's area; SRC_IN replaces it with source pixels, so red
        // never appears.
        paint.setColor(Color.RED);
        cnvs.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        cnvs.drawBitmap(inputbmp, rect, rect, paint);

        inputbmp.recycle();

        return ouput_bmp;
    }

    /**
     * Downloads the profile picture in doInBackground and applies it in onPostExecute on the main
     * thread; bool_pic and bmp carry the result between the two. No parameters or return value are
     * used.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        Boolean bool_pic = false;
        Bitmap bmp;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The URL is url_root, the project name, "/", the pictures path and the stored
                // file name joined with no other separators; e.g. root "R/", project "p", path
                // "pics/" and file "a.jpg" give "R/p/pics/a.jpg".
                URL url1 = new URL(getResources().getString(R.string.url_root) +
                        _projname + "/" +
                        getResources().getString(R.string.url_pics_appusers)
                        + _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url1.toString());
                bmp = BitmapFactory.decodeStream(url1.openConnection().getInputStream());
                // decodeStream returns null for data it cannot decode, so a bad image falls back
                // to the avatar just like a network error.
                bool_pic = (bmp != null);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + ex.toString());
                bool_pic = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only a decoded bitmap reaches getCircleBitmap; any failure shows the default avatar
            // instead.
            if (bool_pic) {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            } else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }

        }
    }

    /**
     * Clears every key in the session file, not just the user fields, and commit writes the change
     * synchronously before login opens; finish then removes this screen.
     */
    public void logout(Context context) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_shared = sharedPreferences.edit();

        editor_shared.clear();
        editor_shared.commit();
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
