/*
 * Debounces clicks. onClicked runs only when more than one second has passed since the previous
 * tap, and ignored taps also reset the clock. Taps at 5.0 s, 5.6 s, 6.4 s and 7.5 s therefore fire
 * only the first and the last.
 */
package com.rentevik.flashpoint.common;

import android.os.SystemClock;
import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {

    private static final long THRESHOLD_MILLIS = 1000L;
    private long lastClickMillis;

    @Override
    public void onClick(View clickedView) {
        long clickTime = SystemClock.elapsedRealtime();
        if (clickTime - lastClickMillis > THRESHOLD_MILLIS) {
            onClicked(clickedView);
        }
        lastClickMillis = clickTime;
    }

    public abstract void onClicked(View clickedView);

}
