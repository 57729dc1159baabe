/*
 * Sets up a bare, untitled window around the spinner layout; nothing else is configured, so the
 * dialog stays cancelable unless the caller says otherwise.
 */
package dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.androidineh.instafollowerplus.R;

/**
 * A spinner over the screen while a request runs. Callers use show(), dismiss() and
 * setCancelable() of the dialog itself.
 */
public class LoadingDialog extends AppCompatDialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // A transparent window background leaves only the layout's own drawing visible over the
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
