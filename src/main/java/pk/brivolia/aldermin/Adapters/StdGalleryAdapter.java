/*
 * Binds gallery categories to cards in a RecyclerView, where each row is one key of an ArrayMap
 * and that key's value is the list of photo records in the category. onBindViewHolder reads the
 * project name from shared preferences, then fills the card's name, formatted date and photo
 * count. It loads the first photo of the list with Glide as the cover, and a spinning loader icon
 * covers the image until Glide reports success or failure. Tapping a card opens
 * GalleryViewerActivity with the category title, date and full photo list. Each bind overwrites
 * the fields cv and _projname, and a nested item decoration spaces the cards in a grid.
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.GalleryViewerActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.R;

public class StdGalleryAdapter extends RecyclerView.Adapter<StdGalleryAdapter.MyViewHolder> {

    String TAG = getClass().getSimpleName();
    Context _context;
    /**
     * Row source: keyAt(i) gives the category record for row i and get(key) gives its photo
     * records, so row count and order follow this map's index order.
     */
    ArrayMap<ContentValues, ArrayList<ContentValues>> _arrmp_vals;

    String _projname = "";
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_name,txtvw_dtupd,txtvw_piccount,txtvw_err_empty;
        ImageView imgvw_gall,imgvw_loader;
        CardView cardvw;

        public MyViewHolder(View view) {
            super(view);

            cardvw=(CardView)view.findViewById(R.id.card_view);
            txtvw_name = (TextView) view.findViewById(R.id.txtvw_gallname);
            txtvw_dtupd = (TextView) view.findViewById(R.id.txtvw_dtupd);
            txtvw_piccount = (TextView) view.findViewById(R.id.txtvw_piccount);
            txtvw_err_empty=(TextView)view.findViewById(R.id.txtvw_err_empty);
            imgvw_loader=(ImageView)view.findViewById(R.id.imgvw_loader);
            imgvw_gall=(ImageView)view.findViewById(R.id.imgvw_gall);

            // The holder reaches the outer adapter's context, which must be a
            // StdCollabTabActivity; any other context makes this cast throw ClassCastException
            // when a holder is created. act is later used to read the month names array.
            act=(StdCollabTabActivity)_context;
        }
    }
    Activity act;
    AlertDialog b;
    /**
     * Shared by all bindings and replaced on every onBindViewHolder call, so code that runs later,
     * such as click listeners and Glide callbacks, looks the key up again by position instead of
     * reading this field.
     */
    ContentValues cv;
    ImageView imgvw_thumb;

    public StdGalleryAdapter(Context context, ArrayMap<ContentValues, ArrayList<ContentValues>> vals) {
        _context= context;
        _arrmp_vals = vals;
    }

    @Override
    public StdGalleryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_gallery_std, parent, false);

        return new StdGalleryAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Read on every bind: the project name stored under TAG_PROJNAME in the spref_sess
        // preferences, or the err_notfound string when it is unset; it fills the "???" placeholder
        // of the cover URL.
        SharedPreferences spref = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), _context.MODE_PRIVATE);
        String name = spref.getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));
        _projname = name;

        cv = _arrmp_vals.keyAt(position);
        final ArrayList<ContentValues> arrlst_cv_docs = _arrmp_vals.get(cv);

        // Set anew on every bind so a recycled card opens its current category; title and date
        // come from the key at this position, and images is this category's whole photo list.
        holder.cardvw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(_context,GalleryViewerActivity.class);
                intent.putExtra("title",_arrmp_vals.keyAt(position).
                        getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                intent.putExtra("date",_arrmp_vals.keyAt(position).
                        getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));
                intent.putExtra("images",arrlst_cv_docs);
                _context.startActivity(intent);

            }
        });

        // The count is the list size as text, so a three-item list shows "3".
        holder.txtvw_piccount.setText(arrlst_cv_docs.size()+"");

        holder.txtvw_name.setText(
                cv.getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));

        String dt=
                cv.getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_DTCRT));
        // The date must split on '-' into year, month and day parts with a month from 1 to 12. For
        // a month part "03", Integer.valueOf gives 3, index 2 picks the third entry of arr_months,
        // and the text reads day, month name, a comma, then year.
        String[] arr_dt=dt.split("\\-");
        String fnl_date=arr_dt[2]+" "+act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr_dt[1])-1]+", "+arr_dt[0];
        holder.txtvw_dtupd.setText(fnl_date);

        // Both branches set every visibility they rely on, because a recycled holder would
        // otherwise keep the previous row's state.
        if(_arrmp_vals.get(_arrmp_vals.keyAt(position)).size()>0){
            holder.txtvw_err_empty.setVisibility(View.INVISIBLE);

            holder.imgvw_gall.setVisibility(View.VISIBLE);
            String pic_url="";
            try {
                // The cover URL is url_gallery with "???" replaced by the project name, followed
                // by the last '/' segment of the first photo's file path; a path ending in
                // "/a.jpg" adds "a.jpg". Any exception here, such as a missing path, is logged and
                // leaves pic_url empty.
                String img_path = arrlst_cv_docs.get(0).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH));
                pic_url = _context.getResources().getString(R.string.url_gallery).replace("???", _projname) +
                        img_path.split("\\/")[img_path.split("\\/").length-1];
            }catch (Exception e){
                Log.e(TAG, "onBindViewHolder: pic url error::"+e.toString() );
            }

            // An empty, "0" or "null" URL skips Glide and shows the broken-picture icon at once.
            if (!pic_url.equals("") && !pic_url.equals("0") && !pic_url.equalsIgnoreCase("null")
                    && !pic_url.equals(null)&& !pic_url.isEmpty()) {
                // The loader spins over the card until one of the listener callbacks hides it and
                // clears its animation.
                holder.imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.rotate));
                holder.imgvw_loader.setVisibility(View.VISIBLE);
                Glide.with(_context).load(pic_url).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.imgvw_loader.setVisibility(View.INVISIBLE);
                        holder.imgvw_loader.clearAnimation();
                        Log.e(TAG, "onException: glide error id(" + _arrmp_vals.keyAt(position).getAsString(
                                _context.getResources().getString(R.string.TAG_SI_GALLERY_CATID)) + "):: " + e.toString());
                        holder.imgvw_gall.setVisibility(View.VISIBLE);
                        holder.imgvw_gall.setImageResource(R.drawable.ic_pic_broken);
                        holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Returning true tells Glide the failure is handled, so Glide sets no
                        // error drawable of its own and the broken icon set here stays.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.imgvw_loader.setVisibility(View.INVISIBLE);
                        holder.imgvw_loader.clearAnimation();
                        holder.imgvw_gall.setVisibility(View.VISIBLE);
                        holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Returning false lets Glide place the loaded drawable into imgvw_gall as
                        // usual, using the center-crop scaling set just before.
                        return false;
                    }
                }).into(holder.imgvw_gall);
            }
            else {
                holder.imgvw_gall.setVisibility(View.VISIBLE);
                holder.imgvw_gall.setImageResource(R.drawable.ic_pic_broken);
                holder.imgvw_gall.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }

        }else {
            // For an empty category, the empty-message text takes the place of the cover image.
            holder.txtvw_err_empty.setVisibility(View.VISIBLE);
            holder.imgvw_gall.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return _arrmp_vals.size();
    }

    /**
     * Converts density-independent pixels to pixels for the current display and rounds to the
     * nearest whole pixel; 10 dp on a density-2 screen gives 20.
     */
    private int dpToPx(int dp) {
        Resources r = _context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Gives each grid cell offsets so the gaps between columns are equal. With includeEdge the
     * outer edges also get the full spacing, and without it they get none. Offsets depend only on
     * the child's adapter position and spanCount, so each item is taken to fill one span.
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
                // With spanCount 3 and spacing 30, the columns get left/right offsets of 30/10,
                // 20/20 and 10/30, so each inner gap is 10+20 = 30, the same as the outer edges.
                // Integer division truncates when spacing is not a multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, while every row gets bottom spacing, so
                // vertical gaps stay one spacing wide.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // For the same 3 columns with spacing 30, left/right become 0/20, 10/10 and 20/0,
                // which keeps inner gaps at 30 and leaves the outer edges flush.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
