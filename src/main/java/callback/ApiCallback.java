/*
 * Called on the main thread; onError comes when the request or its answer failed, with no text.
 */
package callback;

import model.PaymentRequest;

import java.util.ArrayList;

/**
 * Answer of ApiClient.submitOrder: the order results (null when the order was refused) and
 * the account record, whose token is stored, or the status and message of a refusal.
 */
public interface ApiCallback {
    void onResult(ArrayList results, PaymentRequest paymentRequest);

    void onError();
}
