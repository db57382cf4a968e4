/*
 * Immutable carrier for a new date string, set once through the constructor.
 */
package com.rentevik.flashpoint.common;

public class TenderDateChangeEvent {

    private String newDate;

    public String getNewDate() {
        return newDate;
    }

    public TenderDateChangeEvent(String newDate) {
        this.newDate = newDate;
    }
}
