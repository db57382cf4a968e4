package com.rentevik.flashpoint.common.Util;

import android.content.Context;
import android.util.TypedValue;

public class Utils {

    /**
     * Parses a figure sent by the server as text; an empty or malformed value counts as 0.
     */
    public static double SafeDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertDpToPixel(int dp, Context context) {
        return dpToPx(context, dp);
    }
}
