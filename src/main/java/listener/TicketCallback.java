/*
 * Reports the outcome of sending a support ticket; on success it carries the new ticket's id.
 */
package listener;

/**
 * Answer of ApiClient.sendTicket. onFailure is a failed request, onError a refusal with the
 * server's message.
 */
public interface TicketCallback {
    void onSuccess(String ticketId);

    void onFailure();

    void onError(String error);
}
