/*
 * Holds one revenue row that mixes Strings, floats, doubles and ints, with several parallel pairs:
 * rev_center_id and rev_center_name beside rev_cent_id and rev_cent_name, precentage beside per,
 * and revenue as text beside revenue_raw as a double. Nothing here links the members of a pair, so
 * each must be read from whichever key the response actually fills. Primitive fields default to 0
 * when a key is missing, and String fields to null.
 */
package com.rentevik.flashpoint.pojos;

public class Revenue {

    private String rev_center_id;
    private String rev_center_name;
    /**
     * precentage and per are independent fields with their own accessors; setting one never
     * changes the other.
     */
    private float precentage;
    private float per;
    /**
     * A float keeps about seven significant digits, so large totals lose cents: 123456.78 is
     * stored as 123456.78125.
     */
    private float sales;
    private String tickets;
    private String covers;
    /**
     * Unlike total, total_raw and grand_total, which are floats, this is a double, so comparing it
     * with them mixes precisions.
     */
    private double sub_total;
    private float total_raw;
    private float total;
    private float grand_total;
    /**
     * Kept as raw text; nothing here interprets it as a boolean.
     */
    private String l_pos_include_tax;
    private String rev_cent_id;
    private String rev_cent_name;
    /**
     * An int that reads 0 both when the key is absent and when the value really is zero; the two
     * cases cannot be told apart here.
     */
    private int total_number;
    private String total_charges;
    /**
     * The formatted and raw revenue are separate fields with no consistency check between them;
     * sort or sum on revenue_raw, and show revenue.
     */
    private String revenue;
    private double revenue_raw;

    /**
     * These counters are ints, while tickets and covers above hold similar counts as Strings, so
     * the same figure can arrive in either form depending on which keys the response fills.
     */
    private int number_point;
    private int number_ticket;
    private int number_cover;
    /**
     * Averages are delivered as text and are not computed from the counters.
     */
    private String avg_amount;
    private String ticket_average;

    public float getPer() {
        return per;
    }

    public void setPer(float per) {
        this.per = per;
    }

    public float getPrecentage() {
        return precentage;
    }

    public void setPrecentage(float precentage) {
        this.precentage = precentage;
    }

    public String getRev_center_id() {
        return rev_center_id;
    }

    public void setRev_center_id(String rev_center_id) {
        this.rev_center_id = rev_center_id;
    }

    public String getRev_center_name() {
        return rev_center_name;
    }

    public void setRev_center_name(String rev_center_name) {
        this.rev_center_name = rev_center_name;
    }

    public float getSales() {
        return sales;
    }

    public void setSales(float sales) {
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


    public double getSub_total() {
        return sub_total;
    }

    public void setSub_total(double sub_total) {
        this.sub_total = sub_total;
    }

    public float getTotal_raw() {
        return total_raw;
    }

    public void setTotal_raw(float total_raw) {
        this.total_raw = total_raw;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getGrand_total() {
        return grand_total;
    }

    public void setGrand_total(float grand_total) {
        this.grand_total = grand_total;
    }

    public String getL_pos_include_tax() {
        return l_pos_include_tax;
    }

    public void setL_pos_include_tax(String l_pos_include_tax) {
        this.l_pos_include_tax = l_pos_include_tax;
    }

    public String getRev_cent_id() {
        return rev_cent_id;
    }

    public void setRev_cent_id(String rev_cent_id) {
        this.rev_cent_id = rev_cent_id;
    }

    public String getRev_cent_name() {
        return rev_cent_name;
    }

    public void setRev_cent_name(String rev_cent_name) {
        this.rev_cent_name = rev_cent_name;
    }

    public int getTotal_number() {
        return total_number;
    }

    public void setTotal_number(int total_number) {
        this.total_number = total_number;
    }

    public String getTotal_charges() {
        return total_charges;
    }

    public void setTotal_charges(String total_charges) {
        this.total_charges = total_charges;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public double getRevenue_raw() {
        return revenue_raw;
    }

    public void setRevenue_raw(double revenue_raw) {
        this.revenue_raw = revenue_raw;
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

    public String getTicket_average() {
        return ticket_average;
    }

    public void setTicket_average(String ticket_average) {
        this.ticket_average = ticket_average;
    }
}
