/*
 * Builds the student's "my stuff" dashboard and sends the user on to the tabbed detail screen.
 * onCreate reads the login session from shared preferences and fills the drawer header with name,
 * email and avatar; the avatar is downloaded by setprofileimage and cropped by getCircleBitmap. It
 * then finds the current school, from the intent extra or else from the user's first
 * access-details row, and stores it through changeschool. The five buttons and the drawer items
 * read _schoolid and _schoolname afterwards, so they see whatever onCreate last set.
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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.DbHandler;

public class StdMyStuffActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    Context _context = this;
    /**
     * In this multi-variable declaration only _schoolid gets the initial "404"; the other strings
     * start as null until onCreate assigns them.
     */
    String TAG = this.getClass().getSimpleName(),
            _userid,_fname,_lname,_email,_pic,_dbname,_projname,
            _schoolname,_schoolid = "404";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ImageView imgvw_pic;
    TextView txtvw_schlname;
    DbHandler dbhndlr;
    ArrayList<ContentValues> arrlst_schools,
            arrlst_schooldet;

    ImageButton imgbtn_feesum,imgbtn_profile,imgbtn_diary,
            imgbtn_timetable,imgbtn_attnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_std_my_stuff);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {

            // "404" is the default for every session key, so later checks treat "404" as "value
            // missing".
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
            edtr_sess  = spref_sess.edit();
            _userid  = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),"404");
            _fname  = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),"404");
            _lname  = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),"404");
            _email  = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID),"404");
            _pic  = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC),"404");
            _dbname  = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _projname  = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),"404");
            // This can be null when the caller sent no school extra; the value is read again and
            // normalised further down.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
            Log.e(TAG, "onCreate: stdmystuff _schoolid::"+_schoolid );

        } catch (Exception e) {
            Log.e("TchrDashAct", "onCreate: spref_sess error::"+e.toString() );
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View header=navigationView. getHeaderView(0);
        imgvw_pic = (ImageView) header.findViewById(R.id.imgvw_pic);
        TextView txtvw_name = (TextView) header.findViewById(R.id.txtvw_name);
        TextView txtvw_email = (TextView) header.findViewById(R.id.txtvw_email);
        txtvw_schlname = (TextView) header.findViewById(R.id.txtvw_schlname);

        Log.e(TAG, "onCreate: setting avatar......" );
        try {

            Log.e(TAG, "onCreate: pic::"+_pic );
            // Any of these sentinel forms ("", "404", "null") keeps the bundled avatar; otherwise
            // the picture is fetched off the main thread and set later in onPostExecute.
            if (_pic.equals("") || _pic.equals(null) || _pic.equals("404")
                    || _pic.equalsIgnoreCase("null") || _pic.isEmpty()) {

                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);

            }else{

                new setprofileimage().execute();

            }

        }catch (Exception e){

            // Reached, for example, when _pic is null because the session read failed, so the
            // header still gets an image.
            Log.e(TAG, "onCreate: avatar setting error::"+e.toString());
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);

        }

        // Builds the display name from whichever parts exist: first "Ali" with last "404" shows
        // "Ali", both present shows "Ali Khan", neither present shows the placeholder text.
        if (_fname.equals("404") || _fname.equals(null) || _fname.equalsIgnoreCase("null") || _fname.equals("")) {

            if (_lname.equals("404") || _lname.equals(null) || _lname.equalsIgnoreCase("null") || _lname.equals("")) {

                txtvw_name.setText("username not found");

            }else {

                txtvw_name.setText(_lname);
            }
        }else{

            txtvw_name.setText(_fname);
            if (_lname.equals("404") || _lname.equals(null) || _lname.equalsIgnoreCase("null") || _lname.equals("")) {

            }else {

                txtvw_name.setText(_fname+" "+_lname);

            }
        }

        // Only the "404" default is treated as missing here; the official-id session value is what
        // is shown as the email line.
        if (_email.equals("404")) {

            txtvw_email.setText("email not found");

        }else{

            txtvw_email.setText(_email);

        }

        dbhndlr = new DbHandler(_context);

        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);

        // All school rows are loaded as a lookup table for turning a school id into its display
        // name.
        arrlst_schooldet = dbhndlr.select(getResources().getString(R.string.TAG_SI_SCHOOLS));

        // Selects the access-details rows for the logged-in user; the where clause is built as
        // column='userid', with the id taken from the session.
        arrlst_schools = dbhndlr.select(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS),
                getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_USERID) +
                        "='"+spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),"404")+"'");

        // With no access rows nothing below runs, so the header school name stays empty and
        // _schoolid keeps whatever the intent supplied.
        if (arrlst_schools.size()>0) {

            try {

                // A missing extra makes _schoolid null, so the equals call throws and the catch
                // below sets "404" as well.
                _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));

                if (_schoolid.equals(null)||_schoolid.equals("404")||_schoolid.isEmpty()||_schoolid.equals("")) {

                    _schoolid = "404";
                }

            }catch(Exception e){

                Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
                _schoolid = "404";
            }

            try {

                // With no usable school from the intent, the first access-details row decides the
                // school.
                if (_schoolid.equals("404")) {

                    String _sname="";
                    // Integer.valueOf throws on a non-numeric id, which skips changeschool and
                    // lands in the catch below.
                    int _school = Integer.valueOf(arrlst_schools.get(
                            0).getAsString(getResources().getString(
                            R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID)));

                    // Linear scan matching the id as text; for _school 12 the row whose id column
                    // is "12" supplies the name, and with no match _sname stays "" while the id is
                    // still applied.
                    for (int i = 0; i < arrlst_schooldet.size(); i++) {

                        ContentValues contentValues = arrlst_schooldet.get(i);
                        if (contentValues.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID))
                                .equals(String.valueOf(_school))) {
                            _sname = contentValues.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }

                    }

                    changeschool(_sname, _school);

                }else {

                    String _sname="";
                    // An id from the intent such as "7" is parsed and looked up the same way as
                    // the fallback branch.
                    int _school = Integer.valueOf(_schoolid);

                    for (int i = 0; i < arrlst_schooldet.size(); i++) {

                        ContentValues contentValues = arrlst_schooldet.get(i);
                        if (contentValues.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID))
                                .equals(String.valueOf(_school))) {
                            _sname = contentValues.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }

                    }

                    changeschool(_sname, _school);

                }

            } catch (Exception e) {

                Log.e(TAG, "onCreateOptionsMenu: schoolset error::" + e.toString());
            }

        }else{

            Log.e("TchrDashAct", "onCreateOptionsMenu: school fetch error" );
        }

        imgbtn_feesum = (ImageButton)findViewById(R.id.imgbtn_feesumm);
        imgbtn_profile = (ImageButton)findViewById(R.id.imgbtn_schlprofile);
        imgbtn_diary = (ImageButton)findViewById(R.id.imgbtn_classdiary);
        imgbtn_timetable = (ImageButton)findViewById(R.id.imgbtn_tmtble);
        imgbtn_attnd = (ImageButton)findViewById(R.id.imgbtn_attndsumm);

        // Each button opens the tab screen at a fixed tab index (0 to 4, passed as a string) with
        // the current school id, then finishes this screen so Back does not return here.
        imgbtn_feesum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context,StdMyStuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"0");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(intent);
                finish();
            }
        });

        imgbtn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context,StdMyStuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"1");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(intent);
                finish();
            }
        });

        imgbtn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context,StdMyStuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"2");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(intent);
                finish();
            }
        });

        imgbtn_timetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(_context,StdMyStuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"3");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(intent);
                finish();
            }
        });

        imgbtn_attnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context,StdMyStuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"4");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only a closed drawer lets the activity handle Back
        // normally.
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

        // The home action simply finishes this screen, returning to whatever started it.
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

        // This entry is the current screen, so it only falls through to closing the drawer.
        if (id == R.id.nav_stuff) {

        } else if (id == R.id.nav_academics) {

            // Academics and collaboration replace this screen, while profile and about below leave
            // it on the back stack.
            Intent intent = new Intent(_context, StdAcademicsActivity.class);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_collab) {

            Intent intent = new Intent(_context, StdCollabActivity.class);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_profile) {

            Intent intent = new Intent(_context, StdProfileActivity.class);
            intent.putExtra(
                    getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);

            Log.e(TAG, "onNavigationItemSelected: std contentvals::"+spref_to_contentvals(spref_sess) );
            // The whole session preference set is passed as ContentValues under "stddetails"; it
            // is converted twice, once for the log line and once for the extra.
            intent.putExtra("stddetails",spref_to_contentvals(spref_sess));
            startActivity(intent);

        } else if (id == R.id.nav_about) {

            Intent intent = new Intent(_context, AboutActivity.class);
            intent.putExtra(
                    getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(
                    getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);

        } else if (id == R.id.nav_logout) {

            logout(_context);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * The session is cleared with commit, which writes synchronously, so the login screen starts
     * with no stored user; the context argument is used only to build the intent.
     */
    public void logout(Context context) {

        SharedPreferences spref_session = getApplicationContext()
                .getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        SharedPreferences.Editor edtr_session = spref_session.edit();
        edtr_session.clear();
        edtr_session.commit();
        startActivity(new Intent(context, LoginActivity.class));
        finish();

    }

    /**
     * Downloads the profile picture in doInBackground and applies it in onPostExecute; bool_pic
     * and bmp carry the result between the two, and the task's String result is always null.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {

        Boolean bool_pic = false;
        Bitmap bmp;

        @Override
        protected String doInBackground(String... params) {

            try {

                // Picture URL is url_root, then the project name, "/", the student-pictures path
                // and the stored file name.
                URL url = new URL(getResources().getString(R.string.url_root)+_projname+"/"+
                        getResources().getString(R.string.url_pics_stds)+_pic);

                Log.e(TAG, "doInBackground: url profile pic::"+url.toString() );
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, which the next check turns
                // into the default avatar.
                bmp = BitmapFactory.decodeStream(input);

                // a response that can't be decoded falls back to the default avatar
                bool_pic = bmp != null;

            } catch (Exception e) {

                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::"+e.toString() );
                bool_pic = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Runs on the main thread, so the header ImageView can be updated directly.
            if (bool_pic == true) {

                // getCircleBitmap recycles bmp, so bmp must not be drawn again after this call.
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));

            }else {

                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);

            }
        }
    }

    /**
     * Keeps the header label, _schoolid and _schoolname in step; the buttons and the About entry
     * read the two fields when tapped.
     */
    public void changeschool(String _sname,int _schlid){

        txtvw_schlname.setText(_sname);
        _schoolid = String.valueOf(_schlid);
        _schoolname = _sname;
    }

    /**
     * Makes a circular avatar from the top square of the image, sized by its width: a 200x300
     * picture gives a 200x200 output clipped to a circle. An opaque oval is drawn first as a mask,
     * then SRC_IN keeps bitmap pixels only where the oval has alpha. The mask colour itself never
     * appears in the output.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // Both dimensions use the width, so the output is always square.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so pixels outside the circle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is freed here; callers must treat it as unusable afterwards.
        bitmap.recycle();

        return output;
    }

    /**
     * Copies every shared-preference entry into ContentValues as text via toString, so an int such
     * as 5 or a boolean true arrives as "5" or "true". Keys carry over unchanged, so an empty
     * preference file gives an empty result.
     */
    public ContentValues spref_to_contentvals(SharedPreferences spref) {

        ContentValues values = new ContentValues();

        Map<String, ?> map = spref.getAll();

        for (Map.Entry m : map.entrySet()) {
            Log.d("map values", m.getKey() + ": " + m.getValue().toString());
            values.put((String) m.getKey(), m.getValue().toString());

        }

        Log.e("SyncOnExit", "spref_to_cv: item count::" + values.size());
        return values;
    }
}
