/*
 * Reports the outcome of turning two-step login on or off, with a message on failure.
 */
package listener;

/**
 * Answer of ApiClient.setTwoStep.
 */
public interface OnToggleResultListener {
    void onSuccess();

    void onError(String message);
}
