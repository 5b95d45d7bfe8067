/*
 * Lists surahs as checkboxes labelled with their Arabic names and marks those already chosen. The
 * full list and the list of already-selected surahs are both held by reference from the caller; on
 * each bind the row's id is looked up in the selected list, and a match leaves the box checked and
 * disabled so it cannot be toggled again.
 */
package pk.brivolia.aldermin.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;

import pk.brivolia.aldermin.R;

public class QTAddSurahAdapter extends RecyclerView.Adapter<QTAddSurahAdapter.MyViewHolder> {

    String TAG = this.getClass().getSimpleName();
    Context _context;
    ContentValues cv;
    String _dbname;
    ArrayList<ContentValues> _arrlst_vals, _arrlst_cv_slctdsura;
    int slctdStat = 0;
    Boolean bool_multiselectON = false;

    /**
     * Both lists are stored as given, not copied, so surahs the caller adds to the selected list
     * show as locked from the next bind on.
     */
    public QTAddSurahAdapter(Context context, ArrayList<ContentValues> arrlst_vals, ArrayList<ContentValues> arrlst_cv_slctdsura) {
        _context = context;
        _arrlst_vals = arrlst_vals;
        _arrlst_cv_slctdsura = arrlst_cv_slctdsura;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkbx_sura;


        public MyViewHolder(View view) {
            super(view);

            chkbx_sura = (CheckBox) view.findViewById(R.id.chkbox_surah);
        }
    }


    @Override
    public QTAddSurahAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_qtaddsurah, parent, false);

        return new QTAddSurahAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QTAddSurahAdapter.MyViewHolder holder, final int position) {

        /**************************** Fetching Surah Details ****************************/

        cv = _arrlst_vals.get(position);
        // This id decides the checked state; it is compared as a string with String.equals against
        // each selected row's id.
        String quransurahId = cv.getAsString(_context.getResources()
                .getString(R.string.TAG_QURANSURAH_ID));
        String quransurahName = cv.getAsString(_context.getResources()
                .getString(R.string.TAG_QURANSURAH_NAME));
        String uSurahNameArb = cv.getAsString(_context.getResources()
                .getString(R.string.TAG_QURANSURAH_NAMEARABIC));

        /******************* Setting Values On Cards ****************************/

        holder.chkbx_sura.setText(uSurahNameArb);

        //Iterating selected surahs list to check whether this surah is already selected
        //and if yes, then marking it as selected and locking it
        holder.chkbx_sura.setChecked(false);
        holder.chkbx_sura.setEnabled(true);
        // Linear scan of the selected list that stops at the first id match; e.g. with ids "2" and
        // "5" selected, the row for "5" matches on the second pass and is locked.
        for (int a = 0; a < _arrlst_cv_slctdsura.size(); a++) {
            // Recycled holders are reset above, so a checkbox is only checked and disabled
            // when its surah is in the selected list.
            if (quransurahId.equals(_arrlst_cv_slctdsura.get(a).getAsString(_context.getResources()
                    .getString(R.string.TAG_QURANSURAH_ID)))) {
                holder.chkbx_sura.setChecked(true);
                holder.chkbx_sura.setEnabled(false);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
