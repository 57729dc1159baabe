/*
 * Holds two independent entry points. openOnlinePayment hands a server address to a browser.
 * startPurchase picks a billing screen by whether one market package is installed, and packs the
 * purchase details into extras for it. Neither returns a result itself; the billing screen's
 * answer comes back through the caller's ActivityResultLauncher.
 */
package session;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityPaymentCafebazaar;
import com.bramevik.inshop.ui.activity.ActivityPaymentMyket;

import api.ApiClient;

import util.ErrorLogger;
import util.ToastUtils;
import util.ViewUtils;

/**
 * Starts a payment: on the server's payment page in the browser, or through a market's in-app
 * billing screen.
 */
public class PaymentLauncher {

    private PaymentLauncher() {
    }

    /** Opens the server's payment page for the payment in the browser. */
    public static void openOnlinePayment(Activity activity, int paymentId) {
        // For payment 42, the path passed to serverUrl is "pay?id=42".
        String url = ApiClient.serverUrl(activity, "pay?id=" + paymentId);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ErrorLogger.logError(e);
            ToastUtils.show(activity, R.string.try_again_error, 2, false);
        }
    }

    /**
     * Starts the Cafebazaar payment screen when that market is installed, else the Myket one; the
     * screen answers through the launcher. The sixth argument is not read by either screen.
     */
    public static void startPurchase(Activity activity, ActivityResultLauncher<Intent> launcher, String apiType,
                                     String offerCode, int packType, String unused, String productId, int transactionId) {
        // Only the presence of that one package decides; when it is absent, the other screen is
        // started without any further check.
        Class<?> screen = ViewUtils.isPackageInstalled(activity, "com.farsitel.bazaar")
                ? ActivityPaymentCafebazaar.class : ActivityPaymentMyket.class;
        Intent intent = new Intent(activity, screen);
        // packType and transactionId are put in as int extras and the rest as strings; the unused
        // parameter is never put in.
        intent.putExtra("API_TYPE", apiType);
        intent.putExtra("PAY_PACK", productId);
        intent.putExtra("PACK_TYPE", packType);
        intent.putExtra("offerCode", offerCode);
        intent.putExtra("transactionId", transactionId);
        launcher.launch(intent);
    }
}
