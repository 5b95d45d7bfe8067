/*
 * Draws a donut chart behind a LinearLayout's content: a faint ring at the largest radius that
 * fits, then one coloured stroked arc for each positive entry of a name/value list. prepareview
 * seeds three sample entries and a maximum of 100, which setValues and setMaxVal replace; the
 * change shows on the next onDraw pass. Each entry's value string is parsed as a float and scaled
 * against the maximum to get its sweep.
 */
package pk.brivolia.aldermin.CustomTools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CstmGraph_Donut extends LinearLayout {
    String TAG = "CstmGrph";
    Context _context;
    /**
     * Arc colours are picked by the entry's position in the value list, so the first entry gets
     * the first colour.
     */
    int[] arr_colors_green = {
            Color.parseColor("#8BC34A"),
            Color.parseColor("#AED581"),
            Color.parseColor("#FF9800"),
            Color.parseColor("#FFA726"),
            Color.parseColor("#FFC107"),
            Color.parseColor("#FFD740"),
    };
    List<NameValuePair> lst_nmpair_values;
    int _maxval = 100;

    public CstmGraph_Donut(Context context) {
        super(context);
        _context = context;
        prepareview();
    }

    public CstmGraph_Donut(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        prepareview();
    }

    /**
     * Both constructors call this; setWillNotDraw(false) is needed because a LinearLayout skips
     * onDraw by default.
     */
    public void prepareview() {
        this.setWillNotDraw(false);
        this.setDrawingCacheEnabled(true);

        _maxval = 100;

        lst_nmpair_values = new ArrayList<>();
        lst_nmpair_values.add(new BasicNameValuePair("recieved", "80"));
        lst_nmpair_values.add(new BasicNameValuePair("unpaid", "40"));
        lst_nmpair_values.add(new BasicNameValuePair("other", "10"));
    }

    public void setMaxVal(int maxval) {
        _maxval = maxval;
    }

    public void setValues(List<NameValuePair> values) {
        lst_nmpair_values = values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        int centerx = w / 2;
        int centery = h / 2;
        // The radius is half the shorter side minus 10 px, e.g. a 300x200 view gives 100 - 10 =
        // 90.
        int radi = centerx - 10;
        if (w > h) {
            radi = centery - 10;
        }

        // These are square bounds around the centre for drawArc; with 300x200 they are left 60,
        // top 10, right 240, bottom 190.
        RectF rectangle1 = new RectF(centerx - radi, centery - radi, w - centerx + radi, h - centery + radi);

        //Large aura
        Paint paint_circleMain = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_circleMain.setColor(Color.parseColor("#1A8BC34A"));
        paint_circleMain.setStrokeWidth(15);
        paint_circleMain.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerx, centery, radi, paint_circleMain);
        float value, startAngle, perc, sweepangle;
        // startAngle stays 0, so each arc starts at the 3 o'clock position and later arcs paint
        // over earlier ones where they overlap.
        startAngle = 0;
        for (int i = 0; i < lst_nmpair_values.size(); i++) {
            // Float.valueOf throws NumberFormatException for a value string that is not a number;
            // entries at or below zero draw nothing.
            value = Float.valueOf(lst_nmpair_values.get(i).getValue());
            if (value > 0) {
                Log.e(TAG, "onDraw: val::" + value);
                perc = (value / _maxval) * 100;
                Log.e(TAG, "onDraw: perc::" + perc);

                // The sweep is the entry's share of _maxval in degrees: the default 80 of 100
                // gives perc 80 and 288 degrees, and 40 gives 144.
                sweepangle = (perc * 360) / 100;
                Log.e(TAG, "onDraw: sweepangle ::" + sweepangle);
                Paint paint_arc = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint_arc.setStyle(Paint.Style.STROKE);
                paint_arc.setColor(arr_colors_green[i]);
                paint_arc.setStrokeWidth(15);
                paint_arc.setStrokeCap(Paint.Cap.ROUND);
                canvas.drawArc(rectangle1, startAngle, sweepangle, false, paint_arc);
            }
        }

    }
}
