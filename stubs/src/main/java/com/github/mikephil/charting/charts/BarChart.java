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

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Bars standing up from the x axis, scaled by the left axis; the x labels go above the bars, the
 * left and right axis labels beside them.
 */
public class BarChart extends Chart<BarData> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawValueAboveBar = true;
    private RectF mArea;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Values are written past the end of their bars, else inside it. */
    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** Bars are drawn without shadows here. */
    public void setDrawBarShadow(boolean enabled) {
    }

    /** The bars are drawn on the view's own background here. */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /** Whether the bars lie along the x axis from the left instead of standing up. */
    protected boolean isHorizontal() {
        return false;
    }

    /** Where a value lies on screen along the value axis. */
    private float valuePos(float value) {
        float f = (value - mAxisLeft.getAxisMinimum()) / (mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
        return isHorizontal() ? mArea.left + f * mArea.width() : mArea.bottom - f * mArea.height();
    }

    /** Where an x lies on screen along the x axis. */
    private float xPos(float x) {
        float f = (x - mXAxis.getAxisMinimum()) / (mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum());
        return isHorizontal() ? mArea.bottom - f * mArea.height() : mArea.left + f * mArea.width();
    }

    /** The room an axis' labels take: their widest text when they sit beside the data, else a line. */
    private float labelRoom(AxisBase axis, float[] values, boolean beside) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        mPaint.setTextSize(dp(axis.getTextSize()));
        float room = mPaint.getFontSpacing();
        if (beside) {
            room = 0f;
            for (float v : values) {
                room = Math.max(room, mPaint.measureText(axis.getFormattedLabel(v)));
            }
        }
        return room + dp(5);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        BarData data = mData;
        boolean horizontal = isHorizontal();
        float half = data.getBarWidth() / 2f;
        mXAxis.calculate(data.getXMin() - half, data.getXMax() + half);
        mAxisLeft.calculate(Math.min(0f, data.getYMin()), data.getYMax());
        mAxisRight.calculate(Math.min(0f, data.getYMin()), data.getYMax());
        float[] xValues = mXAxis.getLabelValues();
        float[] leftValues = mAxisLeft.getLabelValues();
        float[] rightValues = mAxisRight.getLabelValues();

        // The value axes' labels go left and right of standing bars, above and below lying ones;
        // the x labels go above standing bars and left of lying ones.
        mArea = new RectF(content);
        float leftRoom = labelRoom(mAxisLeft, leftValues, !horizontal);
        float rightRoom = labelRoom(mAxisRight, rightValues, !horizontal);
        float xRoom = labelRoom(mXAxis, xValues, horizontal);
        if (horizontal) {
            mArea.top += leftRoom;
            mArea.bottom -= rightRoom;
            mArea.left += xRoom;
        } else {
            mArea.left += leftRoom;
            mArea.right -= rightRoom;
            mArea.top += xRoom;
        }
        if (mArea.width() <= 0 || mArea.height() <= 0) {
            return;
        }
        drawAxis(canvas, mXAxis, xValues, true, false);
        drawAxis(canvas, mAxisLeft, leftValues, false, false);
        drawAxis(canvas, mAxisRight, rightValues, false, true);

        canvas.save();
        canvas.clipRect(mArea);
        float base = valuePos(Math.max(0f, mAxisLeft.getAxisMinimum()));
        RectF bar = new RectF();
        for (int s = 0; s < data.getDataSets().size(); s++) {
            IBarDataSet set = data.getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float a = xPos(e.getX() - half);
                float b = xPos(e.getX() + half);
                float v = valuePos(e.getY());
                if (horizontal) {
                    bar.set(Math.min(base, v), Math.min(a, b), Math.max(base, v), Math.max(a, b));
                } else {
                    bar.set(Math.min(a, b), Math.min(base, v), Math.max(a, b), Math.max(base, v));
                }
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(bar, mPaint);
            }
        }
        canvas.restore();

        for (int s = 0; s < data.getDataSets().size(); s++) {
            IBarDataSet set = data.getDataSets().get(s);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            useValuePaint();
            float gap = dp(4);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                String text = formatValue(e.getY(), e, s);
                float v = valuePos(e.getY());
                float x = xPos(e.getX());
                if (horizontal) {
                    mPaint.setTextAlign(mDrawValueAboveBar ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(text, v + (mDrawValueAboveBar ? gap : -gap),
                            x - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
                } else {
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, x, mDrawValueAboveBar ? v - gap : v + gap - mPaint.ascent(), mPaint);
                }
            }
        }
    }

    /**
     * Draws an axis' grid lines, its line and its labels. The x axis and the left axis sit at the
     * start side (top or left), the right axis at the other.
     */
    private void drawAxis(Canvas canvas, AxisBase axis, float[] values, boolean isX, boolean farSide) {
        if (!axis.isEnabled()) {
            return;
        }
        // An axis running across the screen marks its places with vertical lines and has its line
        // and labels at the top (or bottom); one running up the screen, the other way round.
        boolean across = isX != isHorizontal();
        mPaint.setStrokeWidth(dp(1));
        if (axis.isDrawGridLinesEnabled()) {
            mPaint.setColor(Color.GRAY);
            for (float v : values) {
                float p = isX ? xPos(v) : valuePos(v);
                if (across) {
                    canvas.drawLine(p, mArea.top, p, mArea.bottom, mPaint);
                } else {
                    canvas.drawLine(mArea.left, p, mArea.right, p, mPaint);
                }
            }
        }
        float edge = across ? (farSide ? mArea.bottom : mArea.top) : (farSide ? mArea.right : mArea.left);
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setColor(Color.GRAY);
            if (across) {
                canvas.drawLine(mArea.left, edge, mArea.right, edge, mPaint);
            } else {
                canvas.drawLine(edge, mArea.top, edge, mArea.bottom, mPaint);
            }
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        mPaint.setColor(axis.getTextColor());
        mPaint.setTextSize(dp(axis.getTextSize()));
        float gap = dp(3);
        for (float v : values) {
            String label = axis.getFormattedLabel(v);
            float p = isX ? xPos(v) : valuePos(v);
            if (across) {
                mPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, p, farSide ? edge + gap - mPaint.ascent() : edge - gap - mPaint.descent(), mPaint);
            } else {
                mPaint.setTextAlign(farSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(label, farSide ? edge + gap : edge - gap, p - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
            }
        }
    }
}
