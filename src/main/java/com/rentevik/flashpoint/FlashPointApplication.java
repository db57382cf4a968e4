/*
 * Process-wide application object that keeps a static reference to itself, lazily built shared
 * services, thread pools, and helpers for strings, device serial, permissions and connectivity.
 * onCreate stores the static reference, and getStaticContext, getSessionManager, hasPermission and
 * haveNetworkConnection all read it, so they depend on onCreate having run first. The service and
 * session manager are each created on first request and cached in static fields for later callers.
 */
package com.rentevik.flashpoint;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.rentevik.flashpoint.common.SessionManager;
import com.rentevik.flashpoint.common.network.DatapointService;
import com.rentevik.flashpoint.common.network.RetrofitFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FlashPointApplication extends Application {

    /**
     * Assigned in onCreate and read by the static helpers; until then it is null.
     */
    private static FlashPointApplication staticContext;
    private static DatapointService datapointService;
    private static SessionManager mSessionManager;

    /**
     * Created by the first getThreadPool call, not at startup.
     */
    private ExecutorService threadPool;

    /**
     * Only the setter changes this value; it stays null until an activity sets it.
     */
    private AppCompatActivity mCurrentActivity = null;

    /**
     * Because the queue is unbounded, the pool never grows past its core size, so the core size
     * is the 250 maximum; tasks queue only once the pool has 250 threads.
     */
    public static final ExecutorService SLAVE_POOL = new ThreadPoolExecutor(250, 250, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static Context getStaticContext() {
        return staticContext.getApplicationContext();
    }

    public AppCompatActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(AppCompatActivity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * The first call creates a cached thread pool, and every later call returns that same
     * instance.
     */
    public ExecutorService getThreadPool()
    {
        if (threadPool==null)
        {
            threadPool=Executors.newCachedThreadPool();
        }

        return threadPool;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        staticContext = this;
    }

    public static String safeString(String str) {
        return safeString(str, "");
    }

    /**
     * Returns str whenever it is non-null; otherwise returns def, or "" when def is also null, so
     * safeString(null, null) gives "" and safeString(null, "x") gives "x".
     */
    public static String safeString(String str, String def) {

        if ( null == str ) {
            if ( null == def )
                return "";
            return def;
        }

        return str;
    }

    /**
     * Returns "" for XGD devices, Build.getSerial() on API 26+ when READ_PHONE_STATE is granted,
     * and Build.SERIAL otherwise; any exception while reading also yields "".
     */
    public static String getDeviceID() {

        try {
            String serialNumber = "";

            // XGD devices report no serial
            boolean isXgdDevice = !TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.equals("XGD");

            if (isXgdDevice) {
                serialNumber = "";
            } else if (Build.VERSION.SDK_INT >= 26 && hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                serialNumber = Build.getSerial();
            } else {
                serialNumber = Build.SERIAL;
            }
            return safeString(serialNumber);
        }
        catch (Exception ex){
            return "";
        }
    }

    /**
     * The first call builds the Retrofit proxy from RetrofitFactory's instance, and later calls
     * reuse it.
     */
    public static DatapointService getDatapointService() {

        if (datapointService == null) {
            datapointService = RetrofitFactory.getInstance().create(DatapointService.class);
        }

        return datapointService;
    }

    /**
     * Built from staticContext on first use, so it needs onCreate to have run.
     */
    public static SessionManager getSessionManager() {

        if (mSessionManager == null) {
            mSessionManager = SessionManager.getInstance(staticContext);
        }

        return mSessionManager;
    }

    /**
     * True only when the application context reports PERMISSION_GRANTED for the given permission.
     */
    public static boolean hasPermission(String permission) {
        int rc = ContextCompat.checkSelfPermission(getStaticContext(), permission);
        return rc == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network, and true only when
     * the active network is both available and connected.
     */
    public static boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) FlashPointApplication.getStaticContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return ((networkInfo != null) && networkInfo.isAvailable() && networkInfo.isConnected());
    }

}
