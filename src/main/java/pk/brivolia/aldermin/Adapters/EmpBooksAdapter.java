/*
 * Shows a list of library books as picture cards, one per ContentValues row, and opens a detail
 * dialog when a card is tapped. onBindViewHolder reads the project name from the session
 * preferences, builds the picture URL from it and the row's stored file path, and loads the
 * picture with Glide while a rotating loader image spins. The tap handler builds the same URL
 * again for the dialog's larger picture. It also fills in number, title, author, a coloured status
 * strip and a row of tag chips. Rows are read by key names held in string resources, so the list
 * passed in must use those keys.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

import pk.brivolia.aldermin.R;

/**
 * The adapter keeps the caller's list itself rather than a copy, so getItemCount and every bind
 * read whatever the list holds at that moment.
 */
public class EmpBooksAdapter extends RecyclerView.Adapter<EmpBooksAdapter.MyViewHolder> {

    String TAG= getClass().getSimpleName();

    /**
     * Caches the card, picture and loader views once per inflated row so binding does not repeat
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardview;
        public ImageView imgvw_pic;
        ImageView imgvw_loader;
        public MyViewHolder(View view) {
            super(view);
            cardview=(CardView)view.findViewById(R.id.card_view);
            imgvw_pic=(ImageView)view.findViewById(R.id.imgvw_bookpic);
            imgvw_loader=(ImageView)view.findViewById(R.id.imgvw_loader);

            // The adapter's context must be an Activity: this cast throws ClassCastException
            // otherwise, as soon as the first holder is created.
            act=(Activity)_context;
        }
    }

    Context _context;

    ArrayList<ContentValues>   _arrlst_vals;

    String _depttype ="404";String _projname="";

    /**
     * Shared by all binds, so it only ever holds the row bound last.
     */
    ContentValues cv;

    Activity act;

    /**
     * Written by the card picture listeners: false after a failed load, true after a successful
     * one. With several rows loading at once it reflects whichever load finished last.
     */
    Boolean bool_imageGlide=true;

    public EmpBooksAdapter(Context context,ArrayList<ContentValues>  arrlst_vals) {
        _context = context;
        _arrlst_vals=arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_book_emp, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // Read again on every bind, so newly bound rows pick up the current session project. If
        // the key is absent, the err_notfound string is used in its place and becomes part of the
        // picture URL.
        _projname=_context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE)
                .getString(_context.getResources().getString(R.string.TAG_PROJNAME),_context.getResources().getString(R.string.err_notfound));

        // The click handler below does not use cv, which later binds overwrite, but reads the row
        // again through its own captured position.
        cv=_arrlst_vals.get(position);
        // The listener keeps the position from bind time, so a tap shows the details of the row
        // that was at that index when the card was last bound.
        holder.cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and view are built on each tap, so nothing carries over from an
                // earlier tap.
                final AlertDialog.Builder alert = new AlertDialog.Builder(_context);

                View myview = View.inflate(_context,R.layout.dial_bookdet_emp,null);

                final ImageView imgvw_thumb = (ImageView) myview.findViewById(R.id.imgvw_thumb);

                final ImageView imgvw_loader_dial = (ImageView) myview.findViewById(R.id.imgvw_loader_dial);

                TextView txtvw_booknum = (TextView) myview.findViewById(R.id.txtvw_booknum);
                TextView txtvw_bookname = (TextView) myview.findViewById(R.id.txtvw_bookname);

                TextView txtvw_stat = (TextView) myview.findViewById(R.id.txtvw_stat);
                TextView txtvw_author = (TextView) myview.findViewById(R.id.txtvw_author);



                LinearLayout lnlt_stat =(LinearLayout) myview.findViewById(R.id.lnlt_stat);

                LinearLayout lnlt_tags =(LinearLayout) myview.findViewById(R.id.lnlt_tags);


