/*
 * Envelope for the ticket dashboard reply: a response code and message, the text in today, and a
 * TicketDashboardItem in data. The field names start with capitals, so a serializer that maps by
 * field name looks for keys such as "ResponseCode".
 */
package com.rentevik.flashpoint.pojos;

public class TicketDashboardREsponse {
    /**
     * Because the field names start with capitals and differ from the setter parameters, the
     * setters assign without this.
     */
    private String ResponseCode;
    private String ResponseMessage;
    private  String today;
    private TicketDashboardItem data;

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String responseCode) {
        ResponseCode = responseCode;
    }

    public String getResponseMessage() {
        return ResponseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        ResponseMessage = responseMessage;
    }

    public TicketDashboardItem getData() {
        return data;
    }

    public void setData(TicketDashboardItem data) {
        this.data = data;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }
}
