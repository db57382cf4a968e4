/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): only the members this app calls.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * What a chart reads from a data set to draw it.
 */
public interface IDataSet {

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** The colour of entry index; the colours repeat when there are more entries than colours. */
    int getColor(int index);

    String getLabel();

    boolean isDrawValuesEnabled();
}
