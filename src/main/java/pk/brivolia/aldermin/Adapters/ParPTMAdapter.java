/*
 * Lists PTM request rows as cards, greying open requests, ticking read ones, and filling in the
 * title, request date, school name and description. Each holder keeps its card's layout
 * background, so a reused card that was greyed for an open request can be set back for another
 * row. Request dates arrive as a date and a time separated by a space, and only the date is shown,
 * reformatted as day, month name, year.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.R;

public class ParPTMAdapter extends RecyclerView.Adapter<ParPTMAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;
    AlertDialog alertDialog;
    Activity act;
    String _depttype = "404";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title, dts, schlnm, desc;
        ImageView imgvw_tick;
        CardView cardview;
        ColorStateList cardBg;
        public MyViewHolder(View view) {
            super(view);
            cardview = (CardView) view.findViewById(R.id.card_view);
            // Read before any bind changes the colour, so this is the layout's own background.
            cardBg = cardview.getCardBackgroundColor();
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            dts = (TextView) view.findViewById(R.id.txtvw_date2);
            schlnm = (TextView) view.findViewById(R.id.txtvw_schl2);
            desc = (TextView) view.findViewById(R.id.txtvw_desc2);
            imgvw_tick = (ImageView) view.findViewById(R.id.imgvw_tick);
            // Any Activity context works here, but a non-Activity context makes this cast throw.
            act = (Activity) _context;
        }
    }

    public ParPTMAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        this._context = context;
        this._arrlst_vals = arrlst_vals;
    }

    @Override
    public ParPTMAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_ptm, parent, false);

        return new ParPTMAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ParPTMAdapter.MyViewHolder holder, int position) {
        cv = _arrlst_vals.get(position);
        // Open requests get a grey card; other cards get back the color the layout gave them.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_PTM_REQUESTS_STAT)).equalsIgnoreCase("open")) {
            holder.cardview.setCardBackgroundColor(_context.getResources().getColor(R.color.base_grey));
        } else {
            holder.cardview.setCardBackgroundColor(holder.cardBg);
        }
        String date = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_PTM_REQUESTS_REQDATE));
        // Only the part before the first space is parsed. "YYYY-03-DD hh:mm" shows as "DD", then
        // the third arr_months entry, a comma and "YYYY". The date part needs three dash parts
        // with a numeric month from 1 to 12, or this throws.
        String[] arr_dttm = date.split(" ");
        date = arr_dttm[0].split("\\-")[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr_dttm[0].split("\\-")[1]) - 1] + ", " + arr_dttm[0].split("\\-")[0];

        String dsc = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_PTM_REQUESTS_DESC));
        // One-based, so position 0 shows 1.
        holder.snum.setText("" + (position + 1));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_PTM_REQUESTS_TITLE)));
        // Only "1" shows the tick. Setting GONE on other rows also clears a tick left on a
        // recycled card and frees its layout space.
        if(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_PTM_REQUESTS_ISREAD)).equals("1")){
            holder.imgvw_tick.setVisibility(View.VISIBLE);
        }else{
            holder.imgvw_tick.setVisibility(View.GONE);
        }
        holder.dts.setText(date);
        holder.schlnm.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_NAME)));

        // A blank or "0" description shows a fixed placeholder text. The row must hold the
        // description key, since a null value would throw at dsc.equals.
        if (dsc.equals("") || dsc.equals("0")) {
            holder.desc.setText("no description to show");
        } else {
            holder.desc.setText(dsc);
        }
    }


    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
