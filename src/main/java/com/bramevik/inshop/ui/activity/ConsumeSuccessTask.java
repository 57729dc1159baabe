/*
 * Runs on the main handler after a server-verified purchase is consumed. It ends the payment
 * activity with status 1 and the charge amount taken from the OfferInfo held by the originating
 * VerifySuccessTask.
 */
package com.bramevik.inshop.ui.activity;

class ConsumeSuccessTask implements Runnable {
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
    ConsumeSuccessTask(VerifyConsumeCallback consumeCallback) {
        this.consumeCallback = consumeCallback;
    }

    /**
     * Call the finishWithResult method to
     * finish the payment activity with the
     * state of payment completed successfully.
     */
    @Override
    public void run() {
        consumeCallback.verifySuccessTask.paymentVerifyListener.activity.finishWithResult(1, consumeCallback.verifySuccessTask.offerInfo.getChargeAmount());
    }
}
