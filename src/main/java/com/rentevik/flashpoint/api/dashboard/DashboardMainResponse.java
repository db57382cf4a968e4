/*
 * Top-level Gson model for the dashboard reply: a response code and message, plus three lists of
 * current, per-employee and past figures, each element parsed into its own model class. A list is
 * null when its key is absent from the JSON and empty when the server sends an empty array.
 */
package com.rentevik.flashpoint.api.dashboard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DashboardMainResponse
{
    /**
     * These keys are PascalCase, unlike the snake_case keys inside the nested models.
     */
    @SerializedName("ResponseCode")
    private String responseCode;
    @SerializedName("ResponseMessage")
    private String responseMessage;

    @SerializedName("CurrentDataResponse")
    private ArrayList<CurrentDataResponse> currentDataResponse;

    @SerializedName("EmployeeDataResponse")
    private ArrayList<EmployeeDataResponse> employeeDataResponse;

    @SerializedName("PastDataResponse")
    private ArrayList<PastDataResponse> pastDataResponse;

    public String getResponseCode()
    {
        return responseCode;
    }

    public void setResponseCode(String responseCode)
    {
        this.responseCode = responseCode;
    }

    public ArrayList<CurrentDataResponse> getCurrentDataResponse()
    {
        return currentDataResponse;
    }

    public void setCurrentDataResponse(ArrayList<CurrentDataResponse> currentDataResponse)
    {
        this.currentDataResponse = currentDataResponse;
    }

    public ArrayList<EmployeeDataResponse> getEmployeeDataResponse()
    {
        return employeeDataResponse;
    }

    public void setEmployeeDataResponse(ArrayList<EmployeeDataResponse> employeeDataResponse)
    {
        this.employeeDataResponse = employeeDataResponse;
    }

    public ArrayList<PastDataResponse> getPastDataResponse()
    {
        return pastDataResponse;
    }

    public void setPastDataResponse(ArrayList<PastDataResponse> pastDataResponse)
    {
        this.pastDataResponse = pastDataResponse;
    }

    /**
     * responseMessage has no setter, so only Gson fills it.
     */
    public String getResponseMessage()
    {
        return responseMessage;
    }
}
