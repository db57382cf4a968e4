/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): only the members this app calls.
 */
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A data set a bar chart can draw.
 */
public interface IBarDataSet extends IDataSet {
}
