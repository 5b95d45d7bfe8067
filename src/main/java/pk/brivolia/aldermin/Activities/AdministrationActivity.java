/*
 * Dashboard for one school's administration section. onCreate reads the signed-in user's details
 * from the session preferences and the school id and name from the intent. It fills the navigation
 * drawer header with them and wires six section buttons; only HR and hostel open a screen, the
 * other four show a work-in-progress toast. The drawer switches to other top-level sections or
 * logs out by clearing the session. The profile picture is downloaded by the setprofileimage task
 * and cropped to a circle by getCircleBitmap before it is shown.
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

import java.io.InputStream;
import java.net.URL;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class AdministrationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * School id passed on to every screen this activity opens; onCreate overwrites the "404"
     * starting value with the intent extra.
     */
    String _schoolid = "404";
    String TAG = "AdminAct";
    Context _context = this;
    ConnectivityCheck connchk;
    ImageButton imgbtn_trans, imgbtn_hr, imgbtn_finance, imgbtn_hostel, imgbtn_inv, imgbtn_umanage;


    /**
     * Session fields each fall back to "404" when their key is missing. The header code treats
     * "404", the text "null" and empty strings as absent.
     */
    String _userid, _fname, _lname, _email, _pic, _dbname, _projname, _schoolname;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ImageView imgvw_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administration);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            // Session file named by R.string.spref_sess, opened in mode 0 (private); logout clears
            // this same file.
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);            //getting data from previous session
            edtr_sess = spref_sess.edit();
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");

            // The school id and name come from the intent, not from the session file.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
        } catch (Exception e) {
            Log.e("TchrDashAct", "onCreate: spref_sess error::" + e.toString());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so the toolbar icon follows its state; syncState
        // matches the icon to the drawer's current state once setup is done.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View hdrview = navigationView.getHeaderView(0);
        imgvw_pic = (ImageView) hdrview.findViewById(R.id.imgvw_pic);
        TextView txtvw_name = (TextView) hdrview.findViewById(R.id.txtvw_name);
        TextView txtvw_email = (TextView) hdrview.findViewById(R.id.txtvw_email);
        TextView txtvw_schlname = (TextView) hdrview.findViewById(R.id.txtvw_schlname);
        txtvw_schlname.setText(_schoolname);

        // With no usable picture name the bundled avatar is shown at once. Otherwise the download
        // runs off the UI thread and sets the image when it finishes.
        if (_pic.equals("") || _pic.equals(null) || _pic.equals("404") || _pic.equalsIgnoreCase("null") || _pic.isEmpty()) {
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        } else {
            new setprofileimage().execute();
        }
        // Name cases: first "A" with last "404" shows "A"; first "404" with last "B" shows "B";
        // both set shows "A B"; neither set shows "username not found".
        if (_fname.equals("404") || _fname.equals(null) || _fname.equalsIgnoreCase("null") || _fname.equals(""))
            if (_lname.equals("404") || _lname.equals(null) || _lname.equalsIgnoreCase("null") || _lname.equals(""))
                txtvw_name.setText("username not found");
            else
                txtvw_name.setText(_lname);
        else {
            txtvw_name.setText(_fname);
            if (_lname.equals("404") || _lname.equals(null) || _lname.equalsIgnoreCase("null") || _lname.equals(""))
                ;
            else
                txtvw_name.setText(_fname + " " + _lname);
        }
        // Only the "404" default counts as missing here; an empty stored value is shown as it is.
        if (_email.equals("404"))
            txtvw_email.setText("email not found");
        else
            txtvw_email.setText(_email);

        //finding items:
        imgbtn_finance = (ImageButton) findViewById(R.id.imgbtn_finance);
        imgbtn_hr = (ImageButton) findViewById(R.id.imgbtn_hr);
        imgbtn_hostel = (ImageButton) findViewById(R.id.imgbtn_hostel);
        imgbtn_inv = (ImageButton) findViewById(R.id.imgbtn_inv);
        imgbtn_trans = (ImageButton) findViewById(R.id.imgbtn_transport);
        imgbtn_umanage = (ImageButton) findViewById(R.id.imgbtn_umanage);

        //connectivity check:
        connchk = new ConnectivityCheck(_context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // HR opens AdminTabActivity on tab "1" and hostel opens it on tab "0". Both pass the
        // school id and finish this screen, so pressing back on the tab screen does not return
        // here.
        imgbtn_hr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdministrationActivity.this, AdminTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");
                startActivity(i);
                finish();
            }
        });
        // Finance, inventory, transport and user management only show the work-in-progress
        // message.
        imgbtn_finance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_hostel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdministrationActivity.this, AdminTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(i);
                finish();
            }
        });
        imgbtn_inv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_trans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_umanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Draws a filled oval on a transparent square canvas whose side is the source width. It then
     * paints the source with SRC_IN, so only pixels inside the oval survive and the corners stay
     * transparent. For example, a 200×200 input gives a 200×200 output holding a circle of radius
     * 100. The input bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas starts fully transparent. The red oval acts only as a mask: SRC_IN keeps the
        // source's colours, so red never shows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // shut.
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
        int id = item.getItemId();

        // Home finishes the activity but still falls through to the superclass handler.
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

        // Organize, academics and collab replace this screen by finishing it. Profile and about
        // open on top of it, so back returns here. The administration item does nothing because
        // this is already that screen. The drawer is closed after any choice.
        if (id == R.id.nav_organize) {
            Intent i = new Intent(this, SchoolOrganizationActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_administration) {

        } else if (id == R.id.nav_academics) {
            Intent i = new Intent(this, AcademicsActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_collab) {
            Intent i = new Intent(this, CollabActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent i = new Intent(AdministrationActivity.this, ProfileActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i);
        } else if (id == R.id.nav_about) {
            Intent i = new Intent(_context, AboutActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i);
        } else if (id == R.id.nav_logout) {
            logout(this);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * clear() followed by commit() writes synchronously, so the session file is empty before
     * LoginActivity starts. The context argument is used only to build that intent.
     */
    public void logout(Context context) {
        SharedPreferences.Editor spref_sess_edtr = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0).edit();
        spref_sess_edtr.clear();
        spref_sess_edtr.commit();
        startActivity(new Intent(context, LoginActivity.class));
        this.finish();
    }

    /**
     * doInBackground runs on a worker thread and only stores the decoded bitmap and a success
     * flag. onPostExecute runs on the UI thread and puts the result into the header image. The URL
     * joins url_root, the project name, "/", url_pics_appusers and the stored picture file name.
     */
    public class setprofileimage extends AsyncTask<String, String, String>
    {
        Bitmap bmp;
        Boolean bool_pic=false;

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_appusers)+_pic);
                Log.e(TAG, "doInBackground: url profile pic::"+url.toString() );
                InputStream input = url.openConnection().getInputStream();
                bmp = BitmapFactory.decodeStream(input);
                // decodeStream returns null for data it cannot decode, so an undecodable download
                // also counts as a failure.
                bool_pic = (bmp != null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + e.toString());
                bool_pic = false;
            }
            // The return value is not read; onPostExecute works from the bmp and bool_pic fields
            // instead.
            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            // bool_pic is true only when a bitmap was decoded, so getCircleBitmap always gets one.
            if (bool_pic) {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            } else {
                // A failed download falls back to the same bundled avatar used when no picture
                // name is stored.
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }
    }
}
