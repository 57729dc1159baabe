/*
 * Runs on the main handler after an already-known purchase is consumed, ending the payment
 * activity with status 2 and no charge amount.
 */
package com.bramevik.inshop.ui.activity;

class TokenConsumeSuccessTask implements Runnable {
    final TokenConsumeCallback tokenConsumeCallback;

    TokenConsumeSuccessTask(TokenConsumeCallback tokenConsumeCallback) {
        this.tokenConsumeCallback = tokenConsumeCallback;
    }

    @Override
    public void run() {
        tokenConsumeCallback.tokenCheckTask.paymentVerifyListener.activity.finishWithResult(2, null);
    }
}
