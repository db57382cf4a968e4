/*
 * Builds a FlashpointApi client with OkHttp and Gson, and holds the order-by values for the
 * top-selling items call.
 */
package com.rentevik.flashpoint.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FlashpointApiHelper {

    /**
     * Values for the ob parameter of getTopSellingItemData.
     */
    public static final String OB_QUANTITY = "quantity";
    public static final String OB_REVENUE = "revenue";

    /**
     * Each call builds a new OkHttpClient and Retrofit instance, so callers that keep the returned
     * FlashpointApi reuse one client.
     */
    public static FlashpointApi getApi() {


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Requests carry the auth token in the URL and the token call returns it in the body
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Read and write waits are raised to 60 seconds; the connect timeout keeps OkHttp's
        // default.
        OkHttpClient.Builder httpClient =
                new OkHttpClient.Builder()
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FlashpointApiUrls.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        return retrofit.create(FlashpointApi.class);
    }

}
