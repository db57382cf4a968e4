package com.rentevik.flashpoint.pojos;

/**
 * One post of a message thread; field names are the JSON keys. id names the sender (employee id
 * and email), thread_id the message the thread belongs to.
 */
public class MessageThread {
    private String id;
    private String message;
    private String emp_name;
    private String email;
    private String datetime;
    private String message_image;
    private String thread_id;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getEmp_name() {
        return emp_name;
    }

    public String getEmail() {
        return email;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getMessage_image() {
        return message_image;
    }

    public String getThread_id() {
        return thread_id;
    }
}
