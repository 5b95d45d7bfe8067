/*
 * Binds a list of ContentValues rows, one per employee grade, to cards in a RecyclerView. Each
 * card shows a 1-based serial number, the grade name, the working-days group, the priority, and an
 * icon for the active flag. Column keys are read from string resources, so each row must hold its
 * values under those resource-named keys. The context passed in must be an HrSettingsTabActivity,
 * because each new holder casts it to that type.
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

public class EmpGradeAdapter extends RecyclerView.Adapter<EmpGradeAdapter.MyViewHolder> {

    String TAG = this.getClass().getSimpleName();
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Holds the row currently being bound. It is overwritten on every onBindViewHolder call and
     * carries nothing from one row to the next.
     */
    ContentValues cv;
    Activity act;

    public EmpGradeAdapter(Context _context, ArrayList<ContentValues> _arrlst_vals) {
        this._context = _context;
        this._arrlst_vals = _arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_empgrade, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        cv = _arrlst_vals.get(position);
        // Serial numbers are 1-based, so position 0 shows "#1".
        holder.txtvw_snum.setText("#" + (position + 1));
        holder.txtvw_empgradename.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPGRADE_NAME)));
        holder.txtvw_empgradewrkdaygrp.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPWRKNGDAYSGRP_NAME)));
        holder.txtvw_empgradepriority.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPGRADE_PRIORITY)));

        // Only the exact string "1" counts as active; any other value shows the inactive icon. The
        // value must be non-null, since equals is called on it.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPGRADE_ACTIVE)).equals("1")) {

            holder.imgvw_active.setImageResource(R.drawable.ic_active);
        } else {

            holder.imgvw_active.setImageResource(R.drawable.ic_inactive);
        }
    }

    @Override
    public int getItemCount() {
        return (_arrlst_vals.size());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum, txtvw_empgradename, txtvw_empgradewrkdaygrp,
                txtvw_empgradepriority;
        ImageView imgvw_active;

        public MyViewHolder(View itemView) {
            super(itemView);

            txtvw_snum = (TextView) itemView.findViewById(R.id.txtvw_snum);
            txtvw_empgradename = (TextView) itemView.findViewById(R.id.txtvw_empgradename);
            txtvw_empgradewrkdaygrp = (TextView) itemView.findViewById(R.id.txtvw_empwrkdaygrp);
            txtvw_empgradepriority = (TextView) itemView.findViewById(R.id.txtvw_priority);
            imgvw_active = (ImageView) itemView.findViewById(R.id.imgvw_active);

            // The cast throws ClassCastException if the adapter was built with any context other
            // than an HrSettingsTabActivity.
            act = (HrSettingsTabActivity) _context;
        }
    }
}
