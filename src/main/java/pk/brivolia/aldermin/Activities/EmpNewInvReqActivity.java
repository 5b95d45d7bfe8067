/*
 * Builds and sends a new inventory request for one store. onCreate wires the views and starts
 * selectnewreqval, which fetches the next indent number and the school's stores and items into
 * arrlst_cv_store and arrlst_cv_items. The add-item button opens a dialog that lists each store's
 * items as checkboxes, three per row. The dialog's submit copies the checked items into
 * arrlst_cv_listitems and locks later picks to that store through slctdstoreid. The activity's
 * submit button turns the header fields and the list into name-value pairs and runs createreq,
 * which posts the header first and then one detail per item, using the id the header post
 * returned.
 */
package pk.brivolia.aldermin.Activities;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.EmpStoreItemsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpNewInvReqActivity extends AppCompatActivity {

    /**
     * Bound to this activity when the instance is built. It is used for toasts, dialogs and
     * inflation, and to derive TAG just below, which gives the simple class name.
     */
    Context _context = EmpNewInvReqActivity.this;
    /**
     * Read from the launching intent in onCreate, and null if the extra is absent. It is sent with
     * the load request and in the request header.
     */
    public  String _schoolid = "";
    /**
     * "0" means no store is locked yet, so the dialog's submit scans every store. After the first
     * accepted selection it holds the store id of the first selected item, and later submits read
     * only that store's checkboxes.
     */
    public  String slctdstoreid = "0";
    String TAG = _context.getClass().getSimpleName();
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Both come from the session preferences in onCreate, with "404" as the fallback for a missing
     * key. _dbname goes with every post, _userid only with the header.
     */
    String _dbname = "";
    String _userid = "";

    ConnectivityCheck connchk;
    ImageView imgvw_loader;
    TextView txtvw_indent;
    TextView txtvw_reqdate;
    Animation anim_rotate;

    Button btn_sdate;
    Button btn_additem;
    Button btn_submit;
    RecyclerView rclrvw_items;
    TextView txtvw_error;
    public TextView txtvw_itemcount;

    /**
     * The date last chosen for delivery, starting at today. mm is zero-based as Calendar and
     * DatePicker give it, so it indexes arr_months directly and gets +1 only in the sdate string.
     * Keeping the last pick here makes the picker reopen on it.
     */
    int dd;
    int mm;
    int yy;
    /**
     * Year, month and day joined by "-" with no zero padding, so day 7 of month index 2 ends in
     * "-3-7".
     */
    String sdate = "";
    /**
     * Store of the first item in the last accepted dialog selection, sent as the header's store
     * id. The dialog's store loop declares a local final _storeid that hides this field.
     */
    String _storeid = "";
    /**
     * The running request list, shown through EmpStoreItemsAdapter and turned into detail posts on
     * submit. Each accepted dialog selection is appended here, and an item id already present is
     * not added a second time.
     */
    public ArrayList<ContentValues> arrlst_cv_listitems = new ArrayList<>();
    /**
     * Both are replaced with new lists at the start of selectnewreqval.doInBackground and filled
     * there from the response. They stay null until that runs and may be partly filled if parsing
     * fails.
     */
    ArrayList<ContentValues> arrlst_cv_store;
    ArrayList<ContentValues> arrlst_cv_items;

    /**
     * Rebuilt on every press of the dialog's submit button, so a failed press leaves nothing
     * behind.
     */
    ArrayList<ContentValues> arrlst_slctditems;

    /**
     * Set by selectnewreqval.onPostExecute to the fetched indent, or to "0" when the fetch failed;
     * null until then.
     */
    String _indent;
    /**
     * _reqdate stays at the day the screen opened; only _expectdate follows the date picker.
     */
    String _reqdate;
    String _expectdate;
    /**
     * Both are rebuilt on each submit press, and createreq appends extra pairs to them, so they
     * are not reused across submits.
     */
    List<NameValuePair> lst_nmpair_req;
    ArrayList<List<NameValuePair>> arrlst_lst_nmpair_req_det;
    /**
     * Held as a field so the dialog's button listeners can dismiss it.
     */
    AlertDialog storeItemsDialog;
    /**
     * Number of checkboxes currently checked in the open dialog. It is reset to 0 each time the
     * dialog is built, because that dialog's checkboxes are all new and unchecked.
     */
    int itemcount = 0;

    /**
     * The three-slot row being filled while the dialog is built. It is shared across the store
     * loop and reinflated for each store and after each full row.
     */
    TableRow tblrow;
    CheckBox chkbox1;
    CheckBox chkbox2;
    CheckBox chkbox3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_new_inv_req);

        Toolbar _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        _toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar arrow and onBackPressed both just finish, so an unsent item list is dropped.
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        spref_sess = _context.getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // A key missing from the session preferences yields "404" here rather than null.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");

        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);

        txtvw_indent = (TextView) findViewById(R.id.txtvw_indent);
        txtvw_reqdate = (TextView) findViewById(R.id.txtvw_requestdate);
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);

        btn_sdate = (Button) findViewById(R.id.btn_sdate);
        btn_additem = (Button) findViewById(R.id.btn_additem);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        rclrvw_items = (RecyclerView) findViewById(R.id.rclrvw_items);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        txtvw_itemcount = (TextView) findViewById(R.id.txtvw_itemscount);

        connchk = new ConnectivityCheck(_context);
        // Connectivity is checked again before each network action below.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // A one-column grid behaves as a vertical list. The decoration adds a 5 dp gap around each
        // row, converted to pixels by dpToPx.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(_context, 1);
        rclrvw_items.setLayoutManager(mLayoutManager);
        rclrvw_items.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        rclrvw_items.setItemAnimator(new DefaultItemAnimator());

        Calendar cal = Calendar.getInstance();
        dd = cal.get(Calendar.DAY_OF_MONTH);
        mm = cal.get(Calendar.MONTH);
        yy = cal.get(Calendar.YEAR);
        // Shown as day, month name and year, using the zero-based month as the index into
        // arr_months.
        txtvw_reqdate.setText(dd + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);

        btn_sdate.setText(dd + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);
        sdate = yy + "-" + (mm + 1) + "-" + dd;

        // Both dates start as today; the header posts them as separate fields.
        _reqdate = sdate;
        _expectdate = sdate;

        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on yy, mm and dd, which the listener below keeps updated, so it
                // shows the last chosen date.
                DatePickerDialog _dialpk = new DatePickerDialog(_context,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int _yy, int _mm, int _dd) {
                                btn_sdate.setText(_dd + " " + getResources().getStringArray(R.array.arr_months)[_mm] + ", " + _yy);
                                sdate = _yy + "-" + (_mm+1) + "-" + _dd;
                                // Only the expected date changes; _reqdate keeps the opening day.
                                _expectdate = sdate;
                                yy = _yy;
                                mm = _mm;
                                dd = _dd;
                            }
                        }, yy, mm, dd);
                _dialpk.show();
            }
        });
        btn_additem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is rebuilt from scratch on every press, so its counter starts again
                // at zero.
                if (connchk.isConnected()) {
                    itemcount = 0;
                    // The lists are null before selectnewreqval has started filling them and empty
                    // if nothing was loaded. Either case ends in the "No Items to add!" toast.
                    if (arrlst_cv_items != null && arrlst_cv_items.size() > 0) {


                        // One inner list per store that has at least one item, in store order.
                        // Stores with no items get no entry, so a store's index here can differ
                        // from its index in arrlst_cv_store; chkboxGroupIndex recomputes the
                        // mapping.
                        final ArrayList<ArrayList<CheckBox>> arrlst_arrlst_chkboxes = new ArrayList<>();

                        AlertDialog.Builder _dialbldr = new AlertDialog.Builder(_context);
                        View _view_dial = getLayoutInflater().inflate(R.layout.dial_storeitems, null);
                        _dialbldr.setView(_view_dial);
                        _dialbldr.setTitle("Store Items");

                        // This counter view belongs to the dialog and hides the activity field of
                        // the same name. The activity's counter is updated only after a selection
                        // is accepted.
                        final TextView txtvw_itemcount = (TextView) _view_dial.findViewById(R.id.txtvw_itemcount);
                        LinearLayout lnlt_container = (LinearLayout) _view_dial.findViewById(R.id.lnlt_container);
                        for (int j = 0; j < arrlst_cv_store.size(); j++) {
                            ContentValues _cvs = arrlst_cv_store.get(j);
                            // Captured as final for this store's pass, and each item is matched
                            // against it by its store-id field.
                            final String _storeid = _cvs.getAsString(getResources().getString(R.string.TAG_SI_INV_STORES_ID));
                            final String _storename = _cvs.getAsString(getResources().getString(R.string.TAG_SI_INV_STORES_NAME));
                            View view = View.inflate(_context, R.layout.lnlt_store, null);

                            TextView txtvw_storename = (TextView) view.findViewById(R.id.txtvw_storename);
                            // Local to this store's section and hides the activity's txtvw_error.
                            TextView txtvw_error = (TextView) view.findViewById(R.id.txtvw_error);
                            TableLayout tblt_itemlist = (TableLayout) view.findViewById(R.id.tbllt_itemlist);

                            // True only right after a full row was attached and a fresh empty row
                            // inflated. With four items, the first row is attached full, the
                            // fourth item sets the flag back to false, and the second row is
                            // attached after the loop. With exactly three, the empty fresh row is
                            // left out. A store with no items leaves it false, so its untouched
                            // row is still attached.
                            Boolean newrowflag = false;
                            final ArrayList<CheckBox> arrlst_chkboxes = new ArrayList<>();

                            // c is the next free slot (0 to 2) in the current three-checkbox row.
                            // A row is attached when its third slot fills; a last row that is
                            // not full is attached after the loop.
                            int c = 0;
                            // Clears the freshly inflated table before this store's rows are
                            // added.
                            tblt_itemlist.removeAllViews();
                            // Each store section starts with its own fresh row.
                            tblrow = (TableRow) View.inflate(_context, R.layout.row3_chkbox, null);
                            chkbox1 = (CheckBox) tblrow.findViewById(R.id.chkbox1);
                            chkbox2 = (CheckBox) tblrow.findViewById(R.id.chkbox2);
                            chkbox3 = (CheckBox) tblrow.findViewById(R.id.chkbox3);

                            // Every item is scanned for every store, so building the dialog costs
                            // stores times items.
                            for (int i = 0; i < arrlst_cv_items.size(); i++) {
                                ContentValues _cv = arrlst_cv_items.get(i);

                                final String _stid = _cv.getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_STOREID));
                                final String _itname = _cv.getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME));

                                Log.e(TAG, "onClick: id check::" + _stid + "==" + _storeid);
                                if (_stid.equals(_storeid)) {

                                    if (c == 0) {
                                        chkbox1.setText(_itname);
                                        chkbox1.setVisibility(View.VISIBLE);

                                        // skipindex is this store's index in arrlst_arrlst_chkboxes.
                                        // Checking a box clears every other store's checkboxes, so
                                        // one dialog pick stays inside a single store.
                                        final int skipindex = arrlst_arrlst_chkboxes.size();

                                        // setChecked(false) on the other stores' boxes fires their
                                        // listeners only for boxes that were checked, because
                                        // CompoundButton reports changes only, and those calls
                                        // decrement itemcount. Checking a box in store A gives 1.
                                        // Checking one in store B gives 2, and clearing A's box
                                        // then brings it back to 1.
                                        chkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    itemcount++;
                                                    txtvw_itemcount.setText("Total " + itemcount + " item(s) selected");
                                                    for (int i = 0; i < arrlst_arrlst_chkboxes.size(); i++) {
                                                        if (i != skipindex) {
                                                            for (int j = 0; j < arrlst_arrlst_chkboxes.get(i).size(); j++) {
                                                                arrlst_arrlst_chkboxes.get(i).get(j).setChecked(false);
                                                            }
                                                        }

                                                    }
                                                } else {
                                                    itemcount--;
                                                    txtvw_itemcount.setText("Total " + itemcount + " item(s) selected");
                                                }
                                            }
                                        });
                                        arrlst_chkboxes.add(chkbox1);
                                        c++;
                                        newrowflag = false;
                                    } else if (c == 1) {
                                        chkbox2.setText(_itname);
                                        chkbox2.setVisibility(View.VISIBLE);
                                        final int skipindex = arrlst_arrlst_chkboxes.size();

                                        // Same behaviour as the first slot's listener, bound to
                                        // the second checkbox of the row.
                                        chkbox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    itemcount++;
                                                    txtvw_itemcount.setText("Total " + itemcount + " item(s) selected");
                                                    for (int i = 0; i < arrlst_arrlst_chkboxes.size(); i++) {
                                                        if (i != skipindex) {
                                                            for (int j = 0; j < arrlst_arrlst_chkboxes.get(i).size(); j++) {
                                                                arrlst_arrlst_chkboxes.get(i).get(j).setChecked(false);
                                                            }
                                                        }

                                                    }
                                                } else {
                                                    itemcount--;
                                                    txtvw_itemcount.setText("Total " + itemcount + " item(s) selected");
                                                }
                                            }
                                        });
                                        arrlst_chkboxes.add(chkbox2);
                                        c++;
                                        newrowflag = false;
                                    } else if (c == 2) {
                                        chkbox3.setText(_itname);
                                        chkbox3.setVisibility(View.VISIBLE);
                                        final int skipindex = arrlst_arrlst_chkboxes.size();

                                        // Same behaviour again for the third checkbox; after it
                                        // the row is complete.
                                        chkbox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                if (isChecked) {
                                                    itemcount++;
                                                    txtvw_itemcount.setText("Total " + itemcount + " item(s) selected");
                                                    for (int i = 0; i < arrlst_arrlst_chkboxes.size(); i++) {
                                                        if (i != skipindex) {
                                                            for (int j = 0; j < arrlst_arrlst_chkboxes.get(i).size(); j++) {
                                                                arrlst_arrlst_chkboxes.get(i).get(j).setChecked(false);
                                                            }
                                                        }

                                                    }
                                                } else {
                                                    itemcount--;
                                                    txtvw_itemcount.setText("Total " + itemcount + " item(s) selected");
                                                }
                                            }
                                        });
                                        arrlst_chkboxes.add(chkbox3);
                                        // A full row is attached here.
                                        tblt_itemlist.addView(tblrow);
                                        newrowflag = true;

                                        // Prepared for the next matching item. If none comes,
                                        // newrowflag keeps this empty row out of the table.
                                        tblrow = (TableRow) View.inflate(_context, R.layout.row3_chkbox, null);
                                        chkbox1 = (CheckBox) tblrow.findViewById(R.id.chkbox1);
                                        chkbox2 = (CheckBox) tblrow.findViewById(R.id.chkbox2);
                                        chkbox3 = (CheckBox) tblrow.findViewById(R.id.chkbox3);

                                        c = 0;
                                    }

                                }
                            }
                            if (!newrowflag) {
                                tblt_itemlist.addView(tblrow);
                            }

                            // A store gets a checkbox group only when it matched at least one
                            // item, which is the rule chkboxGroupIndex counts by. Otherwise the
                            // error text and the table keep the visibility the layout gives them.
                            if (arrlst_chkboxes.size() > 0) {
                                txtvw_error.setVisibility(View.GONE);
                                tblt_itemlist.setVisibility(View.VISIBLE);
                                arrlst_arrlst_chkboxes.add(arrlst_chkboxes);
                            }

                            txtvw_storename.setText(_storename);
                            lnlt_container.addView(view);
                        }

                        // The dialog's own submit button, which hides the activity's btn_submit
                        // inside this block.
                        Button btn_cncl = (Button) _view_dial.findViewById(R.id.btn_cncl);
                        Button btn_submit = (Button) _view_dial.findViewById(R.id.btn_submit);
                        btn_submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (connchk.isConnected()) {
                                    try {

                                        arrlst_slctditems = new ArrayList<>();
                                        for (int i = 0; i < arrlst_cv_store.size(); i++) {
                                            ContentValues _cv = arrlst_cv_store.get(i);
                                            final String _storeiid = _cv.getAsString(getResources().getString(R.string.TAG_SI_INV_STORES_ID));
                                            // Maps this store's position to its checkbox group by
                                            // counting earlier stores that have items. Example:
                                            // store A with two items, B with none and C with three
                                            // give groups for A and C only, so C at position 2
                                            // maps to group 1.
                                            final int grp = chkboxGroupIndex(i);

                                            // No store is locked yet, so every store's checked
                                            // boxes are read. The listeners clear other stores'
                                            // boxes on each check, so the checks found here come
                                            // from a single store.
                                            if (slctdstoreid.equals("0")) {
                                                ArrayList<ContentValues> cv = new ArrayList<>();
                                                // cv collects this store's items in the same order
                                                // as their checkboxes, so index k lines up with
                                                // arrlst_arrlst_chkboxes.get(grp).get(k).
                                                for (int j = 0; j < arrlst_cv_items.size(); j++) {
                                                    String _sid = arrlst_cv_items.get(j).getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_STOREID));
                                                    if (_sid.equals(_storeiid)) {
                                                        cv.add(arrlst_cv_items.get(j));
                                                    }
                                                }

                                                for (int k = 0; k < cv.size(); k++) {
                                                    String _itemid = cv.get(k).getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMID));

                                                    // An item already in the request list is skipped by
                                                    // item id even when its box is checked, so re-adding
                                                    // it has no effect.
                                                    if (arrlst_cv_listitems.size() > 0) {
                                                        boolean contains = false;

                                                        for (int k1 = 0; k1 < arrlst_cv_listitems.size(); k1++) {
                                                            String _itiid = arrlst_cv_listitems.get(k1).getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMID));
                                                            if (_itiid.equals(_itemid)) {
                                                                contains = true;
                                                                break;
                                                            }
                                                        }

                                                        if (!contains) {
                                                            // The checkbox list is looked up by the store's group index grp.
                                                            // An index past the end
                                                            // throws and is caught below.
                                                            if (arrlst_arrlst_chkboxes.get(grp).get(k).isChecked()) {
                                                                arrlst_slctditems.add(cv.get(k));
                                                            }
                                                        }
                                                    } else {
                                                        // The request list is still empty, so there is
                                                        // nothing to compare against.
                                                        if (arrlst_arrlst_chkboxes.get(grp).get(k).isChecked()) {
                                                            arrlst_slctditems.add(cv.get(k));
                                                        }
                                                    }
                                                }
                                            } else {
                                                // A store is locked, so only its checkboxes are read
                                                // and ticks in any other store are ignored.
                                                if (_storeiid.equals(slctdstoreid)) {
                                                    ArrayList<ContentValues> cv = new ArrayList<>();
                                                    for (int j = 0; j < arrlst_cv_items.size(); j++) {
                                                        String _sid = arrlst_cv_items.get(j).getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_STOREID));
                                                        if (_sid.equals(_storeiid)) {
                                                            cv.add(arrlst_cv_items.get(j));
                                                        }
                                                    }

                                                    for (int k = 0; k < cv.size(); k++) {
                                                        String _itemid = cv.get(k).getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMID));

                                                        if (arrlst_cv_listitems.size() > 0) {
                                                            boolean contains = false;

                                                            for (int k1 = 0; k1 < arrlst_cv_listitems.size(); k1++) {
                                                                String _itiid = arrlst_cv_listitems.get(k1).getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMID));
                                                                if (_itiid.equals(_itemid)) {
                                                                    contains = true;
                                                                    break;
                                                                }
                                                            }

                                                            if (!contains) {
                                                                if (arrlst_arrlst_chkboxes.get(grp).get(k).isChecked()) {
                                                                    arrlst_slctditems.add(cv.get(k));
                                                                }
                                                            }
                                                        } else {
                                                            if (arrlst_arrlst_chkboxes.get(grp).get(k).isChecked()) {
                                                                arrlst_slctditems.add(cv.get(k));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }


                                        Log.e(TAG, "onClick: selected items::" + arrlst_slctditems.size());


                                        Log.e(TAG, "onClick: selected items::");

                                        // The store is taken from the first selected item. With
                                        // nothing selected, get(0) throws and the catch below
                                        // shows its toast.
                                        _storeid = arrlst_slctditems.get(0).getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_STOREID));
                                        for (int m = 0; m < arrlst_slctditems.size(); m++) {
                                            Log.e(TAG, "\n" + (m + 1) + "- " + arrlst_slctditems.get(m).getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME)));
                                        }

                                        if (arrlst_slctditems.size() > 0) {


                                            // Locks later dialog submits to this store.
                                            slctdstoreid = _storeid;
                                            for (int j = 0; j < arrlst_slctditems.size(); j++) {
                                                arrlst_cv_listitems.add(arrlst_slctditems.get(j));
                                            }

                                            // A new adapter over the same shared list replaces the
                                            // old one after each add.
                                            EmpStoreItemsAdapter ra = new EmpStoreItemsAdapter(_context, arrlst_cv_listitems);
                                            rclrvw_items.setAdapter(ra);
                                            rclrvw_items.setVisibility(View.VISIBLE);
                                            txtvw_error.setVisibility(View.GONE);
                                            // Updates the activity's counter, not the dialog's
                                            // local one, with the total list size.
                                            EmpNewInvReqActivity.this.txtvw_itemcount.setText("Total " + arrlst_cv_listitems.size() + " item(s) in list");
                                            storeItemsDialog.dismiss();
                                        } else {
                                            Toast.makeText(_context, "No Item Selected", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        // Any exception here, including an empty selection or a
                                        // group index past the end, ends in this toast and leaves
                                        // the dialog open.
                                        Toast.makeText(_context, "Incorrect or no item selected!", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(_context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        btn_cncl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                storeItemsDialog.dismiss();
                            }
                        });


                        // Created after both listeners are attached but before show, so the field
                        // is set before any button can be pressed.
                        storeItemsDialog = _dialbldr.create();
                        storeItemsDialog.show();
                    } else {
                        Toast.makeText(_context, "No Items to add!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connchk.isConnected()) {
                    lst_nmpair_req = new ArrayList<>();
                    // In this file the list grows only in the dialog's submit, which sets _storeid
                    // first, so the store id sent here comes from a selection. _indent is whatever
                    // selectnewreqval left, which is "0" after a failed fetch.
                    lst_nmpair_req.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_INV_REQ_INDENT), _indent));
                    lst_nmpair_req.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_INV_REQ_REQDATE), _reqdate));
                    lst_nmpair_req.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_INV_REQ_STOREID), _storeid));
                    lst_nmpair_req.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_INV_REQ_EXPECTDATE), _expectdate));
                    lst_nmpair_req.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_INV_REQ_USERID), _userid));
                    lst_nmpair_req.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_INV_REQ_SCHOOLID), _schoolid));

                    if (arrlst_cv_listitems.size() > 0) {
                        arrlst_lst_nmpair_req_det = new ArrayList<>();
                        for (int i = 0; i < arrlst_cv_listitems.size(); i++) {
                            ContentValues _cv = arrlst_cv_listitems.get(i);

                            List<NameValuePair> lst_det = new ArrayList<>();
                            // The item id comes from the loaded item values.
                            lst_det.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMID), _cv.getAsString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMID))));
                            // The quantity is read under the detail's required-item key. The rows
                            // loaded by selectnewreqval carry no such key, so the value sent is
                            // whatever has been put there in the shared list by submit time, or
                            // null if nothing has.
                            String qty = _cv.getAsString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED));
                            lst_det.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED), qty));
                            arrlst_lst_nmpair_req_det.add(lst_det);
                        }


                        // Runs only with a non-empty detail list, so createreq always has at least
                        // one detail to post.
                        new createreq().execute();
                    } else {
                        Toast.makeText(_context, "No Item selected", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });
        // The load runs once per onCreate, and the add-item button has nothing to offer until it
        // has filled the lists.
        new selectnewreqval().execute();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Adds equal gaps between grid cells, and with includeEdge the outer edges get the full gap
     * too. Each cell's left and right insets are split so that two neighbours together make one
     * full spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 12, column 0 gets left 12 and right 4, column 1
                // gets left 8 and right 8, and column 2 gets left 4 and right 12, so each inner
                // gap is 4+8 or 8+4, which is 12. With the single column used here, every row gets
                // the full spacing on both sides.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row adds a top gap, and every row adds a bottom gap, so rows end
                // up one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 12 give column 0 left 0 and right 8,
                // column 1 left 4 and right 4, and column 2 left 8 and right 0. The inner gaps are
                // 12 and the outer sides 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // A top gap on every row but the first, so nothing is added above the grid.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Fetches the next indent and the school's stores and items in the background while the
     * rotating loader shows.
     */
    public class selectnewreqval extends AsyncTask<String, String, String> {

        /**
         * Results handed from doInBackground to onPostExecute.
         */
        int new_indent = 0;
        Boolean bool_newreq = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... params) {

            // Replaced before the request, so the dialog may meet empty or partly filled lists
            // while this runs.
            arrlst_cv_store = new ArrayList<>();
            arrlst_cv_items = new ArrayList<>();

            List<NameValuePair> _params = new ArrayList<>();
            _params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            _params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid));
            try {
                Log.e(TAG, "doInBackground: posting list::" + _params.toString());

                JsonHandler jhndlr = new JsonHandler();
                // Posts the database name and school id. Any exception from the request or the
                // parsing below lands in the catch and marks the load failed.
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_newinvreq_foremp), "POST", _params);
                Log.e(TAG, "doInBackground: json response::" + jobj.toString());

                int success = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // The indent is read before success is checked, so a reply without it throws and
                // counts as a failed load even when success is 1.
                int indent = jobj.getInt(getResources().getString(R.string.TAG_SI_INV_REQ_INDENT));
                Log.e(TAG, "doInBackground: json response::indent::" + indent);
                new_indent = indent;
                if (success == 1) {
                    bool_newreq = true;

                    JSONArray arr_stores = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_INV_STORES));
                    JSONArray arr_items = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM));

                    // Each store keeps four fields, and each item below keeps all its fields as
                    // strings. A missing field throws, stops parsing, and leaves the lists partly
                    // filled with the load marked failed.
                    for (int i = 0; i < arr_stores.length(); i++) {
                        JSONObject jos = arr_stores.getJSONObject(i);

                        ContentValues _cv = new ContentValues();
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORES_ID), jos.getString(getResources().getString(R.string.TAG_SI_INV_STORES_ID)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORES_NAME), jos.getString(getResources().getString(R.string.TAG_SI_INV_STORES_NAME)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORES_CODE), jos.getString(getResources().getString(R.string.TAG_SI_INV_STORES_CODE)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORES_SCHLID), jos.getString(getResources().getString(R.string.TAG_SI_INV_STORES_SCHLID)));

                        arrlst_cv_store.add(_cv);
                    }

                    for (int i = 0; i < arr_items.length(); i++) {
                        JSONObject jobj_item = arr_items.getJSONObject(i);
                        ContentValues _cv = new ContentValues();
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMID), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMID)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMCODE), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMCODE)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMBARCODE), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMBARCODE)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMCATID), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMCATID)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_STOREID), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_STOREID)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_OPENINGBAL), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_OPENINGBAL)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_UNITPRICE), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_UNITPRICE)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_SELLINGPRICE), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_SELLINGPRICE)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_TAXPER), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_TAXPER)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_BATCHNO), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_BATCHNO)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ISSALEABLE), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ISSALEABLE)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_INSTOCK), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_INSTOCK)));
                        _cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_SCHLID), jobj_item.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_SCHLID)));
                        arrlst_cv_items.add(_cv);
                    }
                } else {
                    bool_newreq = false;
                }
            } catch (Exception e) {
                bool_newreq = false;
                Log.e(TAG, "doInBackground: new req fetch error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // On failure the indent view shows "not found!" and "0" is what gets sent; the lists
            // are not cleared here.
            if (bool_newreq) {
                txtvw_indent.setText(String.valueOf(new_indent));
                _indent = String.valueOf(new_indent);
            } else {
                txtvw_indent.setText("not found!");
                _indent = "0";
            }
        }
    }

    /**
     * Posts the request header, then one detail per list item, all in the background behind the
     * loader.
     */
    public class createreq extends AsyncTask<String, String, String> {

        /**
         * The header outcome and the combined outcome of the detail posts, read in onPostExecute.
         */
        Boolean bool_invreq = false;
        Boolean bool_invreqdet = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... params) {
            // Header id returned by the server and linked into each detail; it stays "0" if the
            // header post fails.
            String _inviid = "0";

            Log.e(TAG, "doInBackground: inv req::" + lst_nmpair_req.toString());
            for (int i = 0; i < arrlst_lst_nmpair_req_det.size(); i++) {
                Log.e(TAG, "doInBackground: inv req det::" + arrlst_lst_nmpair_req_det.get(i).toString());
            }

            try {

                // The database name is added here, not where the list was built. The list is
                // rebuilt on each submit press, so the name is added once.
                lst_nmpair_req.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                Log.e(TAG, "doInBackground: insert inv req posting list::" + lst_nmpair_req.toString());

                JsonHandler jhndlr = new JsonHandler();
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_ins_newinvreq), "POST", lst_nmpair_req);
                Log.e(TAG, "doInBackground: insert inv req json response::" + jobj.toString());

                int success = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // item_id is read before success is checked, so a reply without it fails the
                // header even when success is 1.
                _inviid = jobj.getString("item_id");
                if (success == 1) {
                    bool_invreq = true;
                } else {
                    bool_invreq = false;
                }
            } catch (Exception e) {
                bool_invreq = false;
                Log.e(TAG, "doInBackground: invreq insert error::" + e.toString());
            }

            // Details are posted only after the header succeeded.
            if (bool_invreq) {
                try {
                    // Starts true and turns false on the first failure. A reply with success other
                    // than 1 lets the loop go on and post the rest, while an exception stops the
                    // remaining posts.
                    bool_invreqdet = true;

                    for (int i = 0; i < arrlst_lst_nmpair_req_det.size(); i++) {
                        List<NameValuePair> lst = arrlst_lst_nmpair_req_det.get(i);
                        // Each detail gets the database name and the header's id appended before
                        // it is posted.
                        lst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                        lst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_INV_REQ_ITEMREQID), _inviid));
                        Log.e(TAG, "doInBackground: inv req det posting list::" + lst.toString());

                        JsonHandler jdet = new JsonHandler();
                        JSONObject jobj_det = jdet.makeHttpRequest(getResources().getString(R.string.url_ins_newinvreqdet), "POST", lst);
                        Log.e(TAG, "doInBackground: inv req det json response::" + jobj_det.toString());

                        int success_det = jobj_det.getInt(getResources().getString(R.string.TAG_SUCCESS));
                        if (success_det == 1) {

                        } else {
                            bool_invreqdet = false;
                        }
                    }
                } catch (Exception e) {
                    bool_invreqdet = false;
                    Log.e(TAG, "doInBackground: invreqdet in error::" + e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // Success is reported only when the header and every detail were posted.
            if (bool_invreq && bool_invreqdet) {
                // On success the screen closes. On failure it stays open with its list, and
                // pressing submit again rebuilds and posts everything, header included.
                Toast.makeText(_context, "Request submitted successfully!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(_context, "error in requesting!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns a store's checkbox group index: the number of stores before it that own at least one
     * item. This matches the dialog, which adds a group only for such stores. The inner loop stops
     * at the first match, so a store with many items counts once, and position 0 always maps to 0.
     */
    private int chkboxGroupIndex(int storeindex) {
        int grp = 0;
        String key = getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_STOREID);
        for (int s = 0; s < storeindex; s++) {
            String sid = arrlst_cv_store.get(s).getAsString(getResources().getString(R.string.TAG_SI_INV_STORES_ID));
            for (int t = 0; t < arrlst_cv_items.size(); t++) {
                if (arrlst_cv_items.get(t).getAsString(key).equals(sid)) {
                    grp++;
                    break;
                }
            }
        }
        return grp;
    }

    /**
     * Converts dp to whole pixels through the display density: 5 dp is 10 px at density 2.0, and
     * 7.5 rounded to 8 px at density 1.5.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }
}
