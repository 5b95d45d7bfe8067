/*
 * Shows batch rows as numbered cards with a name, a date range, a status and an active icon. The
 * holder constructor finds the card views and stores the context, cast to SchoolOrgTabActivity, in
 * the adapter's act field. onBindViewHolder uses act to turn each date's numeric month into a
 * short month name, so a holder must exist before any bind.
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
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.R;

public class BatchAdapter extends RecyclerView.Adapter<BatchAdapter.MyViewHolder> {
    /**
     * Overwritten on every bind and holds only the most recently bound row.
     */
    ContentValues cv;
    String TAG = getClass().getSimpleName();
    Activity act;
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;


    public BatchAdapter(Context context,
                        ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_batch, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        cv = _arrlst_vals.get(position);
        holder.snum.setText("#" + (position + 1));
        holder.batch.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BATCHES_NAME)));

        // split text to get date into different strings
        String _arr_sdate = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
        String _arr_edate = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
        // Both dates must split on hyphens into three parts, or the Log.e calls below throw
        // ArrayIndexOutOfBoundsException.
        String[] arr_sdate = _arr_sdate.split("\\-");
        String[] arr_edate = _arr_edate.split("\\-");

        Log.e(TAG, "onBindViewHolder: arr_sdate::"+arr_sdate[2]+" - "+arr_sdate[1]+" - "+arr_sdate[0]);
        Log.e(TAG, "onBindViewHolder: arr_edate::"+arr_edate[2]+" - "+arr_edate[1]+" - "+arr_edate[0]);

        // Builds part 2, a month name and part 0. A middle part of "11" parses to 11 and picks
        // index 10 of arr_months_short, the eleventh name.
        String sdate = arr_sdate[2]+" "
                +act.getResources().getStringArray(R.array.arr_months_short)[Integer.valueOf(arr_sdate[1])-1]+", "+arr_sdate[0];
        String edate = arr_edate[2]+" "
                +act.getResources().getStringArray(R.array.arr_months_short)[Integer.valueOf(arr_edate[1])-1]+", "+arr_edate[0];
        holder.duration.setText("From: "+sdate+" To: "+edate);

        holder.stat.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BATCHES_STAT)));

        String active = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
        // Only the exact string "1" counts as active. A null value throws NullPointerException on
        // the equals call.
        if (active.equals("1"))
            holder.active.setImageResource(R.drawable.ic_active);
        else
            holder.active.setImageResource(R.drawable.ic_inactive);
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, batch, duration, stat;
        public ImageView active;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            batch = (TextView) view.findViewById(R.id.txtvw_batch);
            duration = (TextView) view.findViewById(R.id.txtvw_date);
            stat = (TextView) view.findViewById(R.id.txtvw_status1);
            active = (ImageView) view.findViewById(R.id.imgvw_active);

            // The context must be a SchoolOrgTabActivity, or building a holder throws
            // ClassCastException.
            act = (SchoolOrgTabActivity) _context;
        }
    }
}
