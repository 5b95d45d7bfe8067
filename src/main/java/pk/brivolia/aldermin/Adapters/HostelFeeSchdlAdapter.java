/*
 * Shows fee schedule rows in a RecyclerView. Each card_hostelfee card shows a one-based number,
 * schedule name, start, end and due dates, the custom instruction text, and an active or inactive
 * icon. The constructor's list is read by position on each bind. Unlike the other date lists here,
 * the dates are displayed exactly as stored. The context must be a HostelFeeActivity, because
 * every holder casts it into act.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.HostelFeeActivity;
import pk.brivolia.aldermin.R;

public class HostelFeeSchdlAdapter extends RecyclerView.Adapter<HostelFeeSchdlAdapter.MyViewHolder> {
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Scratch row for the current bind, replaced on every call.
     */
    ContentValues cv;
    String TAG = getClass().getSimpleName();
    Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum;
        public TextView txtvw_schdlname;
        public TextView txtvw_sdate;
        public TextView txtvw_edate;
        public TextView txtvw_duedate;
        public TextView txtvw_inst;

        ImageView imgvw_active;

        public MyViewHolder(View view) {
            super(view);

            txtvw_snum = (TextView) view.findViewById(R.id.txtvw_snum);
            txtvw_schdlname = (TextView) view.findViewById(R.id.txtvw_schdlname);
            txtvw_sdate = (TextView) view.findViewById(R.id.txtvw_sdate);
            txtvw_edate = (TextView) view.findViewById(R.id.txtvw_edate);
            txtvw_duedate = (TextView) view.findViewById(R.id.txtvw_duedate1);
            txtvw_inst = (TextView) view.findViewById(R.id.txtvw_instruction);
            imgvw_active = (ImageView) view.findViewById(R.id.imgvw_active);

            // Throws ClassCastException unless the adapter was built from that activity.
            act = (HostelFeeActivity) _context;
        }
    }

    public HostelFeeSchdlAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;

    }

    @Override
    public HostelFeeSchdlAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_hostelfee, parent, false);
        return new HostelFeeSchdlAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HostelFeeSchdlAdapter.MyViewHolder holder, final int position) {
        cv = _arrlst_vals.get(position);
        // One-based numbering: the first row shows #1.
        holder.txtvw_snum.setText("#"+(position+1));
        holder.txtvw_schdlname.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_NAME)));
        // Start, end and due dates are passed through unchanged, so whatever format the row holds
        // appears as is. An empty or missing value simply leaves the view blank.
        holder.txtvw_sdate.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_SDATE)));
        holder.txtvw_edate.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_EDATE)));
        holder.txtvw_duedate.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_DUEDATE)));
        // The instruction text may be long; it is set as a single string with no trimming.
        holder.txtvw_inst.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_CSTMINST)));
        // The exact string "1" means active; any other value shows ic_inactive. A missing key
        // returns null, and equals then throws NullPointerException during the bind.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOSTEL_FEE_SCHDL_ACTIVE)).equals("1")) {
            holder.imgvw_active.setImageResource(R.drawable.ic_active);
        } else {
            holder.imgvw_active.setImageResource(R.drawable.ic_inactive);
        }
    }

    @Override
    public int getItemCount() {
        // Follows the live list, so changes by the caller show after the adapter is notified.
        return _arrlst_vals.size();
    }
}
