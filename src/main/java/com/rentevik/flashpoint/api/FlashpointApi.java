/*
 * Declares the Retrofit endpoints of the Flashpoint backend; FlashpointApiHelper turns this
 * interface into a working client. Most calls send the access token and a location or corporate id
 * as query parameters, with dates and a mode as plain strings. Gson decodes each JSON reply into
 * the declared response type.
 */
package com.rentevik.flashpoint.api;

import com.google.gson.JsonElement;
import com.rentevik.flashpoint.api.dashboard.CorpLocationResponse;
import com.rentevik.flashpoint.api.dashboard.DashboardMainResponse;
import com.rentevik.flashpoint.pojos.CorporateDashboardResponse;
import com.rentevik.flashpoint.pojos.CorporateLocationResponse;
import com.rentevik.flashpoint.pojos.EmployeeMessageResponse;
import com.rentevik.flashpoint.pojos.InsertMessageResponse;
import com.rentevik.flashpoint.pojos.MessageThread;
import com.rentevik.flashpoint.pojos.SalesBreakDownResponse;
import com.rentevik.flashpoint.pojos.TenderTotalResponse;

import java.util.ArrayList;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface FlashpointApi {

    /**
     * TOKEN_URL is an absolute URL, so Retrofit ignores BASE_URL here. The reply comes back as a
     * raw ResponseBody that the caller must read and close.
     */
    @POST(FlashpointApiUrls.TOKEN_URL)
    Call<ResponseBody> getToken();

    /**
     * Dates go as s_date and e_date strings; their format is not checked here and must match what
     * the server expects.
     */
    @GET(FlashpointApiUrls.SALES_BREAKDOWN)
    Call<SalesBreakDownResponse> getSalesBreakDown(
            @Query("token") String token,
            @Query("location_id") String locationId,
            @Query("s_date") String startDate,
            @Query("e_date") String endDate);

    /**
     * Unlike the sales breakdown, this takes a single start_date plus a mode string.
     */
    @GET(FlashpointApiUrls.GET_TENDER_TOTALS)
    Call<TenderTotalResponse> getTenderTotals(
            @Query("token") String token,
            @Query("location_id") String locationId,
            @Query("start_date") String startDate,
            @Query("mode") String mode);

    /**
     * Sends only the corporate id and token; getCorporateLocations below calls a different
     * endpoint and adds a date and location id.
     */
    @GET(FlashpointApiUrls.GET_CORP_LOCATION)
    Call<CorpLocationResponse> getCorpLocations(
            @Query("corporate_id") String corpId,
            @Query("token") String token);

    @GET(FlashpointApiUrls.GET_EMPLOYEE_MESSAGES)
    Call<EmployeeMessageResponse> getEmployeeMessages(
            @Query("token") String token,
            @Query("location_id") String locationId,
            @Query("emp_id") String empId,
            @Query("read_id") String readId);

    /**
     * getFlashPointMainCorporate below takes the same date and mode but a corporate id in place of
     * the location id.
     */
    @GET(FlashpointApiUrls.FLASHPOINT_MAIN)
    Call<DashboardMainResponse> getFlashPointMain(
            @Query("token") String token,
            @Query("location_id") String location_id,
            @Query("date") String date,
            @Query("mode") String mode);

    @GET(FlashpointApiUrls.FLASHPOINT_MAIN_CORPORATE)
    Call<CorporateDashboardResponse> getFlashPointMainCorporate(
            @Query("token") String token,
            @Query("corporate_id") String corporate_id,
            @Query("date") String date,
            @Query("mode") String mode);

    /**
     * ITEMS_URL already contains BASE_URL, so it is absolute. This is a POST, yet every value goes
     * in the query string. ob takes FlashpointApiHelper.OB_QUANTITY or OB_REVENUE, and the
     * JsonElement reply is left for the caller to parse.
     */
    @POST(FlashpointApiUrls.ITEMS_URL)
    Call<JsonElement> getTopSellingItemData(
            @Query("token") String accessToken,
            @Query("location_id") String locationId,
            @Query("s_date") String startDate,
            @Query("e_date") String endDate,
            @Query("ob") String orderBy);

    /**
     * Sends each field, the token included, as its own multipart part. The image goes in the
     * message_image part, and file_type describes that part.
     */
    @Multipart
    @POST(FlashpointApiUrls.INSERT_MESSAGE)
    Call<InsertMessageResponse> insertMessage(
            @Part("message_image") RequestBody imageFile,
            @Part("token") RequestBody token,
            @Part("emp_id") RequestBody empId,
            @Part("location_id") RequestBody locationId,
            @Part("read_message_id") RequestBody readId,
            @Part("subject") RequestBody subject,
            @Part("message") RequestBody message,
            @Part("to") RequestBody to,
            @Part("from") RequestBody from,
            @Part("message_type") RequestBody type,
            @Part("priority") RequestBody priority,
            @Part("from_type") RequestBody fromType,
            @Part("file_type") RequestBody fileType);

    @GET(FlashpointApiUrls.GET_CORPORATE_LOCATIONS)
    Call<CorporateLocationResponse> getCorporateLocations(
            @Query("token") String accessToken,
            @Query("corporate_id") String corporateId,
            @Query("date") String currentDate,
            @Query("location_id") String locationId);

    /**
     * The server replies with a bare JSON array, which Gson decodes straight into a list of
     * MessageThread.
     */
    @GET(FlashpointApiUrls.GET_EMPLOYEE_MESSAGE_THREAD)
    Call<ArrayList<MessageThread>> getEmployeeMessageThread(
            @Query("token") String token,
            @Query("location_id") String locationId,
            @Query("msg_id") String messageId);


}
