/*
 * Shows photo galleries as RecyclerView cards, one per key of an ArrayMap whose keys are gallery
 * rows and whose values are that gallery's photo rows. Each bind fills in the name, photo count
 * and a readable creation date. It then loads the gallery's first photo with Glide as a preview,
 * showing a spinning loader until the load ends and a broken-picture icon on failure or a rejected
 * URL. A gallery with no photos shows an empty message instead. Tapping a card opens
 * GalleryViewerActivity with the title, date and photo list as extras; a nested item decoration
 * spaces grid items evenly.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.GalleryViewerActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.R;

public class EmpGalleryAdapter extends RecyclerView.Adapter<EmpGalleryAdapter.MyViewHolder> {
    String TAG = getClass().getSimpleName();
    Context _context;
    String _projname = "";
    /**
     * Card order follows the map's key order: position n binds keyAt(n), and the item count is the
     * number of keys.
     */
    ArrayMap<ContentValues,ArrayList<ContentValues>> _arrmp_vals;
    Activity act;
    AlertDialog dialog;
    ContentValues cv;
    ImageView imgvw_thumb;

    public EmpGalleryAdapter(Context context, ArrayMap<ContentValues,ArrayList<ContentValues>> arrmp_vals) {
        _context = context;
        _arrmp_vals = arrmp_vals;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_name, txtvw_dtupd, txtvw_piccount,txtvw_err_empty;
        ImageView imgvw_gall,imgvw_loader;
        CardView cardvw;

        public MyViewHolder(View view) {
            super(view);
            cardvw = (CardView) view.findViewById(R.id.card_view);
            txtvw_name = (TextView) view.findViewById(R.id.txtvw_gallname);
            txtvw_dtupd = (TextView) view.findViewById(R.id.txtvw_dtupd);
            txtvw_piccount = (TextView) view.findViewById(R.id.txtvw_piccount);
            txtvw_err_empty = (TextView) view.findViewById(R.id.txtvw_err_empty);
            imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
            imgvw_gall = (ImageView) view.findViewById(R.id.imgvw_gall);
            try {
                // Falls back to StdCollabTabActivity when the context is not EmpCollabTabActivity;
                // any other context makes this second cast throw ClassCastException.
                act = (EmpCollabTabActivity) _context;
            } catch (Exception e) {
                act = (StdCollabTabActivity) _context;
            }
        }
    }

    @Override
    public EmpGalleryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root_view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_gallery_emp, parent, false);

        return new EmpGalleryAdapter.MyViewHolder(root_view);
    }

    @Override
    public void onBindViewHolder(final EmpGalleryAdapter.MyViewHolder holder, final int position) {
        SharedPreferences spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        // Read on every bind, so preview URLs always use the current session project name, or the
        // err_notfound string when none is stored.
        _projname = spref_sess.getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));
        cv = _arrmp_vals.keyAt(position);
        // Held final so the click listener sends the photo list of the row it was bound for, not
        // of a later bind.
        final ArrayList<ContentValues> arrlst_cv_docs = _arrmp_vals.get(cv);

        holder.cardvw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(_context, GalleryViewerActivity.class);
                // Title and date are read from the map at click time through the captured
                // position, because cv may by then hold another row.
                i.putExtra("title",_arrmp_vals.keyAt(position).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                i.putExtra("date",_arrmp_vals.keyAt(position).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));
                i.putExtra("images",arrlst_cv_docs);
                _context.startActivity(i);
            }
        });

        holder.txtvw_piccount.setText(arrlst_cv_docs.size() + "");
        holder.txtvw_name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));

        String[] arr_date = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)).split("\\-");
        String date = arr_date[2] + " " + act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr_date[1]) - 1] + ", " + arr_date[0];
        holder.txtvw_dtupd.setText(date);

        //setting the gallery preview image
        String _picurl = "";
        // This is the same list as arrlst_cv_docs; an empty list skips the preview and shows
        // txtvw_err_empty instead.
        if (_arrmp_vals.get(_arrmp_vals.keyAt(position)).size() > 0) {
            holder.txtvw_err_empty.setVisibility(View.INVISIBLE);
            holder.imgvw_gall.setVisibility(View.VISIBLE);
            try {
                //preparing gallery pic url
                String _url = arrlst_cv_docs.get(0).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH));
                // The preview URL is url_gallery with "???" replaced by the project name, plus the
                // last slash-separated segment of the first photo's path; any exception leaves
                // _picurl empty, so the broken-icon branch runs.
                _picurl = _context.getResources().getString(R.string.url_gallery).replace("???",_projname) + _url.split("\\/")[_url.split("\\/").length - 1];
            } catch (Exception e) {
                Log.e(TAG, "onBindViewHolder: pic url error::" + e.toString());
            }
            //checking valid url
            if (!_picurl.equals("") && !_picurl.equals("0") && !_picurl.equalsIgnoreCase("null") && !_picurl.equals(null) && !_picurl.isEmpty()) {
                final Animation animation = AnimationUtils.loadAnimation(_context, R.anim.rotate);
                // The loader spins until one of the two Glide callbacks below stops it.
                holder.imgvw_loader.startAnimation(animation);
                holder.imgvw_loader.setVisibility(View.VISIBLE);

                Glide.with(_context).load(_picurl)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                holder.imgvw_loader.clearAnimation();
                                holder.imgvw_loader.setVisibility(View.INVISIBLE);
                                holder.imgvw_gall.setVisibility(View.VISIBLE);
                                holder.imgvw_gall.setImageResource(R.drawable.ic_pic_broken);
                                holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                Log.e(TAG, "onException: glide error id(" + _arrmp_vals.keyAt(position).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATID)) + "):: " + e.toString());
                                // Returning true tells Glide the failure has been handled, so the
                                // broken-picture icon set here stays on the view.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                holder.imgvw_loader.clearAnimation();
                                holder.imgvw_loader.setVisibility(View.INVISIBLE);
                                holder.imgvw_gall.setVisibility(View.VISIBLE);
                                holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // Returning false lets Glide put the loaded image into imgvw_gall
                                // itself; this callback only stops the loader and switches to crop
                                // scaling.
                                return false;
                            }
                        }).into(holder.imgvw_gall);
            } else {
                // No request is made for a rejected URL; the broken icon is shown directly.
                holder.imgvw_gall.setVisibility(View.VISIBLE);
                holder.imgvw_gall.setImageResource(R.drawable.ic_pic_broken);
                holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        } else {
            holder.txtvw_err_empty.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the image's space in the card layout.
            holder.imgvw_gall.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return _arrmp_vals.size();
    }

    /**
     * Converts dp to whole pixels with the display metrics, rounding to nearest: at density 2.0, 8
     * dp gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = _context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Gives grid items equal gaps from a column count and a spacing in pixels; includeEdge also
     * adds spacing along the outer edges.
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
            // The column is the adapter position modulo the span count, which holds only while
            // every item fills a single span.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 12 and 3 spans, columns get left/right 12/4, 8/8 and 4/12, so each
                // gap between neighbours sums to 12. Integer division cannot break this, because
                // one column's right inset and the next column's left inset use the same quotient.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, which forms
                // the gap between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spacing 12 and 3 spans, columns get left/right 0/8, 4/4 and 8/0: the outer
                // edges stay flush and every inner gap sums to 12.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // The first row gets no top gap; each later row gets spacing above it, which forms
                // the gap between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
