/*
 * Plain value object for a sales selection: a mode, a location id and name, and a doLoadLocation
 * flag. All four fields are set only by the constructor and never reassigned, so an instance does
 * not change after creation.
 */
package com.rentevik.flashpoint.common;

public class SalesClickEvent {

    private String mode;
    private String locationId;
    private String locationName;
    private boolean doLoadLocation;

    public String getMode() {
        return mode;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getLocationName() {
        return locationName;
    }

    public boolean isDoLoadLocation() {
        return doLoadLocation;
    }

    public SalesClickEvent(String mode, String locationId, String locationName, boolean doLoadLocation) {
        this.mode = mode;
        this.locationId = locationId;
        this.locationName = locationName;
        this.doLoadLocation = doLoadLocation;
    }
}
