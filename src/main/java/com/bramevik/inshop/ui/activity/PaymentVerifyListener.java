package com.bramevik.inshop.ui.activity;

import a8.OfferInfo;
import a8.PaymentRequest;

import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.util.Purchase;

import z7.PaymentCallback;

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
