/*
 * Shows one card per surah with its Arabic name and a progress percentage, and tints the card by
 * the band that percentage falls in. The percentage arrives as a string in each row's
 * ContentValues, is parsed to a float and printed rounded to a whole number, with values at or
 * below 0 shown as "0%" and values above 100 shown as "100%". Each view holder also resolves the
 * hosting activity into act by trying three activity casts in turn.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.AdminQTActivity;
import pk.brivolia.aldermin.Activities.ParAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.R;

public class QTPorgressGlanceAdapter extends RecyclerView.Adapter<QTPorgressGlanceAdapter.MyViewHolder> {

    String TAG = this.getClass().getSimpleName();
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;
    Activity act;

    public QTPorgressGlanceAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_surahname, txtvw_surahperc;
        CardView cardView;

        public MyViewHolder(View view) {
            super(view);

            try {
                // Casts are tried in order AdminQTActivity, ParAcademicsTabActivity,
                // StdAcademicsTabActivity; a context of none of these makes the last cast throw
                // ClassCastException out of the constructor.
                act = (AdminQTActivity) _context;
            }catch (Exception e){
                try {
                    act = (ParAcademicsTabActivity) _context;
                } catch (Exception e1) {
                    act = (StdAcademicsTabActivity) _context;
                }
            }

            cardView = (CardView) view.findViewById(R.id.cardvw_surahs);
            txtvw_surahname = (TextView) view.findViewById(R.id.txtvw_surahname);
            txtvw_surahperc = (TextView) view.findViewById(R.id.txtvw_surahperc);
        }
    }

    @Override
    public QTPorgressGlanceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_qtprogressglance, parent, false);

        return new QTPorgressGlanceAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QTPorgressGlanceAdapter.MyViewHolder holder, final int position) {

        /**************************** Fetching Surah Details ****************************/

        cv = _arrlst_vals.get(position);
        String quransurahNameArabic = cv.getAsString(_context.getResources()
                .getString(R.string.TAG_QURANSURAH_NAMEARABIC));
        // Float.valueOf throws NumberFormatException on text that is not a number, which stops the
        // bind.
        float surahperc = Float.valueOf(cv.getAsString(_context.getResources()
                .getString(R.string.TAG_SURAHPERC)));

        /**************************** Setting Values On Cards ****************************/

        holder.txtvw_surahname.setText(quransurahNameArabic);
        // Rounds half up to no decimals, e.g. 49.5 shows "50%"; the branches below overwrite this
        // text at the two ends of the range.
        holder.txtvw_surahperc.setText(String.format("%.0f", surahperc)+"%");

        //Setting Card Background
        if (surahperc<=0f) {
            // Bands are open at the bottom and closed at the top: exactly 20 takes
            // qt_progglance_20 while 20.5 takes qt_progglance_20_50; zero and negative values get
            // white.
            holder.txtvw_surahperc.setText("0%");
            holder.cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.white));
        } else if (surahperc>0 && surahperc<=20) {
            holder.cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_20));
        } else if (surahperc>20 && surahperc<=50) {
            holder.cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_20_50));
        } else if (surahperc>50 && surahperc<=70) {
            holder.cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_50_70));
        } else if (surahperc>70 && surahperc<=90) {
            holder.cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_70_90));
        } else if (surahperc>90 && surahperc<=100) {
            holder.cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_90_100));
        } else if (surahperc>100) {
            // Values over 100 are capped in the text and share the top band's colour; a NaN value
            // matches no branch, so its card keeps whatever colour the recycled view had.
            holder.txtvw_surahperc.setText("100%");
            holder.cardView.setCardBackgroundColor(_context.getResources().getColor(R.color.qt_progglance_90_100));
        }
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
