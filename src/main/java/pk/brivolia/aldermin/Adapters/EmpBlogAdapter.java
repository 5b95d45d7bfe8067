/*
 * Shows blog posts as cards with the title, blog name, author, a reformatted post date, HTML
 * content and a cover image that Glide loads behind a rotating loader icon. Before filling a card,
 * binding works out which collaboration activity hosts the list, EmpCollabTabActivity or
 * StdCollabTabActivity, to read its school id. It also reads the project name from session
 * preferences to build image URLs. Tapping a card opens EmpBlogpostDetActivity with that post's
 * values and the school id. When a comment list was supplied, the tap also passes only the
 * comments whose post id matches that post. A grid spacing decoration and a dp-to-pixel helper are
 * also provided.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.EmpBlogpostDetActivity;
import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.R;

public class EmpBlogAdapter extends RecyclerView.Adapter<EmpBlogAdapter.MyViewHolder> {
    String TAG = "EmpBlogAdap";
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Holds the comments for all posts in one flat list; it stays null when the two-argument
     * constructor is used, and it is filtered per post only when a card is tapped.
     */
    ArrayList<ContentValues> _arrlst_cmmnts;

    ContentValues cv;
    SharedPreferences spref_sess;
    String _schoolid = "",
            _filename, _url;
    Activity act;
    String filetype = "?";
    AlertDialog dialog;
    Animation anim_rotate;
    Boolean bool_imgfetch;
    String _projname;

    /**
     * Leaves _arrlst_cmmnts null, so a tap on one of these cards passes through the catch in
     * onClick and opens the detail screen without a comments extra.
     */
    public EmpBlogAdapter(Context context, ArrayList<ContentValues> arrlst_posts) {
        _context = context;
        _arrlst_vals = arrlst_posts;
    }

    public EmpBlogAdapter(Context context, ArrayList<ContentValues> arrlst_posts, ArrayList<ContentValues> arrlst_cmmnts) {
        _context = context;
        _arrlst_vals = arrlst_posts;
        _arrlst_cmmnts = arrlst_cmmnts;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lnlt_parent;
        ImageView imgvw_cover, imgvw_loader;
        public TextView txtvw_title, txtvw_blog, txtvw_postby, txtvw_postdate, txtvw_desc;

        public MyViewHolder(View view) {
            super(view);
            lnlt_parent = view.findViewById(R.id.lnlt_prnt);
            txtvw_title = view.findViewById(R.id.txtvw_title);
            txtvw_blog = view.findViewById(R.id.txtvw_blog);
            txtvw_postby = view.findViewById(R.id.txtvw_postedby);
            txtvw_postdate = view.findViewById(R.id.txtvw_postdate);
            txtvw_desc = view.findViewById(R.id.txtvw_desc);
            imgvw_cover = view.findViewById(R.id.imgvw_cover);
            imgvw_loader = view.findViewById(R.id.imgvw_loader);

            // The asset font is loaded once per new holder, not per bind, and is applied to all
            // five text views of the card.
            Typeface font0 = Typeface.createFromAsset(_context.getAssets(), "fonts/AnticSlabReg.ttf");
            txtvw_title.setTypeface(font0);
            txtvw_blog.setTypeface(font0);
            txtvw_desc.setTypeface(font0);
            txtvw_postby.setTypeface(font0);
            txtvw_postdate.setTypeface(font0);
        }
    }

    @Override
    public EmpBlogAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_blog, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EmpBlogAdapter.MyViewHolder holder, final int position) {
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), _context.MODE_PRIVATE);
        // The project name is put into the blog image URL further down; when the key is absent,
        // the err_notfound string is used in its place.
        _projname = spref_sess.getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));

        // Tries EmpCollabTabActivity first, and any failure falls back to StdCollabTabActivity; if
        // the context is neither, that second cast throws out of onBindViewHolder.
        try {
            act = (EmpCollabTabActivity) _context;
            _schoolid = ((EmpCollabTabActivity) act)._schoolid;
        } catch (Exception ex) {
            act = (StdCollabTabActivity) _context;
            _schoolid = ((StdCollabTabActivity) act)._schoolid;
        }

        cv = _arrlst_vals.get(position);

        // The listener keeps the position from bind time, so a tap reads the post at that index of
        // _arrlst_vals rather than the shared cv field, which later binds overwrite.
        holder.lnlt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, EmpBlogpostDetActivity.class);
                intent.putExtra("vals", _arrlst_vals.get(position));
                intent.putExtra(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                try {
                    // A null comment list throws here, and so does a comment with no post id at
                    // the equals call below; both land in the catch, and the activity still
                    // starts, just without a comments extra. An empty list also adds no extra.
                    if (_arrlst_cmmnts.size() > 0) {
                        Log.e(TAG, "onClick: cmmnts" + _arrlst_cmmnts.toString());
                        ArrayList<ContentValues> arrlst_cmmnts_frwrd = new ArrayList<>();
                        String str_postid = _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_ID));
                        for (int i = 0; i < _arrlst_cmmnts.size(); i++) {
                            Log.e(TAG, "onClick: post id chk::" + _arrlst_cmmnts.get(i).getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_POSTID)) + "|" + str_postid);
                            // Post ids are compared as plain strings, so a comment tagged "07"
                            // does not match a post whose id is "7".
                            if (_arrlst_cmmnts.get(i).getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_POSTID)).equals(str_postid)) {
                                arrlst_cmmnts_frwrd.add(_arrlst_cmmnts.get(i));
                            }
                        }
                        Log.e(TAG, "onClick: cmmnts before intent::" + arrlst_cmmnts_frwrd.toString());
                        intent.putExtra("comments", arrlst_cmmnts_frwrd);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "onClick: no comments found");
                }
                _context.startActivity(intent);
            }
        });

        holder.txtvw_title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_TITLE)));
        holder.txtvw_blog.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_NAME)));
        // Joins the first and last name with a space; if either value is missing, string
        // concatenation prints it as the word null.
        holder.txtvw_postby.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME)) + " " + cv.getAsString(_context.getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME)));

        // Expects a date part, a space and then anything, with the date part written as
        // year-month-day joined by dashes. For a date part Y-03-D the card shows "D
        // <arr_months[2]>, Y", because the month number minus one indexes the month-name array. A
        // month that is not a number, or that falls outside that array, throws out of this method.
        String[] arr_tmp = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_POSTDATE)).split(" ");
        String str_date = arr_tmp[0];
        arr_tmp = str_date.split("\\-");

        str_date = arr_tmp[2] + " " +
                act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(arr_tmp[1]) - 1] + ", " + arr_tmp[0];

        holder.txtvw_postdate.setText(str_date);
        // The Html.fromHtml overload that takes flags exists only from API 24 (N); older devices
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.txtvw_desc.setText(Html.fromHtml(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_CONTENT)), Html.FROM_HTML_MODE_COMPACT));
        else
            holder.txtvw_desc.setText(Html.fromHtml(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_CONTENT))));

        //filepath
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);
        // Reset on every bind because holders are recycled: the spinner is shown and the cover is
        // hidden until the image step below settles.
        holder.imgvw_loader.setVisibility(View.VISIBLE);
        holder.imgvw_loader.startAnimation(anim_rotate);
        holder.imgvw_cover.setVisibility(View.GONE);

        String str_url;
        try {
            Log.e(TAG, "onBindViewHolder: vals::" + _arrlst_vals.toString());
            str_url = _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_BLOG_POST_FILEPATH));
            // A missing path makes str_url.equals(null) itself throw, which the outer catch
            // handles by showing the broken-picture icon; an empty string or the literal text
            // "null" takes this branch instead.
            if (str_url.equals(null) || str_url.equals("") || str_url.isEmpty() || str_url.equalsIgnoreCase("null")) {
                Log.e(TAG, "onBindViewHolder: filepath null");
                holder.imgvw_loader.setVisibility(View.GONE);
                holder.imgvw_loader.clearAnimation();
                holder.imgvw_cover.setVisibility(View.VISIBLE);
                // Clearing cancels any Glide load still pending for this recycled view, so a late
                // image from an earlier binding cannot replace the broken-picture icon.
                Glide.clear(holder.imgvw_cover);
                holder.imgvw_cover.setImageResource(R.drawable.ic_pic_broken);
            } else {
                Log.e(TAG, "onBindViewHolder: filepath present" + str_url);
                // Keeps only the last slash-separated segment of the stored path and appends it to
                // the url_blog string, after that string's ??? placeholder is replaced by the
                // project name; a stored path a/b/pic.jpg appends pic.jpg.
                str_url = _context.getResources().getString(R.string.url_blog).replace("???", _projname) + str_url.split("\\/")[str_url.split("\\/").length - 1];
                Log.e(TAG, "onBindViewHolder: blog img str_url::" + str_url);
                bool_imgfetch = true;
                Log.e(TAG, "onBindViewHolder: bool_imgfetch:" + bool_imgfetch.toString());

                // Requests the image at 150 by 150 pixels with no transformation, and shows the
                // broken-picture drawable both while loading and on failure.
                Glide.with(_context)
                        .load(str_url)
                        .override(150, 150)
                        .dontTransform()
                        .placeholder(R.drawable.ic_pic_broken)
                        .error(R.drawable.ic_pic_broken)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                                holder.imgvw_loader.setVisibility(View.GONE);
                                holder.imgvw_loader.clearAnimation();
                                holder.imgvw_cover.setVisibility(View.VISIBLE);

                                try {
                                    Log.e(TAG, "onException: imgfetch error::" + e.toString());
                                } catch (Exception ex) {
                                    Log.e(TAG, "onException: img fetch error2" + ex.toString());
                                }
                                // Returning false lets Glide go on to put the error drawable into
                                // the cover view itself.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                holder.imgvw_loader.setVisibility(View.GONE);
                                holder.imgvw_loader.clearAnimation();
                                holder.imgvw_cover.setVisibility(View.VISIBLE);
                                // Returning false leaves Glide to show the loaded image; this
                                // callback only swaps the spinner for the cover view.
                                return false;
                            }
                        })
                        .into(holder.imgvw_cover);
            }
        } catch (Exception ex) {
            // Any exception while building or starting the load, a missing path included, ends
            // here: the spinner is hidden and the broken-picture icon is shown.
            Log.e(TAG, "onBindViewHolder: image fetch error2::" + ex.toString());
            holder.imgvw_loader.setVisibility(View.GONE);
            holder.imgvw_loader.clearAnimation();
            holder.imgvw_cover.setVisibility(View.VISIBLE);
            holder.imgvw_cover.setImageResource(R.drawable.ic_pic_broken);
        }
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }


    /**
     * Converts density-independent pixels to pixels with the display density and rounds the
     * result; at a density of 2.0, 8 dp gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = _context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Spaces a fixed-column grid so that every gap between neighbouring columns adds up to
     * spacing, optionally also putting spacing on the outer edges.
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
            // The column is the position modulo spanCount, which holds only while every item takes
            // one span and rows fill left to right.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left 30, 20, 10 and
                // right 10, 20, 30, so each edge gets 30 and each inner gap is 10+20 or 20+10 =
                // 30. Multiplying before the integer division keeps truncation to one step.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; since every item also gets bottom spacing,
                // consecutive rows end up one spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 3 and spacing 30, left is 0, 10, 20 and right is 20, 10, 0, so
                // the outer edges get nothing while each inner gap still totals 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing, so space appears only between rows and
                // never above the first or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
