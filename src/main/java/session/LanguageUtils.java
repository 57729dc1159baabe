/*
 * Gives a language code from the stored LANGUAGE preference. Without one it falls back to the
 * first locale of the current configuration, and then to the JVM default. isRtl checks that code
 * against a fixed set, and otherwise asks the configuration for its layout direction.
 */
package session;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import java.util.Locale;

import util.PreferenceUtils;
import util.ViewUtils;

/**
 * The app language: the stored "LANGUAGE" setting, else the language of the configuration.
 */
public class LanguageUtils {

    private LanguageUtils() {
    }

    public static String getLanguage(Context context) {
        String stored = PreferenceUtils.getString(context, "LANGUAGE", null);
        // A blank stored value counts as unset, so a setting of only spaces falls through to the
        // device language.
        if (!ViewUtils.isEmpty(stored))
            return stored.trim();
        Configuration configuration = context.getResources().getConfiguration();
        // From Android N the configuration holds a locale list; before that, only the single
        // locale field exists.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? configuration.getLocales().get(0) : configuration.locale;
        return locale != null ? locale.getLanguage() : Locale.getDefault().getLanguage();
    }

    /** True for a right-to-left language or a right-to-left layout direction. */
    public static boolean isRtl(Context context) {
        switch (getLanguage(context)) {
            case "fa":
            case "ar":
            case "he":
            // iw is the older code that Java's Locale uses for Hebrew, so both codes are listed.
            case "iw":
            case "ur":
                return true;
            default:
                return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
    }
}
