/*
 * Gson maps a chart reply's ResponseCode string and its ResponseData list of ChartItem onto these
 * public fields.
 */
package com.rentevik.flashpoint.api;

import com.google.gson.annotations.SerializedName;
import com.rentevik.flashpoint.pojos.ChartItem;

import java.util.List;

public class ItemsResponse {

    @SerializedName("ResponseCode")
    public String responseCode;

    @SerializedName("ResponseData")
    public List<ChartItem> chartData;

}
