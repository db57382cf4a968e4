package com.rentevik.flashpoint.pojos;

/**
 * A message in the employee's message list; field names are the JSON keys. read is "yes" or
 * "no", and id is what the thread call takes as msg_id.
 */
public class Messages {
    private String id;
    private String read;
    private String name;
    private String date;
    private String time;
    private String subject;
    private String message;

    public String getId() {
        return id;
    }

    public String getRead() {
        return read;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }
}
