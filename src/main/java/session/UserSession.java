/*
 * Static holder for session state shared by all screens. Values kept through PreferenceUtils
 * survive a restart, while currentUser, specialOffer and listener live only in this process.
 * setToken is also the hook that resumes a flow waiting on login, through the listener given to
 * setListener.
 */
package session;

import android.content.Context;

import listener.ForceLoginListener;
import model.PaymentRequest;
import model.SpecialOffer;
import util.PreferenceUtils;
import util.ViewUtils;

/**
 * The signed-in user's state: token, balance and last choices are stored in the preferences; the
 * account record, the special offer and the login listener are kept in memory.
 */
public class UserSession {

    /**
     * Preference keys; renaming one leaves earlier stored values behind under the old key.
     */
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_BALANCE = "BALANCE";
    private static final String KEY_LAST_NETWORK_ID = "LAST_NETWORK_ID";
    private static final String KEY_LAST_CATEGORY_ID = "LAST_CATEGORY_ID";
    private static final String KEY_LAST_SERVICE_ID = "LAST_SERVICE_ID";

    /**
     * volatile, so a write on one thread is seen by reads on another; this class only ever swaps
     * the reference.
     */
    private static volatile PaymentRequest currentUser;
    private static volatile SpecialOffer specialOffer;
    /**
     * At most one waiting listener; setListener replaces an earlier one without telling it.
     */
    private static ForceLoginListener listener;

    private UserSession() {
    }

    /** True when a token is stored. */
    public static boolean isLoggedIn(Context context) {
        // A token of only spaces counts as logged out.
        return !ViewUtils.isEmpty(getToken(context));
    }

    public static String getToken(Context context) {
        return PreferenceUtils.getString(context, KEY_TOKEN, null);
    }

    /** Stores the token; when it is one, the login listener (if any) is told once and removed. */
    public static void setToken(Context context, String token) {
        PreferenceUtils.putString(context, KEY_TOKEN, token);
        // Copied and cleared before the call, so a listener that stores another token or sets a
        // new listener is neither told twice nor wiped out afterwards.
        ForceLoginListener told = listener;
        // A null or blank token, as when logging out, leaves the listener waiting.
        if (!ViewUtils.isEmpty(token) && told != null) {
            listener = null;
            told.onLoggedIn();
        }
    }

    public static int getBalance(Context context) {
        // 0 until a balance is first stored.
        return PreferenceUtils.getInt(context, KEY_BALANCE, 0);
    }

    /** The balance with grouped digits, for display. */
    public static String getBalanceText(Context context) {
        return ViewUtils.formatNumber(getBalance(context));
    }

    public static void setBalance(Context context, int balance) {
        PreferenceUtils.putInt(context, KEY_BALANCE, balance);
    }

    public static void setLastNetworkId(Context context, int id) {
        PreferenceUtils.putInt(context, KEY_LAST_NETWORK_ID, id);
    }

    public static void setLastCategoryId(Context context, int id) {
        PreferenceUtils.putInt(context, KEY_LAST_CATEGORY_ID, id);
    }

    public static void setLastServiceId(Context context, int id) {
        PreferenceUtils.putInt(context, KEY_LAST_SERVICE_ID, id);
    }

    /** The account record from the last login or profile load; null before that. */
    public static PaymentRequest getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(PaymentRequest user) {
        currentUser = user;
    }

    /** The one listener told when the next token is stored; null removes it. */
    public static void setListener(ForceLoginListener loginListener) {
        listener = loginListener;
    }

    public static boolean hasSpecialOffer() {
        // Only null means no offer; ShopFragment reads this each time it shows.
        return specialOffer != null;
    }

    public static SpecialOffer getSpecialOffer() {
        return specialOffer;
    }

    public static void setSpecialOffer(SpecialOffer offer) {
        specialOffer = offer;
    }
}
