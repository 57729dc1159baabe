/*
 * Thin wrappers that open the one private preferences file on each call and read or write a single
 * key. Reads return the given default when the key is missing.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, all in the "app_prefs" preferences file.
 */
public class PreferenceUtils {

    private static final String FILE = "app_prefs";

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; the platform returns the same object for the
        // same name, so opening it on each call is cheap.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background: the new value is visible to reads at once, but a
        // write still in flight can be lost if the process dies.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // getInt throws ClassCastException if the key holds a value of another type.
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
