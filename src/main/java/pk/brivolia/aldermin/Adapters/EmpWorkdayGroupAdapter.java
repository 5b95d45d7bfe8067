/*
 * Lists the rows of the given ContentValues list in a RecyclerView. Each card_empwrkday card shows
 * a one-based number, the TAG_SI_EMPWRKNGDAYSGRP_NAME value and an active or inactive icon. Rows
 * are read by position from the constructor's list at bind time. The context must be an
 * HrSettingsTabActivity, because each holder casts it into act.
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

import pk.brivolia.aldermin.Activities.HrSettingsTabActivity;
import pk.brivolia.aldermin.R;

public class EmpWorkdayGroupAdapter extends RecyclerView.Adapter<EmpWorkdayGroupAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Holds the row being bound; it is replaced on every bind and carries no state between rows.
     */
    ContentValues cv;
    String TAG = getClass().getSimpleName();
    Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum;
        public TextView txtvw_name;

        ImageView imgvw_active;

        public MyViewHolder(View view) {
            super(view);
            txtvw_snum = (TextView) view.findViewById(R.id.txtvw_snum);
            txtvw_name = (TextView) view.findViewById(R.id.txtvw_name);
            imgvw_active = (ImageView) view.findViewById(R.id.imgvw_active);

            // Throws ClassCastException for any other context, so the adapter can only be built
            // from that activity.
            act = (HrSettingsTabActivity) _context;
        }
    }

    public EmpWorkdayGroupAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_empwrkday, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        cv = _arrlst_vals.get(position);
        // One-based numbering: the first row shows #1.
        holder.txtvw_snum.setText("#"+(position+1));
        holder.txtvw_name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_NAME)));
        // Only the exact string "1" counts as active, and "0", "true" or any other text shows
        // ic_inactive. An absent key makes getAsString return null, and equals then throws
        // NullPointerException.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_ACTIVE)).equals("1")) {
            holder.imgvw_active.setImageResource(R.drawable.ic_active);
        } else {
            holder.imgvw_active.setImageResource(R.drawable.ic_inactive);
        }
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
