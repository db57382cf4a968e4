/*
 * Declares Retrofit calls to the back end, most of which return the raw body as a String. Nearly
 * all take their address through @Url, so callers build the full path and query. Only sendLog,
 * submitPunch and generateToken fix their path in annotations.
 */
package com.rentevik.flashpoint.common.network;

import com.rentevik.flashpoint.api.FlashpointApiUrls;
import com.rentevik.flashpoint.pojos.EmployeeMessageResponse;
import com.rentevik.flashpoint.pojos.MessageThread;
import com.rentevik.flashpoint.pojos.TicketDashboardREsponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface DatapointService {

    /**
     * APIInterceptor reads this header and skips its heartbeat for log uploads. addLog passes
     * Failover as where and the log text as exact, and both are appended after the fixed position
     * parameter.
     */
    @GET(FlashpointApiUrls.DP_LOG + "&position=StartEnd")
    @Headers(APIInterceptor.HEADER_IGNORE_HEARTBEAT + ": true")
    Call<String> sendLog(@Query("where") String where, @Query("exact") String comment);

    /**
     * Sends the four values as a form-encoded POST body rather than as query parameters.
     */
    @FormUrlEncoded
    @POST("APIAPPS/ControlPoint/insert_employee_punch.php")
    Call<String> submitPunch(
            @Field("location_id") String location,
            @Field("emp_id") String empId,
            @Field("token") String token,
            @Field("image") String image
    );

    @GET("https://www.vendor.example/api2/generatetoken_secure.php?product=application&key=YOUR_API_KEY")
    Call<String> generateToken();

    @GET
    Call<String> syncGeneralInformation(
            @Url String url
    );

    @GET
    Call<String> syncMenus(
            @Url String url
    );

    @GET
    Call<String> syncEmployees(
            @Url String url
    );

    @GET
    Call<String> getTicketList(@Url String url);

    @GET
    Call<String> checkSpeed(@Url String url);

    @GET
    Call<String> checkLocationStatus(@Url String url);

    @GET
    Call<String> verifyMerchant(@Url String url);

    @GET
    Call<String> timeMarkerByLocationIdStart(@Url String url);

    @GET
    Call<String> timeMarkerByLocationIdEnd(@Url String url);

    @GET
    Call<String> timeMarkerByMerchantIdStart(@Url String url);

    @GET
    Call<String> timeMarkerByMerchantIdEnd(@Url String url);

    @GET
    Call<String> getOrderDetails(@Url String url);

    @GET
    Call<String> getPaymentTypes(@Url String url);

    /**
     * These two decode the body into typed objects instead of a String.
     */
    @GET
    Call<ArrayList<MessageThread>> getEmployeeMessageThread(@Url String url);

    @GET
    Call<EmployeeMessageResponse> getEmployeeMessages(@Url String url);

    @GET
    Call<String> updateDue(@Url String url);

    @GET
    Call<String> getSelectionByLocation(@Url String url);

    @GET
    Call<String> getSelectionByMerchant(@Url String url);

    @GET
    Call<String> getTicketsOpenByEmployee(@Url String url);

    @GET
    Call<String> updateCloverToken(@Url String url);

    @GET
    Call<String> sendInsertAPI(@Url String url);

    @GET
    Call<String> setSelection(@Url String url);

    @GET
    Call<String> callDPAPI(@Url String url);

    /*
        Corp APIs
     */
    @GET
    Call<TicketDashboardREsponse> getTicketDashboardItems(@Url String url);
}
