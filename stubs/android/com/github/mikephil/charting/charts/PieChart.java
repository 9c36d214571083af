// Stand-in for MPAndroidChart v2 (com.github.PhilJay:MPAndroidChart), a library that no registry
// the build can use serves. Only the members the app calls, with the v2 signatures.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Pie chart: one slice per entry, its angle in proportion to the value, filled with the data
 * set's color for that slice and labelled with the value and its x label. Slices start at the
 * top and go clockwise. Optional: a hole in the middle, a description text at the bottom right
 * and a legend row at the bottom.
 */
public class PieChart extends View {

    private PieData data;
    private boolean drawHole = true;
    /**
     * Empty here, so no description is drawn until one is set, whereas MPAndroidChart v2 starts
     * with the text "Description" and draws it.
     */
    private String description = "";
    private final Legend legend = new Legend();
    private float phase = 1f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final DecimalFormat format = new DecimalFormat("###,##0.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setDescription(String desc) {
        description = desc;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Grows the slices from nothing to full over the longer of the two durations.
     */
    public void animateXY(int durationMillisX, int durationMillisY) {
        // One animator drives both phases over the longer duration, unlike MPAndroidChart, which
        // animates the X and Y phases separately, each over its own duration.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart draws its no-data message
        // instead.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> labels = data.getXVals();

        float legendHeight = legend.isEnabled() ? dp(20) : 0;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight);
        if (size <= 0) {
            return;
        }
        float radius = size / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + radius;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float total = 0;
        for (Entry e : entries) {
            total += e.getVal();
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(set.getValueTextSize()));
        textPaint.setTypeface(set.getValueTypeface());
        float angle = 270f;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            Entry e = entries.get(i);
            float sweep = e.getVal() / total * 360f * phase;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);

            if (e.getVal() > 0) {
                // Value (and x label, when not empty) at the middle of the slice.
                double mid = Math.toRadians(angle + sweep / 2f);
                float r = drawHole ? radius * 0.75f : radius * 0.6f;
                float x = cx + (float) (r * Math.cos(mid));
                float y = cy + (float) (r * Math.sin(mid));
                textPaint.setColor(set.getValueTextColor());
                canvas.drawText(format.format(e.getVal()), x, y, textPaint);
                String label = e.getXIndex() < labels.size() ? labels.get(e.getXIndex()) : "";
                if (label != null && !label.isEmpty()) {
                    canvas.drawText(label, x, y + textPaint.getTextSize(), textPaint);
                }
            }
            angle += sweep;
        }

        // Only a plain white hole is drawn here, whereas MPAndroidChart by default also draws a
        // translucent ring around the hole.
        if (drawHole) {
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 0.5f, slicePaint);
        }

        textPaint.setTypeface(null);
        textPaint.setTextSize(dp(9));
        textPaint.setColor(Color.BLACK);
        if (description != null && !description.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - legendHeight, textPaint);
        }

        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float x = getPaddingLeft();
            float y = getHeight() - getPaddingBottom() - dp(6);
            for (int i = 0; i < labels.size(); i++) {
                slicePaint.setColor(set.getColor(i));
                canvas.drawRect(x, y - dp(8), x + dp(8), y, slicePaint);
                x += dp(12);
                canvas.drawText(labels.get(i), x, y, textPaint);
                x += textPaint.measureText(labels.get(i)) + dp(10);
            }
        }
    }
}
