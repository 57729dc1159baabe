/*
 * Receives the consume result for a purchase whose token the server already knew. It posts either
 * outcome to the main handler as its own task, and both tasks finish the activity with status 2.
 */
package com.bramevik.inshop.ui.activity;

import com.bramevik.inshop.core.ApplicationLoader;

import listener.ConsumeCallback;

class TokenConsumeCallback implements ConsumeCallback {
    final TokenCheckTask tokenCheckTask;

    TokenConsumeCallback(TokenCheckTask tokenCheckTask) {
        this.tokenCheckTask = tokenCheckTask;
    }

    @Override
    public void onConsumed() {
        ApplicationLoader.getMainHandler().post(new TokenConsumeSuccessTask(this));
    }

    @Override
    public void onConsumeFailed() {
        ApplicationLoader.getMainHandler().post(new TokenConsumeFailTask(this));
    }
}
