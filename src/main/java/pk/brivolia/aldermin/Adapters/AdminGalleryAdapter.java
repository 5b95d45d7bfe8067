/*
 * Shows photo galleries as cards. Each card gives the category name, the creation date formatted
 * with the month names from a string array, the photo count, and the first photo as a cover loaded
 * through Glide. The data is an ArrayMap from each category's ContentValues to that category's
 * photo list, and a row position picks a category with keyAt. Tapping a card passes the title, the
 * raw date and the photo list to GalleryViewerActivity. The inner GridSpacingItemDecoration
 * computes equal grid gaps for a given span count and spacing.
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

import pk.brivolia.aldermin.Activities.CollabTabActivity;
import pk.brivolia.aldermin.Activities.GalleryViewerActivity;
import pk.brivolia.aldermin.R;

public class AdminGalleryAdapter extends RecyclerView.Adapter<AdminGalleryAdapter.MyViewHolder> {

    String TAG = getClass().getSimpleName();
    Context _context;
    String _projname = "";
    /**
     * Position-based access depends on ArrayMap's index order through keyAt. Each key is a
     * category record and its value holds that category's photos, possibly none.
     */
    ArrayMap <ContentValues, ArrayList<ContentValues>> _arrmp_vals;

    AlertDialog alertDial;
    /**
     * Stays null when the context is not a CollabTabActivity. The date formatting in
     * onBindViewHolder reads month names through act.
     */
    Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView txtvw_name, txtvw_dtupd, txtvw_piccount, txtvw_err_empty;
        ImageView imgvw_gall;
        ImageView imgvw_loader;
        CardView cardvw;

        public MyViewHolder(View view)
        {
            super(view);
            cardvw = (CardView) view.findViewById(R.id.card_view);
            txtvw_name = (TextView) view
                    .findViewById(R.id.txtvw_gallname);
            txtvw_dtupd = (TextView) view
                    .findViewById(R.id.txtvw_dtupd);
            txtvw_piccount = (TextView) view
                    .findViewById(R.id.txtvw_piccount);
            txtvw_err_empty = (TextView) view
                    .findViewById(R.id.txtvw_err_empty);
            imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
            imgvw_gall = (ImageView) view.findViewById(R.id.imgvw_gall);

            try
            {
                // A failed cast is swallowed on purpose, leaving act unset instead of stopping the
                // holder from being created.
                act = (CollabTabActivity)_context;
            }
            catch(Exception ex)
            {
/* ignore this error */
            }

        } /* End Constructor */

    } /* End Inner Class */

    public AdminGalleryAdapter(Context mcontext,
                          ArrayMap <ContentValues, ArrayList<ContentValues>> arrmp_vals) {
        this._context = mcontext;
        this._arrmp_vals = arrmp_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_gallery, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        _projname = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE)
                .getString(_context.getResources().getString(R.string.TAG_PROJNAME),_context.getResources().getString(R.string.err_notfound));

        // Looks up the photo list by the key at this position. The cover, the count and the click
        // intent all use this same list.
        final ArrayList <ContentValues> arrlst_cv_docs = _arrmp_vals.get(_arrmp_vals.keyAt(position));

        holder.cardvw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, GalleryViewerActivity.class);
                intent.putExtra("title",_arrmp_vals.keyAt(position).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                intent.putExtra("date",_arrmp_vals.keyAt(position).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));
                // The whole list of photo ContentValues is passed as a Serializable extra, so the
                // viewer gets every photo record at once.
                intent.putExtra("images",arrlst_cv_docs);
                _context.startActivity(intent);
            }
        });

        holder.txtvw_piccount.setText(arrlst_cv_docs.size() + "");
        holder.txtvw_name.setText(_arrmp_vals.keyAt(position).
                getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));

 /* Parsing Date */
        String date_raw = _arrmp_vals.keyAt(position).
                getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_DTCRT));
        // Expects a "year-month-day" string. Parts [0], [1] and [2] are year, month and day, and
        // the month is used as a 1-based index into arr_months. For example, month "03" becomes 3,
        // which reads index 2, and the text comes out as "day monthname, year".
        String [] datesSplit = date_raw.split("\\-");
        String date = datesSplit[2] + " " +
                act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(datesSplit[1])-1]
                + ", " + datesSplit[0];
        holder.txtvw_dtupd.setText(date);
 /* End */

     /* Setting Image */
        String pic = "";
        // An empty category has no cover. It shows the empty-error text and hides the image view
        // instead of starting a load.
        if(_arrmp_vals.get(_arrmp_vals.keyAt(position)).size() > 0)
        {
            holder.txtvw_err_empty.setVisibility(View.INVISIBLE);
            holder.imgvw_gall.setVisibility(View.VISIBLE);
            try
            {
                pic = arrlst_cv_docs.get(0).getAsString(_context.getResources()
                        .getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH));
                // Only the first photo is used as the cover. Its stored path is reduced to the
                // part after the last "/" and appended to the gallery URL template, with the
                // project name in place of "???".
                pic = _context.getResources().getString(R.string.url_gallery).replace("???",_projname)
                        + pic.split("\\/")[pic.split("\\/").length - 1];
            }
            catch(Exception ex)
            {
                // Clearing pic makes the check below take the broken-picture branch instead of
                // calling Glide.
                pic = "";
                Log.e(TAG, "onBindViewHolder: pic url error::" + ex.toString());
            }
            // Rejects an empty path and the literal values "0" and "null". Any of these skips the
            // network load and shows the broken-picture icon.
            if (!pic.equals("") && !pic.equals("0") && !pic.equalsIgnoreCase("null")
                    && !pic.equals(null) && !pic.isEmpty())
            {
                holder.imgvw_loader.setVisibility(View.VISIBLE);
                AnimationUtils animationUtils = new AnimationUtils();
                holder.imgvw_loader.startAnimation(animationUtils.loadAnimation(_context, R.anim.rotate));

                Glide.with(_context).load(pic).listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.imgvw_loader.clearAnimation();
                        holder.imgvw_loader.setVisibility(View.INVISIBLE);
                        holder.imgvw_gall.setVisibility(View.VISIBLE);
                        holder.imgvw_gall.setImageResource(R.drawable.ic_pic_broken);
                        holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        Log.e(TAG, "onException: glide error id("
                                +   _arrmp_vals.keyAt(position).getAsString(_context.getResources()
                                .getString(R.string.TAG_SI_GALLERY_CATID)) + "):: " + e.toString());
                        // Returning true stops Glide from applying its own error drawable, so the
                        // broken-picture icon and CENTER_INSIDE scaling set above stay in place.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        holder.imgvw_loader.clearAnimation();
                        holder.imgvw_loader.setVisibility(View.INVISIBLE);
                        holder.imgvw_gall.setVisibility(View.VISIBLE);
                        holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        return false;
                    }
                }).into(holder.imgvw_gall);
            }
            else
            {
                holder.imgvw_gall.setVisibility(View.VISIBLE);
                holder.imgvw_gall.setImageResource(R.drawable.ic_pic_broken);
                holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
        else
        {
            holder.txtvw_err_empty.setVisibility(View.VISIBLE);
            holder.imgvw_gall.setVisibility(View.INVISIBLE);
        }
     /* End */
    }

    @Override
    public int getItemCount() {
        // One card per category key, whether or not that category holds photos.
        return _arrmp_vals.size();
    }

    /**
     * Converts density-independent pixels to screen pixels with the display metrics. At a density
     * of 2.0, 8 dp becomes 16 px after rounding.
     */
    private int dpToPx(int dp) {
        Resources r = _context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * An inner, non-static class, so creating it needs an adapter instance. Each item's offsets
     * are split so that the gaps between columns all come out to the same spacing.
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
            // The column comes from the adapter position modulo the span count, which assumes
            // every item takes one span.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division spreads the spacing so that neighbouring right and left offsets
                // add up to one full spacing. For example, with spanCount 3 and spacing 30,
                // columns 0, 1 and 2 get left/right offsets of 30/10, 20/20 and 10/30. Each gap
                // between columns is then 10+20 or 20+10, which is 30, matching the outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer sides get no offset and inner gaps stay equal. For
                // example, with spanCount 3 and spacing 30, columns get left/right offsets of
                // 0/20, 10/10 and 20/0, so each inner gap is 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get top spacing, so the grid starts flush at the top
                // when edges are excluded.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
