/*
 * Holds the server's pending-request flag and the message to show while a request is still
 * pending.
 */
package model;

/**
 * Whether the server still has a request of this user pending; until it is finished, new
 * orders are refused with the server's message. A new state has nothing pending.
 */
public class PendingRequestState {
    /**
     * Starts as true, so a state whose flag is never set lets orders through rather than blocking
     * them.
     */
    private boolean finished = true;
    private String message;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
