/*
 * Holds the URLs and paths for the Flashpoint API. BASE_URL takes its version segment from
 * BuildConfig, and most endpoint constants are relative paths that Retrofit resolves against it.
 */
package com.rentevik.flashpoint.api;

import com.rentevik.flashpoint.BuildConfig;

public class FlashpointApiUrls {


    public static final String IMAGE_BASE_URL = "https://www.api-host.example/images/";
    /**
     * Retrofit needs a base URL that ends in "/", so relative paths such as SALES_BREAKDOWN are
     * appended under this version folder.
     */
    public static final String BASE_URL = "https://www.api-host.example/APIAPPS/flashpoint/" + BuildConfig.FP_API_VERSION + "/";
    /**
     * Absolute URL, so annotations that use it skip the base URL; TOKEN_URL below points at
     * another API folder on the same host.
     */
    public static final String ITEMS_URL = BASE_URL + "flashpoint_items.php";
    public static final String HEARTBEAT_SERVER = "DPS/includes/test_sessions.php";
    public static final String DP_LOG = "version/" + BuildConfig.DP_API_VERSION + "/api/dp_time_marker.php?from=FP";
    public static final String GENERATE_TOKEN = "DPS/internal/generatetoken_secure.php?product=application&key=YOUR_API_KEY";
    public static final String TOKEN_URL = "https://www.api-host.example/api2/" + "generatetoken_secure.php?product=application&key=YOUR_API_KEY";
    /**
     * Each of these endpoints is a relative file name resolved against BASE_URL.
     */
    public static final String SALES_BREAKDOWN = "flashpoint_salesdata.php";
    public static final String GET_TENDER_TOTALS = "flashpoint_tendertotals.php";
    public static final String GET_CORP_LOCATION = "get_corporate_locations.php";
    public static final String GET_CORPORATE_LOCATIONS = "get_corp_locations.php";
    public static final String GET_EMPLOYEE_MESSAGES = "get_employee_messages.php";
    public static final String GET_EMPLOYEE_MESSAGE_THREAD = "get_employee_messages_thread.php";
    public static final String INSERT_MESSAGE = "insert_employee_message.php";
    public static final String FLASHPOINT_MAIN = "flashpoint_main.php";
    public static final String FLASHPOINT_MAIN_CORPORATE = "get_corp_locations_sales.php";


    /**
     * Repeat the key and product values already in the query strings of GENERATE_TOKEN and
     * TOKEN_URL.
     */
    public static final String TOKEN_PARAM_KEY = "YOUR_API_KEY";
    public static final String TOKEN_PARAM_PRODUCT = "application";
}
