/*
 * Lists document folders from an ArrayMap whose keys are folder rows and whose values are the file
 * rows in each folder, one card per key in the map's index order. A card shows a 1-based serial,
 * the folder name, the creation date rewritten from year-month-day into day, month name, year, the
 * access type, and an icon chosen from the access type and the file count. Tapping a card opens a
 * dialog titled with the folder name. The dialog lists the files through EmpFileAdapter in a
 * single-column grid, or shows an error text when the folder has no files.
 * GridSpacingItemDecoration supplies the spacing around those file rows.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.R;

public class EmpDocAdapter extends RecyclerView.Adapter<EmpDocAdapter.MyViewHolder> {

    Context _context;
    ArrayMap<ContentValues, ArrayList<ContentValues>> _arrmp_vals;
    ContentValues cv;
    Activity act;
    /**
     * Rebuilt on every card tap for that folder's files; the field keeps the adapter from the
     * latest tap.
     */
    public EmpFileAdapter adap;
    AlertDialog alertDialog;

    public EmpDocAdapter(Context _context, ArrayMap<ContentValues, ArrayList<ContentValues>> _arrmp_vals) {
        this._context = _context;
        this._arrmp_vals = _arrmp_vals;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum, txtvw_name, txtvw_dtupd, txtvw_accstype;
        ImageView imgvw_folder;
        LinearLayout lnlt_parent;

        public MyViewHolder(View itemView) {
            super(itemView);
            lnlt_parent = (LinearLayout) itemView.findViewById(R.id.lnlt_prnt);
            txtvw_snum = (TextView) itemView.findViewById(R.id.txtvw_snum);
            txtvw_name = (TextView) itemView.findViewById(R.id.txtvw_foldername);
            txtvw_dtupd = (TextView) itemView.findViewById(R.id.txtvw_dtupd);
            txtvw_accstype = (TextView) itemView.findViewById(R.id.txtvw_accstype);
            imgvw_folder = (ImageView) itemView.findViewById(R.id.imgvw_folder);
            try{
                // The host may be either collab activity, so the employee cast is tried first and
                // the student cast is the fallback.
                act = (EmpCollabTabActivity) _context;
            }
            catch (Exception e){
                act = (StdCollabTabActivity) _context;
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_docs, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // keyAt walks the map by index, so position 0 is the first stored key; the files are then
        // looked up with that same key.
        cv = _arrmp_vals.keyAt(position);
        final ArrayList<ContentValues> arrlst_cv_docs = _arrmp_vals.get(cv);

        holder.lnlt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // A new adapter for each tap, since each folder has its own file list.
               adap = new EmpFileAdapter(_context,arrlst_cv_docs);

                AlertDialog.Builder builder = new AlertDialog.Builder(EmpDocAdapter.this.act);
                LayoutInflater inflater_dial = EmpDocAdapter.this.act.getLayoutInflater();
                View dialLay = inflater_dial.inflate(R.layout.dial_docs, null);
                builder.setView(dialLay);
                // Reads the title by position because cv has been overwritten by later binds when
                // the tap happens.
                builder.setTitle(_arrmp_vals.keyAt(position).getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_NAME)));

                TextView txtvw_error = (TextView) dialLay.findViewById(R.id.txtvw_error);
                TextView txtvw_count = (TextView) dialLay.findViewById(R.id.txtvw_count);
                RecyclerView rclrvw_files = (RecyclerView) dialLay.findViewById(R.id.rclrvw_files);

              //setting file count as tv
                txtvw_count.setText("total "+arrlst_cv_docs.size()+" files in this folder.");

                //if size of the list of cvs of files from arraymap is greater than 0
                if (arrlst_cv_docs.size() > 0) {
                    // One span makes the grid a plain vertical list. The RecyclerView comes from a
                    // freshly inflated dialog, so it gets only this one decoration.
                    rclrvw_files.setLayoutManager(new GridLayoutManager(EmpDocAdapter.this.act, 1));
                    // 10dp spacing with edges; see GridSpacingItemDecoration for how it splits
                    // into left, right, top and bottom.
                    rclrvw_files.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
                    rclrvw_files.setItemAnimator(new DefaultItemAnimator());
                    rclrvw_files.setAdapter(adap);
                    rclrvw_files.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                    txtvw_count.setVisibility(View.VISIBLE);
                } else {
                    rclrvw_files.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                    txtvw_count.setVisibility(View.GONE);
                }
                alertDialog = builder.create();
                alertDialog.show();
            }
        });

        //adding serial number in view for sno.
        holder.txtvw_snum.setText((position + 1) + "");

        //setting document folder name in view
        String s_filefoldername = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_NAME));
        // The creation date below is taken as year-month-day; a value such as yyyy-03-dd is shown
        // as dd, then the third entry of arr_months, a comma and yyyy.
        holder.txtvw_name.setText(s_filefoldername);

        //getting the creation date of folder
        String s_dtupd = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_DTCRT));

        //dividing the date on basis of hyphen
        String[] v_date = s_dtupd.split("\\-");
        //making time formatted date
        String s_tformatted_date = v_date[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(v_date[1]) - 1] + ", " + v_date[0];
        //setting text in view
        holder.txtvw_dtupd.setText(s_tformatted_date);

        //getting and setting access type here
        String s_accstype = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_USER_DOC_FOLDER_ACCESSTYPE));
        // The access type is matched case-insensitively; "personal" uses lock icons and "shared"
        // uses shared icons.
        holder.txtvw_accstype.setText(s_accstype);

        // Each family has icons for 0, 1 and 2 files and a general icon for 3 or more. Other
        // access types set no icon, so the view keeps the image it already had.
        if (s_accstype.equalsIgnoreCase("personal")) {
            switch (arrlst_cv_docs.size()) {
                case 0:
                    holder.imgvw_folder.setImageResource(R.drawable.ic_fold_lock_empty);
                    break;
                case 1:
                    holder.imgvw_folder.setImageResource(R.drawable.ic_fold_lock_one);
                    break;
                case 2:
                    holder.imgvw_folder.setImageResource(R.drawable.ic_fold_lock_two);
                    break;
                default:
                    holder.imgvw_folder.setImageResource(R.drawable.ic_fold_lock);
                    break;
            }
        } else if (s_accstype.equalsIgnoreCase("shared")) {
            switch (arrlst_cv_docs.size()) {
                case 0:
                    holder.imgvw_folder.setImageResource(R.drawable.ic_fold_shrd_empty);
                    break;
                case 1:
                    holder.imgvw_folder.setImageResource(R.drawable.ic_fold_shrd_one);
                    break;
                case 2:
                    holder.imgvw_folder.setImageResource(R.drawable.ic_fold_shrd_two);
                    break;
                default:
                    holder.imgvw_folder.setImageResource(R.drawable.ic_fold_shrd);
                    break;
            }
        }
    }
    @Override
    public int getItemCount() {
        // One card per folder key.
        return _arrmp_vals.size();
    }

    //converting dip to pixels
    private int dpToPx(int dp) {
        Resources r = _context.getResources();
        // Rounds to the nearest pixel; e.g. 10dp at a display density of 2.0 gives 20px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Sets per-item offsets so that columns in a grid get equal widths of spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column index within the row, from 0 to spanCount - 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // The outer edges get the full spacing and inner gaps are split between
                // neighbours; with spacing 20 and spanCount 2, column 0 gets left 20 and right 10,
                // and column 1 gets left 10 and right 20, so every gap is 20. With spanCount 1,
                // both sides are 20.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing; every row gets bottom spacing, so rows are
                // separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0 and inner gaps are shared; with spacing 20
                // and spanCount 2, column 0 has right 10 and column 1 has left 10.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get top spacing, so the first row sits flush with the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
