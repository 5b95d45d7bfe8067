/*
 * Shows the comments on a blog post as cards with the author's first name, the comment text, a
 * reformatted date and time, and an avatar loaded with Glide. Each bind reads the project name
 * from the session preferences and splits the stored timestamp into display date and time. It then
 * either shows a default avatar or builds a picture URL from the stored file path. A rotating
 * loader image covers the avatar until Glide reports success or failure. The class also carries a
 * grid-spacing item decoration and a dp-to-pixel helper.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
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

import pk.brivolia.aldermin.Activities.EmpBlogpostDetActivity;
import pk.brivolia.aldermin.R;

public class EmpCmmntAdapter extends RecyclerView.Adapter<EmpCmmntAdapter.MyViewHolder> {


    /**
     * Caches the name, comment, date, time, avatar and loader views for each inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_name,txtvw_cmmnt,txtvw_date,txtvw_time;
        ImageView imgvw_avt,imgvw_loader;

        public MyViewHolder(View view) {
            super(view);
            txtvw_name=(TextView)view.findViewById(R.id.txtvw_cmmntby);
            txtvw_cmmnt=(TextView)view.findViewById(R.id.txtvw_cmmnt);

            txtvw_date=(TextView)view.findViewById(R.id.txtvw_date);
            txtvw_time=(TextView)view.findViewById(R.id.txtvw_time);

            imgvw_avt=(ImageView)view.findViewById(R.id.imgvw_avt);
            imgvw_loader=(ImageView)view.findViewById(R.id.imgvw_loader);

            // The adapter's context must be EmpBlogpostDetActivity; this cast throws
            // ClassCastException otherwise.
            act=(EmpBlogpostDetActivity)_context;
        }
    }

    Context _context;
    ArrayList<ContentValues>   _arrlst_vals;
    ContentValues cv;
    String _projname;AlertDialog dialog;
    String _filename,_url;
    String filetype="?";Animation anim_rotate;
    SharedPreferences spref_sess;
    Boolean bool_imgfetch;

    Activity act;

    String TAG="EmpCmmntAdap";

    public EmpCmmntAdapter(Context context,ArrayList<ContentValues> arrlst_vals) {
        _context = context;
            _arrlst_vals=arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_cmmnt, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {


        // The preferences and project name are read again on every bind. A missing project key
        // yields the err_notfound string, which then becomes part of the avatar URL.
        spref_sess=_context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        _projname=spref_sess.getString(_context.getResources().getString(R.string.TAG_PROJNAME),_context.getResources().getString(R.string.err_notfound));


        cv=_arrlst_vals.get(position);

        holder.txtvw_name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME)));
        holder.txtvw_cmmnt.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNT)));

        // Expects the date and time separated by one space, e.g. "yyyy-MM-dd HH:mm:ss". This part
        // has no try block, so a null value, or one with no space, throws out of onBindViewHolder.
        String[] arrdt=cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTDATE)).split(" ");

        String str_date="";

        // The date parts are reordered to day, month name, year: from the parts [year, "03",
        // "07"], month "03" selects index 2 of arr_months, giving "07 <third month name>, year".
        // The month must be between 1 and the array length, or the lookup throws.
        str_date=arrdt[0].split("\\-")[2]+" "+_context.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arrdt[0].split("\\-")[1])-1]+", "+arrdt[0].split("\\-")[0];
        holder.txtvw_date.setText(str_date);

        String str_time="";

        // Keeps only hours and minutes, e.g. "14:05:33" shows "14:05".
        str_time=arrdt[1].split("\\:")[0]+":"+arrdt[1].split("\\:")[1];

        holder.txtvw_time.setText(str_time);



        anim_rotate= AnimationUtils.loadAnimation(_context, R.anim.rotate);

        holder.imgvw_loader.setVisibility(View.VISIBLE);
        holder.imgvw_loader.startAnimation(anim_rotate);

        // Hides the avatar and cancels any Glide request still bound to this recycled view, so an
        // earlier row's picture cannot arrive after this row is bound.
        holder.imgvw_avt.setVisibility(View.GONE);
        Glide.clear(holder.imgvw_avt);

        try
        {
            String str_imgfpath=_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC));

            // Empty text and the literal "null" get the default avatar. A null value throws on its
            // first call and lands in the outer catch, which shows the same avatar.
            if(str_imgfpath.equals(null) || str_imgfpath.equals("") || str_imgfpath.isEmpty() || str_imgfpath.equalsIgnoreCase("null"))
            {
                Log.e(TAG, "onBindViewHolder: filepath null");

                holder.imgvw_loader.setVisibility(View.GONE);
                holder.imgvw_loader.clearAnimation();
                holder.imgvw_avt.setVisibility(View.VISIBLE);
                holder.imgvw_avt.setImageResource(R.drawable.ic_avatar_small);
            }
            else
            {
                Log.e(TAG, "onBindViewHolder: filepath present"+str_imgfpath);
                // Only the last '/'-separated segment of the stored path is used. It is appended
                // to url_pics_emps after the "???" in it is replaced with the project name.
                String str_url=_context.getResources().getString(R.string.url_pics_emps).replace("???",_projname)+str_imgfpath.split("\\/")[str_imgfpath.split("\\/").length-1];

                Log.e(TAG, "onBindViewHolder: str_url::"+str_url);

                bool_imgfetch=true;
                Log.e(TAG, "onBindViewHolder: bool_imgfetch:"+bool_imgfetch.toString());


                // The avatar is decoded at 150x150 pixels. ic_pic_broken shows while the load runs
                // and again on failure, because onException returns false and lets Glide apply the
                // error drawable.
                Glide.with(_context)
                        .load(str_url)
                        .override(150,150)
                        .placeholder(R.drawable.ic_pic_broken)
                        .error(R.drawable.ic_pic_broken)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {


                                holder.imgvw_loader.setVisibility(View.GONE);
                                holder.imgvw_loader.clearAnimation();

                                holder.imgvw_avt.setVisibility(View.VISIBLE);

                                try
                                {
                                    // Glide may pass a null exception here. toString then throws,
                                    // and the inner catch logs instead.
                                    Log.e(TAG, "onException: imgfetch error::"+e.toString() );
                                }
                                catch (Exception ex)
                                {
                                    Log.e(TAG, "onException: img fetch error2"+ex.toString());
                                }
                                return false;
                            }


                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {


                                holder.imgvw_loader.setVisibility(View.GONE);
                                holder.imgvw_loader.clearAnimation();

                                holder.imgvw_avt.setVisibility(View.VISIBLE);

                                // Returning false lets Glide place the loaded avatar into the
                                // view.
                                return false;
                            }
                        })
                        .into(holder.imgvw_avt);
            }
        }
        catch (Exception exmain)
        {
            // Any failure while reading the path, building the URL or starting the load ends here
            // and shows the default avatar.
            Log.e(TAG, "onBindViewHolder: image fetch error2::"+exmain.toString() );
            holder.imgvw_loader.setVisibility(View.GONE);

            holder.imgvw_avt.setVisibility(View.VISIBLE);
            holder.imgvw_avt.setImageResource(R.drawable.ic_avatar_small);
        }


    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }


    /**
     * Spreads a fixed gap across the columns of a grid, so each column gets the same total side
     * inset and the gaps between neighbours equal spacing.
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
                // Worked example with spanCount 3, spacing 30 (integer division): the columns get
                // left/right 30/10, 20/20 and 10/30, so the outer edges are 30 and each inner gap
                // is 10+20=30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset; every row gets a bottom inset, so rows stay
                // spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With the same numbers: left/right 0/20, 10/10 and 20/0. The outer edges stay
                // flush and each inner gap is still 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row after the first gets a top gap of spacing, and the first row sits
                // flush with the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    private int dpToPx(int dp){
        // Scales dp by the screen density and rounds, e.g. 8 dp at density 2.0 gives 16 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, _context.getResources().getDisplayMetrics()));
    }

}
