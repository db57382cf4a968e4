/*
 * Holds one staff or server summary row, with ticket counts, timestamps, ticket ids and revenue.
 * Several figures appear in more than one form: ticket_count, open_tickets and closed_tickets are
 * Strings, number_of_tickets and number_of_open_tickets are ints, number_of_closed_tickets is a
 * String, revenue is text beside revenue_raw as a double, and tip sits beside tips. Nothing here
 * keeps these pairs in step, so callers read whichever ones the response fills. int and double
 * fields read 0 when their keys are missing, and the rest read null.
 */
package com.rentevik.flashpoint.pojos;

import java.util.ArrayList;

public class ServerModel {

    private String server_id;
    private String server_name;
    /**
     * total and total_raw are both Strings, so even the raw figure must be parsed before
     * arithmetic.
     */
    private String total;
    private String ticket_count;
    private String open_tickets;
    private String closed_tickets;
    private String emp_id;
    private String employee;
    /**
     * The list is stored and returned as is, with no copy, so changes made through the getter show
     * in this object; it is null when the key is absent.
     */
    private ArrayList<String> tickets_ids;

    /**
     * The ticket references and their times are plain text; nothing here ties a check to its
     * timestamp or parses either one.
     */
    private String last_closed_check;
    private String last_open_order;
    private String last_closed_at;
    private String last_opened_at;

    /**
     * The open-ticket count is an int but the closed-ticket count is a String, so they must be
     * converted to the same type before they can be added or compared.
     */
    private int number_of_tickets;
    private int number_of_open_tickets;
    private String number_of_closed_tickets;
    private String revenue;
    /**
     * Use the double for sorting or totals; revenue holds the display text, and the two are not
     * cross-checked.
     */
    private double revenue_raw;
    /**
     * tip and tips are separate fields with their own accessors, and neither is derived from the
     * other.
     */
    private String tip;
    private String avg_ticket;
    private String tips;
    private String total_raw;



    public String getEmployee() {
        return employee;
    }

    public void setEmployee(String employee) {
        this.employee = employee;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getTicket_count() {
        return ticket_count;
    }

    public void setTicket_count(String ticket_count) {
        this.ticket_count = ticket_count;
    }

    public String getTotal_raw() {
        return total_raw;
    }

    public void setTotal_raw(String total_raw) {
        this.total_raw = total_raw;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getLast_opened_at() {
        return last_opened_at;
    }

    public void setLast_opened_at(String last_opened_at) {
        this.last_opened_at = last_opened_at;
    }

    public String getLast_closed_at() {
        return last_closed_at;
    }

    public void setLast_closed_at(String last_closed_at) {
        this.last_closed_at = last_closed_at;
    }

    public String getOpen_tickets() {
        return open_tickets;
    }

    public void setOpen_tickets(String open_tickets) {
        this.open_tickets = open_tickets;
    }

    public String getClosed_tickets() {
        return closed_tickets;
    }

    public void setClosed_tickets(String closed_tickets) {
        this.closed_tickets = closed_tickets;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getLast_closed_check() {
        return last_closed_check;
    }

    public void setLast_closed_check(String last_closed_check) {
        this.last_closed_check = last_closed_check;
    }

    public String getLast_open_order() {
        return last_open_order;
    }

    public void setLast_open_order(String last_open_order) {
        this.last_open_order = last_open_order;
    }

    public int getNumber_of_tickets() {
        return number_of_tickets;
    }

    public void setNumber_of_tickets(int number_of_tickets) {
        this.number_of_tickets = number_of_tickets;
    }

    public int getNumber_of_open_tickets() {
        return number_of_open_tickets;
    }

    public void setNumber_of_open_tickets(int number_of_open_tickets) {
        this.number_of_open_tickets = number_of_open_tickets;
    }

    public String getNumber_of_closed_tickets() {
        return number_of_closed_tickets;
    }

    public void setNumber_of_closed_tickets(String number_of_closed_tickets) {
        this.number_of_closed_tickets = number_of_closed_tickets;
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

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getAvg_ticket() {
        return avg_ticket;
    }

    public void setAvg_ticket(String avg_ticket) {
        this.avg_ticket = avg_ticket;
    }

    public ArrayList<String> getTickets_ids() {
        return tickets_ids;
    }

    public void setTickets_ids(ArrayList<String> tickets_ids) {
        this.tickets_ids = tickets_ids;
    }
}
