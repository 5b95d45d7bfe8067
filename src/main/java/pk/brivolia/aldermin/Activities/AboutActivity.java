/*
 * Fills the screen with the app name from resources and the versionName that the package manager
 * reports for this app's own package, under a toolbar whose back arrow closes it.
 */
package pk.brivolia.aldermin.Activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import pk.brivolia.aldermin.R;

/**
 * Shows the app's name and installed version; every drawer's About item opens it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow finishes the activity, which returns to whichever screen opened it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.txtvw_appname)).setText(getResources().getString(R.string.app_name));
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails the version stays empty, so the label reads just "Version ".
            version = "";
        }
        ((TextView) findViewById(R.id.txtvw_version)).setText("Version " + version);
    }
}
