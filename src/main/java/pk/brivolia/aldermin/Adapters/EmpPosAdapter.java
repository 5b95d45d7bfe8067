/*
 * Binds employee position rows, each a ContentValues, to cards in a RecyclerView. Each card shows
 * a 1-based serial number, the position name, its category name and an active or inactive icon.
 * Values are looked up under keys held in string resources. Each holder casts the adapter's
 * context to HrSettingsTabActivity, so the adapter works only when built with that activity.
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

public class EmpPosAdapter extends RecyclerView.Adapter<EmpPosAdapter.MyViewHolder> {

    String TAG = this.getClass().getSimpleName();
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Reference to the row being bound, replaced on each bind.
     */
    ContentValues cv;
    Activity act;

    public EmpPosAdapter(Context _context, ArrayList<ContentValues> _arrlst_vals) {
        this._context = _context;
        this._arrlst_vals = _arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_emppos, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        cv = _arrlst_vals.get(position);
        // Position 0 shows "#1", so the numbering starts at one.
        holder.txtvw_snum.setText("#" + (position + 1));
        holder.txtvw_empposname.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPPOS_NAME)));
        holder.txtvw_empcat.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPCAT_NAME)));

        // Only the exact string "1" gives the active icon; any other value gives the inactive one.
        // A null value throws, because equals is called on it.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPPOS_ACTIVE)).equals("1")) {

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
        public TextView txtvw_snum, txtvw_empposname, txtvw_empcat;
        ImageView imgvw_active;

        public MyViewHolder(View itemView) {
            super(itemView);

            txtvw_snum = (TextView) itemView.findViewById(R.id.txtvw_snum);
            txtvw_empposname = (TextView) itemView.findViewById(R.id.txtvw_empposname);
            txtvw_empcat = (TextView) itemView.findViewById(R.id.txtvw_empcat);
            imgvw_active = (ImageView) itemView.findViewById(R.id.imgvw_active);

            // Throws ClassCastException if the adapter's context is not an HrSettingsTabActivity.
            act = (HrSettingsTabActivity) _context;
        }
    }
}
