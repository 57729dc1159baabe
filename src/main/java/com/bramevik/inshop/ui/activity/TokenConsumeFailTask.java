/*
 * Runs on the main handler when consuming an already-known purchase fails, and still ends the
 * payment activity with status 2, the same as success.
 */
package com.bramevik.inshop.ui.activity;

class TokenConsumeFailTask implements Runnable {
    final TokenConsumeCallback tokenConsumeCallback;

    TokenConsumeFailTask(TokenConsumeCallback tokenConsumeCallback) {
        this.tokenConsumeCallback = tokenConsumeCallback;
    }

    @Override
    public void run() {
        tokenConsumeCallback.tokenCheckTask.paymentVerifyListener.activity.finishWithResult(2, null);
    }
}
