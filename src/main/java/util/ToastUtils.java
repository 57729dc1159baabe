/*
 * Both methods end in showMessageToast, which maps the duration code to a platform length and
 * optionally centres the toast.
 */
package util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts. The duration is 1 for a short toast and 2 for a long one; centered puts it in the middle
 * of the screen instead of the default place at the bottom.
 */
public class ToastUtils {

    private static final int LONG = 2;

    private ToastUtils() {
    }

    public static void show(Context context, int messageRes, int duration, boolean centered) {
        showMessageToast(context, context.getString(messageRes), duration, centered);
    }

    public static void showMessageToast(Context context, String message, int duration, boolean centered) {
        // Only 2 gives a long toast; 1, 0 or any other value gives a short one.
        Toast toast = Toast.makeText(context, message, duration == LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (centered)
            toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
