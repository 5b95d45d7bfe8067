/*
 * Shows events as RecyclerView cards, one per ContentValues row in list order. The holder looks up
 * the card views and stores the context, cast to Activity, in the adapter. onBindViewHolder fills
 * each card and turns the stored start and end dates into readable text. The card's view button
 * builds and shows an AlertDialog with the same title, description and dates, and the dialog's
 * Close button dismisses it through the adapter's dialog field.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.R;

public class EmpEventsAdapter extends RecyclerView.Adapter<EmpEventsAdapter.MyViewHolder> {
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    String _depttype = "404";
    Activity act;
    /**
     * Holds the most recently created event dialog; the Close button dismisses whatever this field
     * points to at the moment it is pressed.
     */
    AlertDialog dialog;
    /**
     * Scratch slot overwritten on every bind, so only code running inside that bind can rely on
     * it.
     */
    ContentValues cv;

    public EmpEventsAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, booknum, sdate, edate, sdate2, edate2, snum, desc;
        public ImageButton imgbtn_view;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            booknum = (TextView) view.findViewById(R.id.txtvw_num);
            sdate2 = (TextView) view.findViewById(R.id.txtvw_sdate2);
            edate2 = (TextView) view.findViewById(R.id.txtvw_edate2);
            desc = (TextView) view.findViewById(R.id.txtvw_desc);
            imgbtn_view = (ImageButton) view.findViewById(R.id.imgbtn_view);
            // Every holder writes this same adapter field, and the constructor's context must be
            // an Activity or the cast throws ClassCastException; holders exist before any bind, so
            // act is set when onBindViewHolder reads it.
            act = (Activity) _context;
        }
    }

    @Override
    public EmpEventsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root_view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_events, parent, false);

        return new EmpEventsAdapter.MyViewHolder(root_view);
    }

    @Override
    public void onBindViewHolder(final EmpEventsAdapter.MyViewHolder holder, final int position) {
        cv = _arrlst_vals.get(position);

        // Dates are split on hyphens as year-month-day: index 0 is the year, 1 the month number, 2
        // the day.
        String[] arr_date1 = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EVENTS_SDATE)).split("\\-");
        String[] arr_date2 = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EVENTS_EDATE)).split("\\-");
        // The month number picks a name from arr_months with a one-based offset: parts year, 03,
        // 07 give "07 ", then the third arr_months entry, then ", " and the year.
        final String sdate = arr_date1[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr_date1[1]) - 1] + ", " + arr_date1[0];
        final String edate = arr_date2[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr_date2[1]) - 1] + ", " + arr_date2[0];
        final String desc = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EVENTS_DESC));

        // The serial number is one-based, so the first card shows 1.
        holder.snum.setText((position + 1) + "");
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EVENTS_TITLE)));
        holder.sdate2.setText(sdate);
        holder.edate2.setText(edate);
        // An empty description hides the text view with GONE so it takes no space in the card.
        if (desc.equals("")) {
            holder.desc.setVisibility(View.GONE);
            holder.desc.setText(desc);
        } else {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(desc);
        }

        holder.imgbtn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //opening dialog to view event details
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                View dialogView = act.getLayoutInflater().inflate(R.layout.dial_events, null);
                builder.setView(dialogView);
                builder.setTitle("Events Details");

                ((TextView) dialogView.findViewById(R.id.txtvw_title)).setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_EVENTS_TITLE)));
                ((TextView) dialogView.findViewById(R.id.txtvw_content)).setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_EVENTS_DESC)));
                ((TextView) dialogView.findViewById(R.id.txtvw_sdate)).setText(sdate);
                ((TextView) dialogView.findViewById(R.id.txtvw_edate)).setText(edate);

                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EmpEventsAdapter.this.dialog.dismiss();
                    }
                });
                // The new dialog replaces the field before it is shown, so the Close handler
                // dismisses this dialog.
                dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
