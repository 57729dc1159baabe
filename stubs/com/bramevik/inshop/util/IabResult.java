// Stands in for the markets' in-app billing client (Cafe Bazaar / Myket IabResult); no billing service is reached.
package com.bramevik.inshop.util;

/**
 * Outcome of a billing operation: a response code (0 is success) and a message.
 */
public class IabResult {
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /**
     * Unlike the real IabResult, this stub has no getResponse or getMessage accessors.
     */
    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
