/*
 * Displays a swipeable gallery for one album whose photos arrive as a list of ContentValues in the
 * launching Intent, together with the album title and date. onCreate reads those extras and the
 * project name from the session preferences. setupViewPager then either installs ViewPagerAdapter
 * and fills in the caption and counter for the first photo, or hides the viewer and shows an empty
 * message when the list is empty. Page selections refresh the caption and counter, and tapping a
 * photo toggles the header and footer through hideAll, whose state lives in bool_hidden. Each page
 * loads its image with Glide from a gallery URL and shows a spinning loader until the request
 * ends.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import pk.brivolia.aldermin.R;

public class GalleryViewerActivity extends AppCompatActivity {

    /**
     * The activity itself, used for resources, preferences, Glide requests and the adapter.
     */
    Context _context = GalleryViewerActivity.this;
    ArrayList<ContentValues> arrlst_cv_imgs;
    ImageButton imgbtn_close;
    TextView txtvw_albumtitle, txtvw_albumdate, txtvw_pictitle, txtvw_picdate, txtvw_err_empty, txtvw_counter;
    ViewPager vwpgr_gall;
    LinearLayout lnlt_footer,lnlt_header;
    RelativeLayout rltlt_parent;
    SharedPreferences spref_sess;
    /**
     * TAG takes the runtime class's simple name; _projname falls back to "0" when the session
     * preference is missing.
     */
    String TAG = this.getClass().getSimpleName(), _projname = "", _title = "", _date = "";
    /**
     * bool_hidden records whether the header and footer are currently hidden, and only hideAll
     * flips it.
     */
    Boolean bool_noimage = false,bool_hidden=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_viewer);
        spref_sess = _context.getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "0");

        // If reading the extras throws, the title and date become empty and the list becomes
        // empty, which setupViewPager turns into the empty-state message.
        try {
            _title = getIntent().getStringExtra("title");
            _date = getIntent().getStringExtra("date");
            arrlst_cv_imgs = getIntent().getParcelableArrayListExtra("images");
            bool_noimage = false;
        } catch (Exception e) {
            bool_noimage = true;
            _title = "";
            _date = "";
            arrlst_cv_imgs = new ArrayList<ContentValues>();
        }
        rltlt_parent = (RelativeLayout) findViewById(R.id.rltlt_parent);
        lnlt_header = (LinearLayout) findViewById(R.id.lnlt_header);
        lnlt_footer = (LinearLayout) findViewById(R.id.lnlt_footer);
        imgbtn_close = (ImageButton) findViewById(R.id.imgbtn_close);
        txtvw_albumtitle = (TextView) findViewById(R.id.txtvw_title_album);
        txtvw_albumdate = (TextView) findViewById(R.id.txtvw_date_album);
        txtvw_pictitle = (TextView) findViewById(R.id.txtvw_title_pic);
        txtvw_picdate = (TextView) findViewById(R.id.txtvw_date_pic);
        txtvw_counter = (TextView) findViewById(R.id.txtvw_counter);
        txtvw_err_empty = (TextView) findViewById(R.id.txtvw_err_empty);
        vwpgr_gall = (ViewPager) findViewById(R.id.vwpgr_gall);

        imgbtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtvw_albumtitle.setText(_title);
        txtvw_albumdate.setText(_date);

        // Must run after every view is found, since it writes to the caption, counter and parent
        // layout views.
        setupViewPager(vwpgr_gall);

        // setupViewPager fills in position 0 itself, and this listener covers each later
        // selection.
        vwpgr_gall.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // A null, empty or "0" image name hides the title with GONE so the date takes its
                // place, while the date is set in both branches.
                String title = arrlst_cv_imgs.get(i).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME));
                String date = arrlst_cv_imgs.get(i).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE));
                if (title == null || title.equals("") || title.equals("0")) {
                    txtvw_pictitle.setVisibility(View.GONE);
                    txtvw_picdate.setText(date);
                } else {
                    txtvw_pictitle.setVisibility(View.VISIBLE);
                    txtvw_pictitle.setText(title);
                    txtvw_picdate.setText(date);
                }
                // both numbers zero-padded to the digit count of the total
                txtvw_counter.setText(String.format("%0" + String.valueOf(arrlst_cv_imgs.size()).length() + "d", i + 1) + " | "
                        + String.format("%0" + String.valueOf(arrlst_cv_imgs.size()).length() + "d", arrlst_cv_imgs.size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Toggles the header and footer between VISIBLE and INVISIBLE; unlike GONE, INVISIBLE keeps
     * their space in the layout.
     */
    public void hideAll() {
        if (bool_hidden) {
            lnlt_header.setVisibility(View.VISIBLE);
            lnlt_footer.setVisibility(View.VISIBLE);
            bool_hidden=false;
        } else {
            lnlt_header.setVisibility(View.INVISIBLE);
            lnlt_footer.setVisibility(View.INVISIBLE);
            bool_hidden=true;
        }
    }

    /**
     * Installs the adapter only for a non-empty list, and repeats the onPageSelected caption logic
     * for position 0.
     */
    private void setupViewPager(ViewPager viewPager) {
        if (arrlst_cv_imgs.size() > 0) {
            viewPager.setAdapter(new ViewPagerAdapter(_context, arrlst_cv_imgs));
            String title = arrlst_cv_imgs.get(0).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME));
            String date = arrlst_cv_imgs.get(0).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE));
            if (title == null || title.equals("") || title.equals("0")) {
                txtvw_pictitle.setVisibility(View.GONE);
                txtvw_picdate.setText(date);
            } else {
                txtvw_pictitle.setVisibility(View.VISIBLE);
                txtvw_pictitle.setText(title);
                txtvw_picdate.setText(date);
            }
            // Counter for the first page: with 12 images the width is 2, giving "01 | 12"; with 5
            // images it gives "1 | 5".
            txtvw_counter.setText(String.format("%0" + String.valueOf(arrlst_cv_imgs.size()).length() + "d", 1) + " | "
                    + String.format("%0" + String.valueOf(arrlst_cv_imgs.size()).length() + "d", arrlst_cv_imgs.size()));
        } else {
            // With no images the whole parent layout is hidden and only the empty-state text is
            // left visible.
            rltlt_parent.setVisibility(View.GONE);
            txtvw_err_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one vw_gallimage page per ContentValues entry and removes it again in destroyItem.
     * The page view itself serves as the key object that ViewPager tracks, which is why
     * isViewFromObject compares the two directly.
     */
    class ViewPagerAdapter extends PagerAdapter {

        // Declare Variables
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<ContentValues> IMAGES;

        public ViewPagerAdapter(Context context, ArrayList<ContentValues> img) {
            this.context = context;
            IMAGES = img;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {

            return IMAGES.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without attaching to the container; it is attached explicitly by addView
            // further down.
            View itemView = inflater.inflate(R.layout.vw_gallimage, container, false);
            final ImageView imgvw_1 = (ImageView) itemView.findViewById(R.id.imgvw_1);
            final ImageView imgvw_loader = (ImageView) itemView.findViewById(R.id.imgvw_loader);
            // Each page starts with the rotating loader visible and the image hidden, and the
            // Glide listener swaps them when the request finishes.
            imgvw_loader.setVisibility(View.VISIBLE);
            // loadAnimation is static, so this instance only serves to make the call.
            AnimationUtils animationUtils = new AnimationUtils();
            Animation rotation = animationUtils.loadAnimation(_context, R.anim.rotate);
            imgvw_loader.startAnimation(rotation);
            imgvw_1.setVisibility(View.GONE);

            // Tapping the picture toggles the header and footer through the activity's hideAll.
            imgvw_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideAll();
                }
            });

            // The stored path is cut to its last "/"-separated segment; for example,
            // "uploads/gallery/a.jpg" gives "a.jpg", and a path with no slash is used whole.
            String mediaPath = IMAGES.get(position).getAsString(_context.getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH));
            // project name goes in place of "???", followed by the file name of the stored path
            String fullImgPath = _context.getResources().getString(R.string.url_gallery).replace("???", _projname) + mediaPath.split("\\/")[mediaPath.split("\\/").length - 1];

            // Only a path that is non-empty, not "0" and not the text "null" in any letter case is
            // loaded; otherwise the broken-picture icon is shown at once.
            if (!mediaPath.equals("") && !mediaPath.equals("0") && !mediaPath.equalsIgnoreCase("null") && !mediaPath.equals(null) && !mediaPath.isEmpty()) {
                Glide.with(_context)
                        .load(fullImgPath)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                Log.e(TAG, "onException: glide error position(" + position + "):: " + e.toString());
                                imgvw_loader.setVisibility(View.GONE);
                                imgvw_loader.clearAnimation();
                                imgvw_1.setVisibility(View.VISIBLE);
                                imgvw_1.setImageResource(R.drawable.ic_pic_broken);
                                imgvw_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                imgvw_loader.setVisibility(View.GONE);
                                imgvw_loader.clearAnimation();
                                imgvw_1.setVisibility(View.VISIBLE);
                                imgvw_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                return false;
                            }
                        })
                        .into(imgvw_1);
            } else {
                imgvw_1.setVisibility(View.VISIBLE);
                imgvw_1.setImageResource(R.drawable.ic_pic_broken);
                imgvw_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }


            // The returned view is the key that destroyItem later receives and removes from the
            // container.
            container.addView(itemView, 0);
            return itemView;
        }

        /**
         * restoreState ignores its input and saveState returns null, so the adapter carries no
         * state of its own across recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
