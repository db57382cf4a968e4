package com.rentevik.flashpoint.api.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The corporate account's locations for the location picker, listed under "ResponseData".
 */
public class CorpLocationResponse
{
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseData")
    private List<CorpResponseMessage> corpResponseMessages;

    public String getResponseCode()
    {
        return responseCode;
    }

    public List<CorpResponseMessage> getCorpResponseMessages()
    {
        return corpResponseMessages;
    }
}
