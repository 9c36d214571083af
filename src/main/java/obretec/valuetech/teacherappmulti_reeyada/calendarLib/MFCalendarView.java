/*
 * Builds its whole view tree once in the constructor and keeps the 42 day cells in an array;
 * refresh rewrites their text, tag, typeface and background for the shown month without creating
 * views. The month field stays on day 1 of the shown month. The header buttons move it and call
 * refresh, and setEvents replaces the marked-date set and calls refresh. Each cell's tag holds its
 * date string, which both the click handler and the event lookup use, so a date matches only when
 * written exactly as zero-padded yyyy-MM-dd.
 */
package obretec.valuetech.teacherappmulti_reeyada.calendarLib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * Month calendar built in code: a header with previous/next month buttons and the month title,
 * a row of weekday names and a 6 x 7 grid of days. Days listed by setEvents get a colored background.
 * Tapping a day reports it to the listener as "yyyy-MM-dd".
 */
public class MFCalendarView extends LinearLayout {

    /**
     * Opaque blue in ARGB form, the fill used for marked days.
     */
    private static final int EVENT_COLOR = 0xFF1565C0;

    /**
     * Pinned to day 1 in the constructor, so its weekday gives refresh the grid offset and adding
     * months never clamps to the end of a shorter month.
     */
    private final Calendar month = Calendar.getInstance();
    private final HashSet<String> events = new HashSet<>();
    /**
     * Six rows of seven cover the widest case: a 31-day month whose 1st falls in the last column
     * needs offset 6 plus 31 days, 37 cells.
     */
    private final TextView[] cells = new TextView[42];
    private final TextView title;
    private onMFCalendarViewListener listener;

    public MFCalendarView(Context context) {
        this(context, null);
    }

    public MFCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView prev = headerButton("<", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        header.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f));
        header.addView(headerButton(">", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(header);

        // Weekday names, starting with the first day of the week of the device locale.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        LinearLayout weekRow = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            // getShortWeekdays is indexed 1 (Sunday) to 7 (Saturday). This rotates the names from
            // the locale's first day; with Monday (2) first, the indexes run 2 to 7, then (1 + 6)
            // % 7 + 1 = 1 gives Sunday last.
            name.setText(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            weekRow.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(weekRow);

        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                // Ten density-independent pixels of vertical padding, converted to pixels.
                int pad = (int) (10 * getResources().getDisplayMetrics().density);
                cell.setPadding(0, pad, 0, pad);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank cells carry a null tag, so taps outside the month are ignored.
                        if (listener != null && cell.getTag() != null) {
                            listener.onDateChanged((String) cell.getTag());
                        }
                    }
                });
                cells[r * 7 + c] = cell;
                row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row);
        }
        // Runs last, once the title and every cell exist, because refresh touches them all.
        refresh();
    }

    public void setOnCalendarViewListener(onMFCalendarViewListener l) {
        listener = l;
    }

    /**
     * Replaces the marked days; each entry is "yyyy-MM-dd" (duplicates are fine).
     */
    public void setEvents(ArrayList<String> dates) {
        events.clear();
        // A set stores a repeated date once and lets refresh test each cell with a single hash
        // lookup.
        events.addAll(dates);
        refresh();
    }

    private TextView headerButton(String text, final int step) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(22);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                month.add(Calendar.MONTH, step);
                refresh();
                if (listener != null) {
                    // Calendar.MONTH counts from 0, so 1 is added to report January as 1.
                    listener.onDisplayedMonthChanged(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR), monthName());
                }
            }
        });
        return button;
    }

    private String monthName() {
        return new SimpleDateFormat("MMMM", Locale.getDefault()).format(month.getTime());
    }

    /**
     * Redraws the grid for the shown month; cells outside the month are blank and not tappable.
     */
    private void refresh() {
        title.setText(monthName() + " " + month.get(Calendar.YEAR));
        // Counts the blank cells before day 1. With weeks starting on Sunday (1) and the 1st on a
        // Wednesday (4), (4 - 1 + 7) % 7 = 3, so cell 3 shows 1. The +7 keeps the result
        // non-negative.
        int offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        // Today's cell is bold only when the shown month and year are the current ones.
        boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == month.get(Calendar.MONTH);

        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - offset + 1;
            if (day < 1 || day > days) {
                cell.setText("");
                cell.setTag(null);
                cell.setBackground(null);
                continue;
            }
            // Locale.ENGLISH forces ASCII digits, so the tag matches the strings given to
            // setEvents and the one reported to the listener.
            String date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day);
            cell.setText(String.valueOf(day));
            cell.setTag(date);
            cell.setTypeface(thisMonth && day == today.get(Calendar.DAY_OF_MONTH) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (events.contains(date)) {
                GradientDrawable mark = new GradientDrawable();
                mark.setCornerRadius(8 * getResources().getDisplayMetrics().density);
                mark.setColor(EVENT_COLOR);
                cell.setBackground(mark);
                cell.setTextColor(Color.WHITE);
            } else {
                // Both branches set the background and text color because each cell is reused from
                // month to month.
                cell.setBackground(null);
                cell.setTextColor(Color.BLACK);
            }
        }
    }
}
