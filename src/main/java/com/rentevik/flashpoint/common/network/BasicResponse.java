/*
 * Gson target for the ResponseCode and ResponseMessage JSON keys. A missing code stays 0, which
 * callers that test for 1 treat as failure.
 */
package com.rentevik.flashpoint.common.network;

import com.google.gson.annotations.SerializedName;

public class BasicResponse {
    public int getResponseCode() {
        return responseCode;
    }

    @SerializedName("ResponseCode")
    private int responseCode;

    public String getResponseMessage() {
        return responseMessage;
    }

    @SerializedName("ResponseMessage")
    private String responseMessage;

}
