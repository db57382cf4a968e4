/*
 * Builds and caches Retrofit clients for the REST API and rotates among the base URLs in
 * Server.primaryServers. switchServer moves a volatile index modulo the array length and clears
 * the cached client, so the next getInstance(false) rebuilds against the new address, while
 * getInstance(true) keeps a separate client pinned to index 0. Each build creates a new
 * OkHttpClient with 30-second read and connect timeouts and the APIInterceptor, and stores it in a
 * static field that cancelAll uses to abort calls. On API levels 16 through 21 the builder also
 * gets a TLS 1.2 socket factory and explicit connection specs.
 */
package com.rentevik.flashpoint.common.network;

import android.os.Build;
import android.util.Log;

import com.rentevik.flashpoint.common.Tls12SocketFactory;
import com.rentevik.flashpoint.server.Server;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitFactory {

    /**
     * Replaced on every rebuild, so it only ever refers to the client from the latest build;
     * cancelAll cannot reach calls made through a client from an earlier build.
     */
    private static OkHttpClient okHttpClient;
    private static String logFilePath;

    public static void setLogFilePath(String s){
        logFilePath = s;
    }

    public static String getLogFilePath(){
        return logFilePath;
    }

    /**
     * Volatile so that getCurrentServer, getCurrentServerName and getServer, which do not take the
     * class lock, see the latest index written by switchServer.
     */
    private static volatile int currentServer = 0;

    public static int getCurrentServer() {
        return currentServer;
    }

    public static int getNumberOfServers(){
        return Server.primaryServers.length;
    }

    public static String getCurrentServerName(){
        return Server.primaryServers[getCurrentServer()];
    }

    public static synchronized void switchServer() {
        // Asks for the next index and lets the overload wrap it: with three servers and current
        // index 2, 3 % 3 gives 0, so rotation returns to the first address.
        switchServer(getCurrentServer()+1);
    }

    public static synchronized void switchServer(int newServer) {

        try {
            // The lookup runs before currentServer is written, so bad input leaves the state
            // unchanged: newServer -1 with three servers gives -1 % 3 = -1 and throws here, and an
            // empty array makes % divide by zero.
            String s = Server.primaryServers[newServer % Server.primaryServers.length];
            currentServer = newServer % Server.primaryServers.length;

            // Clearing only the current client forces the next getInstance(false) to rebuild with
            // the new base URL; mPrimaryRetrofit is kept because it always targets index 0.
            mRetrofit=null;

            // checks that the selected server address is a well-formed URL
            URL url = new URL(Server.primaryServers[currentServer]);

        } catch (MalformedURLException e) {
            // By the time the URL check fails, the index has already moved and the cache is
            // cleared, so the next build still uses that address; the failure is only printed.
            e.printStackTrace();
        } catch (Exception ex) {
            // Catches the negative-index and divide-by-zero cases from the lookup above, which
            // both throw before the index or the cache is touched.
            ex.printStackTrace();
        }

    }

    /**
     * The base URL that the next rebuilt non-primary client will use.
     */
    public static String getServer() {
        return Server.primaryServers[currentServer];
    }


    private static Retrofit mPrimaryRetrofit;
    private static Retrofit mRetrofit;

    public static Retrofit getInstance() {
        return  getInstance(false);
    }

    /**
     * With isPrimary true the client is always bound to index 0; otherwise it follows the current
     * index. Both are built lazily and cached until a switch clears mRetrofit; this and
     * switchServer hold the class lock, so a switch never runs in the middle of a build.
     */
    public static synchronized Retrofit getInstance(boolean isPrimary) {

        // Rebuilds when the current client was cleared or when a primary client is wanted and none
        // exists. A primary request made while mRetrofit is null also enters here, but only
        // mPrimaryRetrofit is reassigned, replacing any existing one, and mRetrofit stays null
        // until a non-primary call.
        if (mRetrofit == null || (isPrimary && mPrimaryRetrofit == null)) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            APIInterceptor apiInterceptor = new APIInterceptor();

            // Each rebuild makes a new client with its own connection pool and dispatcher and
            // overwrites the static field.
            okHttpClient = enableTls12OnPreLollipop(new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(apiInterceptor)
                    .connectTimeout(30, TimeUnit.SECONDS))
                    .build();
            if(isPrimary){
                // The primary client always targets index 0 whatever currentServer holds. Retrofit
                // tries converters in the order they were added, so the scalars converter handles
                // String and primitive bodies before Gson handles everything else.
                mPrimaryRetrofit = new Retrofit.Builder()
                        .baseUrl(Server.primaryServers[0])
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okHttpClient)
                        .build();

            } else {
                mRetrofit = new Retrofit.Builder()
                        .baseUrl(getServer())
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(okHttpClient)
                        .build();
                // At index 0 one instance serves both roles, so a later getInstance(true) finds
                // mPrimaryRetrofit set and skips a rebuild.
                if(getCurrentServer()==0){
                    mPrimaryRetrofit = mRetrofit;
                }
            }

        }
        if(isPrimary){
            return mPrimaryRetrofit;
        }
        return mRetrofit;
    }

    /**
     * Not synchronized. Does nothing before the first build, and it cancels both queued and
     * running calls on the current client.
     */
    public static void cancelAll(){
        if(okHttpClient!=null){
            okHttpClient.dispatcher().cancelAll();
        }
    }


    private static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
        // Only API levels 16 through 21 get the custom socket factory and specs; on any other
        // level the builder is returned unchanged.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                builder.sslSocketFactory(new Tls12SocketFactory());
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .cipherSuites(
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                builder.connectionSpecs(specs);
            } catch (Exception exc) {
                // On failure the builder is returned partly configured: if the socket factory was
                // set before the exception, it stays in place with the default specs.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return builder;
    }
}
