/*
 * Shows rows as numbered cards with a name, a default button, a deactivate button and a default
 * star. The holder constructor records the default button's background and enabled state, and the
 * star's visibility, as inflated from card_branch. onBindViewHolder greys out the button and shows
 * the star for the default row, and puts the recorded state back on every other row. That way a
 * recycled card does not carry the default look to another row.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.R;

public class BranchAdapter extends RecyclerView.Adapter<BranchAdapter.MyViewHolder> {
    ContentValues cv;
    Activity act;
    String _depttype = "404";
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;

    public BranchAdapter(Context context,
                         ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_branch, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        cv = _arrlst_vals.get(position);
        // Plain number with no "#", so position 0 shows "1".
        holder.snum.setText("" + (position + 1));
        holder.name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_NAME)));
        String is_def = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_ISDEFAULT));
        // The "1" case disables the button and shows the star; other rows get the layout's original state back.
        if (is_def.equals("1")) {
            holder.btn_def.setEnabled(false);
            holder.btn_def.setBackgroundResource(R.drawable.slctr_btn_grey);
            holder.imgvw_defstar.setVisibility(View.VISIBLE);
        } else {
            holder.btn_def.setEnabled(holder.btn_def_enabled);
            holder.btn_def.setBackgroundDrawable(holder.btn_def_bg);
            holder.imgvw_defstar.setVisibility(holder.defstar_vis);
        }
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, name;
        Button btn_def, btn_deactivate;
        ImageView imgvw_defstar;
        /**
         * These three fields are filled once per holder from the freshly inflated layout, before
         * any bind changes the views, so they keep the layout's original state.
         */
        Drawable btn_def_bg;
        boolean btn_def_enabled;
        int defstar_vis;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            name = (TextView) view.findViewById(R.id.txtvw_name);
            btn_def = (Button) view.findViewById(R.id.btn_default);
            btn_deactivate = (Button) view.findViewById(R.id.btn_deactive);
            imgvw_defstar = (ImageView) view.findViewById(R.id.imgvw_defstar);
            btn_def_bg = btn_def.getBackground();
            btn_def_enabled = btn_def.isEnabled();
            defstar_vis = imgvw_defstar.getVisibility();

            // Any Activity context works, and a context that is not an Activity throws
            // ClassCastException when a holder is built.
            act = (Activity) _context;
        }
    }
}
