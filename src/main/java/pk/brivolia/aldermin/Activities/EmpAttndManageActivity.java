/*
 * Shows a screen with two image buttons for employee attendance: one only shows a work-in-progress
 * toast, and the other opens EmpAttndDetActivity. The school id arrives as an intent extra in
 * onCreate and is passed on to every screen this one starts. The toolbar back icon closes the
 * screen, and the home menu item opens AdminDashActivity and then closes this one.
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

public class EmpAttndManageActivity extends AppCompatActivity {
    /**
     * _schoolid holds "404" as a sentinel until the intent is read, and the same value is restored
     * if reading the extra throws.
     */
    String _schoolid = "404", TAG = "EmpAttndManAct";
    ImageButton imgbtn_takeattnd, imgbtn_empattnddet;
    Context _context = EmpAttndManageActivity.this;
    /**
     * This instance is replaced in onCreate by a new one built after the activity is set up.
     */
    ConnectivityCheck connchk = new ConnectivityCheck(_context);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_attnd_manage);

        Toolbar tlbr = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tlbr);
        tlbr.setNavigationIcon(R.drawable.ic_back);
        tlbr.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // The id is forwarded unchanged in each extra this screen sends, so whatever arrives
            // here, including null for an absent extra, is what the next screen gets.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        }catch (Exception e){
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }

        imgbtn_takeattnd = (ImageButton)findViewById(R.id.imgbtn_empattnd);
        imgbtn_empattnddet = (ImageButton)findViewById(R.id.imgbtn_empattnddet);

        connchk = new ConnectivityCheck(_context);
        // The root view is passed so the check can attach its message to the whole window; its
        // result is not used, so both buttons stay active either way.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        imgbtn_takeattnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_empattnddet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EmpAttndManageActivity.this,EmpAttndDetActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_home) {
            Intent i = new Intent(this,AdminDashActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            startActivity(i);
            // finish removes this screen so that going back from the dashboard does not return
            // here.
            finish();
        }
        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
