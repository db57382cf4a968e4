package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;
import com.rentevik.flashpoint.api.dashboard.CurrentDataResponse;
import com.rentevik.flashpoint.api.dashboard.PastDataResponse;

/**
 * One location's current and past figures in the corporate dashboard answer.
 */
public class CorporateLocationData {
    @SerializedName("location_id")
    private String locationId;
    @SerializedName("location_name")
    private String locationName;
    @SerializedName("current")
    private CurrentDataResponse current;
    @SerializedName("past")
    private PastDataResponse pastDataResponse;

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public CurrentDataResponse getCurrent() {
        return current;
    }

    public PastDataResponse getPastDataResponse() {
        return pastDataResponse;
    }
}
