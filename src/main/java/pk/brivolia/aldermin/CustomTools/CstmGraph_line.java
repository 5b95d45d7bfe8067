/*
 * Draws a line chart: a baseline, a grid with vertical-axis labels at the left and horizontal-axis
 * labels along the bottom, then a filled polyline with dot markers. Each data entry is placed by
 * matching its name to a horizontal label and its value to a vertical label, both
 * case-insensitively, so positions come from list indices rather than numeric values. prepareview
 * seeds labels 0 to 11, JAN to DEC and one sample point per month; the setters replace these
 * lists, and the change shows on the next onDraw.
 */
package pk.brivolia.aldermin.CustomTools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CstmGraph_line extends LinearLayout {
    String TAG = getClass().getSimpleName();
    /**
     * The label counts set the grid spacing, and a data value is plotted at the index of the equal
     * label in lst_v_dividers.
     */
    List<String> lst_v_dividers = new ArrayList<>(), lst_h_dividers = new ArrayList<>();
    List<NameValuePair> lst_vals = new ArrayList<>();
    int _width, _height;

    public CstmGraph_line(Context context) {
        super(context);
        prepareview();
    }

    public CstmGraph_line(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareview();
    }

    public CstmGraph_line(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareview();
    }

    /**
     * This appends to the lists created by the field initialisers; each constructor calls it once,
     * giving 12 labels per axis.
     */
    public void prepareview() {
        this.setWillNotDraw(false);
        this.setDrawingCacheEnabled(true);

        lst_v_dividers.add("0");
        lst_v_dividers.add("1");
        lst_v_dividers.add("2");
        lst_v_dividers.add("3");
        lst_v_dividers.add("4");
        lst_v_dividers.add("5");
        lst_v_dividers.add("6");
        lst_v_dividers.add("7");
        lst_v_dividers.add("8");
        lst_v_dividers.add("9");
        lst_v_dividers.add("10");
        lst_v_dividers.add("11");

        lst_h_dividers.add("JAN");
        lst_h_dividers.add("FEB");
        lst_h_dividers.add("MAR");
        lst_h_dividers.add("APR");
        lst_h_dividers.add("MAY");
        lst_h_dividers.add("JUN");
        lst_h_dividers.add("JUL");
        lst_h_dividers.add("AUG");
        lst_h_dividers.add("SEP");
        lst_h_dividers.add("OCT");
        lst_h_dividers.add("NOV");
        lst_h_dividers.add("DEC");

        for (int i = 0; i < lst_h_dividers.size(); i++) {
            // In the sample data month i gets the value i, so JAN plots at row 0 and DEC at row
            // 11, a rising diagonal.
            lst_vals.add(new BasicNameValuePair(lst_h_dividers.get(i), String.valueOf(i)));
        }


    }

    public void setHorizontalDivider(List<String> divs) {
        lst_h_dividers = divs;
    }

    public void setVerticalDivider(List<String> divs) {
        lst_v_dividers = divs;
    }

    public void setValues(List<NameValuePair> values) {
        lst_vals = values;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        _width = this.getWidth();
        _height = this.getHeight();
        Log.e(TAG, "prepareview: height:" + _height + ", Width:" + _width);
        Paint paint_line = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_line.setColor(Color.BLACK);
        Paint paint_lineLight = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_lineLight.setColor(Color.parseColor("#bfbebe"));
        Paint paint_hr_divider = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_hr_divider.setColor(Color.parseColor("#f2f2f2"));
        Paint paint_circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_circle.setColor(Color.parseColor("#689F38"));

        Paint paint_circleinner = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_circleinner.setColor(Color.parseColor("#B3ffffff"));

        Paint paint_fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_fill.setColor(Color.parseColor("#0D9CCC65"));

        Paint paint_strokeline = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_strokeline.setStyle(Paint.Style.STROKE);
        paint_strokeline.setStrokeWidth(4f);
        paint_strokeline.setStrokeCap(Paint.Cap.ROUND);
        paint_strokeline.setColor(Color.parseColor("#9CCC65"));
        //draw the horizontal base line
        canvas.drawLine(20, _height - 20, _width - 20, _height - 20, paint_line);
        // Row spacing comes from integer division, e.g. height 500 with 12 labels gives 460 / 12 =
        // 38; an empty list makes this throw ArithmeticException.
        int divheight = (_height - 40) / lst_v_dividers.size();
        for (int i = 0; i < lst_v_dividers.size(); i++) {
            canvas.drawLine(20, _height - 20 - (i * divheight), _width - 20, _height - 20 - (i * divheight), paint_hr_divider);
            // Each label is drawn at x 0 with its baseline on its grid row.
            canvas.drawText(lst_v_dividers.get(i), 0, _height - 20 - (i * divheight), paint_line);
        }
        // Column spacing works the same way: width 1000 with 12 labels gives 80, so column j sits
        // at x = 20 + 80j.
        int divwidth = (_width - 40) / lst_h_dividers.size();
        for (int i = 0; i < lst_h_dividers.size(); i++) {
            canvas.drawLine(20 + (i * divwidth), 20, 20 + (i * divwidth), _height - 20 - 2, paint_hr_divider);
            canvas.drawText(lst_h_dividers.get(i), 20 + (i * divwidth), _height, paint_line);
        }
        //Draw line with Data
        Log.e(TAG, "onDraw: values::" + lst_vals.toString());

        Path path = new Path();
        Path path_fill = new Path();
        path.moveTo(20, _height - 20);
        path_fill.moveTo(20, _height - 20);
        int newx = 0, newy = 0, start_y = _height;
        List<NameValuePair> lst_xy = new ArrayList<>();
        String strHdiv, _val;
        int newy_factor;
        for (int i = 0; i < lst_vals.size(); i++) {
            strHdiv = lst_vals.get(i).getName();
            _val = lst_vals.get(i).getValue();

            // Each horizontal label equal to the name adds a point, so a name that matches none is
            // skipped and duplicate labels add several points.
            for (int j = 0; j < lst_h_dividers.size(); j++) {
                if (strHdiv.equalsIgnoreCase(lst_h_dividers.get(j))) {
                    // index of the matching vertical divider, 0 if none matches
                    newy_factor = 0;
                    // Matching is by text, not number: with labels 0 to 11 a value of "5.0"
                    // matches nothing and is plotted at row 0.
                    for (int k = 0; k < lst_v_dividers.size(); k++) {
                        Log.e(TAG, "onDraw: valuechk::" + _val + "::" + lst_v_dividers.get(k));
                        if (_val.equalsIgnoreCase(lst_v_dividers.get(k))) {
                            newy_factor = k;
                            break;
                        }
                    }
                    Log.e(TAG, "onDraw: v_val:" + newy_factor);
                    newx = j * divwidth + 20;
                    // With the sizes above, APR with value 3 lands at x = 3 * 80 + 20 = 260 and y
                    // = 480 - 3 * 38 = 366.
                    newy = (_height - 20) - (newy_factor * divheight);
                    // Moving to the first point keeps the stroke from drawing a segment up from
                    // the bottom-left corner; if the first entry matches no label, this move does
                    // not happen.
                    if (i == 0) {
                        path.moveTo(newx, newy);
                    }
                    path.lineTo(newx, newy);
                    path_fill.lineTo(newx, newy);
                    lst_xy.add(new BasicNameValuePair(String.valueOf(newx), String.valueOf(newy)));
                    Log.e(TAG, "onDraw: newx:" + newx + "|newy:" + newy);
                }
            }
        }
        // The fill drops to the baseline at column (lst_vals size - 1), and close() joins back to
        // the bottom-left corner; with 12 values that column is x = 20 + 11 * 80 = 900.
        path_fill.lineTo(20 + (divwidth * (lst_vals.size() - 1)), _height - 20);
        path_fill.close();
        // The fill is painted before the stroke so the line stays on top of the translucent area.
        canvas.drawPath(path_fill, paint_fill);
        canvas.drawPath(path, paint_strokeline);
        for (int i = 0; i < lst_xy.size(); i++) {
            // Each marker is a translucent white disc of radius 8 with a green disc of radius 5
            // drawn over it, leaving a light ring around the point.
            canvas.drawCircle(Float.valueOf(lst_xy.get(i).getName()), Float.valueOf(lst_xy.get(i).getValue()), 8, paint_circleinner);
            canvas.drawCircle(Float.valueOf(lst_xy.get(i).getName()), Float.valueOf(lst_xy.get(i).getValue()), 5, paint_circle);
        }

    }

}
