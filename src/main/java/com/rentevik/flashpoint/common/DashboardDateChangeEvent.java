/*
 * Event carrying a new dashboard date as a String, set once in the constructor and never changed.
 */
package com.rentevik.flashpoint.common;

public class DashboardDateChangeEvent
{
    private String newDate;

    public String getNewDate()
    {
        return newDate;
    }

    public DashboardDateChangeEvent(String newDate)
    {
        this.newDate = newDate;
    }
}
