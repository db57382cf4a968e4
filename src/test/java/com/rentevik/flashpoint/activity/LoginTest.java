package com.rentevik.flashpoint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.R;
import com.rentevik.flashpoint.common.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    private static SplashActivity submit(int type, int idField, String id, int userField, String user, int passwordField, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((Spinner) splash.findViewById(R.id.spnLoginType)).setSelection(type);
        ShadowLooper.idleMainLooper();
        ((EditText) splash.findViewById(idField)).setText(id);
        ((EditText) splash.findViewById(userField)).setText(user);
        ((EditText) splash.findViewById(passwordField)).setText(password);
        AppTestSupport.click(splash.findViewById(R.id.submitBtn));
        return splash;
    }

    @Test
    public void locationLoginOpensDashboardAndSessionSurvivesRestart() throws Exception {
        SplashActivity splash = submit(1, R.id.editLocationId, "1001", R.id.editLocEmail, "101", R.id.editLocPassword, "ana123");
        AppTestSupport.follow(splash, MainDashboardActivity.class);
        SessionManager sm = SessionManager.getInstance(splash);
        assertEquals("1001", sm.getLocationId());
        assertEquals("Harbor Grill Downtown", sm.getLocationName());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainDashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void corporateLoginOpensDashboard() throws Exception {
        SplashActivity splash = submit(2, R.id.editCorporateId, "500", R.id.editCorpEmail, "owner@harborgrill.example", R.id.editCorpPassword, "owner123");
        AppTestSupport.follow(splash, MainDashboardActivity.class);
        SessionManager sm = SessionManager.getInstance(splash);
        assertTrue(sm.isCorporateLogin());
        assertEquals("500", sm.getEmpId());
    }

    @Test
    public void emptyPasswordIsRefusedAndWrongPasswordShowsServerMessage() throws Exception {
        SplashActivity splash = submit(1, R.id.editLocationId, "1001", R.id.editLocEmail, "101", R.id.editLocPassword, "");
        ShadowLooper.idleMainLooper();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        SplashActivity wrong = submit(1, R.id.editLocationId, "1001", R.id.editLocEmail, "101", R.id.editLocPassword, "nope");
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && !"Please Enter Password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
    }
}
