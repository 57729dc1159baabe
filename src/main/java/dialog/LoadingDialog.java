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

    private final Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show() {
        if (activity.isFinishing())
            return;
        super.show();
    }

    @Override
    public void dismiss() {
        // The request may answer after the screen went away; the window is then gone already.
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
