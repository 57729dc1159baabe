/*
 * Receives the server's answer to the verification started by verifyPurchase and moves it onto the
 * main thread. A verified answer becomes a VerifySuccessTask, and an error becomes a
 * TokenCheckTask carrying the returned token. The listener keeps the activity and the Purchase so
 * that later tasks can reach both.
 */
package com.bramevik.inshop.ui.activity;

import model.OfferInfo;
import model.PaymentRequest;

import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.util.Purchase;

import callback.PaymentCallback;

class PaymentVerifyListener implements PaymentCallback {
    final ActivityPaymentCafebazaar activity;

    final Purchase purchase;

    PaymentVerifyListener(ActivityPaymentCafebazaar activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void onVerified(PaymentRequest paymentRequest, OfferInfo offerInfo) {
        ApplicationLoader.getMainHandler().post
                (
                        new VerifySuccessTask(this, paymentRequest, offerInfo)
                );
    }

    @Override
    public void onVerifyError(String token) {
        ApplicationLoader.getMainHandler().post(new TokenCheckTask(this, token));

    }
}
