/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): only the members this app calls.
 */
package com.github.mikephil.charting.components;

/**
 * The description text of a chart; no text is given to it here, so it draws nothing.
 */
public class Description extends ComponentBase {
}
