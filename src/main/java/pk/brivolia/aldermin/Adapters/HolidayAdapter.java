/*
 * Shows holiday rows in a RecyclerView. Each card_holiday card shows a one-based number, the name,
 * the start and end dates with month names, and an active or inactive icon. The constructor's list
 * is read by position on each bind. The context must be an HrSettingsTabActivity, because each
 * holder casts it into act and the bind step reads month names through it.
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

public class HolidayAdapter extends RecyclerView.Adapter<HolidayAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;
    String TAG = getClass().getSimpleName();
    /**
     * Set when a holder is created. Creation always comes before binding, so the date formatting
     * in onBindViewHolder can read it.
     */
    Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum;
        public TextView txtvw_name;
        public TextView txtvw_sdate;
        public TextView txtvw_edate;

        ImageView imgvw_active;

        public MyViewHolder(View view) {
            super(view);

            txtvw_snum = (TextView) view.findViewById(R.id.txtvw_snum);
            txtvw_name = (TextView) view.findViewById(R.id.txtvw_name);
            txtvw_sdate = (TextView) view.findViewById(R.id.txtvw_sdate);
            txtvw_edate = (TextView) view.findViewById(R.id.txtvw_edate);
            imgvw_active = (ImageView) view.findViewById(R.id.imgvw_active);

            // Throws ClassCastException for any other context type.
            act = (HrSettingsTabActivity) _context;
        }
    }

    public HolidayAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;

    }

    @Override
    public HolidayAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_holiday, parent, false);
        return new HolidayAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HolidayAdapter.MyViewHolder holder, final int position) {
        cv = _arrlst_vals.get(position);
        holder.txtvw_snum.setText("#"+(position+1));
        holder.txtvw_name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOLIDAYS_NAME)));

        // year-month-day shown as "day Month, year"
        String[] date1 = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOLIDAYS_SDATE)).split("\\-");
        // Month text comes from arr_months at index month-1, so a month of "12" picks entry 11.
        // The day and year are copied as written, so a day of "07" keeps its leading zero.
        String dob1 = date1[2]+" "+act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(date1[1])-1]+", "+date1[0];
        String[] date2 = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOLIDAYS_EDATE)).split("\\-");
        // The end date is parsed on its own in the same way. Both dates must have three
        // dash-separated parts and a valid month, or the bind throws before either view is set.
        String dob2 = date2[2]+" "+act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(date2[1])-1]+", "+date2[0];

        // Both texts are set only after both dates have been parsed.
        holder.txtvw_sdate.setText(dob1);
        holder.txtvw_edate.setText(dob2);

        // Only "1" shows ic_active, and every other value shows ic_inactive. A missing key yields
        // null, which throws here.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_HOLIDAYS_ACTIVE)).equals("1")) {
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
