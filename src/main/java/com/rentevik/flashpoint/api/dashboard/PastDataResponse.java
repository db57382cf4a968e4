/*
 * Gson model for one past-period entry of the dashboard reply: revenue for the period, its charge
 * breakdown, and the start and end of the range it covers. Values stay as Strings, so callers
 * parse them and allow for null on missing keys.
 */
package com.rentevik.flashpoint.api.dashboard;

import com.google.gson.annotations.SerializedName;

public class PastDataResponse
{
    /**
     * past_revenue stands where grand_total stands in CurrentDataResponse. There are no ticket
     * counts for past periods.
     */
    @SerializedName(value = "past_revenue")
    private String pastRevenue;
    @SerializedName(value = "sub_total")
    private String subTotal;
    @SerializedName(value = "service_charges")
    private String serviceCharges;
    @SerializedName(value = "other_charges")
    private String otherCharges;
    @SerializedName(value = "l_pos_include_tax")
    private String lPosIncludeTax;
    /**
     * range_start and range_end use the same keys as in CurrentDataResponse and are not parsed
     * into dates here.
     */
    @SerializedName(value = "range_start")
    private String rangeStart;
    @SerializedName(value = "range_end")
    private String rangeEnd;

    public String getPastRevenue()
    {
        return pastRevenue;
    }

    public void setPastRevenue(String pastRevenue)
    {
        this.pastRevenue = pastRevenue;
    }

    public String getSubTotal()
    {
        return subTotal;
    }

    public void setSubTotal(String subTotal)
    {
        this.subTotal = subTotal;
    }

    public String getServiceCharges()
    {
        return serviceCharges;
    }

    public void setServiceCharges(String serviceCharges)
    {
        this.serviceCharges = serviceCharges;
    }

    public String getOtherCharges()
    {
        return otherCharges;
    }

    public void setOtherCharges(String otherCharges)
    {
        this.otherCharges = otherCharges;
    }

    public String getlPosIncludeTax()
    {
        return lPosIncludeTax;
    }

    public void setlPosIncludeTax(String lPosIncludeTax)
    {
        this.lPosIncludeTax = lPosIncludeTax;
    }

    public String getRangeStart()
    {
        return rangeStart;
    }

    public void setRangeStart(String rangeStart)
    {
        this.rangeStart = rangeStart;
    }

    public String getRangeEnd()
    {
        return rangeEnd;
    }

    public void setRangeEnd(String rangeEnd)
    {
        this.rangeEnd = rangeEnd;
    }
}
