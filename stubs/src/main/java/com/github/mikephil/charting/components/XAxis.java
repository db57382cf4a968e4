/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): only the members this app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The axis along which the entries are placed; its labels go above the bars (left of horizontal bars).
 */
public class XAxis extends AxisBase {
}
