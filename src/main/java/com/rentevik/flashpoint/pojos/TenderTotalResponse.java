package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * Tender totals for a date range; the rows come under "data", as the older tender screen also
 * reads them, and the range under "dates".
 */
public class TenderTotalResponse {
    @SerializedName("ResponseCode")
    private int responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;
    @SerializedName("dates")
    private DateRange dates;
    @SerializedName("data")
    private Collection<Tender> tenders;

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public DateRange getDates() {
        return dates;
    }

    public Collection<Tender> getTenders() {
        return tenders;
    }
}
