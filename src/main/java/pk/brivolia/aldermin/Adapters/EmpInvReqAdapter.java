/*
 * Binds inventory request rows to cards, and on a tap gathers the matching detail rows and starts
 * EmpInvDetActivity. Each bind re-reads the session preferences for the project name, picks a card
 * colour from the status text, fills the text fields, and attaches a listener that captures the
 * bound position. The click path compares each detail row's item request id with the tapped row's
 * id. It then passes the tapped row, the school id and the filtered list as extras. A dp-to-pixel
 * helper and an item decoration that spaces a grid evenly sit alongside the adapter.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.EmpInvDetActivity;
import pk.brivolia.aldermin.Activities.EmpInventoryActivity;
import pk.brivolia.aldermin.R;

/**
 * Shows inventory requests as cards coloured by status. A tap opens the detail screen with only
 * the detail rows of that request. The context must be an EmpAcademicsTabActivity or an
 * EmpInventoryActivity, because the holder reads its school id.
 */
public class EmpInvReqAdapter extends RecyclerView.Adapter<EmpInvReqAdapter.MyViewHolder> {

    SharedPreferences spref_sess;
    String TAG = "EmpinvreqAdap";
    Context _context;
    /**
     * _schoolid is set by each holder constructor, while _projname is reloaded from preferences on
     * every bind.
     */
    String _schoolid = "", _projname;

    /**
     * _arrlst_details stays null when the two-argument constructor is used.
     */
    ArrayList<ContentValues> _arrlst_vals, _arrlst_details;
    ContentValues cv;
    Activity act;
    Animation anim_rotate;
    AlertDialog b;

