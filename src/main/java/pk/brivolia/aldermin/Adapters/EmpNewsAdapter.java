/*
 * Shows news items as cards with a serial number, title, formatted date and content, and opens a
 * dialog with the same details when a card's view button is tapped. Rows are ContentValues keyed
 * by string resources. The holder constructor sets act from the context, and onBindViewHolder
 * relies on act for the month names and the dialog. This works because RecyclerView creates a
 * holder before it binds one. The field b keeps the most recently created dialog so its Close
 * button can dismiss it.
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

public class EmpNewsAdapter extends RecyclerView.Adapter<EmpNewsAdapter.MyViewHolder> {

    String _depttype = "404";
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;
    Activity act;
    AlertDialog b;

    public EmpNewsAdapter(Context _context, ArrayList<ContentValues> _arrlst_vals) {
        this._context = _context;
        this._arrlst_vals = _arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_news, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        cv = _arrlst_vals.get(position);
        holder.snum.setText((position + 1) + "");
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_NEWS_TITLE)));
        // The date is split on hyphens and read as year, month and day: part 0 is the year, part 1
        // the month number and part 2 the day. The month number minus one indexes arr_months, so
        // month 1 picks the first entry, and the result reads day, month entry, comma, year. Fewer
        // than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric month throws
        // NumberFormatException.
        final String[] _sdate = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_NEWS_DATE)).split("\\-");
        final String sdate = _sdate[2] + " " + act.getResources().getStringArray(R.array.arr_months)
                [Integer.valueOf(_sdate[1]) - 1] + ", " + _sdate[0];
        holder.sdate.setText(sdate);
        holder.desc.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT)));

        // The listener reads the row again by the position captured at bind time and reuses the
        // date string already formatted above.
        holder.imgbtn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                LayoutInflater inflater = act.getLayoutInflater();
                View container = inflater.inflate(R.layout.dial_news, null);
                builder.setView(container);

                builder.setTitle("News Details");
                ((TextView)container.findViewById(R.id.txtvw_title)).setText(_arrlst_vals.get(position)
                        .getAsString(act.getResources().getString(R.string.TAG_SI_NEWS_TITLE)));
                ((TextView)container.findViewById(R.id.txtvw_content)).setText(_arrlst_vals.get(position)
                        .getAsString(act.getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT)));
                ((TextView)container.findViewById(R.id.txtvw_date)).setText(sdate);

                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Dismisses through the field b, which is given the built dialog just
                        // before it is shown.
                        b.dismiss();
                    }
                });
                b = builder.create();
                b.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return (_arrlst_vals.size());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title, desc, sdate;
        public ImageButton imgbtn_view;

        public MyViewHolder(View itemView) {
            super(itemView);

            snum = (TextView) itemView.findViewById(R.id.txtvw_snum);
            title = (TextView) itemView.findViewById(R.id.txtvw_title);
            desc = (TextView) itemView.findViewById(R.id.txtvw_desc);
            sdate = (TextView) itemView.findViewById(R.id.txtvw_date2);
            imgbtn_view = (ImageButton) itemView.findViewById(R.id.imgbtn_view);

            // act is set for the whole adapter here; both the bind code and the click dialog read
            // it.
            act = (Activity) _context;
        }
    }
}
