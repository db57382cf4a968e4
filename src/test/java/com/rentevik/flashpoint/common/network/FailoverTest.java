package com.rentevik.flashpoint.common.network;

import static org.junit.Assert.assertEquals;

import android.text.TextUtils;

import com.rentevik.flashpoint.AppTestSupport;
import com.rentevik.flashpoint.activity.SplashActivity;
import com.rentevik.flashpoint.common.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.datapoint.DataPointServer;

@RunWith(RobolectricTestRunner.class)
public class FailoverTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        DataPointServer.refuseHost("lb.cloud-host.example");
    }

    @After
    public void tearDown() {
        DataPointServer.acceptAllHosts();
    }

    /** The launcher's token call, made through the interceptor, ends on the second primary server. */
    private static void tokenCallLandsOnSecondServer() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SessionManager sm = SessionManager.getInstance(splash);
        AppTestSupport.waitFor(() -> !TextUtils.isEmpty(sm.getAPIToken()));
        assertEquals(1, RetrofitFactory.getCurrentServer());
    }

    @Test
    public void heartbeatMovesOffAServerThatIsDown() throws Exception {
        ReflectionHelpers.setStaticField(APIInterceptor.class, "heartbeatCheck", 0L);
        tokenCallLandsOnSecondServer();
    }

    @Test
    public void callRetriesOnNextServerWhenOneAnswersWithAnError() throws Exception {
        // Servers were seen alive and a token fetched a moment ago, so the call itself meets the error.
        ReflectionHelpers.setStaticField(APIInterceptor.class, "heartbeatCheck", System.currentTimeMillis() + 60000);
        ReflectionHelpers.setStaticField(APIInterceptor.class, "refreshToken", System.currentTimeMillis() + 60000);
        ReflectionHelpers.setStaticField(APIInterceptor.class, "apiToken", "cached");
        tokenCallLandsOnSecondServer();
    }
}
