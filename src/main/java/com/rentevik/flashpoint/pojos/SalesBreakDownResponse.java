/*
 * Wraps a sales-breakdown reply: ResponseCode and ResponseData are mapped to the fields, and the
 * data is a list of SalesBreakDown rows that is null when the key is absent.
 */
package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SalesBreakDownResponse {
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseData")
    private ArrayList<SalesBreakDown>responseData;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this response.
     */
    public ArrayList<SalesBreakDown> getResponseData() {
        return responseData;
    }

    public void setResponseData(ArrayList<SalesBreakDown> responseData) {
        this.responseData = responseData;
    }
}
