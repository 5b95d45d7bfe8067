/*
 * Shows one inventory request in detail: a header block of indent number, store, request date,
 * expected date and description, plus a table with one row per requested item. All data arrives
 * through the launching Intent: a ContentValues under "vals" for the header and a serialized
 * ContentValues list under "details" for the rows. Session preferences are read once into fields
 * but do not feed the screen. If reading the Intent throws, placeholders are shown and the item
 * table is swapped for the error text.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.R;

public class EmpInvDetActivity extends AppCompatActivity {
    Context _context = EmpInvDetActivity.this;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    String TAG = getClass().getSimpleName();
    /**
     * Start as empty strings; the Intent catch block replaces the indent, dates and description
     * with "not found".
     */
    String _reqdate = "", _expectdate = "", _desc = "", _indentno = "", _userid = "", _dbname = "",
            _projname = "",_storename="";
    ContentValues cv_vals;
    ArrayList<ContentValues> arrlst_cv_details;

    TableLayout tbllt_items;
    TextView txtvw_reqdt,txtvw_desc,txtvw_expectdt,txtvw_indent, txtvw_head, txtvw_error,txtvw_store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_inv_det);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each session lookup falls back to a default when the key is absent: the err_notfound
        // string for project name and user id, "404" for the database name.
        spref_sess = _context.getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try
        {
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), getResources().getString(R.string.err_notfound));
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), getResources().getString(R.string.err_notfound));
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        }catch (Exception e)
        {
            Log.e(TAG, "onCreate: spref fetch error::"+ e.toString());
        }
        try
        {
            // The keys inside "vals" and in each detail entry are resource strings, so they must
            // match the ones the sender used. An absent "vals" extra makes the next line throw,
            // which sends control to the fallback below.
            cv_vals = getIntent().getParcelableExtra("vals");
            _indentno = cv_vals.getAsString(getResources().getString(R.string.TAG_SI_INV_REQ_INDENT));
            _storename = cv_vals.getAsString(getResources().getString(R.string.TAG_SI_INV_STORES_NAME));
            _reqdate = cv_vals.getAsString(getResources().getString(R.string.TAG_SI_INV_REQ_REQDATE));
            _expectdate = cv_vals.getAsString(getResources().getString(R.string.TAG_SI_INV_REQ_EXPECTDATE));
            _desc = cv_vals.getAsString(getResources().getString(R.string.TAG_SI_INV_REQ_DESC));
            arrlst_cv_details = (ArrayList<ContentValues>) getIntent().getSerializableExtra("details");
        }catch (Exception e){
            Log.e(TAG, "onCreate: intent fetch error::"+ e.toString());
            // An empty list makes the size check further down hide the item table and show the
            // error view.
            arrlst_cv_details = new ArrayList<ContentValues>();
            _indentno = "not found";
            _reqdate = "not found";
            _expectdate = "not found";
            _desc = "not found";
        }
        tbllt_items = (TableLayout) findViewById(R.id.tbllt_items);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        txtvw_head = (TextView) findViewById(R.id.txtvw_head);
        txtvw_indent = (TextView) findViewById(R.id.txtvw_indent);
        txtvw_store = (TextView) findViewById(R.id.txtvw_store);
        txtvw_reqdt = (TextView) findViewById(R.id.txtvw_reqdate);
        txtvw_expectdt = (TextView) findViewById(R.id.txtvw_expectdate);
        txtvw_desc = (TextView) findViewById(R.id.txtvw_desc);

        // Appends to the header text from the layout, so a layout text "Indent" and indent number
        // "42" show "Indent 42".
        txtvw_head.setText(txtvw_head.getText().toString() + " " + _indentno);
        txtvw_indent.setText(_indentno);
        txtvw_store.setText(_storename);
        txtvw_reqdt.setText(_reqdate);
        txtvw_expectdt.setText(_expectdate);
        // Besides the empty string, a literal "null" text counts as no description.
        if(_desc.equals("")||_desc.equals(null)||_desc.equals("null"))
        {
            txtvw_desc.setText("no description to show");
        }
        else
        {
            txtvw_desc.setText(_desc);
        }

        // Each detail entry inflates its own row4 row; the table gets rows only here.
        if(arrlst_cv_details.size() > 0 ) {
            for (int i = 0; i < arrlst_cv_details.size(); i++) {
                ContentValues cv_values = arrlst_cv_details.get(i);
                TableRow tblrw = (TableRow) View.inflate(_context, R.layout.row4, null);
                TextView txtvw_sno,txtvw_type, txtvw_count, txtvw_balance;
                txtvw_sno = (TextView) tblrw.findViewById(R.id.txtvw_sno);
                txtvw_type = (TextView) tblrw.findViewById(R.id.txtvw_type);
                txtvw_count = (TextView) tblrw.findViewById(R.id.txtvw_count);
                txtvw_balance = (TextView) tblrw.findViewById(R.id.txtvw_balance);

                // Serial numbers start at 1, so index 0 shows "1".
                txtvw_sno.setText((i + 1) + "");
                txtvw_type.setText(cv_values.getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME)));
                // The view named count shows the item category name, and the view named balance
                // shows the required quantity.
                txtvw_count.setText(cv_values.getAsString(getResources().getString(R.string.TAG_SI_INV_ITEM_CAT_NAME)));
                txtvw_balance.setText(cv_values.getAsString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED)));
                // Even indexes get the light grey background, so the rows numbered 1, 3, 5 are
                // shaded.
                if(i % 2 == 0)
                {
                    tblrw.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                }
                tbllt_items.addView(tblrw);
            }
            tbllt_items.setVisibility(View.VISIBLE);
            txtvw_error.setVisibility(View.GONE);
        }else{
            tbllt_items.setVisibility(View.GONE);
            txtvw_error.setVisibility(View.VISIBLE);
        }
    }
}
