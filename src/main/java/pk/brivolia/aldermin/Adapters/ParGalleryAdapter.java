/*
 * Shows gallery categories as cards, one per key of an ArrayMap whose value is that category's
 * list of photo rows. Each bind reads the project name from the session SharedPreferences and
 * fills the name, photo count and formatted creation date. It also wires the card to open
 * GalleryViewerActivity with the title, date and photo list as extras. The cover image URL is
 * built from the first photo's file name and loaded with Glide, with a rotating loader shown until
 * Glide reports success or failure. A category with no photos shows the empty-text view instead.
 * Positions follow the map's keyAt index order.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.GalleryViewerActivity;
import pk.brivolia.aldermin.Activities.ParCollabTabActivity;
import pk.brivolia.aldermin.R;

public class ParGalleryAdapter extends RecyclerView.Adapter<ParGalleryAdapter.MyViewHolder> {
    String TAG = this.getClass().getSimpleName();
    Context _context;
    Activity act;
    /**
     * Re-read from preferences on every bind. When the preference is missing it holds the
     * err_notfound string.
     */
    String _projname = "";
    ArrayMap<ContentValues, ArrayList<ContentValues>> _arrmp_vals;
    ContentValues cv;
    AlertDialog alertDialog;
    ImageView imgvw_thumb;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txtvw_name, txtvw_dtupd, txtvw_err_empty, txtvw_piccount;
        ImageView imgvw_gall, imgvw_loader;
        CardView cardvw;

        public MyViewHolder(View view) {
            super(view);
            cardvw = (CardView) view.findViewById(R.id.card_view);
            txtvw_name = (TextView) view.findViewById(R.id.txtvw_gallname);
            txtvw_dtupd = (TextView) view.findViewById(R.id.txtvw_dtupd);
            txtvw_err_empty = (TextView) view.findViewById(R.id.txtvw_err_empty);
            txtvw_piccount = (TextView) view.findViewById(R.id.txtvw_piccount);
            imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
            imgvw_gall = (ImageView) view.findViewById(R.id.imgvw_gall);
            // The context must be a ParCollabTabActivity, otherwise this cast throws when the
            // first holder is created.
            act = (ParCollabTabActivity) _context;
        }
    }

    public ParGalleryAdapter(Context context, ArrayMap<ContentValues, ArrayList<ContentValues>> arrmp_vals) {
        this._context = context;
        this._arrmp_vals = arrmp_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_gallery_par, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        _projname = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), 0).getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));
        // The key for this position is taken here and its photo list is fetched right after, so
        // both refer to the same category.
        cv = _arrmp_vals.keyAt(position);
        final ArrayList<ContentValues> arrlst_cv_docs = _arrmp_vals.get(cv);
        // The click listener uses this captured position and the captured photo list rather than
        // cv, which later binds overwrite.
        final int position2 = position;
        holder.cardvw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, GalleryViewerActivity.class);
                intent.putExtra("title", _arrmp_vals.keyAt(position2).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                intent.putExtra("date", _arrmp_vals.keyAt(position2).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));
                intent.putExtra("images", arrlst_cv_docs);
                _context.startActivity(intent);
            }
        });

        // The number of photo rows in the category, shown even when it is zero.
        holder.txtvw_piccount.setText("" + arrlst_cv_docs.size());
        holder.txtvw_name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));

        String date = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_DTCRT));
        // Same parsing as the other date cards: there must be three dash parts with a numeric
        // month from 1 to 12, or this throws.
        String[] ss = date.split("\\-");
        date = ss[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(ss[1]) - 1] + ", " + ss[0];
        holder.txtvw_dtupd.setText(date);


        // A category with at least one photo uses its first photo as the cover. Otherwise the
        // cover is hidden and the empty-text view is shown.
        if (_arrmp_vals.get(_arrmp_vals.keyAt(position)).size() > 0) {
            holder.txtvw_err_empty.setVisibility(View.INVISIBLE);
            holder.imgvw_gall.setVisibility(View.VISIBLE);
            String photopath = "";

            try {
                photopath = arrlst_cv_docs.get(0).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH));
                // Keeps only the text after the last slash of the stored path and appends it to
                // url_gallery, with "???" replaced by the project name. For example, a stored path
                // "a/b/pic.jpg" contributes "pic.jpg".
                photopath = _context.getResources().getString(R.string.url_gallery).replace("???", _projname) + photopath.split("\\/")[photopath.split("\\/").length - 1];
            } catch (Exception e) {
                Log.e(TAG, "onBindViewHolder: pic url error::" + e.toString());
                photopath = "";
            }

            // Empty, "0" or "null" text means there is no usable URL, so the broken-image icon is
            // shown centred and nothing is loaded.
            if ((photopath.equals("") || photopath.equals("0") || photopath.equalsIgnoreCase("null") || photopath.equals(null) || photopath.isEmpty())) {
                holder.imgvw_gall.setVisibility(View.VISIBLE);
                holder.imgvw_gall.setImageResource(R.drawable.ic_pic_broken);
                holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                // The loader spins from here until one of Glide's listener callbacks hides it and
                // clears the animation.
                holder.imgvw_loader.startAnimation(new AnimationUtils().loadAnimation(_context, R.anim.rotate));
                holder.imgvw_loader.setVisibility(View.VISIBLE);

                Glide.with(_context)
                        .load(photopath)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            // Returning true tells Glide the failure is handled, so the
                            // broken-image icon set here stays in place.
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                holder.imgvw_loader.setVisibility(View.INVISIBLE);
                                holder.imgvw_loader.clearAnimation();

                                // Logs the category id so the failing cover can be traced.
                                Log.e(TAG, "onException: glide error id(" + _arrmp_vals.keyAt(position).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATID)) + "):: " + e.toString());
                                holder.imgvw_gall.setVisibility(View.VISIBLE);
                                holder.imgvw_gall.setImageResource(R.drawable.ic_pic_broken);
                                holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                return true;
                            }

                            // Returning false lets Glide put the loaded image into imgvw_gall
                            // itself. This callback only hides the loader and switches to
                            // centre-crop.
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                holder.imgvw_loader.setVisibility(View.INVISIBLE);
                                holder.imgvw_loader.clearAnimation();
                                holder.imgvw_gall.setVisibility(View.VISIBLE);
                                holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                return false;
                            }
                        })
                        .into(holder.imgvw_gall);
            }


        } else {
            // INVISIBLE rather than GONE, so the cover keeps its space in the card layout.
            holder.txtvw_err_empty.setVisibility(View.VISIBLE);
            holder.imgvw_gall.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return _arrmp_vals.size();
    }

    /**
     * Spaces grid cells evenly given the column count. As an inner class, it can only be created
     * through an adapter instance. The column is the position modulo spanCount, which assumes
     * every item spans one column.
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
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, spanCount 3 and spacing 30 give left/right of 30/10, 20/20 and 10/30
                // for columns 0 to 2, so every gap and both outer edges are 30. Integer division
                // truncates when spacing is not divisible by spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only first-row items get top spacing, and every item gets bottom spacing, so
                // rows end up one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 30 give left/right of 0/20, 10/10 and
                // 20/0, so inner gaps are 30 and the outer edges are 0. Here rows after the first
                // get top spacing instead of bottom spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts dp to device pixels using the display metrics and rounds the result; at density
     * 2.0, 8 dp becomes 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = _context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