                try {
                    String str_imgfpath=   _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_PIC));
                    // The stored path is cut to its last '/'-separated segment, e.g.
                    // "books/pics/b12.jpg" gives "b12.jpg". That segment is appended to
                    // url_libbooks after the literal "???" in it is replaced with the project
                    // name. A null path throws here and goes to the catch below.
                    String str_url=  _context.getResources().getString(R.string.url_libbooks).replace("???",_projname)+ str_imgfpath.split("\\/")[str_imgfpath.split("\\/").length-1];

                    AnimationUtils anim_rotine = new AnimationUtils();
                    // The loader spins until one of the listener callbacks clears it.
                    imgvw_loader_dial.startAnimation(anim_rotine.loadAnimation(_context, R.anim.rotate));
                    imgvw_loader_dial.setVisibility(View.VISIBLE);



                    // onException returns true, so Glide treats the failure as handled and the
                    // broken-picture icon set in the callback stays. onResourceReady returns
                    // false, so Glide still puts the loaded picture into the view.
                    Glide.with(_context)
                            .load(str_url)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    imgvw_thumb.setVisibility(View.VISIBLE);
                                    imgvw_thumb.setImageResource(R.drawable.ic_pic_broken);
                                    imgvw_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    // The height is 400 raw pixels, not dp, so the broken-picture
                                    // frame looks smaller on denser screens.
                                    imgvw_thumb.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400));

                                    imgvw_loader_dial.clearAnimation();
                                    imgvw_loader_dial.setVisibility(View.INVISIBLE);

                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                                    imgvw_thumb.setVisibility(View.VISIBLE);
                                    imgvw_thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    imgvw_loader_dial.clearAnimation();
                                    imgvw_loader_dial.setVisibility(View.INVISIBLE);

                                    return false;
                                }
                            })
                            .into(imgvw_thumb);


                }
                catch (Exception ex_image)
                {
                    // Reached when the URL cannot be built, e.g. a missing picture path. The
                    // loader was never started then, because startAnimation comes after the URL is
                    // built.
                    imgvw_thumb.setImageResource(R.drawable.ic_pic_broken);
                    imgvw_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Log.e(TAG, "onClick: image setting error::"+ex_image.toString());
                }

                // The book number is prefixed with '#', e.g. "12" shows "#12".
                txtvw_booknum.setText("#"+_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_NUM)));
                txtvw_bookname.setText(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE)));

                txtvw_author.setText(_arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR)));

                // The status is upper-cased before the comparisons below. A null status throws
                // here, and this part has no try block, so every row needs a status value.
                String str_bookstat = _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME)).toUpperCase();

                txtvw_stat.setText(str_bookstat);

                // Each known status picks its gradient background. An unrecognised status keeps
                // the layout's default background, and "0" hides the strip instead.
                if(str_bookstat.equalsIgnoreCase("available"))
                {
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_available);
                }
                else if(str_bookstat.equalsIgnoreCase("coming soon"))
                {
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_comingsoon);
                }
                else if(str_bookstat.equalsIgnoreCase("borrowed"))
                {
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_borrowed);
                }
                else if(str_bookstat.equalsIgnoreCase("lost"))
                {
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_lost);
                }
                else if(str_bookstat.equalsIgnoreCase("binding"))
                {
                    lnlt_stat.setBackgroundResource(R.drawable.grad_bookstat_binding);
                }
                else  if(str_bookstat.equalsIgnoreCase("0"))
                {
                    lnlt_stat.setVisibility(View.GONE);
                }





                String str_tags=    _arrlst_vals.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG));
                try
                    {
                        // The tags are split on '/': "fiction/0/classic" gives three parts, shown
                        // as FICTION and CLASSIC, with "0" skipped. A value with no slash has one
                        // part and is shown whole as a single chip.
                        String[] arr_tags=str_tags.split("\\/");

                        // Empties the container before chips are added, so only tags from this row
                        // appear.
                        lnlt_tags.removeAllViews();
                        if( arr_tags.length>1)
                        {
                            for(int nn=0;nn<arr_tags.length;nn++)
                            {
                                String str=arr_tags[nn];

                                if(str.equals("0"))
                                {
                                    continue;
                                }

                                View tagview;
                                tagview = View.inflate(_context, R.layout.view_booktag,null);
                                TextView txtvw_tagname = (TextView)tagview.findViewById(R.id.txtvw_tagname);
                                txtvw_tagname.setText(str.toUpperCase());
                                lnlt_tags.addView(tagview);


                            }
                        }
                        else
                        {
                            View tagview;
                            tagview = View.inflate(_context, R.layout.view_booktag,null);
                            TextView txtvw_tagname = (TextView)tagview.findViewById(R.id.txtvw_tagname);
                            txtvw_tagname.setText(str_tags.toUpperCase());

                            lnlt_tags.addView(tagview);
                        }

                    }
                    catch (Exception ex)
                    {
                        // A null tag value throws on split and hides the whole tag row.
                        lnlt_tags.setVisibility(View.GONE);
                    }




                alert.setView(myview);

                final AlertDialog alertDialog = alert.create();

                // Called after create() and before show(). It replaces the dialog's default window
                // background with a transparent one, so only the inflated layout's own background
                // is drawn.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                alertDialog.show();





            }
        });

        // Same URL rule as in the dialog, but outside any try block: a row without a picture path
        // throws out of onBindViewHolder.
        String str_imgfpath=   cv.getAsString(_context.getResources().getString(R.string.TAG_SI_LIBBOOK_PIC));
        String str_url=  _context.getResources().getString(R.string.url_libbooks).replace("???",_projname)+str_imgfpath.split("\\/")[str_imgfpath.split("\\/").length-1];


        // The loader spins over the card until a listener callback clears it.
        holder.imgvw_loader.startAnimation(new AnimationUtils().loadAnimation(_context,R.anim.rotate));
        holder.imgvw_loader.setVisibility(View.VISIBLE);


        // Calling into() on a recycled holder's ImageView replaces any earlier Glide request still
        // pending for that view, so an old row's picture does not land on the new row.
        Glide.with(_context)
                .load(str_url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                        // Returns true so Glide applies no error drawable of its own, and the
                        // broken-picture icon set here stays.
                        holder.imgvw_loader.clearAnimation();
                        holder.imgvw_loader.setVisibility(View.INVISIBLE);

                        holder.imgvw_pic.setVisibility(View.VISIBLE);
                        holder.imgvw_pic.setImageResource(R.drawable.ic_pic_broken);
                        holder.imgvw_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        bool_imageGlide=false;
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {


                        holder.imgvw_loader.clearAnimation();
                        holder.imgvw_loader.setVisibility(View.INVISIBLE);

                        holder.imgvw_pic.setVisibility(View.VISIBLE);

                        // CENTER_CROP fills the card with the cover and trims the overflow, unlike
                        // the FIT_CENTER used in the dialog.
                        holder.imgvw_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        bool_imageGlide=true;
                        return false;
                    }
                })
                .into(holder.imgvw_pic);
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
