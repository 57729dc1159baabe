/*
 * onError gets the server's refusal text or the app's retry message.
 */
package callback;

import model.OfferInfo;

/**
 * Answer of ApiClient.getOfferPayment: the payment details of a special offer.
 */
public interface OfferCallback {
    void onSuccess(OfferInfo offer);

    void onError(String error);
}
