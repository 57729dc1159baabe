/*
 * Turns server answers into dialogs for the user through one shared instance. Both show methods
 * pass their text through formatMessage, so an empty answer always becomes the try-again text and
 * any other text is trimmed. The two methods differ only in the dialog style they ask
 * MessageDialog for.
 */
package manager;

import android.app.Activity;

import com.androidineh.instafollowerplus.R;

import dialog.MessageDialog;
import util.ViewUtils;

/**
 * Shows server answers to the user in message dialogs.
 */
public class DialogManager {

    /**
     * Created eagerly when the class loads. The manager keeps no state, so every caller can share
     * it.
     */
    private static final DialogManager instance = new DialogManager();

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return instance;
    }

    /** An error dialog with the message, or the try-again text when there is none. */
    public void showError(Activity activity, String message) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessageText(formatMessage(activity, message));
        dialog.showErrorDialog();
    }

    /** A plain information dialog with the message, or the try-again text when there is none. */
    public void showMessage(Activity activity, String message) {
        new MessageDialog(activity).setInfoType().showMessage(formatMessage(activity, message));
    }

    /** The text to show: the message trimmed, or the try-again text when it is empty. */
    public String formatMessage(Activity activity, String message) {
        // Example: "  Saved \n" is shown as "Saved", and an empty message shows the try-again
        // string. The check runs before trim, so trim is reached only for text that isEmpty let
        // through.
        if (ViewUtils.isEmpty(message))
            return activity.getString(R.string.try_again_error);
        return message.trim();
    }
}
