/*
 * Shows library books as cards in a RecyclerView, each with a cover thumbnail loaded by Glide, and
 * opens a detail dialog when a card is tapped. The project name, read from session shared
 * preferences on every bind, fills the "???" slot of the book image URL template for both the card
 * and the dialog thumbnail. The holder constructor sets act from _context, and each bind casts act
 * to AcademicsTabActivity to read its _schoolid. From the dialog, the issue button starts
 * LibraryIssueBookActivity for a result through act. alertDial keeps the dialog shown last so the
 * hosting screen can close it later with closeDialog.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.LibraryIssueBookActivity;
import pk.brivolia.aldermin.R;

public class AdminBooksAdapter extends RecyclerView.Adapter<AdminBooksAdapter.MyViewHolder> {

    String TAG = getClass().getSimpleName();
    /* Local Vars */
    Context _context;
    String _depttype = "404";
    String _projname = "";
    String _schoolid = "";
    /**
     * Rewritten by every card image load: true when Glide delivers the image and false when it
     * fails. Because the field is shared by all rows, it only reflects whichever load finished
     * last.
     */
    Boolean bool_imageGlide = true;
    /**
     * Holds the ContentValues of the row bound most recently and is replaced on each bind. The
     * click listener reads _arrlst_vals.get(position) instead, so it does not depend on this
     * field.
     */
    ContentValues cv;

    /**
     * Only the dialog opened most recently is kept here. Opening a new one overwrites the
     * reference, so closeDialog can reach only that one.
     */
    AlertDialog alertDial;
    /**
     * Assigned in MyViewHolder's constructor. onCreateViewHolder always builds a holder before the
     * first onBindViewHolder, so act is set by the time a bind casts it.
     */
    Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public CardView cardview;
        public ImageView imgvw_pic;
        ImageView imgvw_loader;

        public MyViewHolder(View view)
        {
            super(view);
            cardview = (CardView) view.findViewById(R.id.card_view);
            imgvw_pic = (ImageView) view.findViewById(R.id.imgvw_bookpic);
            imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);

            // Every holder assigns the same context to this adapter-level field, so the value does
            // not change after the first holder is created.
            act = (Activity) _context;

        } /* End Constructor */

    } /* End Inner Class */

    /**
     * Local ArrayList
     */
    ArrayList<ContentValues> _arrlst_vals;

    /**
     * The adapter keeps this list reference and reads from it on every bind and count. The caller
     * should change the list only together with the matching notify call.
     */
    public AdminBooksAdapter(Context mcontext, ArrayList<ContentValues> arrlst_vals)
    {
        this._context = mcontext;
        this._arrlst_vals = arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_book_admin, parent, false);

        return new MyViewHolder(itemView);

    }

    /**
     * Each bind rebuilds the row from scratch. It rereads the project name and school id, attaches
     * a click listener that captures this position, and starts a new Glide load into the holder's
     * image view.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
        // fetch project name
        _projname = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE)
                .getString(_context.getResources().getString(R.string.TAG_PROJNAME),_context.getResources().getString(R.string.err_notfound));
        // This cast requires the hosting activity to be an AcademicsTabActivity. The school id
        // read here is later passed on by the issue button.
        _schoolid = ((AcademicsTabActivity)act)._schoolid;
        cv = _arrlst_vals.get(position);

        // The dialog is built on every tap rather than once per row. Each tap therefore inflates a
        // fresh layout and starts a new thumbnail load.
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                View v = View.inflate(_context, R.layout.dial_bookdet_admin,null);

                final ImageView imgvw_thumb = (ImageView) v.findViewById(R.id.imgvw_thumb);
                final ImageView imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader_dial);
                TextView txtvw_booknum = (TextView) v.findViewById(R.id.txtvw_booknum);
                TextView txtvw_bookname = (TextView) v.findViewById(R.id.txtvw_bookname);
                TextView txtvw_stat = (TextView) v.findViewById(R.id.txtvw_stat);
                TextView txtvw_author = (TextView) v.findViewById(R.id.txtvw_author);
                LinearLayout lnlt_stat = (LinearLayout) v.findViewById(R.id.lnlt_stat);
                LinearLayout lnlt_tags = (LinearLayout) v.findViewById(R.id.lnlt_tags);
                FloatingActionButton fab_issue = (FloatingActionButton) v.findViewById(R.id.fab_issue);

                String pic = "";
    /* Setup Imageview */
                try {
                    pic = _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_PIC));
                    // Only the last segment of the stored picture path is kept and appended to the
                    // template. For example, "uploads/books/abc.jpg" split on "/" gives a last
                    // element of "abc.jpg", so the URL becomes the template with the project name
                    // in place of "???" followed by "abc.jpg".
                    String rel_path = _context.getResources().getString(R.string.url_libbooks).replace("???",_projname)
                            + pic.split("\\/")[pic.split("\\/").length - 1];
                    AnimationUtils animationUtils = new AnimationUtils();
                    // The spinner keeps rotating until one of the two Glide callbacks below clears
                    // its animation and hides it.
                    imgvw_loader.startAnimation(animationUtils.loadAnimation(_context, R.anim.rotate));
                    imgvw_loader.setVisibility(View.VISIBLE);
                    Glide.with(_context).load(rel_path).listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            imgvw_thumb.setVisibility(View.VISIBLE);
                            imgvw_thumb.setImageResource(R.drawable.ic_pic_broken);
                            imgvw_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            imgvw_thumb.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,400));
                            imgvw_loader.clearAnimation();
                            imgvw_loader.setVisibility(View.INVISIBLE);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            imgvw_thumb.setVisibility(View.VISIBLE);
                            imgvw_thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imgvw_loader.clearAnimation();
                            imgvw_loader.setVisibility(View.INVISIBLE);

                            return false;
                        }
                    }).into(imgvw_thumb);
                }
                catch(Exception ex)
                {
                    // This catch runs when building the URL throws, for example when the picture
                    // value is null and split fails. The dialog then opens with the broken-picture
                    // icon in place of a thumbnail.
                    imgvw_thumb.setImageResource(R.drawable.ic_pic_broken);
                    imgvw_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Log.e(TAG, "onClick: image setting error::" + ex.toString() );
                }
    /* End */
                txtvw_booknum.setText("#"+_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_NUM)));
                txtvw_bookname.setText(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE)));
                txtvw_author.setText(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR)));

                // The status is upper-cased for display and then compared ignoring case. Only
                // "available" shows the issue button. "0" hides the whole status strip. Any other
                // value keeps the layout's default background and button visibility.
                String status = _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME)).toUpperCase();
                txtvw_stat.setText(status);
                /* Setup Status Color */
                if(status.equalsIgnoreCase("available"))
                {
                    fab_issue.setVisibility(View.VISIBLE);
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_available);
                }
                else if(status.equalsIgnoreCase("coming soon"))
                {
                    fab_issue.setVisibility(View.INVISIBLE);
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_comingsoon);
                }
                else if(status.equalsIgnoreCase("borrowed"))
                {
                    fab_issue.setVisibility(View.INVISIBLE);
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_borrowed);
                }
                else if(status.equalsIgnoreCase("lost"))
                {
                    fab_issue.setVisibility(View.INVISIBLE);
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_lost);
                }
                else if(status.equalsIgnoreCase("binding"))
                {
                    fab_issue.setVisibility(View.INVISIBLE);
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_binding);
                }
                else if(status.equalsIgnoreCase("0"))
                {
                    // A status of "0" marks a book without a status. The strip is removed with
                    // GONE so that it takes no space in the dialog.
                    fab_issue.setVisibility(View.INVISIBLE);
                    lnlt_stat.setVisibility(View.GONE);
                }
    /* End */

     /*Setup Tags*/
                pic = _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG));
                try
                {
                    // Tags are stored as one "/"-separated string. For example,
                    // "fiction/0/classic" splits into three parts and adds chips for FICTION and
                    // CLASSIC, skipping the "0" part.
                    String [] tags = pic.split("\\/");
                    lnlt_tags.removeAllViews();
                    if(tags.length > 1)
                    {
                        for(int i=0;i<tags.length;i++)
                        {
                            String tag = tags[i];
                            if(tag.equals("0"))
                                continue;

                            View tagView = android.view.View.inflate(_context, R.layout.view_booktag, null);
                            ((TextView)tagView.findViewById(R.id.txtvw_tagname)).setText(tag.toUpperCase());
                            lnlt_tags.addView(tagView);
                        }
                    }
                    else
                    {
                        // When there is no "/", the whole string becomes a single chip. A lone "0"
                        // is therefore shown as a chip, because the "0" skip only applies inside
                        // the loop.
                        View tagView = android.view.View.inflate(_context, R.layout.view_booktag, null);
                        ((TextView)tagView.findViewById(R.id.txtvw_tagname)).setText(pic.toUpperCase());
                        lnlt_tags.addView(tagView);
                    }
                }
                catch(Exception ex)
                {
                    // A null tag value makes split throw. Execution lands here and the tag row is
                    // hidden.
                    lnlt_tags.setVisibility(View.GONE);
                }
    /* End */

    /* Setup Issue FAB Listener */
                fab_issue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // The school id goes in under the schools-id resource key. The row's full
                        // ContentValues, which is Parcelable, goes in under "vals" so the issue
                        // screen gets every book field.
                        Intent intent = new Intent(_context, LibraryIssueBookActivity.class);
                        intent.putExtra(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                        intent.putExtra("vals",_arrlst_vals.get(position));
                        // Started through act rather than _context so that the result, with
                        // request code 100, returns to the hosting activity's onActivityResult.
                        act.startActivityForResult(intent, 100);
                    }
                });
    /* End */

                builder.setView(v);
                alertDial = builder.create();
                // The window exists only after create(), so this call has to come between create()
                // and show(). The transparent background lets the dialog layout's own shape show
                // without the default frame.
                alertDial.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                alertDial.show();

            }
        });

    /* Setup Imageview */
        String pic = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_PIC));
        // Builds the URL the same way as the dialog thumbnail, by taking the last path segment.
        // Unlike the dialog code, this part is not wrapped in a try.
        String rel_path = _context.getResources().getString(R.string.url_libbooks).replace("???",_projname)
                + pic.split("\\/")[pic.split("\\/").length - 1];
        AnimationUtils animationUtils = new AnimationUtils();
        holder.imgvw_loader.startAnimation(animationUtils.loadAnimation(_context, R.anim.rotate));
        holder.imgvw_loader.setVisibility(View.VISIBLE);
        Glide.with(_context).load(rel_path).listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                holder.imgvw_loader.clearAnimation();
                holder.imgvw_loader.setVisibility(View.INVISIBLE);
                holder.imgvw_pic.setVisibility(View.VISIBLE);
                holder.imgvw_pic.setImageResource(R.drawable.ic_pic_broken);
                holder.imgvw_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // Returning true below keeps Glide from overwriting the broken-picture icon on the
                // card.
                bool_imageGlide = false;

                return true;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                holder.imgvw_loader.clearAnimation();
                holder.imgvw_loader.setVisibility(View.INVISIBLE);
                holder.imgvw_pic.setVisibility(View.VISIBLE);
                holder.imgvw_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);

                bool_imageGlide = true;

                return false;
            }
        }).into(holder.imgvw_pic);
    /* End */
    }

    @Override
    public int getItemCount() {
        // One card for each ContentValues in the list, so an empty list shows no cards.
        return _arrlst_vals.size();
    }

    /**
     * Dismisses the last dialog that was opened. If no card has been tapped yet, alertDial is null
     * and the resulting exception is only logged.
     */
    public void closeDialog()
    {
        try
        {
            alertDial.dismiss();
        }
        catch(Exception ex)
        {
            Log.e(TAG, "closeDialog: dial dismiss error::" + ex.toString());
        }
    }

}
