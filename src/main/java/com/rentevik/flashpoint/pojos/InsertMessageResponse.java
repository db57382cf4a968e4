package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to sending a message or a reply.
 */
public class InsertMessageResponse {
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
