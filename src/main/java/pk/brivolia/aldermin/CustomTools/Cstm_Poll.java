/*
 * Builds a vertical poll card entirely in code: a heading bar with a title and a hidden spinner,
 * the question text, and then either tappable answer rows with a submit button or read-only result
 * rows showing percentages. Each setter stores its value and calls prepareview, which removes
 * every child and rebuilds the whole tree. Anything set directly on the old children, including
 * the spinner's animation, is therefore lost on each setter call. Options are name/value pairs:
 * the name is the row label and, in result mode, the value is a percent string. In result mode
 * onDraw later turns each row's background into a black mask whose transparent part, sized from
 * the percent, lets the container gradient show through as a bar.
 */
package pk.brivolia.aldermin.CustomTools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import pk.brivolia.aldermin.R;

public class Cstm_Poll extends LinearLayout {

    String TAG = this.getClass().getSimpleName();

    /**
     * Color fields are declared before the gradients below because field initializers run in
     * order; the gradient arrays read these values when they are built.
     */
    int clr_prim = Color.parseColor("#c9d785");
    int clr_prim_drk = Color.parseColor("#8fb83f");
    int clr_sec = Color.parseColor("#80333333");
    int clr_sec_drk = Color.parseColor("#ff333333");
    int clr_txt_prim = Color.parseColor("#ff1a62af");
    int clr_txt_sec = Color.parseColor("#ff333333");
    int clr_white = Color.parseColor("#ffffffff");
    int clr_black = Color.parseColor("#ff333333");
    /**
     * Last measured size of the whole widget, refreshed on each onDraw and used only to size the
     * result bars.
     */
    int _width, _height;

