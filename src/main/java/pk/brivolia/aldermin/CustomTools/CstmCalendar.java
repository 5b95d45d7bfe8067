/*
 * Builds a month-view calendar widget entirely in code, rebuilding every child view each time
 * prepareview runs. Two Calendar fields drive it: c holds the highlighted date shown in the header
 * and ringed in the grid, and c2 holds the month on display, which the previous/next buttons move.
 * setDate, setEvent, isEditable and every constructor change that state and then call prepareview
 * themselves, so callers never trigger a redraw separately. Events arrive as ContentValues whose
 * date string and "type" decide each day's circle colour and button tag. Clicks read those tags
 * back: in editable mode they show the selected date and event title in a bottom bar, otherwise
 * they show the event's title and description in a Snackbar.
 */
package pk.brivolia.aldermin.CustomTools;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import pk.brivolia.aldermin.R;

public class CstmCalendar extends LinearLayout {


    /**
     * Top margin in pixels placed above the day grid table.
     */
    int margin_h_f = 20;
    String TAG = CstmCalendar.class.getSimpleName();

    /**
     * When true, tapping a day selects it and the bottom selection bar is built; when false, taps
     * only show event details and no bottom bar exists.
     */
    Boolean bool_isEditable = true;

    /**
     * Scanned for every grid cell during a build; each entry needs a date under the key named by
     * R.string.TAG_SI_EVENTS_SDATE and a "type" value, and a day button's tag holds the index of
     * its matching entry as the list stood during the last prepareview.
     */
    ArrayList<ContentValues> arrlst_event = new ArrayList<>();
    Context _context;
    /**
     * Highlighted date: its weekday and full date fill the header, and its day gets the
     * purple-stroke ring when it falls in the displayed month.
     */
    Calendar c;
    /**
     * Displayed month; the navigation buttons change only this calendar, so the header date stays
     * fixed while the grid pages.
     */
    Calendar c2;
    /**
     * These resource lookups run as field initialisers, after the LinearLayout super constructor
     * returns and before each constructor body calls prepareview, so the colours are ready for the
     * first build.
     */
    int clr_purple = getResources().getColor(R.color.colorPrimary);
    int clr_purpledark = getResources().getColor(R.color.colorPrimaryDark);
    int clr_black = getResources().getColor(R.color.base_black);
    int clr_grey = getResources().getColor(R.color.base_grey);
    int clr_white = getResources().getColor(R.color.white);
    int clndr_bg = getResources().getColor(R.color.clndr_bg);

    int clr_dayshead = getResources().getColor(R.color.colorPrimary);
    int clr_days = getResources().getColor(R.color.base_black);

    /**
     * Formatted date of the displayed month's current day, replaced by the day a user taps.
     */
    String selecteddate;
    /**
     * Created only when bool_isEditable is true; only the editable click listeners write to these
     * two labels.
     */
    TextView txtvw_slctdts;
    TextView txtvw_eventname;

    public CstmCalendar(Context context) {
        super(context);
        _context = context;
        // Both calendars start at the current moment, so the grid opens on this month with today
        // ringed.
        c = Calendar.getInstance();
        c2 = Calendar.getInstance();
        prepareview();
    }

