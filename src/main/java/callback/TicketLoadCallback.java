/*
 * Both lists arrive as Ticket objects, and each message carries the ticket id that was requested.
 */
package callback;

import java.util.ArrayList;

/**
 * Answer of ApiClient.getTicketMessages (the messages of one ticket) and getTickets (the user's
 * tickets). onError is a failed request, onFailure a refusal with the server's message.
 */
public interface TicketLoadCallback {
    void onError();

    void onSuccess(ArrayList ticketMessages);

    void onFailure(String message);
}
