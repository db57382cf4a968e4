package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;

/**
 * Start and end of the range the server totalled, as "yyyy-MM-dd HH:mm:ss".
 */
public class DateRange {
    @SerializedName("range_start")
    private String rangeStart;
    @SerializedName("range_end")
    private String rangeEnd;

    public String getRangeStart() {
        return rangeStart;
    }

    public String getRangeEnd() {
        return rangeEnd;
    }
}