    GradientDrawable grad_quest = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TL_BR, new
            int[]{clr_prim_drk, clr_prim});
    /**
     * Both stops are the same dark color, so the pressed submit background is a flat fill rather
     * than a gradient.
     */
    GradientDrawable grad_sbmt_clckd = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TL_BR, new
            int[]{clr_prim_drk, clr_prim_drk});
    GradientDrawable grad_sbmt = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TL_BR, new
            int[]{clr_prim_drk, clr_prim});
    GradientDrawable grad_opt = new GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT, new
            int[]{clr_prim_drk, clr_prim});
    GradientDrawable grad_head = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new
            int[]{clr_prim, clr_prim_drk});

    Context _context;

    private String _question = "this is an example question?";
    /**
     * Name is the row label; in result mode the value is read as a whole-number percent.
     * setOptions stores the caller's list itself, and onDraw reads values from it by index.
     */
    private List<NameValuePair> lst_options = new ArrayList<>();
    /**
     * True shows tappable options and a submit button; false, the default, shows result rows.
     */
    private Boolean bool_isselective = false;
    /**
     * Recreated on every prepareview, so setProcessing acts on whichever instance the last rebuild
     * made. Every constructor calls prepareview, so the field is set before any setter can run.
     */
    private ImageView imgvw_loader;
    /**
     * Result-mode rows in option order, so index i here matches index i of lst_options in onDraw.
     * It is assigned only when result mode has real options; otherwise it keeps its earlier value,
     * or stays null if it was never built.
     */
    private List<TextView> lst_txtvw_bars;

    public Cstm_Poll(Context context) {
        super(context);
        _context = context;
        prepareview();
    }

    public Cstm_Poll(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        prepareview();
    }

    public Cstm_Poll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _context = context;
        prepareview();
    }

    /**
     * Like setQuestion and setOptions, this rebuilds the whole view, so a spinner started with
     * setProcessing(true) becomes hidden and still again.
     */
    public void setSelectable(Boolean bool) {
        bool_isselective = bool;
        prepareview();
    }

    public void setQuestion(String _quest) {
        _question = _quest;
        prepareview();
    }

    public void setOptions(List<NameValuePair> lst) {
        lst_options = lst;
        prepareview();
    }

    /**
     * Starts or stops the spinner in the heading. INVISIBLE rather than GONE keeps the image's
     * space in the heading row.
     */
    public void setProcessing(Boolean _rel) {
        if (_rel) {
            imgvw_loader.setVisibility(VISIBLE);
            imgvw_loader.startAnimation(new AnimationUtils().loadAnimation(_context, R.anim.rotate));
        } else {
            imgvw_loader.setVisibility(INVISIBLE);
            imgvw_loader.clearAnimation();
        }
    }

    /**
     * Children are added in this order: heading, question, then either the options block and
     * submit button or the results block. Calling removeAllViews first keeps repeated calls from
     * stacking duplicate copies.
     */
    public void prepareview() {
        removeAllViews();
        // A LinearLayout skips onDraw by default; clearing this flag is what lets the bar pass in
        // onDraw run.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        setBackgroundColor(clr_white);
        setOrientation(LinearLayout.VERTICAL);

        //----------- Linearlayout heading ---------------
        LinearLayout lnlt_head = new LinearLayout(_context);
        lnlt_head.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        lnlt_head.setBackground(grad_head);
        lnlt_head.setOrientation(LinearLayout.HORIZONTAL);
        lnlt_head.setGravity(Gravity.CENTER_VERTICAL);

        final TextView txtvw_head = new TextView(_context);
        LayoutParams prms_headtxtvw = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the title take the leftover width, which pushes the loader image to the
        // right end.
        prms_headtxtvw.weight = 1;
        txtvw_head.setLayoutParams(prms_headtxtvw);
        txtvw_head.setPadding(20, 10, 10, 10);
        txtvw_head.setText("Polling Station");
        txtvw_head.setTextSize(14);
        txtvw_head.setTextColor(clr_white);
        lnlt_head.addView(txtvw_head);

        imgvw_loader = new ImageView(_context);
        LayoutParams prms_iv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        prms_iv.setMargins(2, 2, 2, 2);
        imgvw_loader.setLayoutParams(prms_iv);
        imgvw_loader.setVisibility(VISIBLE);
        imgvw_loader.setImageResource(R.drawable.ic_loader_lt);
        // Ends INVISIBLE: hidden but still measured, so showing it later does not shift the title.
        imgvw_loader.setVisibility(INVISIBLE);
        lnlt_head.addView(imgvw_loader);
        addView(lnlt_head);
        //----------- Linearlayout heading _end ------------

        //-------------- TextView Question ----------
        LayoutParams prms_question = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The one-pixel top margin used on each block and row leaves a thin gap between stacked
        // views, through which the parent's background shows as a separator.
        prms_question.setMargins(0, 1, 0, 0);
        prms_question.weight = 1;
        final TextView txtvw_quest = new TextView(_context);
        txtvw_quest.setLayoutParams(prms_question);
        txtvw_quest.setPadding(20, 30, 20, 30);
        txtvw_quest.setTextColor(clr_white);
        txtvw_quest.setText(_question);
        txtvw_quest.setTextSize(20);
        txtvw_quest.setTypeface(txtvw_quest.getTypeface(), Typeface.ITALIC);
        txtvw_quest.setBackground(grad_quest);
        addView(txtvw_quest);
        //---------------- TextView Question _end ----------------

        if (bool_isselective) {
            //-------------- TextViews Answers Options ---------------
            LayoutParams prms_answer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            prms_answer.setMargins(0, 1, 0, 0);
            prms_answer.weight = 1;
            final LinearLayout lnlt_ans = new LinearLayout(_context);
            lnlt_ans.setLayoutParams(prms_answer);
            lnlt_ans.setBackground(grad_opt);
            lnlt_ans.setOrientation(LinearLayout.VERTICAL);
            // With no options supplied, three placeholder rows labelled Option # 1 to Option # 3
            // are shown instead.
            if (lst_options.size() > 0) {
                for (int i = 0; i < lst_options.size(); i++) {
                    LayoutParams prms_txtvw = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    prms_txtvw.setMargins(0, 1, 0, 0);
                    prms_txtvw.weight = 1;
                    final TextView txtvw = new TextView(_context);
                    txtvw.setLayoutParams(prms_txtvw);
                    txtvw.setPadding(30, 30, 30, 30);
                    txtvw.setText(lst_options.get(i).getName());
                    txtvw.setTextSize(15);
                    txtvw.setTextColor(clr_white);
                    txtvw.setTypeface(txtvw.getTypeface(), Typeface.BOLD);
                    txtvw.setBackgroundColor(clr_black);
                    txtvw.setClickable(true);
                    // Single-choice highlight: every row in the block is reset to black, then the
                    // tapped row goes transparent so the block's gradient shows through it. The
                    // choice is only visual; nothing records which row was picked.
                    txtvw.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                for (int i = 0; i < lnlt_ans.getChildCount(); i++) {
                                    ((TextView) lnlt_ans.getChildAt(i)).setBackgroundColor(clr_black);
                                }
                            } catch (Exception c) {
                            }
                            txtvw.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });
                    lnlt_ans.addView(txtvw);
                }
            } else {
                // Placeholder rows highlight like real ones when tapped, but submit still reports
                // that no options were provided, since it checks lst_options and not the rows.
                for (int i = 0; i < 3; i++) {
                    LayoutParams prms_txtvw = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    prms_txtvw.setMargins(0, 1, 0, 0);
                    prms_txtvw.weight = 1;
                    final TextView txtvw = new TextView(_context);
                    txtvw.setLayoutParams(prms_txtvw);
                    txtvw.setPadding(30, 30, 30, 30);
                    txtvw.setText("Option # " + (i + 1));
                    txtvw.setTextSize(15);
                    txtvw.setTextColor(clr_white);
                    txtvw.setTypeface(txtvw.getTypeface(), Typeface.BOLD);
                    txtvw.setBackgroundColor(clr_black);
                    txtvw.setClickable(true);
                    txtvw.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                for (int i = 0; i < lnlt_ans.getChildCount(); i++) {
                                    ((TextView) lnlt_ans.getChildAt(i)).setBackgroundColor(clr_black);
                                }
                            } catch (Exception c) {
                            }
                            txtvw.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });
                    lnlt_ans.addView(txtvw);
                }
            }
            addView(lnlt_ans);
            //-------------- TextsViews Answers Options_end ---------------

            //-------------------- Button Submit -------------------
            StateListDrawable drawable_btn = new StateListDrawable();
            // The pressed entry must come before the empty state set, because a StateListDrawable
            // uses the first entry that matches and an empty set matches every state.
            drawable_btn.addState(new int[]{android.R.attr.state_pressed},
                    grad_sbmt_clckd);
            drawable_btn.addState(new int[]{}, grad_sbmt);

            LayoutParams prms_btn = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            prms_btn.setMargins(0, 1, 0, 0);
            prms_btn.weight = 1;
            final Button btn_submit = new Button(_context);
            btn_submit.setLayoutParams(prms_btn);
            btn_submit.setText("submit");
            btn_submit.setTextColor(clr_white);
            btn_submit.setBackground(drawable_btn);
            btn_submit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks only whether options were supplied; the highlighted row is not read.
                    if (lst_options.size() > 0) {
                        Toast.makeText(_context, "okok", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(_context, "*No Options Provided", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            addView(btn_submit);
            //-------------------- Button Submit_end -------------------

        } else {
            //--------- Non Selective -------------
            LayoutParams prms_ll = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            prms_ll.setMargins(0, 1, 0, 0);
            prms_ll.weight = 1;
            final LinearLayout lnlt_result = new LinearLayout(_context);
            lnlt_result.setLayoutParams(prms_ll);
            lnlt_result.setBackground(grad_opt);
            lnlt_result.setOrientation(LinearLayout.VERTICAL);
            if (lst_options.size() > 0) {
                // Replaced on each result-mode rebuild that has options, so onDraw styles the rows
                // just created.
                lst_txtvw_bars = new ArrayList<>();
                for (int i = 0; i < lst_options.size(); i++) {
                    String str_title = lst_options.get(i).getName();
                    String _val = lst_options.get(i).getValue();
                    LayoutParams prms_txtvw = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    prms_txtvw.setMargins(0, 1, 0, 0);
                    prms_txtvw.weight = 1;
                    final TextView txtvw = new TextView(_context);
                    txtvw.setLayoutParams(prms_txtvw);
                    txtvw.setPadding(30, 30, 30, 30);
                    // Empty or the text "null" displays as 0%; any other value is shown as given
                    // followed by %, e.g. name Yes with value "40" gives "Yes (40%)".
                    if (_val.isEmpty() || _val.equalsIgnoreCase(null) || _val.equalsIgnoreCase("null")) {
                        txtvw.setText(str_title + " (0%)");
                    } else {
                        txtvw.setText(str_title + " (" + _val + "%)");
                    }
                    txtvw.setTextSize(15);
                    txtvw.setTextColor(clr_white);
                    txtvw.setTypeface(txtvw.getTypeface(), Typeface.BOLD);
                    txtvw.setBackgroundColor(clr_black);
                    lnlt_result.addView(txtvw);
                    // Placeholder rows below are not added to this list, so they stay solid black
                    // with no bar.
                    lst_txtvw_bars.add(txtvw);
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    LayoutParams prms_txtvw = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    prms_txtvw.setMargins(0, 1, 0, 0);
                    prms_txtvw.weight = 1;
                    final TextView txtvw = new TextView(_context);
                    txtvw.setLayoutParams(prms_txtvw);
                    txtvw.setPadding(30, 30, 30, 30);
                    txtvw.setText("Option # " + (i + 1) + " (0%)");
                    txtvw.setTextSize(15);
                    txtvw.setTextColor(clr_white);
                    txtvw.setTypeface(txtvw.getTypeface(), Typeface.BOLD);
                    txtvw.setBackgroundColor(clr_black);
                    lnlt_result.addView(txtvw);
                }
            }
            addView(lnlt_result);
            //--------- Non Selective Layout ---------------
        }
    }

    /**
     * Runs after layout, when getWidth is known, which is why the bars are sized here rather than
     * in prepareview.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        _width = getWidth();
        _height = getHeight();
        Log.e(TAG, "onDraw: width::" + _width);
        Log.e(TAG, "onDraw: height::" + _height);

        // Errors are caught and logged. Examples are a null lst_txtvw_bars when no result rows
        // were built, or a non-numeric value rejected by Integer.valueOf.
        try {
            if (lst_txtvw_bars.size() > 0) {
                //-------- bar chart
                for (int i = 0; i < lst_txtvw_bars.size(); i++) {
                    TextView txtvw = lst_txtvw_bars.get(i);
                    String str_val = lst_options.get(i).getValue();
                    // Zero, empty and "null" values keep the plain black background, matching
                    // their 0% label.
                    if (!(str_val.equalsIgnoreCase("0") || str_val.equalsIgnoreCase(null) || str_val.equalsIgnoreCase("null") || str_val.isEmpty())) {
                        // barwidth is the black part on the right. For width 1000 and value 40:
                        // 1000 - 40000/100 = 600. Integer division drops fractions: width 1001 and
                        // value 33 gives 1001 - 33033/100 = 1001 - 330 = 671.
                        int barwidth = _width - ((_width * Integer.valueOf(str_val)) / 100);
                        Log.e(TAG, "prepareview: txtvw _width::" + txtvw.getWidth());
                        Log.e(TAG, "prepareview: barwidth::" + barwidth);
                        // Zero radii give square outer corners.
                        float[] outerR = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
                        // RoundRectShape insets are distances from each outer edge to an inner
                        // hole that is left unpainted. With right inset barwidth and bottom inset
                        // 1, the hole runs from the left edge to width - barwidth, down to one
                        // pixel above the bottom. Rows fill the widget's width, so in the example
                        // the left 400 px show the container gradient as the bar, and the right
                        // 600 px plus a 1 px bottom line stay black.
                        RectF inset = new RectF(0, 0, barwidth, 1);
                        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(
                                outerR, inset, null));
                        shape.getPaint().setColor(clr_black);
                        txtvw.setBackground(shape);
                    } else {
                        txtvw.setBackgroundColor(clr_black);
                    }
                }
            }
        } catch (Exception c) {
            Log.e(TAG, "onDraw: bars drawing error::" + c.toString());
        }
    }
}
