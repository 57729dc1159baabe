/*
 * onSuccess gets raw JSONObject rows; onError gets the server's refusal text or the retry text.
 */
package callback;

import java.util.ArrayList;

/**
 * Answer of ApiClient.getGuestTransactions (one page of transactions) and getOrders.
 */
public interface TransactionCallback {
    void onSuccess(ArrayList transactions);

    void onError(String error);
}
