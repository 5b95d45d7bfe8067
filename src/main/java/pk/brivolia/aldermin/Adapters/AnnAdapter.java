/*
 * Shows announcement rows as numbered cards in a RecyclerView, reading each ContentValues column
 * through a key stored as a string resource. onCreateViewHolder inflates card_announcement, and
 * the holder constructor finds the card's views and sets the adapter-wide act field from the
 * context. onBindViewHolder fills a holder from the row at its position and needs act for month
 * names, so a holder has to be built before it is bound, which RecyclerView does.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.R;

public class AnnAdapter extends RecyclerView.Adapter<AnnAdapter.MyViewHolder> {
    /**
     * Shared by all binds, so it holds only the row of the latest onBindViewHolder call.
     */
    ContentValues cv;
    String TAG = getClass().getSimpleName();
    Activity act;
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;

    public AnnAdapter(Context context,
                      ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_announcement, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        cv = _arrlst_vals.get(position);
        // Numbers from one by adapter position, so position 0 shows "#1".
        holder.snum.setText("#" + (position + 1));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE)));
        // split text to get date into different strings
        String _arr_sdate = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));
        String _arr_edate = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE));
        // Each date is split on hyphens and must give three parts, or the Log.e calls below throw
        // ArrayIndexOutOfBoundsException.
        String[] arr_sdate = _arr_sdate.split("\\-");
        String[] arr_edate = _arr_edate.split("\\-");

        Log.e(TAG, "onBindViewHolder: arr_sdate::"+arr_sdate[2]+" - "+arr_sdate[1]+" - "+arr_sdate[0]);
        Log.e(TAG, "onBindViewHolder: arr_edate::"+arr_edate[2]+" - "+arr_edate[1]+" - "+arr_edate[0]);

        // Prints part 2, a month name, then part 0 for each date. The middle part is parsed and
        // used one-based, so "03" becomes index 2, the third entry of arr_months_short. A
        // non-numeric part throws NumberFormatException.
        holder.year.setText("(" + arr_sdate[2]+" "
                +act.getResources().getStringArray(R.array.arr_months_short)[Integer.valueOf(arr_sdate[1])-1]+", "+arr_sdate[0]
                + " to " + arr_edate[2]+" "
                +act.getResources().getStringArray(R.array.arr_months_short)[Integer.valueOf(arr_edate[1])-1]+", "+arr_edate[0] + ")");
        String msg = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));
        String add_info = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL));
        // An empty message hides the whole row rather than leaving a blank line. Both branches set
        // visibility because a recycled holder keeps the state of its previous row.
        if (msg.equals("")) {
            holder.tblrow_1.setVisibility(View.GONE);
        } else {
            holder.tblrow_1.setVisibility(View.VISIBLE);
            holder.msg.setText(msg);
        }
        if (add_info.equals("")) {
            holder.lnlt_add_info.setVisibility(View.GONE);
        } else {
            holder.lnlt_add_info.setVisibility(View.VISIBLE);
            holder.add_info.setText(add_info);
        }
        String active = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE));
        // Only the exact string "1" shows the active icon, and any other value shows the inactive
        // one.
        if (active.equals("1"))
            holder.active.setImageResource(R.drawable.ic_active);
        else
            holder.active.setImageResource(R.drawable.ic_inactive);
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    /**
     * Inner, not static, so its constructor can assign the outer adapter's act field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title, year, msg, add_info;
        public ImageView active;
        public TableRow tblrow_1;
        LinearLayout lnlt_add_info;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            year = (TextView) view.findViewById(R.id.txtvw_year);
            msg = (TextView) view.findViewById(R.id.txtvw_msg);
            add_info = (TextView) view.findViewById(R.id.txtvw_info);
            active = (ImageView) view.findViewById(R.id.imgvw_active);
            tblrow_1 = (TableRow) view.findViewById(R.id.tblrow_1);
            lnlt_add_info = (LinearLayout) view.findViewById(R.id.lnlt_additional);

            // The announcements page runs in SchoolOrgTabActivity and in StdAcademicsTabActivity.
            try {
                // A context of another type throws ClassCastException and falls to the second
                // cast. If that cast also fails, its exception propagates out of holder creation.
                act = (SchoolOrgTabActivity) _context;
            } catch (Exception e) {
                act = (StdAcademicsTabActivity) _context;
            }
        }
    }
}
