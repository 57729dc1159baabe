/*
 * Runs on the main handler when consuming a server-verified purchase fails, and ends the payment
 * activity with status 0 by following the chain from VerifyConsumeCallback back to the activity.
 */
package com.bramevik.inshop.ui.activity;

class ConsumeFailTask implements Runnable {
    /**
     * A reference to consumeCallback object
     * that posted this task.
     */
    final VerifyConsumeCallback consumeCallback;

    /**
     * The only constructor of the class.
     *
     * @param consumeCallback A reference to consumeCallback
     *                        object that posted this task.
     */
    ConsumeFailTask(VerifyConsumeCallback consumeCallback) {
        this.consumeCallback = consumeCallback;
    }

    @Override
    public void run() {
        consumeCallback.verifySuccessTask.paymentVerifyListener.activity.finishWithResult(0, null);
    }
}
