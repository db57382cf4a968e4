package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The employee's messages, newest first, under "ResponseData".
 */
public class EmployeeMessageResponse {
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @SerializedName("ResponseData")
    private ArrayList<Messages> messages;

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public ArrayList<Messages> getMessages() {
        return messages;
    }
}
