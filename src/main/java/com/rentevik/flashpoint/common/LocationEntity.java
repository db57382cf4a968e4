package com.rentevik.flashpoint.common;

import com.google.gson.annotations.SerializedName;

/**
 * A location as listed by the reports screen.
 */
public class LocationEntity {
    @SerializedName("location_id")
    private String id;
    @SerializedName("location_name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
