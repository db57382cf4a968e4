/*
 * Checks the launch screen. Its login form switches between location and corporate fields as the
 * login-type spinner changes, and the clock thread the screen starts ends once the screen is
 * destroyed.
 */
package com.rentevik.flashpoint.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;

import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherShowsLoginFormAndSwitchesLoginType() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        // Runs posted work so the spinner's first selection has set which form is visible.
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLocation).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutCorp).getVisibility());

        ((Spinner) activity.findViewById(R.id.spnLoginType)).setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLocation).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutCorp).getVisibility());
        // Tears the screen down so its clock ends before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void clockStopsWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.pause().stop().destroy();
        // The thread ends on its own after destroy, so the check polls until it is no longer
        // alive.
        AppTestSupport.waitFor(() -> !controller.get().clockThread.isAlive());
    }
}
