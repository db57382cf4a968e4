package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Corporate dashboard answer: one entry per location of the corporate account under
 * "ResponseData".
 */
public class CorporateDashboardResponse {
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @SerializedName("ResponseData")
    private ArrayList<CorporateLocationData> responseData;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public ArrayList<CorporateLocationData> getResponseData() {
        return responseData;
    }
}
