package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;
import com.rentevik.flashpoint.common.LocationEntity;

import java.util.ArrayList;

/**
 * Locations that have a report for the asked date, listed under "ResponseData".
 */
public class CorporateLocationResponse {
    @SerializedName("ResponseData")
    private ArrayList<LocationEntity> locationArrayList;

    public ArrayList<LocationEntity> getLocationArrayList() {
        return locationArrayList;
    }
}
