/*
 * Event carrying the id of a chosen location; the id is set once in the constructor and has no
 * setter.
 */
package com.rentevik.flashpoint.common;

public class CorporateLocatonChangeEvent
{
    private String locationId;

    public String getLocationId()
    {
        return locationId;
    }

    public CorporateLocatonChangeEvent(String locationId)
    {
        this.locationId = locationId;
    }
}
