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
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A view that keeps the data and settings handed to it and draws them plainly: the data (by the
 * subclass), a legend below it when enabled, or a no-data text when there is no data. Touch, zoom
 * and highlighting are not rebuilt; their setters keep nothing.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    private static final DecimalFormat DEFAULT_VALUE_FORMAT = new DecimalFormat("###,###,##0.0");

    protected T mData;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final RectF mExtraOffsets = new RectF();

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Drops the data; the chart then shows its no-data text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Room kept free around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets.set(left, top, right, bottom);
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    /** Nothing is highlighted by this stand-in, so there is nothing to mark or clear. */
    public void highlightValues(Entry[] highlights) {
        invalidate();
    }

    /** The chart is drawn at once at its full height. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextAlign(Paint.Align.LEFT);
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft() + dp(mExtraOffsets.left), getPaddingTop() + dp(mExtraOffsets.top),
                getWidth() - getPaddingRight() - dp(mExtraOffsets.right),
                getHeight() - getPaddingBottom() - dp(mExtraOffsets.bottom));
        if (mLegend.isEnabled()) {
            List<Integer> colors = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            collectLegend(colors, labels);
            content.bottom -= drawLegend(canvas, content, colors, labels);
        }
        drawData(canvas, content);
    }

    /** Draws the data into the given area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    /** One legend entry per data set: its first colour and its label. */
    protected void collectLegend(List<Integer> colors, List<String> labels) {
        for (int i = 0; i < mData.getDataSets().size(); i++) {
            colors.add(mData.getDataSets().get(i).getColor(0));
            labels.add(mData.getDataSets().get(i).getLabel());
        }
    }

    /**
     * Draws the legend entries in lines at the bottom of area, wrapping where a line is full, and
     * returns the height it took.
     */
    private float drawLegend(Canvas canvas, RectF area, List<Integer> colors, List<String> labels) {
        mPaint.setTextSize(dp(mLegend.getTextSize()));
        float form = dp(mLegend.getFormSize());
        float formGap = dp(5);
        float xSpace = dp(mLegend.getXEntrySpace());
        float lineHeight = Math.max(form, mPaint.getFontSpacing());
        float lineGap = dp(mLegend.getYEntrySpace());
        // Each line is the index of its first entry and its width.
        List<Integer> lines = new ArrayList<>();
        List<Float> widths = new ArrayList<>();
        float x = 0;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            float w = form + formGap + mPaint.measureText(label);
            if (lines.isEmpty() || x + xSpace + w > area.width()) {
                lines.add(i);
                widths.add(w);
                x = w;
            } else {
                x += xSpace + w;
                widths.set(widths.size() - 1, x);
            }
        }
        float height = lines.size() * lineHeight + (lines.size() - 1) * lineGap + dp(mLegend.getYOffset());
        float top = area.bottom - height + dp(mLegend.getYOffset()) / 2f;
        for (int l = 0; l < lines.size(); l++) {
            int end = l + 1 < lines.size() ? lines.get(l + 1) : labels.size();
            x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER
                    ? area.centerX() - widths.get(l) / 2f : area.left;
            float y = top + l * (lineHeight + lineGap);
            for (int i = lines.get(l); i < end; i++) {
                String label = labels.get(i) == null ? "" : labels.get(i);
                mPaint.setColor(colors.get(i));
                float formTop = y + (lineHeight - form) / 2f;
                canvas.drawRect(x, formTop, x + form, formTop + form, mPaint);
                mPaint.setColor(mLegend.getTextColor());
                canvas.drawText(label, x + form + formGap, y + lineHeight / 2f - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
                x += form + formGap + mPaint.measureText(label) + xSpace;
            }
        }
        return height;
    }

    /** The text of a drawn value: by the data's formatter, else with one decimal. */
    protected String formatValue(float value, Entry entry, int dataSetIndex) {
        IValueFormatter formatter = mData.getValueFormatter();
        return formatter != null ? formatter.getFormattedValue(value, entry, dataSetIndex, mViewPortHandler)
                : DEFAULT_VALUE_FORMAT.format(value);
    }

    /** Sets the paint up for the data's value texts. */
    protected void useValuePaint() {
        mPaint.setColor(mData.getValueTextColor());
        mPaint.setTextSize(dp(mData.getValueTextSize()));
    }
}
