/*
 * Lists employee categories as numbered cards, each showing the category name and an active or
 * inactive icon taken from one ContentValues row. The rows are read by key names held in string
 * resources.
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

public class EmpCatAdapter extends RecyclerView.Adapter<EmpCatAdapter.MyViewHolder> {

    String TAG=getClass().getSimpleName();


    /**
     * Caches the serial, name and active-icon views for each inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum, txtvw_empcatname;
        ImageView imgvw_active;

        public MyViewHolder(View view) {
            super(view);
            txtvw_snum = (TextView) view.findViewById(R.id.txtvw_snum);
            txtvw_empcatname = (TextView) view.findViewById(R.id.txtvw_empcatname);
            imgvw_active=(ImageView)view.findViewById(R.id.imgvw_active);


            // The adapter's context must be HrSettingsTabActivity; this cast throws
            // ClassCastException otherwise.
            act=(HrSettingsTabActivity)_context;
        }
    }

    Context _context;

    ArrayList<ContentValues>   _arrlst_vals;

    ContentValues cv;

    Activity act;

    public EmpCatAdapter(Context context,ArrayList<ContentValues>  arrlst_vals) {
        _context = context;
        _arrlst_vals=arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_empcat, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        cv=_arrlst_vals.get(position);

        // A 1-based serial from the adapter position: row 0 shows "#1", row 4 shows "#5".
        holder.txtvw_snum.setText("#"+(position+1));
        holder.txtvw_empcatname.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPCAT_NAME)));

        // Only the exact string "1" counts as active; "0", "true" or any other text shows the
        // inactive icon. A missing value throws NullPointerException here.
        if(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPCAT_ACTIVE)).equals("1"))
        {
            holder.imgvw_active.setImageResource(R.drawable.ic_active);
        }
        else
        {
            holder.imgvw_active.setImageResource(R.drawable.ic_inactive);
        }



    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