    /**
     * With this constructor no detail list is set, so a tap ends in the catch block and no screen
     * is opened.
     */
    public EmpInvReqAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        this._context = context;
        this._arrlst_vals = arrlst_vals;
    }

    public EmpInvReqAdapter(Context context, ArrayList<ContentValues> arrlst_vals, ArrayList<ContentValues> arrlst_det) {
        this._context = context;
        this._arrlst_vals = arrlst_vals;
        this._arrlst_details = arrlst_det;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_invreq, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Falls back to the err_notfound string when the session preferences hold no project name.
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        _projname = spref_sess.getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));

        cv = _arrlst_vals.get(position);

        String _reqstatus = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_INV_REQ_REQSTAT));
        // Status matching ignores case. A status outside the five listed leaves the card
        // background as it was, and a null status throws here.
        if(_reqstatus.equalsIgnoreCase("pending")){
            holder.cardvw.setCardBackgroundColor(_context.getResources().getColor(R.color.req_stat_pending));
        } else if(_reqstatus.equalsIgnoreCase("rejected")){
            holder.cardvw.setCardBackgroundColor(_context.getResources().getColor(R.color.req_stat_rejected));
        } else if(_reqstatus.equalsIgnoreCase("approved")){
            holder.cardvw.setCardBackgroundColor(_context.getResources().getColor(R.color.req_stat_approve));
        } else if(_reqstatus.equalsIgnoreCase("issued")){
            holder.cardvw.setCardBackgroundColor(_context.getResources().getColor(R.color.req_stat_issued));
        } else if(_reqstatus.equalsIgnoreCase("remaining")){
            holder.cardvw.setCardBackgroundColor(_context.getResources().getColor(R.color.req_stat_remaining));
        }

        // The integer addition runs before the string concatenation, so position 0 shows "1".
        holder.txtvw_snum.setText(position + 1 + "");
        holder.txtvw_indent.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_INV_REQ_INDENT)));
        holder.txtvw_store.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_INV_STORES_NAME)));
        holder.txtvw_reqdate.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_INV_REQ_REQDATE)));
        holder.txtvw_expdate.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_INV_REQ_EXPECTDATE)));
        holder.txtvw_reqby.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME)) + " "
                + cv.getAsString(_context.getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME)));
        holder.txtvw_stat.setText(_reqstatus);

        // position is final so the listener can use it; the listener sees the position as it was
        // at bind time.
        holder.lnlt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent iintent = new Intent(_context, EmpInvDetActivity.class);
                // The whole tapped row goes in as the "vals" extra; ContentValues is Parcelable,
                // so an Intent can carry it.
                iintent.putExtra("vals", _arrlst_vals.get(position));
                iintent.putExtra(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                // Any exception in this block, including one from a null detail list, is caught
                // and only logged.
                try {
                    // The detail screen starts whenever at least one detail row exists overall,
                    // even if none of them match the tapped request.
                    if (_arrlst_details.size() > 0) {
                        Log.e(TAG, "onClick: details" + _arrlst_details.toString());

                        ArrayList<ContentValues> list = new ArrayList<>();
                        String reqitemid_ref = _arrlst_vals.get(position).getAsString(_context.getResources().
                                getString(R.string.TAG_SI_INV_REQ_ITEMREQID));

                        for (int i = 0; i < _arrlst_details.size(); i++) {
                            Log.e(TAG, "onClick: req item id chk::" + _arrlst_details.get(i).getAsString(_context.getResources().
                                    getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQID)) + "|" + reqitemid_ref);
                            // A detail row is kept when its detail item-request id equals the
                            // tapped row's item-request id. For example, with detail ids A, B, A
                            // and a tapped id A, the first and third rows are passed on. A detail
                            // row with no id throws on equals and lands in the catch.
                            if (_arrlst_details.get(i).getAsString(_context.getResources().
                                    getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQID)).equals(reqitemid_ref)) {
                                Log.e(TAG, "onClick: req item inserted");
                                list.add(_arrlst_details.get(i));
                            }
                        }
                        Log.e(TAG, "onClick: details before intent::" + list.toString());
                        iintent.putExtra("details", list);

                        _context.startActivity(iintent);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onClick: no details found");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (_arrlst_vals.size());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum, txtvw_indent, txtvw_store, txtvw_reqdate,
                txtvw_expdate, txtvw_reqby, txtvw_stat;
        CardView cardvw;
        LinearLayout lnlt_parent;

        public MyViewHolder(View itemView) {
            super(itemView);

            cardvw = (CardView) itemView.findViewById(R.id.card_view);
            lnlt_parent = (LinearLayout) itemView.findViewById(R.id.lnlt_parent);

            txtvw_snum = (TextView) itemView.findViewById(R.id.txtvw_snum);
            txtvw_indent = (TextView) itemView.findViewById(R.id.txtvw_indent);
            txtvw_store = (TextView) itemView.findViewById(R.id.txtvw_store);
            txtvw_reqdate = (TextView) itemView.findViewById(R.id.txtvw_reqdate2);
            txtvw_expdate = (TextView) itemView.findViewById(R.id.txtvw_expectdate2);
            txtvw_reqby = (TextView) itemView.findViewById(R.id.txtvw_reqby2);
            txtvw_stat = (TextView) itemView.findViewById(R.id.txtvw_stat);

            // The context must be an Activity, or this cast throws.
            act = (Activity) _context;
            // The school id is taken from the host activity when the holder is built and shared by
            // all rows. Until the first holder exists it is "".
            _schoolid = act instanceof EmpInventoryActivity ? ((EmpInventoryActivity) act)._schoolid : ((EmpAcademicsTabActivity) act)._schoolid;
        }
    }
    /**
     * Converts density-independent pixels to pixels using the display metrics and rounds to the
     * nearest int; at a density of 2.0, 8 dp gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = _context.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Gives grid items even gaps. spanCount is the number of columns, spacing is the gap in
     * pixels, and includeEdge says whether the outer edges also get a gap.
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
            // Items fill columns left to right, so with 2 columns position 5 is in column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // For spanCount 2 and spacing 16, column 0 gets left 16 and right 8, and column 1
                // gets left 8 and right 16, so each outer edge and the middle gap come to 16.
                // Integer division truncates when spacing is not a multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset, and every item gets a bottom inset, so each
                // pair of rows is separated by spacing once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, for spanCount 2 and spacing 16, column 0 gets left 0 and right 8,
                // and column 1 gets left 8 and right 0, so only the inner gap is 16.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row but the first gets a top inset, which forms the gap between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
