/*
 * Builds TapTargetView targets for the app's guided tours with one shared look: an orange outer
 * circle, a white target and white text, a shadow, and the app font when one is available.
 */
package helper;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;
import com.getkeepsafe.taptargetview.TapTarget;

/**
 * Targets of the app's guided tours.
 */
public class ShowcaseHelper {

    private ShowcaseHelper() {
    }

    /**
     * A target on the view with the title and description strings. When cancelable, a tap outside
     * the target ends the tour; otherwise only the target moves it on.
     */
    public static TapTarget createTarget(Activity activity, View view, int titleRes, int descRes, boolean cancelable) {
        // Title and description are resolved through the activity, so they follow its current
        // locale. The colors are passed as resource ids.
        TapTarget target = TapTarget.forView(view, activity.getString(titleRes), activity.getString(descRes))
                .outerCircleColor(R.color.md_orange_600)
                .targetCircleColor(R.color.md_white_1000)
                .titleTextColor(R.color.md_white_1000)
                .descriptionTextColor(R.color.md_white_1000)
                .drawShadow(true)
                .cancelable(cancelable);
        Typeface font = ApplicationLoader.getAppFont();
        // With no app font, the target keeps the library's default typeface for both texts.
        if (font != null)
            target.textTypeface(font);
        return target;
    }
}
