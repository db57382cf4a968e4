/*
 * Passes each request through a failover pipeline over the servers that RetrofitFactory tracks.
 * Unless a header opts the request out, a heartbeat check runs at most once per 30 seconds under
 * the class lock, and it also returns to the primary server once 20 minutes have passed after a
 * heartbeat pass found it on a backup. Next, a shared API token is obtained and refreshed every 30
 * minutes. Finally the request is rewritten with the token, session values and the current server
 * host, then sent with per-endpoint timeouts. Every stage switches server on failure and throws
 * IOException once each server has failed. All state is static and shared across instances and
 * threads.
 */
package com.rentevik.flashpoint.common.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rentevik.flashpoint.BuildConfig;
import com.rentevik.flashpoint.FlashPointApplication;
import com.rentevik.flashpoint.api.FlashpointApiUrls;
import com.rentevik.flashpoint.server.Server;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * <p>The Interceptor class that takes care of failover, api token, heartbeat, modfy timeouts
 * and pass the token, device key etc</p>
 */

public class APIInterceptor implements Interceptor {

    /**
     * SimpleDateFormat is not thread-safe, so each thread making calls has its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> LOG_TIME = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
    };

    /**
     * Requests with this header set to true skip the heartbeat stage. Boolean.parseBoolean treats
     * a missing header as false, so the check runs by default.
     */
    static final String HEADER_IGNORE_HEARTBEAT = "IGNORE_HEARTBEAT";
    private static final AtomicInteger API_COUNT = new AtomicInteger(0);
    /**
     * One token is shared by all servers and threads. It is volatile so the unlocked check in
     * getApiToken sees writes made under the lock.
     */
    private static volatile String apiToken;
    private static volatile long tokenExpiresAt = 0;
    /**
     * Time before which no new heartbeat runs; the initial 0 makes the first request check.
     */
    private static volatile long heartbeatCheck = 0;
    /**
     * Deadline for returning to the primary server, or 0 when unset. It is read and written only
     * inside the class lock.
     */
    private static long recheck = 0;

    @Override
    public Response intercept(Chain chain) throws IOException {
        int callNo = API_COUNT.incrementAndGet();
        String time;
        Request request = chain.request();

        boolean checkHeartbeat = !Boolean.parseBoolean(request.header(HEADER_IGNORE_HEARTBEAT));

        // no-cache asks for revalidation with the server instead of a stored response.
        request = request.newBuilder().addHeader("Cache-Control", "no-cache").build();

        System.out.println("<><> Starting " + callNo + " " + request.url().toString());

        // Double-checked timing: the volatile time is tested without the lock and again inside it.
        // When the interval expires, only one thread runs the heartbeat, and threads that waited
        // on the lock then skip it.
        if (heartbeatCheck < System.currentTimeMillis() && checkHeartbeat)
        {
            synchronized (APIInterceptor.class) {
                // The decoded-URL test matches the log upload that addLog sends after a token
                // failure (where=Failover, with exact beginning with API Token). This keeps that
                // upload out of the heartbeat and token stages.
                if (heartbeatCheck < System.currentTimeMillis() &&
                        !URLDecoder.decode(request.url().toString()).contains("where=Failover&exact=API Token")) {

                    // The first pass seen on a backup server starts a 20-minute clock. A pass at
                    // minute 0 sets the deadline to minute 20, and the first heartbeat pass after
                    // that switches to server 0.
                    if( recheck == 0 && RetrofitFactory.getCurrentServer() != 0 ) {
                        recheck = System.currentTimeMillis() + 20 * 60 * 1000;
                    }

                    time = LOG_TIME.get().format(Calendar.getInstance().getTime());

                    // Being on the primary clears the deadline, so a later move to a backup starts
                    // a fresh 20 minutes.
                    if (RetrofitFactory.getCurrentServer() == 0) {
                        recheck = 0;
                    }
                    else if (recheck != 0 && recheck < System.currentTimeMillis()) {
                        addLog(time, "Switch to Primary", "Time elapsed, back to Primary", true);
                        RetrofitFactory.switchServer( 0 );
                    }

                    if(checkHeartbeat)
                    {
                        // Tries the current server and then each next one. Success postpones the
                        // next heartbeat by 30 seconds. If every server fails, heartbeatCheck
                        // stays expired and the thrown IOException ends this request, so the next
                        // request checks again.
                        for (int i = 0; i < RetrofitFactory.getNumberOfServers(); i++) {
                            if (checkServerHeartbeat(callNo, chain, RetrofitFactory.getCurrentServerName())) {
                                heartbeatCheck = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);
                                break;
                            } else {
                                addLog(time, "Switch Servers step", "Time elapsed, back to Primary",

                                        true);
                                RetrofitFactory.switchServer();

                                if (i == RetrofitFactory.getNumberOfServers() - 1)
                                    throw new IOException("All Servers Offline");
                            }

                        }

                    } else
                        addLog(time, "API Heartbeat " + callNo, "Skip Heartbeat", true);
                }
            }
        }

