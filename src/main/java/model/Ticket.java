/*
 * One class serves two uses. In the ticket list, id, title and status are read; for one message in
 * a thread, message, date and fromSupport are read.
 */
package model;

/**
 * A support ticket (id, title, status) or one message of its thread (message, date and
 * whether support sent it).
 */
public class Ticket {
    private int id;
    private String title;
    private String message;
    private int status;
    /**
     * Kept as the text received; it is not parsed here.
     */
    private String date;
    /**
     * Tells which side sent a thread message: true for support, false for the user.
     */
    private boolean fromSupport;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isFromSupport() {
        return fromSupport;
    }

    public void setFromSupport(boolean fromSupport) {
        this.fromSupport = fromSupport;
    }
}
