/*
 * Shared constants: request codes, an intent extra key, integer option codes and a fixed set of
 * chart colours.
 */
package com.rentevik.flashpoint.common;

import android.graphics.Color;

public class Constant
{
    public static final int EDIT_DATA_ACTIVITY = 1;
    public static final int NEW_DATA_ACTIVITY = 1;

    public static final String EXTRA_OPTIONS = "extra_option";
    public static final String SAMPLE_IMAGE_DOWNLOAD = "http://www.sample-host.example/images/corporate_image_header/e12064b6d3d6e1f7b987d9aae56a8f3d-.jpg";

    /**
     * Each option code is a distinct value, from 100 to 103.
     */
    public static final int OPTION_TICKETS = 100;
    public static final int OPTION_HISOTRY = 101;
    public static final int OPTION_SETTING = 102;
    public static final int OPTION_TERMINAL_TEST = 103;

    /**
     * These ten colours are parsed once, when the class loads. Color.parseColor throws
     * IllegalArgumentException for a malformed string, and that would make class initialisation
     * fail.
     */
    public static final int[] CHART_COLORS = new int[]
            {
                    Color.parseColor("#fc6717"),
                    Color.parseColor("#1bbc9b"),
                    Color.parseColor("#e84c3d"),
                    Color.parseColor("#f1c40f"),
                    Color.parseColor("#a66bbf"),
                    Color.parseColor("#95a5a5"),
                    Color.parseColor("#34495e"),
                    Color.parseColor("#219e63"),
                    Color.parseColor("#72bdeb"),
                    Color.parseColor("#a5c921")
            };
}
