/*
 * Receives the outcome of consuming a purchase the server has just verified and hands it to the
 * main handler as a task, so the activity is finished on the main thread. It holds the
 * VerifySuccessTask so those tasks can reach the activity and the OfferInfo.
 */
package com.bramevik.inshop.ui.activity;

import com.bramevik.inshop.core.ApplicationLoader;

import listener.ConsumeCallback;

class VerifyConsumeCallback implements ConsumeCallback {

    /**
     * A reference to verifySuccessTask object
     * to pass it to the ConsumeFailTask and
     * ConsumeSuccessTask tasks.
     */
    final VerifySuccessTask verifySuccessTask;

    /**
     * The only constructor of the class.
     *
     * @param verifySuccessTask A reference to verifySuccessTask
     *                          object to pass it to the other tasks
     *                          .
     */
    VerifyConsumeCallback(VerifySuccessTask verifySuccessTask) {
        this.verifySuccessTask = verifySuccessTask;
    }

    /**
     * Compose the ConsumeSuccessTask and
     * post that to the MainHandler of the application.
     */
    @Override
    public void onConsumed() {
        // consumePurchase calls onConsumed even when the consume result is not a success, so this
        // path ends with status 1 in that case too.
        ApplicationLoader.getMainHandler().post(new ConsumeSuccessTask(this));
    }

    /**
     * Compose the ConsumeFailTask and
     * post that to the MainHandler of the application.
     */
    @Override
    public void onConsumeFailed() {
        ApplicationLoader.getMainHandler().post(new ConsumeFailTask(this));
    }
}
