/*
 * Provides an employee collaboration hub made of a navigation drawer and a grid of eight image
 * buttons; the drawer header shows the signed-in user's name, email, school name and profile
 * picture. onCreate reads session values from the session SharedPreferences and reads the school
 * id and name from the launching intent, and the buttons and drawer entries reuse them. Seven
 * buttons open EmpCollabTabActivity on tab positions "0" to "6" and close this screen, while the
 * discussion button only shows a toast. The profile picture is fetched off the UI thread by
 * setprofileimage and cut into a circle by getCircleBitmap, and logout wipes the session and
 * returns to LoginActivity.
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

public class EmpCollabActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * _schoolid starts as "404", but onCreate replaces it with the intent extra.
     */
    String _schoolid = "404", _schoolname,TAG = "CollabActssss";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Session values shared by onCreate and setprofileimage; each defaults to "404" when its key
     * is missing, and the header code treats "404" as not found.
     */
    String _userid, _fname, _lname, _email, _pic, _dbname, _projname;
    ImageView imgvw_pic;
    ImageButton imgbtn_doc, imgbtn_gall, imgbtn_task, imgbtn_blog, imgbtn_email, imgbtn_events, imgbtn_news, imgbtn_discuss;
    Context context = EmpCollabActivity.this;
    /**
     * Created in onCreate once the activity exists, rather than at field initialisation.
     */
    ConnectivityCheck connchk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_collab);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            spref_sess = getApplicationContext()
                    .getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
            edtr_sess = spref_sess.edit();
            // Each lookup falls back to "404" when the key is absent, and the header code below
            // treats that as missing data.
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");

            // The school id and name come from the launching intent rather than the session, and
            // they are forwarded in every intent this screen builds.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
        }catch (Exception e){
            Log.e("TchrDashAct", "onCreate: spref_sess error::" + e.toString());
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState runs after the
        // listener is set so the icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header views live in the NavigationView's first header, not in the activity layout,
        // so they are looked up there.
        View headerView = navigationView.getHeaderView(0);
        imgvw_pic = (ImageView) headerView.findViewById(R.id.imgvw_pic);
        TextView txt_name = (TextView) headerView.findViewById(R.id.txtvw_name);
        TextView txt_email = (TextView) headerView.findViewById(R.id.txtvw_email);
        TextView txt_schoolname = (TextView) headerView.findViewById(R.id.txtvw_schlname);

        txt_schoolname.setText(_schoolname);

        // An empty value, "404" or the text "null" means no stored picture, so the bundled avatar
        // is used and no network call is made.
        if(_pic.equals("")||_pic.equals(null)||_pic.equals("404")||_pic.equalsIgnoreCase("null")||_pic.isEmpty()){
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }else {
            // The download runs in the background and sets the image later; until then the header
            // shows whatever the layout defines.
            new setprofileimage().execute();
        }

        // The display name is built from whichever parts are usable: both parts give "first last",
        // only the first name gives that name, only the last name gives that name, and neither
        // gives a fixed message.
        if(!_fname.equals("404")&&!_fname.equals(null)&&!_fname.equalsIgnoreCase("null")&&!_fname.equals("")){
            txt_name.setText(_fname);
            if(!_lname.equals("404")&&!_lname.equals(null)&&!_lname.equalsIgnoreCase("null")&&!_lname.equals("")){
                txt_name.setText(_fname+" "+_lname);
            }
        }else if(!_lname.equals("404")&&!_lname.equals(null)&&!_lname.equalsIgnoreCase("null")&&!_lname.equals("")){
            txt_name.setText(_lname);
        }else {
            txt_name.setText("username not found");
        }

        // Only the "404" sentinel counts as missing here, so an empty stored value is shown as an
        // empty line.
        if(_email.equals("404")){
            txt_email.setText("email not found");
        }else {
            txt_email.setText(_email);
        }

        connchk = new ConnectivityCheck(this);
        // The result of the connectivity check is ignored, so the buttons below work whether or
        // not it reports a connection.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        imgbtn_doc = (ImageButton)findViewById(R.id.imgbtn_docs);
        imgbtn_gall = (ImageButton)findViewById(R.id.imgbtn_gallery);
        imgbtn_task = (ImageButton)findViewById(R.id.imgbtn_task);
        imgbtn_blog = (ImageButton)findViewById(R.id.imgbtn_blog);
        imgbtn_email = (ImageButton)findViewById(R.id.imgbtn_email);
        imgbtn_events = (ImageButton)findViewById(R.id.imgbtn_event);
        imgbtn_news = (ImageButton)findViewById(R.id.imgbtn_news);
        imgbtn_discuss = (ImageButton)findViewById(R.id.imgbtn_discuss);

        // Each of the seven tab buttons sends the school id plus a tab index as a string, then
        // finishes this screen so that going back from the tab screen does not land here.
        imgbtn_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(i);
                finish();
            }
        });

        imgbtn_gall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");
                startActivity(i);
                finish();
            }
        });

        imgbtn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                startActivity(i);
                finish();
            }
        });

        imgbtn_blog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");
                startActivity(i);
                finish();
            }
        });

        imgbtn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "4");
                startActivity(i);
                finish();
            }
        });

        imgbtn_events.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "5");
                startActivity(i);
                finish();
            }
        });

        imgbtn_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "6");
                startActivity(i);
                finish();
            }
        });

        imgbtn_discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and it leaves the screen only when the drawer is
        // already closed.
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

        // Home only closes this screen and starts no activity, unlike the drawer entries.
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

        // Stuff and academics replace this screen, while profile and about open on top of it so
        // that going back returns here.
        if (id == R.id.nav_stuff) {
            Intent i = new Intent(context, MystuffActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_academics) {
            Intent i = new Intent(context, EmpAcademicsDrawerActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(i);
            finish();
        } else if (id == R.id.nav_collab) {

        } else if (id == R.id.nav_profile) {
            Intent i = new Intent(context, ProfileEmpActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(i);
        } else if (id == R.id.nav_about) {
            Intent i = new Intent(context, AboutActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(i);
        } else if (id == R.id.nav_logout) {
            logout(context);
        }

        // Every entry, including logout, reaches this line, and returning true marks the tapped
        // item as selected in the drawer.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * doInBackground runs off the UI thread and only sets bmp and bool_pic; onPostExecute then
     * reads them on the UI thread to update the header image, so the view is never touched from
     * the worker.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        Bitmap bmp;
        Boolean bool_pic = false;

        @Override
        protected String doInBackground(String... f_url) {
            try {
                URL url = null;
                // The URL is url_root, then _projname and a slash, then url_pics_appusers followed
                // directly by the file name from _pic; no separator is added between the last two,
                // so any slash there has to come from the resource.
                url = new URL(getResources().getString(R.string.url_root) +
                        _projname + "/" + getResources().getString(R.string.url_pics_appusers) + _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url.toString());
                // decodeStream returns null rather than throwing when the bytes are not an image.
                // In that case bool_pic stays false and the default avatar is shown.
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                bool_pic = bmp != null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + e.toString());
                bool_pic = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // A failed download or decode shows the same bundled avatar as having no stored
            // picture.
            if (bool_pic) {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));

            } else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }
    }

    /**
     * Crops a bitmap into a circle: a filled oval is drawn on a transparent canvas, then the image
     * is drawn over it with SRC_IN so only pixels inside the oval remain. The output size and
     * source rect both use the width, so a 200×300 image yields a 200×200 circle taken from its
     * top 200 rows.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent keeps the corners outside the circle see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the source only where the destination is opaque and discards the
        // destination colour, so the red oval serves only as a mask and never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The source is recycled after drawing, so callers must not use it again; here that source
        // is bmp.
        bitmap.recycle();

        return output;
    }

    /**
     * Clears every key in the session preferences, not only the user fields, and commits
     * synchronously before opening the login screen and closing this one; the context parameter is
     * used only to build the login intent.
     */
    public void logout(Context context) {
        SharedPreferences spref_sess;
        SharedPreferences.Editor edtr_sess;
        spref_sess = getApplicationContext()
                .getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        edtr_sess.clear();
        edtr_sess.commit();

        startActivity(new Intent(context,LoginActivity.class));
        finish();
    }
}
