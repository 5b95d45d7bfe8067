/*
 * Shows a list of leave-type rows in a RecyclerView, one card_leavetype card per ContentValues
 * entry. The field keys are string resources, so each bind resolves the key text from resources
 * and reads that column from the row. The adapter keeps the caller's list as given, so the item
 * count and the binding follow whatever that list holds.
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

public class LeaveTypeAdapter extends RecyclerView.Adapter<LeaveTypeAdapter.MyViewHolder> {
    String TAG=this.getClass().getSimpleName();
    Context _context;
    Activity act;
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum, txtvw_name, txtvw_code, txtvw_count;
        ImageView imgvw_active;

        public MyViewHolder(View view) {
            super(view);
            txtvw_snum = (TextView) view.findViewById(R.id.txtvw_snum);
            txtvw_name = (TextView) view.findViewById(R.id.txtvw_name);
            txtvw_code = (TextView) view.findViewById(R.id.txtvw_code);
            txtvw_count = (TextView) view.findViewById(R.id.txtvw_count);
            imgvw_active = (ImageView) view.findViewById(R.id.imgvw_active);
            // The context passed to the constructor must be an HrSettingsTabActivity, or this cast
            // throws ClassCastException when the first holder is created.
            act = (HrSettingsTabActivity) _context;
        }
    }

    public LeaveTypeAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        this._context = context;
        this._arrlst_vals = arrlst_vals;
    }

    @Override
    public LeaveTypeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_leavetype, parent, false);

        return new LeaveTypeAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LeaveTypeAdapter.MyViewHolder holder, int position) {
        // cv is a shared field that every bind overwrites, so it only describes the row being
        // bound right now.
        cv = _arrlst_vals.get(position);
        // Display numbers are one-based, so position 0 shows "#1".
        holder.txtvw_snum.setText("#" + (position + 1));
        holder.txtvw_name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME)));
        holder.txtvw_code.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_CODE)));
        holder.txtvw_count.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_MAXLEAVECOUNT)));


        // Only the exact text "1" counts as active, and any other value such as "0" gets the
        // inactive icon. A row lacking the key gives null here and the equals call throws. Both
        // branches set an image, so a recycled holder never keeps the previous row's icon.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_ACTIVE)).equals("1")) {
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
