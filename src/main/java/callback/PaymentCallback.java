/*
 * onVerifyError also gets the app's retry text when the request itself fails; onVerified runs
 * after the account is stored.
 */
package callback;

import model.OfferInfo;
import model.PaymentRequest;

/**
 * Answer of ApiClient.verifyPayment. onVerifyError gets the server's status, e.g.
 * "TokenExist" for a purchase token seen before.
 */
public interface PaymentCallback {
    void onVerified(PaymentRequest paymentRequest, OfferInfo offerInfo);

    void onVerifyError(String status);
}