    public CstmCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        c = Calendar.getInstance();
        c2 = Calendar.getInstance();
        prepareview();
    }

    public CstmCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _context = context;
        c = Calendar.getInstance();
        c2 = Calendar.getInstance();
        prepareview();
    }


    /**
     * Takes a 1-based month (1 = January) and converts it to Calendar's 0-based field; c and c2
     * get the same date, so the grid jumps to that month and rings that day.
     */
    public void setDate(int day, int month, int year) {
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.YEAR, year);

        c2.set(Calendar.DAY_OF_MONTH, day);
        c2.set(Calendar.MONTH, month - 1);
        c2.set(Calendar.YEAR, year);

        // The logged month is Calendar's 0-based value, one less than the month passed in.
        Log.e(TAG, "setDate: selected dates" + c.get(Calendar.DAY_OF_MONTH) + "/" +
                c.get(Calendar.MONTH) + "/" + c.get(Calendar.YEAR));

        Log.e(TAG, "setDate: selected dates" + c2.get(Calendar.DAY_OF_MONTH) + "/" +
                c2.get(Calendar.MONTH) + "/" + c2.get(Calendar.YEAR));
        prepareview();
    }

    /**
     * Resets both calendars to now, discarding any date set earlier, and replaces the event list
     * with a new one holding only this entry.
     */
    public void setEvent(ContentValues contentValues) {
        c = Calendar.getInstance();
        c2 = Calendar.getInstance();
        arrlst_event = new ArrayList<>();
        arrlst_event.add(contentValues);
        prepareview();
    }

    /**
     * Same reset as the single-entry overload, but the field refers to the caller's list rather
     * than a new one.
     */
    public void setEvent(ArrayList<ContentValues> arrlst_ContentValues) {
        c = Calendar.getInstance();
        c2 = Calendar.getInstance();
        this.arrlst_event = arrlst_ContentValues;
        prepareview();
    }


    /**
     * Rebuilds because this flag decides which click listeners are attached and whether the bottom
     * bar exists.
     */
    public void isEditable(Boolean bool_isEditable) {
        this.bool_isEditable = bool_isEditable;
        prepareview();
    }

    Typeface font_cal, font_cal2, font_cal_bold;


    /**
     * Tears down and recreates the header, the weekday row, the day grid and, when editable, the
     * bottom bar, all from c, c2, arrlst_event and bool_isEditable. Because the old views are
     * discarded, any day the user tapped loses its highlight on each call, including the calls the
     * month buttons make.
     */
    public void prepareview() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes arr_days from
        // 0; Sunday reads index 0.
        String str_day = "" + getResources().getStringArray(R.array.arr_days)[c.get(Calendar.DAY_OF_WEEK) - 1];
        String str_date_and_year_header = date_tostring(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
        String str_month_full;
        // c2's month index 0–11 selects the full month name for the header.
        str_month_full = "" + getResources().getStringArray(R.array.arr_months)[c2.get(Calendar.MONTH)];
        // Declared final so the navigation and day-click listeners created below can capture the
        // month and year this build displays.
        final int int_date = c2.get(Calendar.DAY_OF_MONTH);
        final int month = c2.get(Calendar.MONTH);
        final int year = c2.get(Calendar.YEAR);
        // Weekday of the 1st, 1 (Sunday) to 7 (Saturday); it is the 1-based grid column where day
        // 1 appears.
        int day_of_month = getfirstdayofmonth(month, year);
        // Default selection text is the displayed month's current day.
        selecteddate = date_tostring(int_date, month, year);

        int no_of_days_in_current_month = c2.getActualMaximum(Calendar.DAY_OF_MONTH);


        font_cal = Typeface.createFromAsset(_context.getAssets(), "fonts/segan.ttf");
        font_cal2 = Typeface.createFromAsset(_context.getAssets(), "fonts/acid_reg.otf");
        font_cal_bold = Typeface.createFromAsset(_context.getAssets(), "fonts/acid_bold.otf");

        try {
            // Clears the previous build so repeated calls don't stack views.
            removeAllViews();
        } catch (Exception ex) {

        }
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(clr_white);

        {//CALENDAR HEADER
            // Header row: day name and full date take the leftover width (weight 1), followed by
            // the previous button, the month and year label, and the next button.
            LinearLayout ll_calHead = new LinearLayout(_context);
            ll_calHead.setOrientation(LinearLayout.HORIZONTAL);
            ll_calHead.setGravity(Gravity.CENTER);
            ll_calHead.setPadding(5, 10, 5, 10);
            ll_calHead.setBackgroundColor(clr_purple);

            {
                TextView txtvw_day = new TextView(_context);
                LayoutParams layoutParams1_txtvwDay = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams1_txtvwDay.weight = 1;
                txtvw_day.setLayoutParams(layoutParams1_txtvwDay);
                txtvw_day.setTextSize(10);
                txtvw_day.setTextColor(clr_white);
                txtvw_day.setText(str_day.toUpperCase() + "\n" + str_date_and_year_header);
                txtvw_day.setPadding(10, 10, 10, 10);

                ll_calHead.addView(txtvw_day);
            }


            {
                ImageButton imgbtn_prev = new ImageButton(_context);
                imgbtn_prev.setImageResource(R.drawable.ic_cal_back);
                imgbtn_prev.setBackgroundColor(0);

                imgbtn_prev.setPadding(5, 5, 5, 5);

                imgbtn_prev.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Moving to day 1 before changing the month stops a lenient Calendar from
                        // rolling over; e.g. stepping back from the 31st into a 30-day month would
                        // give day 31, which normalises into the following month.
                        c2.set(Calendar.DAY_OF_MONTH, 1);
                        // month is the value captured at build time, which matches c2's month
                        // because each click rebuilds; January (0) wraps to December of the
                        // previous year.
                        if (month == 0) {
                            c2.set(Calendar.MONTH, 11);
                            c2.set(Calendar.YEAR, c2.get(Calendar.YEAR) - 1);
                        } else {
                            c2.set(Calendar.MONTH, c2.get(Calendar.MONTH) - 1);
                        }
                        prepareview();
                    }
                });
                ll_calHead.addView(imgbtn_prev);
            }


            {
                TextView txtvw_month = new TextView(_context);
                txtvw_month.setTextSize(10);
                txtvw_month.setTextColor(clr_white);
                txtvw_month.setGravity(Gravity.CENTER);
                txtvw_month.setText(str_month_full.toUpperCase() + " " + year);
                txtvw_month.setPadding(10, 10, 10, 10);

                ll_calHead.addView(txtvw_month);
            }


            {
                ImageButton imgbtn_next = new ImageButton(_context);
                imgbtn_next.setImageResource(R.drawable.ic_cal_next);
                imgbtn_next.setBackgroundColor(0);

                imgbtn_next.setPadding(5, 5, 5, 5);
                imgbtn_next.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        c2.set(Calendar.DAY_OF_MONTH, 1);
                        // December (11) wraps to January of the next year.
                        if (month == 11) {
                            c2.set(Calendar.MONTH, 0);
                            c2.set(Calendar.YEAR, c2.get(Calendar.YEAR) + 1);

                        } else {
                            c2.set(Calendar.MONTH, c2.get(Calendar.MONTH) + 1);
                        }
                        prepareview();

                    }
                });
                ll_calHead.addView(imgbtn_next);
            }

            this.addView(ll_calHead);
        }
        {
            LinearLayout ll_divider = new LinearLayout(_context);
            // A 5-pixel strip separates the header from the grid; an identical strip follows the
            // grid.
            ll_divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5));
            ll_divider.setBackgroundColor(clr_purpledark);
            this.addView(ll_divider);
        }

        TableRow.LayoutParams layoutParams_TxtvwDays;

        {//Calendar Body
            // Weight 1 lets the table take the leftover height in this vertical layout.
            LinearLayout.LayoutParams layoutParams_body = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            layoutParams_body.setMargins(0, margin_h_f, 0, 0);
            TableLayout tablelayoutbody = new TableLayout(_context);
            tablelayoutbody.setLayoutParams(layoutParams_body);
            tablelayoutbody.setPadding(5, 5, 5, 5);


            TableRow tbrow;
            {
                tbrow = new TableRow(_context);
                // Weight 1 on each header cell splits the row into seven equal columns; the same
                // params object is reused later for the two labels in the bottom bar.
                layoutParams_TxtvwDays = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);


                for (int i = 0; i < 7; i++) {
                    TextView txtvw = new TextView(_context);
                    txtvw.setTextSize(12);
                    txtvw.setTextColor(clr_dayshead);
                    txtvw.setGravity(Gravity.CENTER);
                    // Needs at least seven entries; day 1 is placed in column day_of_month, so the
                    // first column must be the weekday Calendar numbers 1 (Sunday).
                    txtvw.setText(getResources().getStringArray(R.array.arr_days_short)[i]);
                    txtvw.setTypeface(null, Typeface.BOLD);

                    txtvw.setPadding(10, 10, 10, 10);
                    txtvw.setLayoutParams(layoutParams_TxtvwDays);

                    tbrow.addView(txtvw);
                }
                tablelayoutbody.addView(tbrow);
            }
            // a sixth week row is only needed when the month spills past five weeks
            int no_of_rows;
            // Worked case: with the 1st in column d there are d−1 blank cells, so five rows (35
            // cells) suffice when d−1+days ≤ 35. For d = 6 a 31-day month needs 36 cells, and for
            // d = 7 a 30-day month also needs 36, so both get six rows; d ≤ 5 always fits.
            if (day_of_month < 6 || (day_of_month == 6 && no_of_days_in_current_month < 31) || (day_of_month == 7 && no_of_days_in_current_month < 30)) {
                no_of_rows = 5;
            } else {
                no_of_rows = 6;
            }

            // Count of day numbers already placed; it stays 0 through the leading blank cells and
            // keeps rising past the month's length in trailing ones.
            int int_cnter = 0;
            ArrayList<ImageButton> arrlst_imgbtns = new ArrayList<>();
            ArrayList<TextView> arrlst_txtvws = new ArrayList<>();

            // Key for the highlighted date with a 0-based month; it matches a cell only when the
            // grid shows c's month and year.
            String str_date_time_curr = c.get(Calendar.DAY_OF_MONTH) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.YEAR);

            for (int i = 0; i < no_of_rows; i++) {

                tbrow = new TableRow(_context);
                for (int j = 1; j <= 7; j++) {
                    // Default text colour; a matched event switches it to white to stand out on
                    // the coloured circle.
                    int txtclr = getResources().getColor(R.color.base_black);
                    RelativeLayout relLayout_txtvwImgbtn = new RelativeLayout(_context);
                    TableRow.LayoutParams layoutParams_relLayout_txtvwImgbtn = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
                    relLayout_txtvwImgbtn.setLayoutParams(layoutParams_relLayout_txtvwImgbtn);
                    relLayout_txtvwImgbtn.setGravity(Gravity.CENTER);


                    //ImageButton
                    {

                        //Imagebutton
                        {
                            RelativeLayout.LayoutParams layoutParams_ImgBtn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            layoutParams_ImgBtn.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            ImageButton img_btn_date = new ImageButton(_context);
                            img_btn_date.setImageResource(R.drawable.circle_white);
                            img_btn_date.setBackgroundColor(0);
                            img_btn_date.setLayoutParams(layoutParams_ImgBtn);


                            // Tests int_cnter + 1 because the counter is incremented only after
                            // this block; e.g. the first visible cell tests day 1 and then shows
                            // "1". Leading blank cells also test day 1 but stay hidden. The tag
                            // stored here is the drawable id, which the click code later uses to
                            // restore the ring.
                            if ((int_cnter + 1 + "-" + month + "-" + year).equals(str_date_time_curr)) {
                                img_btn_date.setImageResource(R.drawable.circle_purple_stroke);
                                img_btn_date.setTag(R.drawable.circle_purple_stroke);
                            }
                            Log.e(TAG, "prepareview: Events count::" + arrlst_event.size());
                            if (arrlst_event.size() > 0) {
                                for (int k = 0; k < arrlst_event.size(); k++) {
                                    ContentValues _item = arrlst_event.get(k);
                                    String date = _item.getAsString(getResources().getString(R.string.TAG_SI_EVENTS_SDATE));
                                    // Event dates must read year-month-day with a 1-based month
                                    // and no zero padding; for month index 2 and day 7 the built
                                    // string is "year-3-7", so "year-03-07" would never match.
                                    if (date.equals(year + "-" + (month + 1) + "-" + (int_cnter + 1))) {

                                        Log.e(TAG, "prepareview: date::" + _item.getAsString(getResources().getString(R.string.TAG_SI_EVENTS_SDATE)));
                                        Log.e(TAG, "prepareview: date2::" + year + "-" + (month + 1) + "-" + (int_cnter + 1));
                                        Log.e(TAG, "prepareview: type::" + _item.getAsString("type"));

                                        // Type picks the circle colour and the tag becomes the
                                        // event's index k, replacing any ring tag; an unknown type
                                        // keeps the current circle and tag, yet the text still
                                        // turns white.
                                        if (_item.getAsString("type").equals("event")) {
                                            img_btn_date.setImageResource(R.drawable.circle_black);
                                            img_btn_date.setTag(k);
                                        } else if (_item.getAsString("type").equals("dues")) {
                                            img_btn_date.setImageResource(R.drawable.circle_red);
                                            img_btn_date.setTag(k);

                                        } else if (_item.getAsString("type").equals("exam")) {
                                            img_btn_date.setImageResource(R.drawable.circle_orange);
                                            img_btn_date.setTag(k);

                                        } else if (_item.getAsString("type").equals("holiday")) {
                                            img_btn_date.setImageResource(R.drawable.circle_green);
                                            img_btn_date.setTag(k);

                                        }
                                        txtclr = clr_white;
                                        // Only the first matching event in list order decorates a
                                        // day.
                                        break;
                                    }

                                }
                            }
                            relLayout_txtvwImgbtn.addView(img_btn_date);
                            // Buttons and labels are appended in the same order, so index i in
                            // both lists belongs to the same cell, including hidden leading and
                            // trailing cells.
                            arrlst_imgbtns.add(img_btn_date);
                        }
                        //TextView
                        {
                            RelativeLayout.LayoutParams layoutParams_TextView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            layoutParams_TextView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            TextView txtvw_date = new TextView(_context);
                            txtvw_date.setTextSize(10);
                            txtvw_date.setTextColor(txtclr);
                            // Placeholder text; the branch below overwrites it once the counter is
                            // updated.
                            txtvw_date.setText("" + int_cnter);
                            txtvw_date.setLayoutParams(layoutParams_TextView);
                            txtvw_date.setGravity(Gravity.CENTER);

                            relLayout_txtvwImgbtn.addView(txtvw_date);
                            arrlst_txtvws.add(txtvw_date);

                            // A cell before the month's first weekday is hidden and leaves the
                            // counter at 0; from the first visible cell on, every cell increments
                            // it and shows the new value.
                            if (int_cnter == 0) {
                                if (j < day_of_month) {
                                    relLayout_txtvwImgbtn.setVisibility(View.INVISIBLE);
                                } else {
                                    relLayout_txtvwImgbtn.setVisibility(View.VISIBLE);
                                    int_cnter++;
                                    txtvw_date.setText("" + int_cnter);
                                }


                            } else {
                                relLayout_txtvwImgbtn.setVisibility(View.VISIBLE);
                                int_cnter++;
                                txtvw_date.setText("" + int_cnter);
                            }


                        }
                    }


                    // Once the counter passes the month length the cell is a trailing blank; e.g.
                    // in a 30-day month the cell that would show 31 is hidden.
                    if (int_cnter > no_of_days_in_current_month) {
                        relLayout_txtvwImgbtn.setVisibility(View.INVISIBLE);
                        int_cnter++;
                    }

                    tbrow.addView(relLayout_txtvwImgbtn);
                }
                tablelayoutbody.addView(tbrow);
            }
            this.addView(tablelayoutbody);

            if (bool_isEditable) {
                for (int i = 0; i < arrlst_imgbtns.size(); i++) {
                    final ImageButton imgbtns = arrlst_imgbtns.get(i);
                    final TextView txtvw = arrlst_txtvws.get(i);
                    final int finalI = i;
                    // On tap: fill this cell purple, show its formatted date in the bottom bar and
                    // look up its event title, then repaint every other cell to its build-time
                    // look, so only the latest tap stays purple.
                    imgbtns.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imgbtns.setImageResource(R.drawable.circle_purple);
                            txtvw.setTextColor(clr_white);
                            int int_dayOfMonth = Integer.valueOf(txtvw.getText().toString());
                            // Uses the month and year captured at build time, which are c2's, so
                            // the selection always lies in the displayed month.
                            selecteddate = date_tostring(int_dayOfMonth, month, year);
                            txtvw_slctdts.setText(selecteddate);

                            if (arrlst_event.size() > 0) {
                                try {
                                    for (int l = 0; l < arrlst_event.size(); l++) {
                                        // The tag is compared as an Integer event index; a cell
                                        // with no tag returns null here, the call throws, and the
                                        // catch shows "NO EVENT".
                                        if (imgbtns.getTag().equals(l)) {
                                            ContentValues _item = arrlst_event.get(l);
                                            String str_title = _item.getAsString(getResources().getString(R.string.TAG_SI_EVENTS_TITLE));
                                            txtvw_eventname.setText(str_title);
                                            break;
                                        } else {
                                            txtvw_eventname.setText("NO EVENT");
                                        }

                                    }
                                } catch (Exception ex) {
                                    txtvw_eventname.setText("NO EVENT");
                                }

                            } else {
                                txtvw_eventname.setText("NO EVENT");
                            }


                            // Restores every other cell: a ringed cell gets its ring and black
                            // text back, an event cell gets its type's circle with white text, and
                            // anything else, including untagged cells whose null tag throws into
                            // the catch, returns to a white circle with black text.
                            for (int j = 0; j < arrlst_imgbtns.size(); j++) {
                                if (j != finalI) {
                                    ImageButton imgbtn1 = arrlst_imgbtns.get(j);
                                    TextView txtvw1 = arrlst_txtvws.get(j);
                                    try {
                                        if (imgbtn1.getTag().equals(R.drawable.circle_purple_stroke)) {
                                            imgbtn1.setImageResource(R.drawable.circle_purple_stroke);
                                            txtvw1.setTextColor(clr_black);
                                        } else {

                                            if (arrlst_event.size() > 0) {
                                                for (int k = 0; k < arrlst_event.size(); k++) {
                                                    // Non-matching indices before the match paint the
                                                    // cell white first; the matching index then
                                                    // overwrites that and ends the loop.
                                                    if (imgbtn1.getTag().equals(k)) {
                                                        ContentValues _item = arrlst_event.get(k);
                                                        if (_item.getAsString("type").equals("event")) {
                                                            imgbtn1.setImageResource(R.drawable.circle_black);
                                                            txtvw1.setTextColor(clr_white);
                                                            break;
                                                        } else if (_item.getAsString("type").equals("dues")) {
                                                            imgbtn1.setImageResource(R.drawable.circle_red);
                                                            txtvw1.setTextColor(clr_white);
                                                            break;
                                                        } else if (_item.getAsString("type").equals("exam")) {
                                                            imgbtn1.setImageResource(R.drawable.circle_orange);
                                                            txtvw1.setTextColor(clr_white);
                                                            break;
                                                        } else if (_item.getAsString("type").equals("holiday")) {
                                                            imgbtn1.setImageResource(R.drawable.circle_green);
                                                            txtvw1.setTextColor(clr_white);
                                                            break;
                                                        }
                                                        break;
                                                    } else {
                                                        imgbtn1.setImageResource(R.drawable.circle_white);
                                                        txtvw1.setTextColor(clr_black);
                                                    }

                                                }
                                            } else {
                                                imgbtn1.setImageResource(R.drawable.circle_white);
                                                txtvw1.setTextColor(clr_black);
                                            }

                                        }
                                    } catch (Exception ex) {
                                        imgbtn1.setImageResource(R.drawable.circle_white);
                                        txtvw1.setTextColor(clr_black);
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                // Read-only mode wires clicks only when events exist; a tagged cell shows its
                // event's title and description in a Snackbar that stays until dismissed.
                if (arrlst_event.size() > 0) {
                    for (int i = 0; i < arrlst_imgbtns.size(); i++) {
                        final ImageButton imgbtn = arrlst_imgbtns.get(i);

                        imgbtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    for (int l = 0; l < arrlst_event.size(); l++) {
                                        if (imgbtn.getTag().equals(l)) {
                                            ContentValues _item = arrlst_event.get(l);

                                            String str_title = _item.getAsString(getResources().getString(R.string.TAG_SI_EVENTS_TITLE));
                                            String str_desc = _item.getAsString(getResources().getString(R.string.TAG_SI_EVENTS_DESC));
                                            Snackbar.make(v, str_title + "\n" + str_desc, Snackbar.LENGTH_INDEFINITE)
                                                    .setAction("ok", new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                        }
                                                    })
                                                    .setActionTextColor(clr_white)
                                                    .show();
                                            break;
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Cells without an event tag return a null tag, so the equals
                                    // call throws and the tap is only logged.
                                    Log.e(TAG, "onClick: is editable false imgbtn click error::" + ex.toString());
                                }
                            }
                        });
                    }
                }
            }
        }

        {
            LinearLayout.LayoutParams layoutParams_body = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5);

            LinearLayout ll_divider = new LinearLayout(_context);
            ll_divider.setLayoutParams(layoutParams_body);
            ll_divider.setBackgroundColor(clr_purpledark);
            this.addView(ll_divider);

        }


        // The bottom bar exists only in editable mode, which is why only the editable click
        // handlers above touch its two labels.
        if (bool_isEditable) {
            //Bottom Selected Date
            {
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
                LinearLayout ll_calSelectDate = new LinearLayout(_context);
                ll_calSelectDate.setOrientation(LinearLayout.HORIZONTAL);
                ll_calSelectDate.setGravity(Gravity.CENTER);
                ll_calSelectDate.setLayoutParams(layoutParams1);
                ll_calSelectDate.setBackgroundColor(clr_purple);
                ll_calSelectDate.setPadding(5, 5, 5, 5);
                {
                    txtvw_slctdts = new TextView(_context);
                    txtvw_slctdts.setTextSize(10);
                    txtvw_slctdts.setTextColor(clr_white);
                    txtvw_slctdts.setText("NO DATE SELECTED");
                    txtvw_slctdts.setTypeface(null, Typeface.BOLD);

                    txtvw_slctdts.setPadding(10, 10, 10, 10);
                    // Reusing the weight-1 params gives the date label and the event label equal
                    // shares of the bar on either side of the plus button.
                    txtvw_slctdts.setLayoutParams(layoutParams_TxtvwDays);

                    ll_calSelectDate.addView(txtvw_slctdts);
                }


                {
                    ImageButton imgbtn_plus = new ImageButton(_context);
                    imgbtn_plus.setImageResource(R.drawable.ic_cal_plus);
                    imgbtn_plus.setBackgroundColor(0);

                    imgbtn_plus.setPadding(5, 5, 5, 5);
                    imgbtn_plus.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The placeholder text doubles as the "nothing selected" flag; tapping
                            // any day replaces it, so the second message shows once a day has been
                            // chosen.
                            if (txtvw_slctdts.getText().equals("NO DATE SELECTED")) {
                                Toast.makeText(_context, "Please select a date!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(_context, "Work is in progress!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    ll_calSelectDate.addView(imgbtn_plus);
                }
                {
                    txtvw_eventname = new TextView(_context);
                    txtvw_eventname.setTextSize(10);
                    txtvw_eventname.setTextColor(clr_white);
                    txtvw_eventname.setGravity(Gravity.RIGHT);
                    txtvw_eventname.setText("NO EVENT");
                    txtvw_eventname.setTypeface(null, Typeface.BOLD);

                    txtvw_eventname.setPadding(10, 10, 10, 10);
                    txtvw_eventname.setLayoutParams(layoutParams_TxtvwDays);

                    ll_calSelectDate.addView(txtvw_eventname);
                }
                this.addView(ll_calSelectDate);
            }
        }
    }


    /**
     * Formats a day, a 0-based month and a year; e.g. 22 with month 2 gives "22nd MARCH, "
     * followed by the year. 11–13 are checked first so they take "th" (11th, not 11st); otherwise
     * a last digit of 1, 2 or 3 gives st, nd or rd (21st, 22nd, 23rd). A month outside 0–11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String date_tostring(int int_date, int month, int year) {
        String[] arrmonths = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        String str_month = arrmonths[month];
        String str_date = "";
        if (int_date >= 11 && int_date <= 13) {
            str_date = int_date + "th" + " " + str_month.toUpperCase() + ", " + year;
        } else if (String.valueOf(int_date).endsWith("1")) {
            str_date = int_date + "st" + " " + str_month.toUpperCase() + ", " + year;
        } else if (String.valueOf(int_date).endsWith("2")) {
            str_date = int_date + "nd" + " " + str_month.toUpperCase() + ", " + year;
        } else if (String.valueOf(int_date).endsWith("3")) {
            str_date = int_date + "rd" + " " + str_month.toUpperCase() + ", " + year;
        } else {
            str_date = int_date + "th" + " " + str_month.toUpperCase() + ", " + year;
        }
        return str_date;
    }


    //fuction for getting first day of month
    public int getfirstdayofmonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month so today's day number can't overflow a shorter
        // target month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        int day_of_month = calendar.get(Calendar.DAY_OF_WEEK);
        return day_of_month;
    }
}
