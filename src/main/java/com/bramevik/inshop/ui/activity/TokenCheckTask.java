/*
 * Handles a failed verification on the main thread. Only the token "TokenExist" leads to consuming
 * the stored purchase, with TokenConsumeCallback deciding the final result. Any other token,
 * including null, shows a check error and finishes with status 0.
 */
package com.bramevik.inshop.ui.activity;

import com.androidineh.instafollowerplus.R;

import util.ToastUtils;

class TokenCheckTask implements Runnable{

    final PaymentVerifyListener paymentVerifyListener;

    final String token;

    TokenCheckTask(PaymentVerifyListener paymentVerifyListener, String token) {
        this.paymentVerifyListener = paymentVerifyListener;
        this.token = token;
    }

    @Override
    public void run() {
        if (token != null && token.equals("TokenExist")) {
            paymentVerifyListener.activity.consumePurchase(paymentVerifyListener.purchase.getSignature(),paymentVerifyListener.purchase.getJsonData(),paymentVerifyListener.purchase.getRqId(), new TokenConsumeCallback(this));
        } else {
            ToastUtils.show(paymentVerifyListener.activity.getActivity(), R.string.shop_payment_check_error, 2, false);
            paymentVerifyListener.activity.finishWithResult(0, null);
        }
    }
}
