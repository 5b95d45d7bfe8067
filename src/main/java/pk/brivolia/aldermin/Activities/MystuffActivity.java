/*
 * Shows a staff member's "my stuff" hub screen with a navigation drawer. onCreate reads the
 * signed-in user from the session preferences and the school id and name from the launching
 * intent, fills the drawer header, and wires four image buttons that each open MystuffTabActivity
 * on a different tab. Drawer items open other screens or log out, and logout clears the same
 * session preferences that onCreate reads. When a picture name is stored, the profile picture is
 * downloaded by the setprofileimage task and cropped to a circle by getCircleBitmap before it is
 * shown.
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

import java.net.URL;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class MystuffActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    //declaration of context
    Context _context=this;
    //declaration of views
    ImageButton imgbtn_myattnd,imgbtn_myleave,imgbtn_mypayroll,imgbtn_myprofile;
    ImageView imgvw_pic;

    //declaration of shared preference
    SharedPreferences spref_sess;
    /**
     * Editor is opened in onCreate, but the writes in logout go through a separate editor.
     */
    SharedPreferences.Editor edtr_sess;

    //declaration of variables
    String _schoolid="404",_userid,_fname,_lname,_email,_pic,_dbname,_schoolname,_projname,TAG="CollabActssss";
    ConnectivityCheck connchk;
    View vw_parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystuff);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be the action bar before the ActionBarDrawerToggle below is built on
        // it, or the drawer icon has no bar to sit in.
        setSupportActionBar(toolbar);

        try {
            //retrieve values from Shared Preferences
            spref_sess=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),0);
            edtr_sess=spref_sess.edit();

            // Each key missing from the session file yields the string "404", which the checks
            // further down treat as "no value".
            _userid=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),"404");
            _fname=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),"404");
            _lname=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),"404");
            _email=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID),"404");
            _pic=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC),"404");
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _projname=spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),"404");

            //retrieve intent values
            _schoolid=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));

        }catch (Exception ex){
            // A failure here is only logged, and onCreate carries on with whatever fields were
            // already assigned.
            Log.e("TchrDashAct", "onCreate: spref_sess error::"+ex.toString() );
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState aligns the hamburger icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //within Navigation drawer
        View v = navigationView.getHeaderView(0);
        imgvw_pic=(ImageView)v.findViewById(R.id.imgvw_pic);
        TextView txtvw_name=(TextView)v.findViewById(R.id.txtvw_name);
        TextView txtvw_email=(TextView)v.findViewById(R.id.txtvw_email);
        TextView txtvw_schl=(TextView)v.findViewById(R.id.txtvw_schlname);
        txtvw_schl.setText(_schoolname);


        // The download is started only when the stored picture name is non-empty, not "404" and
        // not the text "null" in any case, and the default avatar is shown otherwise.
        if(!_pic.equals("")&&!_pic.equals(null)&&!_pic.equals("404")&&!_pic.equalsIgnoreCase("null")&&!_pic.isEmpty()){
            new setprofileimage().execute();
        }else{
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }

        // Name fallback: first "A" and last "B" shows "A B", first "A" with last "404" shows "A",
        // first "404" with last "B" shows "B", and both unusable shows "username not found".
        if(!_fname.equals("404")&&!_fname.equals(null)&&!_fname.equalsIgnoreCase("null")&&!_fname.equals(""))
        {
            txtvw_name.setText(_fname);
            if(!_lname.equals("404")&&!_lname.equals(null)&&!_lname.equalsIgnoreCase("null")&&!_lname.equals(""))
            {
                txtvw_name.setText(_fname+" "+_lname);
            }
        }else{
            if(!_lname.equals("404")&&!_lname.equals(null)&&!_lname.equalsIgnoreCase("null")&&!_lname.equals(""))
            {
                txtvw_name.setText(_lname);
            }else{
                txtvw_name.setText("username not found");
            }
        }

        // Only the "404" default is replaced by a message, so an empty stored value shows an empty
        // line.
        if(_email.equals("404")){
            txtvw_email.setText("email not found");
        }else{
            txtvw_email.setText(_email);
        }

        vw_parent=findViewById(R.id.content_mystuff);
        connchk=new ConnectivityCheck(_context);
        imgbtn_myattnd=(ImageButton)findViewById(R.id.imgbtn_myattnd);
        imgbtn_myleave=(ImageButton)findViewById(R.id.imgbtn_myleaves);
        imgbtn_mypayroll=(ImageButton)findViewById(R.id.imgbtn_mypayroll);
        imgbtn_myprofile=(ImageButton)findViewById(R.id.imgbtn_myprofile);

        // The window's root view is passed in rather than vw_parent.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        //click listener
        imgbtn_myattnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four buttons open the same tab screen and differ only in the tab position
                // string: "0" attendance, "1" leaves, "2" payroll, "3" profile.
                Intent intent=new Intent(_context, MystuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"0");
                startActivity(intent);
                // finish removes this hub from the back stack, so back from the tab screen does
                // not return here.
                finish();
            }
        });
        imgbtn_myleave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(_context, MystuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"1");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_mypayroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(_context, MystuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"2");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_myprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(_context, MystuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"3");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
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
        if(id==R.id.action_home)
        {
            // The home action just finishes this screen and returns to whatever started it.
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
         if (id == R.id.nav_stuff) {
            // already on this screen
        } else if (id == R.id.nav_academics) {
             // Academics and collaboration replace this screen with finish(), while profile and
             // about below leave it on the stack so back returns here.
             Intent intent=new Intent(_context, EmpAcademicsDrawerActivity.class);
             intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
             intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
             startActivity(intent);
             finish();
        }else if (id == R.id.nav_collab) {
            Intent intent=new Intent(_context, EmpCollabActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
            finish();
         }else if ( id == R.id.nav_profile) {
            Intent intent=new Intent(_context, ProfileEmpActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
             intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
             startActivity(intent);
        } else if (id == R.id.nav_about) {
         Intent intent=new Intent(_context, AboutActivity.class);
         intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
         intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
         startActivity(intent);
        } else if (id == R.id.nav_logout) {
            logout(_context);
        }

        // The drawer is closed after every item, including logout, where the activity is already
        // finishing.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Downloads the profile picture off the main thread, because Android throws when network I/O
     * runs on the UI thread, then updates the header image back on the UI thread in onPostExecute.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        Bitmap bmp;
        /**
         * Set in doInBackground and read in onPostExecute, and it is true only when decoding
         * produced a bitmap.
         */
        Boolean bool_pic=false;

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The URL is url_root, then the project name, a slash, url_pics_appusers and the
                // stored picture file name, each joined with no further separators.
                URL url = new URL(getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_appusers) + _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url.toString());
                // Download and decode the profile picture
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                // decodeStream returns null for data it cannot decode, which this maps to false so
                // the default avatar is used.
                bool_pic=bmp!=null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + e.toString());
                bool_pic=false;
            }
            // The String result is unused, and the outcome travels through the bmp and bool_pic
            // fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // bool_pic is true only when the download decoded to a bitmap. Any failure falls
            // back to the default avatar.
            if(bool_pic){
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            }else{
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }
    }

    /**
     * Returns a new square ARGB bitmap whose side is the source width, with the picture visible
     * only inside the inscribed circle, so a 200×300 picture yields a 200×200 circle drawn from
     * its top 200 rows.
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
        // Clears the output to fully transparent, so every pixel outside the oval stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The oval is painted only for its alpha, and its red colour never shows in the result.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination is opaque, so the picture takes
        // over the oval's pixels and is cut away everywhere else.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled after copying, so callers must not draw or reuse it after
        // this returns.
        bitmap.recycle();

        return output;
    }

    public void logout(Context ctx){
        // Clearing the editor removes every key in the session file, not just the user fields read
        // in onCreate.
        SharedPreferences.Editor editr_sess=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),0).edit();
        editr_sess.clear();
        // commit writes synchronously, so the session is already empty when LoginActivity starts.
        editr_sess.commit();
        Intent intent=new Intent(ctx, LoginActivity.class);
        startActivity(intent);
        // ctx serves only as the intent's source, and it is this activity that is finished.
        finish();
    }
}
