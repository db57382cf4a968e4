/*
 * Holds one set of dashboard figures, each kept as a String, so amounts and counts arrive as text
 * and callers must parse them, allowing for null, before doing arithmetic. TicketDashboardItem
 * nests three instances, for open, closed and total tickets. Field names use underscores and have
 * no annotations, so a serializer that maps by field name needs keys spelled exactly the same;
 * renaming a field changes its key.
 */
package com.rentevik.flashpoint.pojos;

public class DashboardItem {

    private String type;
    /**
     * Text rather than a number, so formats such as currency symbols or separators pass through
     * unchanged and must be handled by whoever parses it.
     */
    private String amount;
    /**
     * Counts are Strings too; a missing key leaves null rather than 0, so callers must check
     * before parsing.
     */
    private String num_of_covers;
    private String num_of_tickets;
    private String all_amount_closed;
    private String employees;
    /**
     * Both averages arrive ready-made; nothing here derives them from amount and the counts, so
     * they need not agree with a ratio computed from those fields.
     */
    private String avg_ticket;
    private String avg_cover;
    /**
     * Kept separate from payments, with no total of the two here; any sum or comparison with
     * amount_due is left to the caller.
     */
    private String clover_payments;
    private String payments;
    private String amount_due;
    /**
     * Plain text with no date or number type, so any ordering or parsing is up to the caller.
     */
    private String last_open_ticket;
    private String last_closed_ticket;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNum_of_covers() {
        return num_of_covers;
    }

    public void setNum_of_covers(String num_of_covers) {
        this.num_of_covers = num_of_covers;
    }

    public String getNum_of_tickets() {
        return num_of_tickets;
    }

    public void setNum_of_tickets(String num_of_tickets) {
        this.num_of_tickets = num_of_tickets;
    }

    public String getAll_amount_closed() {
        return all_amount_closed;
    }

    public void setAll_amount_closed(String all_amount_closed) {
        this.all_amount_closed = all_amount_closed;
    }

    public String getLast_open_ticket() {
        return last_open_ticket;
    }

    public void setLast_open_ticket(String last_open_ticket) {
        this.last_open_ticket = last_open_ticket;
    }

    public String getLast_closed_ticket() {
        return last_closed_ticket;
    }

    public void setLast_closed_ticket(String last_closed_ticket) {
        this.last_closed_ticket = last_closed_ticket;
    }

    public String getEmployees() {
        return employees;
    }

    public void setEmployees(String employees) {
        this.employees = employees;
    }

    public String getAvg_ticket() {
        return avg_ticket;
    }

    public void setAvg_ticket(String avg_ticket) {
        this.avg_ticket = avg_ticket;
    }

    public String getAvg_cover() {
        return avg_cover;
    }

    public void setAvg_cover(String avg_cover) {
        this.avg_cover = avg_cover;
    }

    public String getClover_payments() {
        return clover_payments;
    }

    public void setClover_payments(String clover_payments) {
        this.clover_payments = clover_payments;
    }

    public String getPayments() {
        return payments;
    }

    public void setPayments(String payments) {
        this.payments = payments;
    }

    public String getAmount_due() {
        return amount_due;
    }

    public void setAmount_due(String amount_due) {
        this.amount_due = amount_due;
    }
}
