/*
 * Draws a fixed placeholder bar chart by hand in onDraw: twelve equal-height blue bars, each
 * overlapped by an offset shadow bar, over a base strip, plus left and bottom axes, tick marks and
 * an "M" label at each x tick. Every position comes from the view's current width and height with
 * a 10-pixel inset, so no data feeds the drawing.
 */
package pk.brivolia.aldermin.CustomTools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import pk.brivolia.aldermin.R;

public class CstmGraph_Bar extends LinearLayout {
    public CstmGraph_Bar(Context context) {
        super(context);
        prepareview();
    }

    public CstmGraph_Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareview();
    }

    public CstmGraph_Bar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareview();
    }

    public void prepareview(){
        // LinearLayout skips onDraw by default; clearing this flag makes the custom drawing run.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int int_width, int_height, total_bars, int_seperator_h, int_seperator_v;

        int_width=getWidth();
        int_height=getHeight();
        total_bars=12;
        // Bars share the width minus two 10-pixel insets; e.g. a width of 260 gives 20-pixel
        // slots, so bar 1 spans x 10–30 and bar 12 spans 230–250.
        int_seperator_h=(int_width-20)/total_bars;
        int_seperator_v=(int_height-20)/3;

        Paint paint_lineColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_lineColor.setColor(Color.parseColor("#333333"));

        Paint paint_lineColorH = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_lineColorH.setColor(Color.parseColor("#bfbebe"));

        Paint paint_bar = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_bar.setColor(Color.parseColor("#1a62af"));

        Paint paint_barShadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_barShadow.setColor(getResources().getColor(R.color.base_black));
        paint_barShadow.setShadowLayer(100, 0, -1, getResources().getColor(R.color.base_black50));
        // Shadow layers on shapes need software rendering, hence the layer type; each later call
        // replaces the previous layer paint.
        setLayerType(View.LAYER_TYPE_SOFTWARE , paint_barShadow);


        Paint paint_barShadowh = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_barShadowh.setColor(Color.parseColor("#ffffff"));
        paint_barShadowh.setShadowLayer(10, 0, -5, getResources().getColor(R.color.base_black50));
        setLayerType(View.LAYER_TYPE_SOFTWARE , paint_barShadowh);

        Paint paint_barShadowh2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_barShadowh2.setColor(Color.parseColor("#0093cc"));
        paint_barShadowh2.setShadowLayer(10, -5, 0, getResources().getColor(R.color.base_black50));
        setLayerType(View.LAYER_TYPE_SOFTWARE , paint_barShadowh2);




        // Each bar runs from y = 20 down to the x-axis; its shadow bar starts 5 pixels left of the
        // bar's right edge at y = 50 and is drawn after, so it overlaps the bar.
        for(int x=1;x<=total_bars;x++){
            int xx=((x*int_seperator_h)+10);

            canvas.drawRect(xx-20,20,xx,int_height-10,paint_bar);

            canvas.drawRect(xx-5,50,xx+15,int_height-10,paint_barShadowh2);

        }
        canvas.drawRect(10,int_height-10,int_width-10,int_height,paint_barShadowh);


        //y - axis
        canvas.drawLine(10,10,10,int_height-10,paint_lineColor);

        //x - axis
        canvas.drawLine(10,int_height-10,int_width-10,int_height-10,paint_lineColor);

        //horizontal line
        for(int y=0;y<4;y++){
            // Four y ticks split the inner height into thirds, from the top inset down to the
            // x-axis.
            int yy=((y*int_seperator_v)+10);
            canvas.drawLine(5,yy,10,yy,paint_lineColor);
        }


        //vertical line
        for(int x=0;x<total_bars+1;x++){
            // Thirteen x ticks mark every slot boundary, both ends included, each with an "M"
            // label at the bottom edge.
            int xx=((x*int_seperator_h)+10);

            canvas.drawLine(xx,int_height-5,xx,int_height-10,paint_lineColor);
            canvas.drawText("M",xx,int_height,paint_lineColor);

        }


    }
}
