/*
 * Static entry points only; the private constructor stops instances. Errors go two ways:
 * showErrorMessage passes the given text to DialogManager, while showError opens a fresh
 * MessageDialog with the generic retry text.
 */
package dialog;

import android.app.Activity;

import com.androidineh.instafollowerplus.R;

import listener.ForceLoginListener;
import manager.DialogManager;

/**
 * Starts the login flow and shows the errors of requests that need a logged-in user.
 */
public class LoginHelper {

    private LoginHelper() {
    }

    /** Shows the login dialog; the listener (may be null) is told once the login succeeded. */
    public static void forceLogin(Activity activity, ForceLoginListener listener) {
        new ForceLoginDialog(activity, listener).show();
    }

    public static void showErrorMessage(Activity activity, String message) {
        DialogManager.getInstance().showError(activity, message);
    }

    public static void showError(Activity activity) {
        new MessageDialog(activity).showError(R.string.try_again_error);
    }
}
