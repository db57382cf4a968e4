/*
 * Gson model for one employee's figures within the dashboard reply: ticket count, revenue, average
 * and largest ticket. It also carries the same charge and total breakdown keys used by
 * CurrentDataResponse and PastDataResponse. All values are Strings, so numeric use needs parsing
 * and a null check for keys the server leaves out.
 */
package com.rentevik.flashpoint.api.dashboard;

import com.google.gson.annotations.SerializedName;

public class EmployeeDataResponse
{
    /**
     * The form SerializedName(value = ...) works the same as the single-argument form. No
     * alternate keys are declared, so Gson matches only the exact key shown.
     */
    @SerializedName(value = "employee_tickets")
    private String employeeTickets;

    @SerializedName(value = "employee_revenue")
    private String employeeRevenue;

    /**
     * Unlike CurrentDataResponse there are no location or date range fields, so a single row does
     * not say which location or period it covers.
     */
    @SerializedName(value = "employee")
    private String employee;

    @SerializedName(value = "employee_average")
    private String employeeAverage;
    @SerializedName(value = "employee_largest")
    private String employeeLargest;

    /**
     * service_charges, sub_total, total_red, other_charges and l_pos_include_tax use the same JSON
     * keys as CurrentDataResponse. A change to one of these server field names affects all of
     * these models.
     */
    @SerializedName(value = "service_charges")
    private String serviceCharges;
    @SerializedName(value = "sub_total")
    private String subTotal;
    @SerializedName(value = "total_red")
    private String totalRed;
    @SerializedName(value = "other_charges")
    private String otherCharges;
    @SerializedName(value = "l_pos_include_tax")
    private String lPosIncludeTax;

    public String getEmployeeTickets()
    {
        return employeeTickets;
    }

    public void setEmployeeTickets(String employeeTickets)
    {
        this.employeeTickets = employeeTickets;
    }

    public String getEmployeeRevenue()
    {
        return employeeRevenue;
    }

    public void setEmployeeRevenue(String employeeRevenue)
    {
        this.employeeRevenue = employeeRevenue;
    }

    public String getEmployee()
    {
        return employee;
    }

    public void setEmployee(String employee)
    {
        this.employee = employee;
    }

    public String getEmployeeAverage()
    {
        return employeeAverage;
    }

    public void setEmployeeAverage(String employeeAverage)
    {
        this.employeeAverage = employeeAverage;
    }

    public String getEmployeeLargest()
    {
        return employeeLargest;
    }

    public void setEmployeeLargest(String employeeLargest)
    {
        this.employeeLargest = employeeLargest;
    }

    public String getTotalRed()
    {
        return totalRed;
    }

    public void setTotalRed(String totalRed)
    {
        this.totalRed = totalRed;
    }

    public String getSubTotal()
    {
        return subTotal;
    }

    public void setSubTotal(String subTotal)
    {
        this.subTotal = subTotal;
    }

    public String getServiceCharges()
    {
        return serviceCharges;
    }

    public void setServiceCharges(String serviceCharges)
    {
        this.serviceCharges = serviceCharges;
    }

    public String getlPosIncludeTax()
    {
        return lPosIncludeTax;
    }

    public void setlPosIncludeTax(String lPosIncludeTax)
    {
        this.lPosIncludeTax = lPosIncludeTax;
    }

    public String getOtherCharges()
    {
        return otherCharges;
    }

    public void setOtherCharges(String otherCharges)
    {
        this.otherCharges = otherCharges;
    }
}
