/*
 * Builds a collaboration dashboard for one school. On creation it reads the signed-in user's
 * details from the session SharedPreferences and the school id and name from the launching Intent,
 * fills the navigation drawer header, and wires eleven image buttons. Four of those buttons open
 * CollabTabActivity at tab positions "0" to "3" and finish this screen; the other seven only show
 * a work-in-progress toast. The profile picture is downloaded off the main thread by the inner
 * AsyncTask, whose onPostExecute crops it with getCircleBitmap. Drawer items route to sibling
 * screens, and logout wipes the session file before opening LoginActivity.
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

/**
 * Registered as the NavigationView listener in onCreate, so drawer taps arrive in
 * onNavigationItemSelected.
 */
public class CollabActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The "404" initializer of _schoolid is replaced in onCreate by the Intent extra, which
     * getStringExtra returns as null when the key is absent. The other fields get "404" from the
     * preference reads when their keys are missing.
     */
    String _fname, _lname, _email, _dbname, _projname, _userid, _schoolid = "404", _schoolname, _pic;
    /**
     * Session file, opened by the name in R.string.spref_sess with mode 0 (MODE_PRIVATE). logout
     * clears this same file.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    Context context = this;
    ImageView imgvw_pic;
    String TAG = "CollabActssss";
    ImageButton imgbtn_alumni, imgbtn_doc, imgbtn_gall, imgbtn_blog, imgbtn_task, imgbtn_email,
            imgbtn_events, imgbtn_news, imgbtn_discuss, imgbtn_forums, imgbtn_polls;
    ConnectivityCheck connchk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // All preference and Intent reads share one try block, so an exception in any read leaves
        // every field after it in the block unassigned.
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
            // School id and name come from the launching Intent, not from preferences, and are
            // forwarded unchanged to every screen this one opens.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
        } catch (Exception e) {
            Log.e("TchrDashAct", "onCreate: spref_sess error::" + e.toString());
        }


        // The toggle ties the drawer to the toolbar's home icon. syncState sets the icon to match
        // the drawer's current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header view 0 is the drawer header layout, so its child views are looked up on it and
        // not on the activity.
        View nav_hdr = navigationView.getHeaderView(0);
        imgvw_pic = (ImageView) nav_hdr.findViewById(R.id.imgvw_pic);
        TextView txtvw_name = (TextView) nav_hdr.findViewById(R.id.txtvw_name);
        TextView txtvw_email = (TextView) nav_hdr.findViewById(R.id.txtvw_email);
        TextView txtvw_schlname = (TextView) nav_hdr.findViewById(R.id.txtvw_schlname);
        txtvw_schlname.setText(_schoolname);

        // The download starts only when the picture name is non-empty and is neither the "404"
        // default nor the literal text "null". Otherwise the bundled small avatar is shown at
        // once.
        if (!_pic.equals("") && !_pic.equals(null) && !_pic.equals("404") && !_pic.equalsIgnoreCase("null") && !_pic.isEmpty()) {
            setprofileimage yo = new setprofileimage();
            yo.execute();
        } else {
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }


        // The name shown is the first name alone, replaced by "first last" when the last name is
        // also valid. If only the last name is valid, it is shown alone; otherwise a fixed message
        // is shown. For example, first name "X" with last name "404" shows "X", and both set to
        // "404" shows "username not found".
        if (!_fname.equals("404") && !_fname.equals(null) && !_fname.equalsIgnoreCase("null") && !_fname.equals("")) {
            txtvw_name.setText(_fname);

            if (!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("")) {
                txtvw_name.setText(_fname + " " + _lname);
            }

        } else {
            if (!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("")) {
                txtvw_name.setText(_lname);
            } else
                txtvw_name.setText("username not found");

        }

        // Only the "404" default triggers the fallback text here. An empty string would be
        // displayed as an empty line.
        if (!_email.equals("404")) {
            txtvw_email.setText(_email);
        } else {
            txtvw_email.setText("email not found");
        }

        imgbtn_alumni = (ImageButton) findViewById(R.id.imgbtn_alumni);
        imgbtn_doc = (ImageButton) findViewById(R.id.imgbtn_docs);
        imgbtn_gall = (ImageButton) findViewById(R.id.imgbtn_gallery);
        imgbtn_task = (ImageButton) findViewById(R.id.imgbtn_task);
        imgbtn_blog = (ImageButton) findViewById(R.id.imgbtn_blog);
        imgbtn_email = (ImageButton) findViewById(R.id.imgbtn_email);
        imgbtn_events = (ImageButton) findViewById(R.id.imgbtn_event);
        imgbtn_news = (ImageButton) findViewById(R.id.imgbtn_news);
        imgbtn_discuss = (ImageButton) findViewById(R.id.imgbtn_discuss);
        imgbtn_forums = (ImageButton) findViewById(R.id.imgbtn_forums);
        imgbtn_polls = (ImageButton) findViewById(R.id.imgbtn_polls);

        // The connectivity check runs once, at creation, against the window's root view; button
        // taps later on do not repeat it.
        connchk = new ConnectivityCheck(context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        imgbtn_alumni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_gall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab position goes into the extra as a String ("0" here), so it has to be
                // read back as a String extra. finish() drops this dashboard, so Back from the tab
                // screen does not return here.
                Intent i1 = new Intent(context, CollabTabActivity.class);
                i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i1.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(i1);
                finish();
            }
        });

        imgbtn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-off as the gallery button, with tab position "1".
                Intent i1 = new Intent(context, CollabTabActivity.class);
                i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i1.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");
                startActivity(i1);
                finish();
            }
        });

        imgbtn_blog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-off, with tab position "2".
                Intent i1 = new Intent(context, CollabTabActivity.class);
                i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i1.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                startActivity(i1);
                finish();
            }
        });

        imgbtn_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-off, with tab position "3".
                Intent i1 = new Intent(context, CollabTabActivity.class);
                i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i1.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");
                startActivity(i1);
                finish();
            }
        });

        imgbtn_discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_forums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_polls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Crops the picture to a circle. An anti-aliased oval is drawn on a transparent square canvas
     * whose side is the source width; the source is then drawn with SRC_IN, so only pixels inside
     * the oval keep their colour. Height plays no part: a 200×300 source gives a 200×200 output
     * and drops the rows below 200, while a 300×200 source gives a 300×300 output whose lower part
     * stays transparent.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to all-zero ARGB makes every pixel outside the oval fully transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // The colour is irrelevant: SRC_IN keeps the source pixel wherever the destination has
        // alpha, so only the oval's shape matters.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled here, so no caller may draw or read it after this returns.
        bitmap.recycle();

        return output;
    }

    /**
     * Back first closes an open drawer; only a second press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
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
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // action_home closes this screen, and the item is still passed to the superclass
        // afterwards.
        if (id == R.id.action_home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Organization, administration and academics pass the school id and name and then finish
        // this screen. About and profile pass the same extras but keep this screen on the back
        // stack. The nav_collab branch is empty, so that item only closes the drawer.
        if (id == R.id.nav_organize) {
            Intent i1 = new Intent(CollabActivity.this, SchoolOrganizationActivity.class);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i1);
            finish();
        } else if (id == R.id.nav_administration) {
            Intent i1 = new Intent(CollabActivity.this, AdministrationActivity.class);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i1);
            finish();
        } else if (id == R.id.nav_academics) {
            Intent i1 = new Intent(CollabActivity.this, AcademicsActivity.class);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i1);
            finish();
        } else if (id == R.id.nav_collab) {


        } else if (id == R.id.nav_about) {
            Intent i1 = new Intent(context, AboutActivity.class);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i1);


        } else if (id == R.id.nav_profile) {
            Intent i1 = new Intent(CollabActivity.this, ProfileActivity.class);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i1.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i1);

        } else if (id == R.id.nav_logout) {
            // logout finishes this activity itself, so the drawer close below acts on a finishing
            // screen.
            logout(CollabActivity.this);
        }

        // The drawer is closed after every item, including those that have just called finish().
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Clears every key in the session file and commits synchronously before LoginActivity opens,
     * so the next screen reads an empty session. act serves only as the Intent's package context;
     * startActivity and finish run on this activity.
     */
    public void logout(Context act) {
        SharedPreferences.Editor editor;
        editor = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0).edit();
        editor.clear();
        editor.commit();
        Intent i1 = new Intent(act, LoginActivity.class);
        startActivity(i1);
        finish();
    }

    /**
     * Runs the picture download in doInBackground and applies the result in onPostExecute on the
     * main thread. Started from onCreate with no parameters.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask orders after
         * doInBackground returns.
         */
        Bitmap bmp;
        /**
         * Decides which branch onPostExecute takes. It stays false when the download throws.
         */
        Boolean bool_pic = false;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The address is url_root, then the project name, then "/", then the pictures
                // path, then the stored picture file name, joined without any URL encoding of the
                // file name.
                URL urll = new URL(getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_appusers) + _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + urll.toString());
                // decodeStream returns null for data it cannot decode without throwing, so
                // bool_pic is true only when a bitmap came back.
                bmp = BitmapFactory.decodeStream(urll.openConnection().getInputStream());
                bool_pic = bmp != null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + e.toString());
                bool_pic = false;
            }
            // The String result is unused; the outcome travels through bmp and bool_pic instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, which is why the ImageView can be updated
            // here and not in doInBackground.
            if (bool_pic) {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            } else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }

        }
    }
}
