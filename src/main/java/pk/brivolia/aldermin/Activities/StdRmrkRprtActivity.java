/*
 * Screen that only inflates the activity_std_rmrk_rprt layout; it reads no extras and sets no
 * listeners.
 */
package pk.brivolia.aldermin.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import pk.brivolia.aldermin.R;

public class StdRmrkRprtActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_std_rmrk_rprt);



    }
}
