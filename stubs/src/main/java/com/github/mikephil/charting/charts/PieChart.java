/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): only the members this app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/**
 * A pie (a ring when the hole is on) with one slice per entry, clockwise from the top, each in its
 * colour with its value written on it and, if enabled, its label below the value.
 */
public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private boolean mDrawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Slices then show their share of the sum of all slices in percent instead of their value. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    /** No see-through ring is drawn around the hole here. */
    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    /** No centre text is given here. */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /** One legend entry per slice: its colour and its label. */
    @Override
    protected void collectLegend(List<Integer> colors, List<String> labels) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            colors.add(set.getColor(i));
            labels.add(set.getEntryForIndex(i).getLabel());
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        float radius = Math.min(content.width(), content.height()) / 2f;
        if (total <= 0f || radius <= 0f) {
            return;
        }
        float cx = content.centerX();
        float cy = content.centerY();
        float inner = mDrawHole ? radius * mHoleRadius / 100f : 0f;
        // A ring is drawn as a thick arc along the middle of the ring.
        float middle = (radius + inner) / 2f;
        RectF oval = new RectF(cx - middle, cy - middle, cx + middle, cy + middle);
        Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slicePaint.setStyle(Paint.Style.STROKE);
        slicePaint.setStrokeWidth(radius - inner);
        float spaceAngle = (float) Math.toDegrees(dp(set.getSliceSpace()) / middle);

        float angle = 270f;
        float[] middleAngles = new float[set.getEntryCount()];
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            slicePaint.setColor(set.getColor(i));
            float gap = sweep > spaceAngle ? spaceAngle : 0f;
            canvas.drawArc(oval, angle + gap / 2f, sweep - gap, false, slicePaint);
            middleAngles[i] = angle + sweep / 2f;
            angle += sweep;
        }
        if (mDrawHole && Color.alpha(mHoleColor) > 0) {
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, inner, mPaint);
        }

        useValuePaint();
        mPaint.setTextAlign(Paint.Align.CENTER);
        float lineHeight = mPaint.getFontSpacing();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            double rad = Math.toRadians(middleAngles[i]);
            float x = cx + (float) Math.cos(rad) * middle;
            float y = cy + (float) Math.sin(rad) * middle;
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? Math.abs(e.getY()) / total * 100f : e.getY();
                canvas.drawText(formatValue(value, e, 0), x, y, mPaint);
            }
            if (mDrawEntryLabels && e.getLabel() != null) {
                canvas.drawText(e.getLabel(), x, y + lineHeight, mPaint);
            }
        }
    }
}
