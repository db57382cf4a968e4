package com.rentevik.flashpoint.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import standin.datapoint.DataPointServer;

@RunWith(RobolectricTestRunner.class)
public class FailoverTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        DataPointServer.refuseHost("lb.cloud-host.example");
    }

    @After
    public void tearDown() throws Exception {
        // A failover log call that the test set off ends before the next test counts the servers.
        AppTestSupport.waitFor(() -> {
            Dispatcher calls = ReflectionHelpers.<OkHttpClient>getStaticField(RetrofitFactory.class, "okHttpClient").dispatcher();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
        DataPointServer.acceptAllHosts();
    }

    /** Runs the launcher's token call, made through the interceptor, and returns the primary server it ended on. */
    private static int serverOfTokenCall() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SessionManager sm = SessionManager.getInstance(splash);
        AppTestSupport.waitFor(() -> !TextUtils.isEmpty(sm.getAPIToken()));
        return RetrofitFactory.getCurrentServer();
    }

    @Test
    public void heartbeatMovesOffAServerThatIsDown() throws Exception {
        ReflectionHelpers.setStaticField(APIInterceptor.class, "heartbeatCheck", 0L);
        // The failed heartbeat's log call, sent at the same time, meets the server that is down too
        // and may move the shared server on once more: the call lands on the second or the third.
        assertNotEquals(0, serverOfTokenCall());
    }

    @Test
    public void callRetriesOnNextServerWhenOneAnswersWithAnError() throws Exception {
        // Servers were seen alive and a token fetched a moment ago, so the call itself meets the error.
        ReflectionHelpers.setStaticField(APIInterceptor.class, "heartbeatCheck", System.currentTimeMillis() + 60000);
        ReflectionHelpers.setStaticField(APIInterceptor.class, "tokenExpiresAt", System.currentTimeMillis() + 60000);
        ReflectionHelpers.setStaticField(APIInterceptor.class, "apiToken", "cached");
        assertEquals(1, serverOfTokenCall());
    }
}
