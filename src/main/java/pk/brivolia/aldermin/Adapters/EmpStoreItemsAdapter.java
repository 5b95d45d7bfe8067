/*
 * Lists the store items picked for a new inventory request, each with a serial number, an item
 * name, a quantity changed by plus and minus buttons, and a delete button. The context must be an
 * EmpNewInvReqActivity. Quantities are written as strings into the entry at the same position of
 * that activity's arrlst_cv_listitems, so that list has to line up index for index with the list
 * given to this adapter. Deleting a row removes it from the activity list, updates the activity's
 * item-count label and resets its selected store id to 0 once no items remain.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.EmpNewInvReqActivity;
import pk.brivolia.aldermin.R;

public class EmpStoreItemsAdapter extends RecyclerView.Adapter<EmpStoreItemsAdapter.MyViewHolder>  {
    String TAG ="EmpinvreqAdap" ;

    Context _context ;
    ArrayList<ContentValues> _arrlst_vals   ;

    public EmpStoreItemsAdapter(Context context, ArrayList<ContentValues> list  ){
        _context = context;
        _arrlst_vals = list;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum,txtvw_itemname, txtvw_quantity ;
        ImageButton imgbtn_dlt;
        Button btn_add,btn_sub;
        public MyViewHolder(View view) {
            super(view);
            txtvw_snum=(TextView) view.findViewById(R.id.txtvw_snum);
            txtvw_itemname = (TextView)view.findViewById(R.id.txtvw_itemname) ;
            txtvw_quantity = (TextView)view.findViewById(R.id.txtvw_quantity) ;
            imgbtn_dlt =(ImageButton) view.findViewById(R.id.imgbtn_dlt);
            btn_add=(Button)view.findViewById(R.id.btn_add);
            btn_sub=(Button)view.findViewById(R.id.btn_sub);
            // Each holder sets the adapter-wide act and _schoolid from the host activity; a
            // context of any other type throws ClassCastException here.
            act = (EmpNewInvReqActivity)_context;
            _schoolid=((EmpNewInvReqActivity) act)._schoolid;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_storeitem, parent, false);


        return new MyViewHolder(itemView);
    }
    ContentValues cv ;
    Activity act   ;
    String _projname ;
    String _schoolid="" ;
    SharedPreferences spref_sess ;
    Animation anim_rotate ;
    AlertDialog b ;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        spref_sess = _context. getSharedPreferences(_context. getResources().getString(R.string.spref_sess), 0);
        _projname = spref_sess.getString(_context. getResources().getString(R.string.TAG_PROJNAME), _context. getResources().getString(R.string.err_notfound));

        cv = _arrlst_vals.get(position);

        holder. txtvw_snum.setText( ""+(position+1));
        holder.txtvw_itemname.setText(cv.getAsString(_context. getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME)));
        // A bound row keeps the quantity already in its entry of the activity list; a new row
        // starts at 1.
        String quan_req = ((EmpNewInvReqActivity) act).arrlst_cv_listitems.get(position).getAsString(_context. getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED));
        if (quan_req == null) quan_req = "1";
        // The shown value is also stored back into the activity entry, so a row the user never
        // touches still has its quantity of 1 recorded.
        holder.txtvw_quantity.setText(quan_req );
        ((EmpNewInvReqActivity) act).arrlst_cv_listitems.get(position). put(_context. getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED), quan_req);


        holder. btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the shown quantity and adds one, so 3 becomes 4, and updates the label
                // and the activity entry together. The label parses because it is only ever set at
                // bind or by these buttons.
                String quan= ""+(Integer.valueOf( holder.txtvw_quantity.getText().toString())+1);
                holder.txtvw_quantity.setText(quan);
                ((EmpNewInvReqActivity) act).arrlst_cv_listitems.get(position). put(_context.getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED), quan);
            }
        });
        holder. btn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subtracting only above 1 keeps the quantity at least 1: at 2 a tap gives 1, and
                // at 1 nothing changes.
                if (Integer .valueOf(holder. txtvw_quantity.getText().toString())>1) {
                    String quan = "" + (Integer.valueOf(holder.txtvw_quantity.getText().toString()) - 1);
                    holder.txtvw_quantity.setText(quan);
                    ((EmpNewInvReqActivity) act).arrlst_cv_listitems.get(position).put(_context.getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED), quan);
                }
            }
        });
        holder. imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EmpNewInvReqActivity) act).  arrlst_cv_listitems.remove(position);

                // This removal notice only matches getItemCount when _arrlst_vals is the same list
                // object as the activity's arrlst_cv_listitems, because only the latter is shrunk
                // here.
                notifyItemRemoved(position);
                // Rebinding the rows from the removed position onward refreshes their serial
                // numbers and the position captured in their listeners. After deleting the second
                // of five rows, the old third row shows 2 and edits index 1.
                notifyItemRangeChanged(position, ((EmpNewInvReqActivity) act). arrlst_cv_listitems.size());
                ((EmpNewInvReqActivity) act). txtvw_itemcount.setText("Total "+((EmpNewInvReqActivity) act).arrlst_cv_listitems.size()+" item(s) in list");

                // With no items left, the selected store id goes back to 0.
                if (((EmpNewInvReqActivity) act). arrlst_cv_listitems.size()==0){
                    ((EmpNewInvReqActivity) act).slctdstoreid="0";
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    /**
     * Splits the spacing between the two sides of each cell so every gap between columns equals
     * spacing. With 3 columns, spacing 30 and includeEdge set, the columns get left/right offsets
     * of 30/10, 20/20 and 10/30, so outer edges and inner gaps are all 30. Without edges they get
     * 0/20, 10/10 and 20/0. Integer division can make gaps differ by a pixel when spacing is not a
     * multiple of spanCount.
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
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row gets top spacing and every row gets bottom spacing, so rows
                // sit spacing apart, with spacing above and below the grid.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, only rows after the first get a top offset, which gives gaps
                // between rows and none at the top or bottom.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * Converts dp to pixels using the display density and rounds the result: at density 1.5, 5 dp
     * is 7.5 and becomes 8.
     */
    private int dpToPx(int dp) {
        Resources r = _context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


}
