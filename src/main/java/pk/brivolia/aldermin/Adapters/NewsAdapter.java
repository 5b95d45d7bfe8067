/*
 * Lists news items in a RecyclerView and opens a detail dialog for an item when its view button is
 * tapped. Each bind fills a card_news card from one ContentValues row and turns its year-month-day
 * date into day, month name, year using arr_months. The button's listener reads the title and
 * content again from the list by position, reuses the formatted date, and shows a dialog whose
 * Close button dismisses it through alertDial. act is set in each holder's constructor, and
 * RecyclerView creates a holder before binding it, so act is ready when onBindViewHolder uses it.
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

import pk.brivolia.aldermin.Activities.CollabTabActivity;
import pk.brivolia.aldermin.R;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;
    /**
     * Holds the most recently shown detail dialog, and the Close button dismisses whatever dialog
     * is stored here.
     */
    AlertDialog alertDial;
    Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title, desc, date2;
        public ImageButton imgbtn_view;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            desc = (TextView) view.findViewById(R.id.txtvw_desc);
            date2 = (TextView) view.findViewById(R.id.txtvw_date2);
            imgbtn_view = (ImageButton) view.findViewById(R.id.imgbtn_view);
            // The context must be a CollabTabActivity, otherwise this cast throws.
            act = (CollabTabActivity) _context;
        }
    }

    public NewsAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        this._context = context;
        this._arrlst_vals = arrlst_vals;
    }

    @Override
    public NewsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_news, parent, false);

        return new NewsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NewsAdapter.MyViewHolder holder, final int position) {
        cv = _arrlst_vals.get(position);
        holder.snum.setText("#" + (position + 1));
        holder.title.setText(cv.getAsString(act.getResources().getString(R.string.TAG_SI_NEWS_TITLE)));
        String date = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_NEWS_DATE));
        // The date needs three dash-separated parts with the month second, as a number from 1 to
        // 12. Parts "YYYY", "03", "DD" become "DD", then the third arr_months entry, a comma and
        // "YYYY". Fewer parts or a non-numeric month throw.
        String[] ss = date.split("\\-");
        date = ss[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(ss[1]) - 1] + ", " + ss[0];
        holder.date2.setText(date);
        holder.desc.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT)));

        // A final copy so that the anonymous listener can capture the formatted date.
        final String finalDate = date;
        holder.imgbtn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the row from the list by the captured position instead of
                // from cv, because cv is a shared field that points at whichever row was bound
                // last.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(act);
                LayoutInflater inflater = act.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dial_news, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setTitle("News Details");
                ((TextView) dialogView.findViewById(R.id.txtvw_title)).setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_NEWS_TITLE)));
                ((TextView) dialogView.findViewById(R.id.txtvw_content)).setText(_arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT)));
                ((TextView) dialogView.findViewById(R.id.txtvw_date)).setText(finalDate);

                dialogBuilder
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                alertDial.dismiss();
                            }
                        });
                // alertDial is assigned before show, so by the time Close can be tapped the field
                // refers to this dialog.
                alertDial = dialogBuilder.create();
                alertDial.show();
            }
        });
    }


    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
