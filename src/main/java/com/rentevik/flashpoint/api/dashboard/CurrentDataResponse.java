/*
 * Holds one set of current sales figures for a location, filled in by Gson from the dashboard
 * reply, with a plain getter and setter for each field. Every figure, counts as well as amounts,
 * is kept as a String. Callers must parse a value before doing arithmetic on it. They must also
 * handle null when a key is absent from the JSON.
 */
package com.rentevik.flashpoint.api.dashboard;

import com.google.gson.annotations.SerializedName;

public class CurrentDataResponse
{
    private String locationId;
    private String locationName;

    /**
     * Each annotated field maps a snake_case JSON key to its camelCase field. Renaming the Java
     * field does not change parsing, but changing the annotation value does.
     */
    @SerializedName("grand_total")
    private String grandTotal;

    @SerializedName("total_tickets")
    private String totalTickets;

    @SerializedName("ticket_average")
    private String ticketAverage;

    @SerializedName("total_red")
    private String totalRed;

    @SerializedName("largest_ticket")
    private String largestTicket;

    @SerializedName("sub_total")
    private String subTotal;

    @SerializedName("service_charges")
    private String serviceCharges;

    @SerializedName("other_charges")
    private String otherCharges;

    @SerializedName("l_pos_include_tax")
    private String lPosIncludeTax;

    /**
     * rangeStart and rangeEnd stay as the raw strings the server sends; nothing here parses them
     * into dates.
     */
    @SerializedName("range_start")
    private String rangeStart;

    @SerializedName("range_end")
    private String rangeEnd;

    public String getLocationId()
    {
        return locationId;
    }

    public void setLocationId(String locationId)
    {
        this.locationId = locationId;
    }

    public String getLocationName()
    {
        return locationName;
    }

    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }

    public String getGrandTotal()
    {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal)
    {
        this.grandTotal = grandTotal;
    }

    public String getTotalTickets()
    {
        return totalTickets;
    }

    public void setTotalTickets(String totalTickets)
    {
        this.totalTickets = totalTickets;
    }

    public String getTicketAverage()
    {
        return ticketAverage;
    }

    public void setTicketAverage(String ticketAverage)
    {
        this.ticketAverage = ticketAverage;
    }

    public String getLargestTicket()
    {
        return largestTicket;
    }

    public void setLargestTicket(String largestTicket)
    {
        this.largestTicket = largestTicket;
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

    /**
     * The accessor names keep the lowercase l from lPosIncludeTax, as in getlPosIncludeTax.
     * EmployeeDataResponse and PastDataResponse use the same spelling.
     */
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

    public String getTotalRed()
    {
        return totalRed;
    }

    public void setTotalRed(String totalRed)
    {
        this.totalRed = totalRed;
    }
}
