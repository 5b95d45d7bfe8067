/*
 * Shows a test layout with a loader image and one button; clicking the button pops a long "dial
 * ok" toast. The hard-coded id, date and url strings are held as fields only.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import pk.brivolia.aldermin.R;

public class TestActivity extends AppCompatActivity {
    Button btn_1;
    String TAG = this.getClass().getSimpleName();
    Context _context = TestActivity.this;

    ImageView imgvw_loader;

    String stdid="177", clsid="2", batchid="3", sdate ="01-01-2016", edate ="19-06-2017", schlid="8", url= "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        imgvw_loader = (ImageView)findViewById(R.id.imgvw_loader);

        btn_1 = (Button)findViewById(R.id.button1);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast uses the activity context stored in _context at construction.
                Toast.makeText(TestActivity.this._context, "dial ok", Toast.LENGTH_LONG).show();
            }
        });
    }

}