        // Skipped for the token-failure log upload, so reporting a token failure never waits on a
        // token.
        if (!URLDecoder.decode(request.url().toString()).contains("where=Failover&exact=API Token")) {
            for (int i = 0; i < RetrofitFactory.getNumberOfServers(); i++) {
                // Each failed fetch moves to the next server. With zero servers this loop and the
                // send loop are both skipped, and the final throw ends the call.
                if (getApiToken(callNo, chain, RetrofitFactory.getCurrentServerName()))
                    break;
                else {
                    RetrofitFactory.switchServer();
                    if (i == RetrofitFactory.getNumberOfServers() - 1)
                        throw new IOException("Failed to get API Token");
                }
            }
        }

        // One attempt per server: each pass rewrites the request for the current server, and a
        // non-2xx response or an exception switches servers before the next pass.
        for (int i = 0; i < RetrofitFactory.getNumberOfServers(); i++) {
            time = LOG_TIME.get().format(Calendar.getInstance().getTime());
            long start = System.currentTimeMillis();
            try {
                String oldIP;

                // The old address keeps its port when the port is 2351 or a primary server entry
                // contains host:port, so the server name replaces both. Otherwise only the host is
                // swapped.
                if (request.url().port() == 2351 || serverIncludesPort(request.url().host() + ":" + request.url().port()))
                    oldIP = request.url().host() + ":" + request.url().port();
                else
                    oldIP = request.url().host();

                // setQueryParameter replaces values instead of appending them, so retries do not
                // duplicate parameters. A location_id already on the request takes precedence over
                // the session's.
                HttpUrl.Builder builder1 = request.url().newBuilder()
                        .setQueryParameter("token", apiToken)
                        .setQueryParameter("location_id", request.url().queryParameter("location_id") != null ? request.url().queryParameter("location_id") : FlashPointApplication.getSessionManager().getLocationId())
                        .setQueryParameter("merchant_id", FlashPointApplication.getSessionManager().getMerchantId())
                        .setQueryParameter("device_id", FlashPointApplication.getDeviceID())
                        .setQueryParameter("application", BuildConfig.APPLICATION)
                        .setQueryParameter("app_version", BuildConfig.VERSION_NAME);

                // Retries are tagged with their attempt index, so the third attempt sends fo=2 and
                // the first sends no fo at all.
                if (i != 0)
                    builder1.setQueryParameter("fo", String.valueOf(i));
                HttpUrl url = builder1.build();

                // Strips the scheme and swaps the old host for getCurrentServerName(), so a server
                // name must begin with its own scheme for the result to parse as a URL.
                request = request.newBuilder()
                        .url(url.toString()
                                .replace("https://", "")
                                .replace("http://", "")
                                .replace(oldIP, RetrofitFactory.getCurrentServerName()))
                        .build();

                System.out.format("API Using Server: %s %s\n", RetrofitFactory.getCurrentServer(), RetrofitFactory.getCurrentServerName());


                // Timeout in seconds for connect, read and write: 8 for payment-catcher calls from
                // receiptActivity, 90 for ticket creation, and 30 for everything else.
                int timeOut = 30;
                String u = request.url().toString();
                if (u.contains("dp_ov_payment_catcher.php") && u.contains("receiptActivity")) {
                    timeOut = 8;
                } else if (u.contains("dp_ov_create_ticket.php")
                        || u.contains("where=Create_Ticket")
                        ) {
                    timeOut = 90;
                }

                if (timeOut != 30) System.out.println("Timeout changed to " + timeOut);
                Response res = chain.withConnectTimeout(timeOut, TimeUnit.SECONDS)
                        .withReadTimeout(timeOut, TimeUnit.SECONDS)
                        .withWriteTimeout(timeOut, TimeUnit.SECONDS)
                        .proceed(request);

                // Only 2xx responses are returned. Others are closed to release the connection,
                // and the loop moves on to the next server.
                if (res.isSuccessful()) {
                    addLog(
                            time,
                            "API " + callNo + " " + u,
                            String.format("Completed in %s", new SimpleDateFormat("mm:ss.SSS", Locale.US).format(res.receivedResponseAtMillis() - res.sentRequestAtMillis())),
                            true
                    );
                    return res;
                }
                res.close();
            } catch (Exception e) {
                e.printStackTrace();

                // Failures of the token-failure log upload are not reported again. For other
                // requests, an exception on the last server switches once more and becomes an
                // IOException.
                if(!URLDecoder.decode(request.url().toString()).contains("where=Failover&exact=API Token")) {
                    addLog(time, "API " + callNo + " " + request.url().toString(), e.getMessage(), false);
                    if (i == RetrofitFactory.getNumberOfServers() - 1) {
                        RetrofitFactory.switchServer();
                        throw new IOException("All " + RetrofitFactory.getNumberOfServers() + " Servers Offline");
                    }
                }

            }
            RetrofitFactory.switchServer();
            if (i == RetrofitFactory.getNumberOfServers() - 1)
                throw new IOException("All " + RetrofitFactory.getNumberOfServers() + " Servers Offline");

            // Waits before the next attempt only when this attempt finished faster than the
            // configured wait, and then sleeps the full wait rather than the remainder.
            if (Server.failoverWaitBetweenCalls > 0 && (System.currentTimeMillis() - start) < Server.failoverWaitBetweenCalls) {
                try {
                    Thread.sleep(Server.failoverWaitBetweenCalls);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only when there are no servers, since with any servers the loop either returns
        // or throws.
        throw new IOException("All Servers Offline");

    }

    /**
     * True when any of the first getNumberOfServers() primary server entries contains the text, so
     * Server.primaryServers must hold at least that many entries.
     */
    private boolean serverIncludesPort(String ipWithPort) {
        boolean r = false;
        for (int i = 0; i < RetrofitFactory.getNumberOfServers(); i++)
            if (Server.primaryServers[i].contains(ipWithPort)) {
                r = true;
                break;
            }
        return r;
    }

    /**
     * Failures are uploaded through sendLog without waiting for or checking the result. Successful
     * test_sessions.php calls are not printed, and everything else goes to standard output.
     */
    private void addLog(final String time, String request, final String response, boolean success) {
        // do not log calls to the log endpoint itself
        if (request.contains("dp_time_marker.php")) return;

        if(!success) {
            FlashPointApplication.getDatapointService().sendLog("Failover", request + ": " + response).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }

        try {
            if (request.contains("test_sessions.php") && success)
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("<><> "+time+" " + request + " " + response + " "+ success );
    }

    /**
     * Sends a heartbeat to serverIP plus the heartbeat path with 10-second timeouts, bypassing any
     * cache. Only a parsed ResponseCode of 1 counts as alive. Every other outcome, including an
     * empty body that Gson parses to null, is logged as a failure and returns false.
     */
    private boolean checkServerHeartbeat(int callNo, Chain chain, String serverIP) {
        final String time = LOG_TIME.get().format(Calendar.getInstance().getTime());
        // Built from the intercepted request, so it keeps that request's headers while pointing at
        // the heartbeat URL.
        Request request = chain.request().newBuilder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(serverIP + FlashpointApiUrls.HEARTBEAT_SERVER)
                .build();
        String url = request.url().toString();
        String heartbeatLog = "API Heartbeat " + callNo + " " + url;
        try {
            Response response = chain.withConnectTimeout(10, TimeUnit.SECONDS)
                    .withReadTimeout(10, TimeUnit.SECONDS)
                    .withWriteTimeout(10, TimeUnit.SECONDS)
                    .proceed(request);
            if (response.body() != null) {
                String data = response.body().string();
                if (new Gson().fromJson(data, HeartbeatResponse.class).getResponseCode() == 1) {
                    return true;
                } else {
                    addLog(time, heartbeatLog, data, false);
                }
            } else
                addLog(time, heartbeatLog, "Null data received", false);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            addLog(time, heartbeatLog, "Parsing response failed: " + e.getMessage(), false);
        } catch (IOException e) {
            e.printStackTrace();
            addLog(time, heartbeatLog, "Request Failed: " + e.getMessage(), false);
        } catch (Exception e) {
            e.printStackTrace();
            addLog(time, heartbeatLog, "General Exception: " + e.getMessage(), false);
        }
        return false;
    }

    /**
     * Returns true when a non-empty, unexpired token exists. Otherwise one thread at a time
     * fetches a new token from serverIP with 5-second timeouts.
     */
    private boolean getApiToken(int callNo, Chain chain, String serverIP) {
        final String time = LOG_TIME.get().format(Calendar.getInstance().getTime());
        // Fast path without the lock; it relies on apiToken and tokenExpiresAt being volatile.
        if (!TextUtils.isEmpty(apiToken) && tokenExpiresAt > System.currentTimeMillis()) {
            return true;
        } else {
            synchronized (APIInterceptor.class) {
                // Rechecked under the lock so threads that waited reuse the token the first thread
                // fetched.
                if (!TextUtils.isEmpty(apiToken) && tokenExpiresAt > System.currentTimeMillis()) {
                    return true;
                } else {
                    Request request = chain.request().newBuilder()
                            .cacheControl(CacheControl.FORCE_NETWORK)
                            .url(serverIP + FlashpointApiUrls.GENERATE_TOKEN)
                            .build();
                    String url = request.url().toString();
                    String apiTokenLog = "API Token " + callNo + " " + url;
                    try {
                        Response response = chain.withConnectTimeout(5, TimeUnit.SECONDS)
                                .withReadTimeout(5, TimeUnit.SECONDS)
                                .withWriteTimeout(5, TimeUnit.SECONDS)
                                .proceed(request);
                        // A missing body returns false without logging.
                        if (response.body() != null) {
                            String data = response.body().string();
                            BasicResponse result = new Gson().fromJson(data, BasicResponse.class);
                            // A code of 1 makes the message the new token, valid for 30 minutes on
                            // every server, and also stores it in the session.
                            if (result.getResponseCode() == 1) {
                                addLog(time, apiTokenLog, "Token received", true);
                                apiToken = result.getResponseMessage();
                                tokenExpiresAt = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES);
                                FlashPointApplication.getSessionManager().saveAPIToken(apiToken);
                                return true;
                            } else
                                addLog(time, apiTokenLog, data, false);
                        } else
                            return false;
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        addLog(time, apiTokenLog, "Parsing response failed: " + e.getMessage(), false);
                    } catch (IOException e) {
                        e.printStackTrace();
                        addLog(time, apiTokenLog, "Request Failed: " + e.getMessage(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        addLog(time, apiTokenLog, "General Exception: " + e.getMessage(), false);
                    }   return false;
                }
            }
        }
    }

}
