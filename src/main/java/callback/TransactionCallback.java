package callback;

import java.util.ArrayList;

/**
 * Answer of ApiClient.getGuestTransactions: one page of transactions.
 */
public interface TransactionCallback {
    void onSuccess(ArrayList transactions);

    void onError(String error);
}
