/*
 * Turns a list of ContentValues student records into cards that show a name, an official id, three
 * counts, an overall progress percentage and a picture loaded with Glide from a URL built from
 * string resources and the session's project name. A rotating loader image is shown while the
 * picture loads, and whichever Glide callback fires hides it. The context must be an
 * EmpAcademicsTabActivity: each view holder casts it into the shared act field, and the go button
 * uses act to open AdminQTActivity with the tapped row and the activity's school id.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.AdminQTActivity;
import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.R;

public class EmpQTStudentAdapter extends RecyclerView.Adapter<EmpQTStudentAdapter.MyViewHolder> {
    String TAG=getClass().getSimpleName() ;

    Context _context ;
    /**
     * The caller's list object itself is kept, not a copy, so getItemCount and each bind read
     * whatever that list holds at the moment they run.
     */
    ArrayList<ContentValues> _arrlst_vals   ;
    public EmpQTStudentAdapter(Context context, ArrayList<ContentValues> list ){
        _context = context;
        _arrlst_vals = list;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_name,txtvw_offid,txtvw_numsurah,txtvw_numaayanotmemriz,txtvw_numaayaweak,txtvw_progress ;
        public ImageView imgvw_thumb,imgvw_loader_thumb ;
        CardView cardView;
        ImageButton imgbtn_go;
        public MyViewHolder(View view) {
            super(view);

            // Every holder writes the same cast context into the adapter-wide act field, and
            // onBindViewHolder relies on it being set, which holds because a holder exists before
            // it is bound; a context of any other type throws ClassCastException here.
            act=(EmpAcademicsTabActivity)_context;
            cardView = (CardView)view.findViewById(R.id.cardvw_userdet);
            imgvw_thumb = (ImageView)view.findViewById(R.id.imgvw_userthumb);
            imgvw_loader_thumb = (ImageView)view.findViewById(R.id.imgvw_loader_userthumb);
            txtvw_name = (TextView)view.findViewById(R.id.txtvw_name);
            txtvw_offid = (TextView)view.findViewById(R.id.txtvw_officialid);
            txtvw_numsurah = (TextView)view.findViewById(R.id.txtvw_numsurah);
            txtvw_numaayanotmemriz = (TextView)view.findViewById(R.id.txtvw_numaayanotmemrized);
            txtvw_numaayaweak = (TextView)view.findViewById(R.id.txtvw_numaayaweak);
            txtvw_progress = (TextView)view.findViewById(R.id.txtvw_progress);
            imgbtn_go = (ImageButton)view.findViewById(R.id.imgbtn_go);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_qtstudent, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Overwritten on every bind; the Glide listener and the click handlers do not read it, and the
     * launch handler re-reads the row from the list by position.
     */
    ContentValues cv ;
    Activity act; ;

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Session preferences are read on each bind; when no project name is stored, the
        // err_notfound string takes its place inside the picture URL.
        SharedPreferences spref_sess  = _context.getSharedPreferences( _context.getResources().getString(R.string.spref_sess),0);
        String projname = spref_sess.getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));

        cv = _arrlst_vals.get(position);

            String  pic = cv.getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));
            // Plain concatenation adds only the one slash between project name and pictures path,
            // so any other separator has to come from the resource strings; a missing picture
            // value becomes the text null in the URL.
            String  url_pic = _context.getResources().getString(R.string.url_root)+projname+"/"+_context.getResources().getString(R.string.url_pics_stds)+   pic ;
            // The loader starts before the request so it spins during the download; both callbacks
            // below stop and hide it, whatever the outcome.
            holder.imgvw_loader_thumb.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
            holder.imgvw_loader_thumb.setVisibility(View.VISIBLE);
            Glide.with(_context).load(url_pic).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holder. imgvw_thumb.setVisibility(View.VISIBLE);
                    holder.imgvw_thumb.setImageResource(R.drawable.ic_avatar);
                    holder. imgvw_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    holder. imgvw_loader_thumb.clearAnimation();
                    holder. imgvw_loader_thumb.setVisibility(View.INVISIBLE);
                    // Returning true marks the failure as handled here, so Glide leaves the target
                    // alone and the avatar set above stays visible.
                    return true;
                }
                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.imgvw_thumb.setVisibility(View.VISIBLE);
                    holder.imgvw_thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imgvw_loader_thumb.clearAnimation();
                    holder. imgvw_loader_thumb.setVisibility(View.INVISIBLE);
                    // Returning false lets Glide put the loaded drawable into imgvw_thumb itself;
                    // this callback only adjusts scaling and the loader.
                    return false;
                }
            }).into(holder.imgvw_thumb);

        // First and last name are joined by one space; a missing part shows as the text null.
        holder.txtvw_name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))+" "+cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
        holder.txtvw_offid.setText( cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID)));
        // The stored progress string is parsed as a float, formatted to one decimal in the default
        // locale and given a percent sign: 72.36 shows as 72.4%. A missing value throws
        // NullPointerException and a non-numeric one throws NumberFormatException.
        holder.txtvw_progress.setText( String.format( "%.1f", Float.valueOf(cv.getAsString(_context.getResources().getString(R.string.TAG_QT_OVERALLPROGRESS))))+"%");
        holder.txtvw_numsurah.setText( cv.getAsString(_context.getResources().getString(R.string.TAG_QT_NUMOFSURAH)));
        holder. txtvw_numaayanotmemriz.setText( cv.getAsString(_context.getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED)));
        holder. txtvw_numaayaweak.setText(  cv.getAsString(_context.getResources().getString(R.string.TAG_QT_AAYATWEAK)));

            // A tap on the card is forwarded to the go button, so both paths run the single launch
            // handler below.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view ) {
                  holder.imgbtn_go.performClick();
                }
            });
        // The intent carries the whole ContentValues row under the key vals plus the host
        // activity's school id, using the position captured at this bind.
        holder. imgbtn_go.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view ) {
                    Intent intent = new Intent(_context, AdminQTActivity.class );
                    intent.putExtra("vals", _arrlst_vals.get(position));
                    intent.putExtra(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), ((EmpAcademicsTabActivity) act)._schoolid);
                    act. startActivity(intent );
                }
            });

    }
    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    /**
     * Draws an opaque oval on a transparent square whose side is the source width, then draws the
     * source over it. Because both sides use the width, a 200x300 bitmap yields its top 200x200 as
     * a circle, while a wider-than-tall one leaves the rows below its height transparent. The
     * input is recycled, so callers must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        // SRC_IN keeps source pixels only where the oval already has alpha, so the red paint never
        // appears in the output; it only has to be opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }
}
