/*
 * Shows a RecyclerView list of student cards, one for each ContentValues row in the list passed to
 * the constructor, with a photo, name, official id, a progress percentage and three count fields.
 * Binding builds the photo URL from the session's project name and loads it with Glide while a
 * rotating loader image spins; both Glide callbacks stop the loader. Tapping the card or its go
 * button opens AdminQTActivity for a result, passing that row and the school id of the hosting
 * AcademicsTabActivity. The host context must be an AcademicsTabActivity, because every view
 * holder casts it and stores it in the shared act field.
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

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.AdminQTActivity;
import pk.brivolia.aldermin.R;

public class QTStudentAdapter extends RecyclerView.Adapter<QTStudentAdapter.MyViewHolder> {

    String TAG = this.getClass().getSimpleName();
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Assigned in the view holder constructor, not in the adapter constructor, so it stays null
     * until the first holder is created; onBindViewHolder relies on RecyclerView creating a holder
     * before binding it.
     */
    Activity act;
    /**
     * Holds the row of the most recent bind and is overwritten on every bind, so the click
     * listener reads the list by position instead of using this field.
     */
    ContentValues cv;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgvw_thumb, imgvw_loader_thumb;
        public TextView txtvw_name, txtvw_offid;
        public TextView txtvw_numsurah;
        public TextView txtvw_numaayanotmemriz;
        public TextView txtvw_numaayaweak;
        public TextView txtvw_progress;
        CardView cardView;
        ImageButton imgbtn_go;

        public MyViewHolder(View view) {
            super(view);
            // Throws ClassCastException if the adapter was built with any context other than an
            // AcademicsTabActivity.
            act = (AcademicsTabActivity) _context;

            cardView = (CardView) view.findViewById(R.id.cardvw_userdet);
            imgvw_thumb = (ImageView) view.findViewById(R.id.imgvw_userthumb);
            imgvw_loader_thumb = (ImageView) view.findViewById(R.id.imgvw_loader_userthumb);
            txtvw_name = (TextView) view.findViewById(R.id.txtvw_name);
            txtvw_offid = (TextView) view.findViewById(R.id.txtvw_officialid);
            txtvw_numsurah = (TextView) view.findViewById(R.id.txtvw_numsurah);
            txtvw_numaayanotmemriz = (TextView) view.findViewById(R.id.txtvw_numaayanotmemrized);
            txtvw_numaayaweak = (TextView) view.findViewById(R.id.txtvw_numaayaweak);
            txtvw_progress = (TextView) view.findViewById(R.id.txtvw_progress);
            imgbtn_go = (ImageButton) view.findViewById(R.id.imgbtn_go);
        }
    }


    public QTStudentAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_qtstudent, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override//same behaviour like adapter's getView
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Session preferences give the project name; if it is absent, the err_notfound string is
        // used in its place and becomes part of the picture URL.
        SharedPreferences spref = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), 0);
        String projname = spref.getString(_context.getResources().getString(R.string.TAG_PROJNAME), _context.getResources().getString(R.string.err_notfound));

        cv = _arrlst_vals.get(position);

        String pic = cv.getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));

        // With project name P and picture value F, the URL is url_root + P + "/" + url_pics_stds +
        // F; a null picture value is appended as the text "null".
        String pic_url = _context.getResources().getString(R.string.url_root) + projname + "/" + _context.getResources().getString(R.string.url_pics_stds) + pic;
        // The spinner is started before the request so it shows while loading; each callback below
        // clears it and hides it again.
        holder.imgvw_loader_thumb.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
        holder.imgvw_loader_thumb.setVisibility(View.VISIBLE);

        Glide.with(_context)
                .load(pic_url)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        holder.imgvw_thumb.setVisibility(View.VISIBLE);
                        holder.imgvw_thumb.setImageResource(R.drawable.ic_avatar);
                        holder.imgvw_thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        holder.imgvw_loader_thumb.clearAnimation();
                        holder.imgvw_loader_thumb.setVisibility(View.INVISIBLE);

                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.imgvw_thumb.setVisibility(View.VISIBLE);
                        holder.imgvw_thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        holder.imgvw_loader_thumb.clearAnimation();
                        holder.imgvw_loader_thumb.setVisibility(View.INVISIBLE);

                        // Returning false lets Glide put the loaded drawable into imgvw_thumb
                        // itself; this callback only adjusts scaling and hides the loader.
                        return false;
                    }
                })
                .into(holder.imgvw_thumb);

        String sname1 = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
        String sname2 = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
        // A missing first or last name shows as the text "null", because string concatenation
        // turns null into that word.
        holder.txtvw_name.setText(sname1 + " " + sname2);
        String offid = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));
        holder.txtvw_offid.setText(offid);
        String progress = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_OVERALLPROGRESS));
        // The progress value must be a numeric string: "72.46" becomes "72.5%". A null or
        // non-numeric value throws. The format uses the default locale, so the decimal separator
        // may be a comma.
        holder.txtvw_progress.setText((String.format("%.1f", (Float.valueOf(progress)))) + "%");
        String numsurah = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_NUMOFSURAH));
        holder.txtvw_numsurah.setText(numsurah);
        String aayanotmemriz = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED));
        holder.txtvw_numaayanotmemriz.setText(aayanotmemriz);
        String aayaweak = cv.getAsString(_context.getResources().getString(R.string.TAG_QT_AAYATWEAK));
        holder.txtvw_numaayaweak.setText(aayaweak);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the card is forwarded to the go button, so both taps take the same
                // path.
                holder.imgbtn_go.performClick();
            }
        });

        holder.imgbtn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, AdminQTActivity.class);
                // The final position captured at bind time is used to read the row from the list
                // when the click happens.
                i.putExtra("vals", _arrlst_vals.get(position));
                i.putExtra(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), ((AcademicsTabActivity) _context)._schoolid);
                // Request code 101 is used; the result is delivered to the host activity's
                // onActivityResult.
                act.startActivityForResult(i, 101);
            }
        });
    }

    /**
     * Produces a square bitmap whose side is the source width. An opaque oval is drawn first, and
     * SRC_IN then keeps source pixels only where the oval is, so rows below the width of a taller
     * source are cut off. The source is recycled, so a caller must not use bp afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bp) {
        Bitmap output = Bitmap.createBitmap(bp.getWidth(), bp.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bp.getWidth(), bp.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bp, rect, rect, paint);

        bp.recycle();

        return output;
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed in; changes to that list need a notify call for the
        // view to update.
        return _arrlst_vals.size();
    }
}
