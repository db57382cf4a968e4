/*
 * Mutable holder that bundles loaded dashboard data with a mode string as one object: current
 * figures, employee figures and corporate location data. Every field starts null and is filled
 * only through setters. A receiver must check for null on any list that was never set.
 */
package com.rentevik.flashpoint.common;

import com.rentevik.flashpoint.api.dashboard.CurrentDataResponse;
import com.rentevik.flashpoint.api.dashboard.EmployeeDataResponse;
import com.rentevik.flashpoint.pojos.CorporateLocationData;

import java.util.ArrayList;

public class DataLoadEvent
{
    /**
     * mode is a free-form String. No set of allowed values is defined here, so sender and receiver
     * have to agree on it.
     */
    private String mode;
    private ArrayList<CurrentDataResponse> currentDataResponses;
    private ArrayList<EmployeeDataResponse> employeeDataResponses;
    private ArrayList<CorporateLocationData> corporateLocationData;

    public String getMode()
    {
        return mode;
    }

    public void setMode(String mode)
    {
        this.mode = mode;
    }

    public ArrayList<CurrentDataResponse> getCurrentDataResponses()
    {
        return currentDataResponses;
    }

    public void setCurrentDataResponses(ArrayList<CurrentDataResponse> currentDataResponses)
    {
        this.currentDataResponses = currentDataResponses;
    }

    public ArrayList<EmployeeDataResponse> getEmployeeDataResponses()
    {
        return employeeDataResponses;
    }

    public void setEmployeeDataResponses(ArrayList<EmployeeDataResponse> employeeDataResponses)
    {
        this.employeeDataResponses = employeeDataResponses;
    }

    public ArrayList<CorporateLocationData> getCorporateLocationData()
    {
        return corporateLocationData;
    }

    public void setCorporateLocationData(ArrayList<CorporateLocationData> corporateLocationData)
    {
        this.corporateLocationData = corporateLocationData;
    }
}
