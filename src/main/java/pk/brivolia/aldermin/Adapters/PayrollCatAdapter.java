/*
 * Shows payroll category rows in a RecyclerView, each as a card_payrollcat card with a one-based
 * number, the category name and type, and an active or inactive icon. Column keys are string
 * resources resolved on every bind. The list is used as given, so its size is the item count.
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

public class PayrollCatAdapter extends RecyclerView.Adapter<PayrollCatAdapter.MyViewHolder> {
    String TAG=this.getClass().getSimpleName();
    Context _context;
    Activity act;
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum, txtvw_catname, txtvw_type;
        ImageView imgvw_active;

        public MyViewHolder(View view) {
            super(view);
            txtvw_snum = (TextView) view.findViewById(R.id.txtvw_snum);
            txtvw_catname = (TextView) view.findViewById(R.id.txtvw_catname);
            txtvw_type = (TextView) view.findViewById(R.id.txtvw_type);
            imgvw_active = (ImageView) view.findViewById(R.id.imgvw_active);
            // The context must be an HrSettingsTabActivity, otherwise this cast throws when the
            // first holder is created.
            act = (HrSettingsTabActivity) _context;
        }
    }

    public PayrollCatAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        this._context = context;
        this._arrlst_vals = arrlst_vals;
    }

    @Override
    public PayrollCatAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_payrollcat, parent, false);

        return new PayrollCatAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PayrollCatAdapter.MyViewHolder holder, int position) {
        // A shared field that every bind overwrites, so it only holds the row being bound now.
        cv = _arrlst_vals.get(position);
        holder.txtvw_snum.setText("#" + (position + 1));
        holder.txtvw_catname.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_NAME)));
        holder.txtvw_type.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_TYPE)));


        // Only the exact text "1" shows the active icon, and every other value shows the inactive
        // one. A row missing the key gives null here and throws. Both branches set an image, so a
        // recycled holder never keeps the previous row's icon.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_ACTIVE)).equals("1")) {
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
