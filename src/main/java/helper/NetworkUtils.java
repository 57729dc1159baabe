/*
 * Static network helpers: isConnected asks the connectivity service about the active network, and
 * decode hands text back as given.
 */
package helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the market key text.
 */
public class NetworkUtils {

    /**
     * Private so the class is used only through its static methods.
     */
    private NetworkUtils() {
    }

    /** True when there is an active network that is connected. */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, no connection can be confirmed, so the answer is false.
        if (manager == null)
            return false;
        // Null when no network is active; the next line reads that as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Returns the text unchanged: it decodes nothing. */
    public static String decode(String text) {
        return text;
    }
}
