/*
 * Book-management menu screen with two image buttons. The add button only shows a work-in-progress
 * toast. The view button opens ViewBookActivity with the school id taken from this activity's
 * intent. The options menu's home item returns to AdminDashActivity with the same id and closes
 * this screen.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import pk.brivolia.aldermin.R;

public class MngBooksActivity extends AppCompatActivity {
    Context _context = this ;
    String _schoolid = "404";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ImageButton imgbtn_addbook,imgbtn_viewbook ;
    String TAG = "MngBookAct";
    String _dbname = "404";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mng_books);
        //setting toolbar as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //setting back button of toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //fetching details from intent
        try{
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));

        }catch (Exception e){
            Log.e(TAG, "onCreate: intent fetch error::"+e.toString());
            // Used only if the intent lookup throws; a missing extra leaves _schoolid null.
            _schoolid = "404";
        }

        //getting sharedpref values
        spref_sess =  getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),0);
        edtr_sess  = spref_sess.edit();
        // "404" is returned when no database name has been stored in the session preferences.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        imgbtn_addbook  = (ImageButton)findViewById(R.id.imgbtn_addbook) ;
        imgbtn_viewbook  = (ImageButton)findViewById(R.id.imgbtn_vwbook) ;

        imgbtn_addbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_viewbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(_context, ViewBookActivity.class);
                // Forwards the school id under the same key it was read from, so ViewBookActivity
                // can read it the same way.
                in.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(in);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // home item returns to the admin dashboard
        if (id == R.id.action_home) {
            Intent in = new Intent(_context,AdminDashActivity.class);
            in.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(in);
            // Finishing after starting the dashboard removes this screen from the back stack, so
            // Back does not return to it.
            finish();

        }

        // Every item, including home after it is handled above, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
