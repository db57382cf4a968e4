/*
 * Stand-in for the MPAndroidChart library (not served by Maven Central): only the members this app calls.
 */
package com.github.mikephil.charting.animation;

/**
 * Names of the easing curves a chart animation can take.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
