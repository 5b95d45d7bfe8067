/*
 * Shows a menu of three image buttons for employee leave and passes on the school id it got from
 * the launching intent. onCreate sets up the toolbar, reads the id, runs one connectivity snackbar
 * check on the root view and attaches the click handlers. Two buttons only show the msg_wrkinprgrs
 * string as a short toast, while the leave details button opens EmpLeaveDetActivity. The options
 * menu has a home action that reopens AdminDashActivity with the same school id and closes this
 * screen.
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

public class EmpLeaveAcivity extends AppCompatActivity {

    ConnectivityCheck connchk;

    Context _context = this;

    /**
     * Starts at "404" and is reset to it only if reading the extra throws; an absent extra makes
     * getStringExtra return null, which is then stored and passed on as is.
     */
    String _schoolid = "404";
    String TAG ="EmpLeaveAct";

    ImageButton imgbtn_emplvperiod;
    ImageButton imgbtn_emplvassign;
    ImageButton imgbtn_leavedet;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_leave_acivity);

        //set actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow finishes this activity instead of starting a new one, so the screen below
        // it in the back stack is shown again.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //fetch schoolid
        try {
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        }
        catch (Exception e)
        {
            _schoolid = "404";
            Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
        }

        //setup view
        imgbtn_emplvperiod = (ImageButton)findViewById(R.id.imgbtn_empleaveperiods);
        imgbtn_emplvassign = (ImageButton)findViewById(R.id.imgbtn_empleaveassign);
        imgbtn_leavedet = (ImageButton)findViewById(R.id.imgbtn_empleavedet);

        //[for snackbar]set up connectivitycheck
        connchk = new ConnectivityCheck(_context);
        View view = getWindow().getDecorView().getRootView();
        // Called once here, so connectivity is checked only when the screen is created, not again
        // before each button tap.
        connchk.isConnected_snackbar(view);


        //click listener
        imgbtn_emplvperiod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();

            }
        });

        imgbtn_emplvassign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_leavedet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //start activity to see leave det
                Intent in = new Intent(EmpLeaveAcivity.this,EmpLeaveDetActivity.class);
                // The school id is forwarded under the same resource key it was read with, so the
                // next screen can look it up the same way.
                in.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(in);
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
            Intent in = new Intent(EmpLeaveAcivity.this,AdminDashActivity.class);
            in.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            startActivity(in);
            // Finishing after starting the dashboard removes this screen from the back stack; the
            // method still falls through to super for every item, home included.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
