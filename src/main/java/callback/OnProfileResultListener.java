/*
 * Also answers login; onError gets the server's refusal text or the retry text.
 */
package callback;

import model.PaymentRequest;

/**
 * Answer of ApiClient.getProfile and changePassword: the account record.
 */
public interface OnProfileResultListener {
    void onSuccess(PaymentRequest result);

    void onError(String message);
}
