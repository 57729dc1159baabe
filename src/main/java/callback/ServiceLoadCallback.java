/*
 * onMessage carries the server's refusal text, or "Empty" when no packs came; onError means a
 * failed request.
 */
package callback;

import model.OrderInfo;

import java.util.ArrayList;

/**
 * Answer of ApiClient.requestPacks: the packs of one service and the order information.
 */
public interface ServiceLoadCallback {
    void onSuccess(ArrayList packs, OrderInfo orderInfo);

    void onMessage(String message);

    void onError();
}
