/*
 * Holds the one optional message the server attaches to a service's pack list.
 */
package model;

/**
 * Extra information the server sends with a service's packs.
 */
public class OrderInfo {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
