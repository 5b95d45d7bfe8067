/*
 * Shows a menu of three image buttons for employee management and forwards the school id received
 * from its launching intent. onCreate sets up the toolbar, reads the id, checks connectivity once
 * through ConnectivityCheck on the root view and attaches the click handlers. The admission and
 * remarks buttons only show the msg_wrkinprgrs string as a short toast, while the details button
 * opens EmpDetailsActivity. The home menu action reopens AdminDashActivity with the school id and
 * finishes this screen.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.content.Intent;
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
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class EmpManageActivity extends AppCompatActivity {

    Context _context = this;

    ConnectivityCheck connchk;

    ImageButton imgbtn_empadmis;
    ImageButton imgbtn_empdet;
    ImageButton imgbtn_emprmrk;

    /**
     * Default kept when reading the extra throws; a missing extra instead stores null here, which
     * is then forwarded unchanged.
     */
    String _schoolid = "404";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_manage);

        //set action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow just finishes, returning to whatever screen launched this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //fetch school id
        try {
            _schoolid =getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        }
        catch (Exception e)
        {
            // Only logs; because the read threw before the assignment completed, the field still
            // holds its declared default.
            Log.e("EmpMangAct", "onCreate: intent fetch error::"+e.toString() );
        }

        //setup view
        imgbtn_empadmis = (ImageButton)findViewById(R.id.imgbtn_empadmiss);
        imgbtn_empdet = (ImageButton)findViewById(R.id.imgbtn_empdet);
        imgbtn_emprmrk = (ImageButton)findViewById(R.id.imgbtn_remarks);

        //[for snackbar]set up connectivitycheck
        connchk = new ConnectivityCheck(_context);
        View view = getWindow().getDecorView().getRootView();
        // Runs once at creation; none of the button handlers below check connectivity again.
        connchk.isConnected_snackbar(view);

        //click listener
        imgbtn_empadmis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();

            }
        });

        imgbtn_empdet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //go to activity
                Intent in = new Intent(EmpManageActivity.this,EmpDetailsActivity.class);
                // Passes the school id under the same resource key this screen read it from.
                in.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(in);

            }
        });

        imgbtn_emprmrk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_home) {

            //go home
            Intent in = new Intent(EmpManageActivity.this,AdminDashActivity.class);
            in.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            startActivity(in);
            // Finishing after the dashboard starts drops this screen from the back stack; super
            // still handles every item afterwards.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
