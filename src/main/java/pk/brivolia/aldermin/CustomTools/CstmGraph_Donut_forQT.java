/*
 * Draws a single-percentage donut: a filled disc sized to the view, a stroked arc from 3 o'clock
 * proportional to the percentage, and a centred text label. setValue only stores the number;
 * onDraw reads it on each pass, formats the label and chooses between no arc, a partial arc or a
 * full ring. The label is a child TextView that the layout adds to itself, so it is drawn over the
 * disc after onDraw returns.
 */
package pk.brivolia.aldermin.CustomTools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CstmGraph_Donut_forQT extends LinearLayout {
    String TAG = this.getClass().getSimpleName();
    Context _context;
    /**
     * This is the percentage shown, 60 by default; it is stored unclamped, and only the label text
     * and the arc choice limit it to 0 to 100.
     */
    float _percentage = 60;
    int _maxval = 100;
    /**
     * onDraw reads only index 6 of this array and of arr_colors_donut_bypercent, for the disc and
     * for the arc.
     */
    int[] arr_colors_percent = {
            Color.parseColor("#EF5350"),
            Color.parseColor("#F06292"),
            Color.parseColor("#FF5722"),
            Color.parseColor("#FFA726"),
            Color.parseColor("#FFEB3B"),
            Color.parseColor("#BA68C8"),
            Color.parseColor("#29B6F6"),
            Color.parseColor("#4DB6AC"),
            Color.parseColor("#81C784"),
            Color.parseColor("#AED581"),

    };
    int[] arr_colors_donut_bypercent = {
            Color.parseColor("#EF3935"),
            Color.parseColor("#E91E63"),
            Color.parseColor("#E64A19"),
            Color.parseColor("#FB8C00"),
            Color.parseColor("#FBC02D"),
            Color.parseColor("#8E24AA"),
            Color.parseColor("#039BE5"),
            Color.parseColor("#00897B"),
            Color.parseColor("#43A047"),
            Color.parseColor("#7CB342"),

    };
    int clr_grey_frame = Color.parseColor("#BDBDBD");
    TextView textView;

    public CstmGraph_Donut_forQT(Context context) {
        super(context);
        _context = context;
        prepareview();
    }

    public CstmGraph_Donut_forQT(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        prepareview();
    }

    public void prepareview() {
        this.setWillNotDraw(false);
        this.setDrawingCacheEnabled(true);
    }

    /**
     * This does not request a redraw; the value is picked up on the next onDraw.
     */
    public void setValue(float percentage) {
        _percentage = percentage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        int centerx = w / 2;
        int centery = h / 2;
        // The radius is half the shorter side minus 10 px, so a 200x200 view gives radius 90 and
        // arc bounds from 10 to 190 on both axes.
        int radi = centerx - 10;
        if (w > h) {
            radi = centery - 10;
        }

        RectF rectangle1 = new RectF(centerx - radi, centery - radi, w - centerx + radi, h - centery + radi);

        //Large aura
        Paint paint_circleMain = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_circleMain.setColor(Color.parseColor("#1A8BC34A"));
        paint_circleMain.setStrokeWidth(15);
        paint_circleMain.setStyle(Paint.Style.STROKE);

        Paint paint_circlebg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_circlebg.setColor(arr_colors_percent[6]);

        Paint paint_circle_greyFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_circle_greyFrame.setColor(clr_grey_frame);
        paint_circle_greyFrame.setStrokeWidth(15);
        paint_circle_greyFrame.setStyle(Paint.Style.STROKE);

        float value, sweepangle;
        // The disc uses the Paint's default fill style, so it is a solid circle lying under both
        // the label and the arc.
        canvas.drawCircle(centerx, centery, radi, paint_circlebg);
        // The label TextView is created and added once, on the first onDraw call; later draws
        // only update its text and size.
        boolean newLabel = textView == null;
        if (newLabel) {
            textView = new TextView(_context);
        }
        String label;
        // At or below 0 the label shows 0%, at or above 100 it shows 100%, and otherwise it shows
        // one decimal, e.g. 60 becomes 60.0%; String.format uses the default locale, so the
        // separator may be a comma.
        if (_percentage <= 0) {
            label = "0%";
        } else if (_percentage >= 100) {
            label = "100%";
        } else {
            label = String.format("%.1f", _percentage) + "%";
        }
        // The text is compared first, so an unchanged label is not reset on every draw pass.
        if (!label.contentEquals(textView.getText())) {
            textView.setText(label);
        }
        // The text size follows the radius in scaled pixels by integer division, e.g. radius 90
        // gives 22.
        textView.setTextSize(radi / 4);
        if (newLabel) {
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            this.addView(textView);
        }

        value = Float.valueOf(_percentage);
        // A partial arc is drawn only strictly between 0 and 100; its sweep is value times 3.6
        // degrees, so 60 gives 216 degrees, clockwise with rounded ends.
        if (value > 0 && value < 100) {
            Paint paint_arc = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint_arc.setStyle(Paint.Style.STROKE);
            paint_arc.setColor(arr_colors_donut_bypercent[6]);
            paint_arc.setStrokeWidth(15);
            paint_arc.setStrokeCap(Paint.Cap.ROUND);
            sweepangle = (value * 360) / 100;
            canvas.drawArc(rectangle1,0, sweepangle, false, paint_arc);
        } else {
            // At 100 or more a full stroked circle stands in for the arc; at 0 or below nothing is
            // drawn over the disc.
            if(value>=100){
                Paint paint_arc = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint_arc.setStyle(Paint.Style.STROKE);
                paint_arc.setColor(arr_colors_donut_bypercent[6]);
                paint_arc.setStrokeWidth(15);
                  canvas.drawCircle(centerx, centery, radi, paint_arc);
            }
        }

    }
}
