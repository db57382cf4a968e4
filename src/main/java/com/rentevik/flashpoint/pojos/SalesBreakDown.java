/*
 * Holds one row of a sales breakdown, every value a String, so figures such as totals, taxes and
 * payments must be parsed before arithmetic. Fields annotated with SerializedName read snake_case
 * keys into camelCase names, and the rest match keys of the same spelling. Nothing here enforces
 * any relation between fields, such as grandTotal against total plus tips, or due against
 * totalPayment.
 */
package com.rentevik.flashpoint.pojos;

import com.google.gson.annotations.SerializedName;

public class SalesBreakDown {
    /**
     * Without an annotation, the key must equal the field name, so renaming any of these fields
     * also changes the key it reads.
     */
    private String sales;
    private String tickets;
    private String covers;
    /**
     * The key is fixed by the annotation, so renaming the Java field is harmless, but changing the
     * annotation value stops the value from being read.
     */
    @SerializedName("sub_total")
    private String subTotal;
    @SerializedName("service_charges")
    private String serviceCharges;
    private String tax;
    private String total;
    @SerializedName("other_charges")
    private String otherCharges;
    /**
     * The key is "totals_tips", with an s on the first word, while the field is totalTips; the
     * annotation must match the server's spelling exactly.
     */
    @SerializedName("totals_tips")
    private String totalTips;
    @SerializedName("grand_total")
    private String grandTotal;
    private String payment;
    @SerializedName("clover_payment")
    private String cloverPayment;
    @SerializedName("total_payment")
    private String totalPayment;
    private String due;
    /**
     * Reads the key "l_pos_include_tax", the same key that Revenue reads into its own field, and
     * keeps it as raw text.
     */
    @SerializedName("l_pos_include_tax")
    private String lPosIncludedTax;

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getTickets() {
        return tickets;
    }

    public void setTickets(String tickets) {
        this.tickets = tickets;
    }

    public String getCovers() {
        return covers;
    }

    public void setCovers(String covers) {
        this.covers = covers;
    }

    public String getSubTotal() {
        return subTotal;
    }


    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getServiceCharges() {
        return serviceCharges;
    }

    public void setServiceCharges(String serviceCharges) {
        this.serviceCharges = serviceCharges;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getOtherCharges() {
        return otherCharges;
    }

    public String getTotalTips() {
        return totalTips;
    }

    public void setTotalTips(String totalTips) {
        this.totalTips = totalTips;
    }

    public void setOtherCharges(String otherCharges) {
        this.otherCharges = otherCharges;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getCloverPayment() {
        return cloverPayment;
    }

    public void setCloverPayment(String cloverPayment) {
        this.cloverPayment = cloverPayment;
    }

    public String getTotalPayment() {
        return totalPayment;
    }

    public void setTotalPayment(String totalPayment) {
        this.totalPayment = totalPayment;
    }

    public String getDue() {
        return due;
    }

    public void setDue(String due) {
        this.due = due;
    }

    public String getlPosIncludedTax() {
        return lPosIncludedTax;
    }

    public void setlPosIncludedTax(String lPosIncludedTax) {
        this.lPosIncludedTax = lPosIncludedTax;
    }
}
