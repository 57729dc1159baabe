/*
 * Runs on the main handler after the server verifies a consumable purchase. It stores the returned
 * credit as the user's balance, then consumes the purchase rebuilt from the signature, JSON data
 * and request id kept in PaymentVerifyListener. VerifyConsumeCallback then finishes the activity
 * with the outcome.
 */
package com.bramevik.inshop.ui.activity;

import model.OfferInfo;
import model.PaymentRequest;

import session.UserSession;

class VerifySuccessTask implements Runnable {
    /**
     * A reference to paymentVerifyListener class that
     * call this task.
     */
    final PaymentVerifyListener paymentVerifyListener;

    /**
     * A reference to paymentRequest object
     * used to update the user credit.
     */
    final PaymentRequest paymentRequest;

    /**
     * A reference to offerInfo object
     * to pass it to the other tasks.
     */
    final OfferInfo offerInfo;

    /**
     * The only constructor of the task.
     *
     * @param paymentVerifyListener A reference to paymentVerifyListener class that
     *                              call this task.
     *
     * @param paymentRequest A reference to paymentRequest object
     *                       used to update the user credit.
     *
     * @param offerInfo A reference to offerInfo object
     *                  to pass it to the other tasks.
     */
    VerifySuccessTask(PaymentVerifyListener paymentVerifyListener, PaymentRequest paymentRequest, OfferInfo offerInfo) {
        this.paymentVerifyListener = paymentVerifyListener;
        this.paymentRequest = paymentRequest;
        this.offerInfo = offerInfo;
    }

    /**
     * The run method of thread.
     * updates userCredit information and then compose and call
     * consumePurchase method to start a consume request.
     */
    @Override
    public void run() {
        // The balance is saved before consuming starts, so it stays updated even if consuming
        // later fails and the activity ends with status 0.
        UserSession.setBalance(paymentVerifyListener.activity.getActivity(), paymentRequest.getCredit());
        // A new VerifyConsumeCallback wraps this task so that the success path can read the charge
        // amount from offerInfo.
        paymentVerifyListener.activity.consumePurchase(paymentVerifyListener.purchase.getSignature(), paymentVerifyListener.purchase.getJsonData(), paymentVerifyListener.purchase.getRqId(), new VerifyConsumeCallback(this));
    }
}
