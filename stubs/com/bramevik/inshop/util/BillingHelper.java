// Stands in for the markets' in-app billing client (Cafe Bazaar / Myket IabHelper); no billing service is reached and nothing is ever paid here.
package com.bramevik.inshop.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Billing stand-in. Setup succeeds and the inventory is empty; a purchase flow ends unpaid unless
 * a paid purchase was handed in by a broadcast: while set up, the helper listens (as an
 * IabListener) to what IABReceiver re-broadcasts, and an intent carrying the extras "signature",
 * "jsonData" (JSON with productId, purchaseToken and purchaseState 0) and "rqId" becomes a purchase
 * the user owns. It answers the next launchPurchaseFlow for its product id and can be consumed
 * once. Every answer is posted to the main thread, as the market's would be.
 * The stand-in checks no signatures, so the public key is not used.
 */
public class BillingHelper implements IabListener {
    private static final String TAG = "BillingHelper";

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Guards the two maps; never held while calling IABReceiver, whose lock is held around onIntent. */
    private final Object lock = new Object();
    /** Handed-in purchases not yet answered to a purchase flow, by product id. */
    private final Map<String, Purchase> pending = new HashMap<>();
    /** Handed-in purchases not yet consumed, by product id. */
    private final Map<String, Purchase> owned = new HashMap<>();

    /**
     * Both arguments are ignored in this stub, whereas the real helper keeps the public key to
     * verify each purchase's signature.
     */
    public BillingHelper(Activity activity, String publicKey) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        IABReceiver.addListener(this);
        // Setup always succeeds here with no billing service bound, unlike the real helper, which
        // reports a failure when the market's service is unavailable.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new IabResult(IabResult.RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseFinishedListener listener, String payload) {
        final Purchase purchase;
        synchronized (lock) {
            purchase = pending.remove(sku);
        }
        // No market screen is started, so the answer depends only on a purchase handed in earlier,
        // whereas the real flow opens the market's purchase activity.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onPurchaseFinished(new IabResult(IabResult.RESPONSE_OK, "Success"), purchase);
                } else {
                    listener.onPurchaseFinished(new IabResult(IabResult.RESPONSE_USER_CANCELED, "Purchase not completed: nothing was paid"), null);
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This stub always reports an empty inventory, whatever the user owns, where the
                // real query reports owned purchases.
                listener.onQueryInventoryFinished(new IabResult(IabResult.RESPONSE_OK, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    /**
     * Succeeds when the purchase (same product id and token) is owned, and then it is owned no
     * more; fails otherwise.
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        boolean consumed = false;
        synchronized (lock) {
            Purchase ownedPurchase = owned.get(purchase.getProductId());
            if (ownedPurchase != null && purchase.getToken() != null && purchase.getToken().equals(ownedPurchase.getToken())) {
                owned.remove(purchase.getProductId());
                pending.remove(purchase.getProductId());
                consumed = true;
            }
        }
        final IabResult result = consumed
                ? new IabResult(IabResult.RESPONSE_OK, "Successful consume of sku " + purchase.getProductId())
                : new IabResult(IabResult.RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getProductId());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * The stand-in starts no market screen, so no activity result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        IABReceiver.removeListener(this);
        synchronized (lock) {
            pending.clear();
            owned.clear();
        }
    }

    /**
     * Takes a paid purchase from IABReceiver's re-broadcast; anything else is logged and left.
     */
    @Override
    public void onIntent(Intent intent) {
        String jsonData = intent.getStringExtra("jsonData");
        if (jsonData == null) return;
        Purchase purchase;
        try {
            purchase = new Purchase(intent.getStringExtra("signature"), jsonData, intent.getStringExtra("rqId"));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Ignoring broadcast purchase: " + e.getMessage());
            return;
        }
        if (purchase.getProductId() == null || purchase.getToken() == null || purchase.getPurchaseState() != Purchase.STATE_PURCHASED) {
            Log.w(TAG, "Ignoring unpaid or incomplete purchase: " + purchase);
            return;
        }
        synchronized (lock) {
            pending.put(purchase.getProductId(), purchase);
            owned.put(purchase.getProductId(), purchase);
        }
    }
}
