/*
 * Holds one payment-tender row: name, id, counts as ints, average and revenue as text, and a float
 * share. Missing int and float keys read 0, and missing Strings read null.
 */
package com.rentevik.flashpoint.pojos;

public class Tender {

    private String tender_name;
    private String tender_id;
    /**
     * int counters cannot tell an absent key from a real zero.
     */
    private int number_point;
    private int  number_ticket;
    private int number_cover;
    private String avg_amount;
    /**
     * Stored as a float as delivered; nothing here computes it from revenue or the counts, so it
     * need not match them.
     */
    private float precentage;
    /**
     * Kept as text and not parsed here.
     */
    private String revenue;

    public String getTender_id() {
        return tender_id;
    }

    public void setTender_id(String tender_id) {
        this.tender_id = tender_id;
    }

    public String getTender_name() {
        return tender_name;
    }

    public void setTender_name(String tender_name) {
        this.tender_name = tender_name;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public int getNumber_point() {
        return number_point;
    }

    public void setNumber_point(int number_point) {
        this.number_point = number_point;
    }

    public int getNumber_ticket() {
        return number_ticket;
    }

    public void setNumber_ticket(int number_ticket) {
        this.number_ticket = number_ticket;
    }

    public int getNumber_cover() {
        return number_cover;
    }

    public void setNumber_cover(int number_cover) {
        this.number_cover = number_cover;
    }

    public String getAvg_amount() {
        return avg_amount;
    }

    public void setAvg_amount(String avg_amount) {
        this.avg_amount = avg_amount;
    }

    public float getPrecentage() {
        return precentage;
    }

    public void setPrecentage(float precentage) {
        this.precentage = precentage;
    }
}
