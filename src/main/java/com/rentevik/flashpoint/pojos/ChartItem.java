/*
 * Holds one chart row that Gson fills, with the keys item_name and per renamed through
 * SerializedName; percentage can only be read, through its getter.
 */
package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;

public class ChartItem {

    @SerializedName("item_name")
    public String itemName;
    public String quantity;
    public String revenue;

    @SerializedName("per")
    private String percentage;



    public String getPercentage() {
        return percentage;
    }
}
