/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): only the members this app calls.
 */
package com.github.mikephil.charting.components;

/**
 * A value axis; the left one scales the bars, the right one only draws its own labels and lines.
 */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mSpaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    /** Room left above the greatest value, in percent of the range, where no maximum is given. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        super.calculate(dataMin, dataMax);
        if (!isCustomAxisMax()) {
            mAxisMaximum += (mAxisMaximum - mAxisMinimum) * mSpaceTop / 100f;
        }
    }
}
