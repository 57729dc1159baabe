/*
 * Holds the outcome of one order line; the status decides whether the message or the link is the
 * part to read.
 */
package model;

/**
 * The result of one submitted order line: status 0 is a failure with the server's message;
 * otherwise the order was placed for link.
 */
public class OrderResult {
    /**
     * Under the class rule, any nonzero value, not only 1, means the order was placed.
     */
    private int status;
    private String message;
    private String link;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
