/*
 * Groups three DashboardItem sets, for open, closed and total tickets; any of them is null when
 * its key is absent, so callers check each before reading it.
 */
package com.rentevik.flashpoint.pojos;

public class TicketDashboardItem {
    private DashboardItem open;
    private DashboardItem closed;
    private DashboardItem total;

    public DashboardItem getOpen() {
        return open;
    }

    public void setOpen(DashboardItem open) {
        this.open = open;
    }

    public DashboardItem getClosed() {
        return closed;
    }

    public void setClosed(DashboardItem closed) {
        this.closed = closed;
    }

    public DashboardItem getTotal() {
        return total;
    }

    public void setTotal(DashboardItem total) {
        this.total = total;
    }
}
