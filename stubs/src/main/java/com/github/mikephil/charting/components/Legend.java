/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): only the members this app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The legend below a chart: a coloured square and a label for each data set (each slice of a pie).
 */
public class Legend extends ComponentBase {

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public enum LegendForm {
        SQUARE
    }

    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private float mFormSize = 8f;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    /** The legend is always drawn below the data, in lines, with squares. */
    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        mHorizontalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setForm(LegendForm form) {
    }

    /** The legend always takes its own room below the data. */
    public void setDrawInside(boolean drawInside) {
    }

    /** The size of the coloured squares, in dp. */
    public void setFormSize(float sizeDp) {
        mFormSize = sizeDp;
    }

    public float getFormSize() {
        return mFormSize;
    }

    /** The gap between two entries on a line, in dp. */
    public void setXEntrySpace(float spaceDp) {
        mXEntrySpace = spaceDp;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    /** The gap between two lines of entries, in dp. */
    public void setYEntrySpace(float spaceDp) {
        mYEntrySpace = spaceDp;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }
}
