/*
 * Tests login through the splash screen and what the session keeps afterwards. submit builds a new
 * splash activity and passes a colon-separated login string to the support helper, and follow
 * checks that the dashboard is started next. The other tests check that the session outlives a new
 * splash, that order values and the login's ids are stored apart, that the unlock broadcast sets
 * the power-on flag, that password errors appear as toasts without navigation, and that the login
 * request sends its credentials in the body rather than the address.
 */
package com.rentevik.flashpoint.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.common.MyReceiver;
import com.rentevik.flashpoint.common.SessionManager;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
    }

    /**
     * Returns the splash activity so callers can check which activity it started next.
     */
    private static SplashActivity submit(String login) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.submitLogin(splash, login);
        return splash;
    }

    @Test
    public void locationLoginOpensDashboardAndSessionSurvivesRestart() throws Exception {
        SplashActivity splash = submit("location:1001:101:ana123");
        AppTestSupport.follow(splash, MainDashboardActivity.class);
        SessionManager sm = SessionManager.getInstance(splash);
        assertEquals("1001", sm.getLocationId());
        assertEquals("Harbor Grill Downtown", sm.getLocationName());

        // This splash is never given a login: it goes straight to the dashboard only because the
        // saved session is found.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainDashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void corporateLoginOpensDashboard() throws Exception {
        SplashActivity splash = submit("corporate:500:owner@harborgrill.example:owner123");
        AppTestSupport.follow(splash, MainDashboardActivity.class);
        SessionManager sm = SessionManager.getInstance(splash);
        assertTrue(sm.isCorporateLogin());
        assertEquals("500", sm.getEmpId());
    }

    @Test
    public void orderValuesLeaveTheLoginsCorporateIdAndEachOther() throws Exception {
        SplashActivity splash = submit("corporate:500:owner@harborgrill.example:owner123");
        AppTestSupport.follow(splash, MainDashboardActivity.class);
        SessionManager sm = SessionManager.getInstance(splash);
        // Each save is read back together with the corporate id; if two values shared one stored
        // key, one of these reads would return the other's value.
        sm.saveOrderId("9001");
        sm.saveOrderAmount("12.50");
        sm.saveAmount("3.00");
        assertEquals("500", sm.getCorpId());
        assertEquals("9001", sm.getOrderId());
        assertEquals("12.50", sm.getOrderAmount());
        assertEquals("3.00", sm.getAmount());
    }

    @Test
    public void unlockingTheDeviceSavesThePowerOnFlag() {
        // ACTION_USER_PRESENT is the broadcast the platform sends when the user unlocks the
        // device.
        new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals("Yes", SessionManager.getInstance(RuntimeEnvironment.getApplication()).getPowerOn());
    }

    @Test
    public void emptyPasswordIsRefusedAndWrongPasswordShowsServerMessage() throws Exception {
        // The last field is empty, so the password check fails locally: a toast appears and no
        // activity is started.
        SplashActivity splash = submit("location:1001:101:");
        // Runs the posted work on the main looper so the toast has been shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        SplashActivity wrong = submit("location:1001:101:nope");
        // The earlier toast is still the latest at first, so the wait lasts until a different
        // toast, shown after the login request returns.
        AppTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null && !"Please Enter Password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());
        // The toast text is also the failure message; comparing in lower case lets the check
        // accept the word in any case.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
    }

    @Test
    public void loginSendsPasswordAndTokenInTheBodyNotTheAddress() throws Exception {
        // The JDK's HttpURLConnection asks the default response cache for each address it calls.
        List<String> addresses = new CopyOnWriteArrayList<>();
        // get returns null, so each lookup is a miss and the request still goes out; put returns
        // null, so no response is stored.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                addresses.add(method + " " + uri);
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        try {
            AppTestSupport.follow(submit("location:1001:101:ana123"), MainDashboardActivity.class);
        } finally {
            // Cleared in finally so later tests never record through this cache, even if the login
            // fails.
            ResponseCache.setDefault(null);
        }
        // Exactly one request, a POST to the verify endpoint with no query string, so the password
        // and token can only travel in the body.
        assertEquals(Collections.singletonList("POST https://www.vendor.example/APIAPPS/flashpoint/v01/verify_location_id.php"), addresses);
    }
}
