/*
 * Drives the two market payment screens directly and through the offer screen, and reads the
 * status each one returns. Status 1 means the purchase was paid and credited, and status 2 means
 * the server already knew the purchase token. Status 0 means the market is missing, there is no
 * connection, the answer was unpaid, or the token was refused. pay builds the screen the intent
 * names and, when it is given a token, delivers a purchase broadcast through IABReceiver before
 * settling. tearDown clears the offer and the user that UserSession keeps between tests.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestShopOffer;
import com.bramevik.inshop.ui.activity.ActivityPaymentCafebazaar;
import com.bramevik.inshop.ui.activity.ActivityPaymentMyket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import session.UserSession;

/**
 * The market payment screens. The billing stand-in answers unpaid; a paid purchase is the test's
 * own, handed to the app as the market's broadcast through IABReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {
    /**
     * Package names passed to ShopOfferTest.installMarket so that the matching payment screen
     * finds its market installed.
     */
    private static final String BAZAAR = "com.farsitel.bazaar";
    private static final String MYKET = "ir.mservices.market";
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    @After
    public void tearDown() {
        // UserSession is static state. Without these resets the next test would start with this
        // test's offer and login.
        UserSession.setSpecialOffer(null);
        UserSession.setCurrentUser(null);
    }

    /** Creates the payment screen the intent names; with a token the market first pays it. */
    static Activity pay(Intent intent, String token) throws Exception {
        // The screen class is read from the intent's component, so one helper serves both market
        // screens and whatever screen the offer asks for.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only create() runs, so the broadcast below reaches an already created screen before
        // AppRun.settle lets its queued work finish.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
        if (token != null) {
            // The purchase has purchaseState 0, product offer_spring and the given token. Handing
            // in the same token twice lets the server see it as already used.
            Intent purchase = new Intent("com.bramevik.inshop.util.IAB").putExtra("signature", "sig").putExtra("rqId", "1")
                    .putExtra("jsonData", "{\"productId\":\"offer_spring\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}");
            new com.bramevik.inshop.util.IABReceiver().onReceive(RuntimeEnvironment.getApplication(), purchase);
        }
        AppRun.settle();
        return controller.get();
    }

    private static int status(Activity screen) {
        // Every outcome, paid or not, finishes with RESULT_OK. The outcome is carried in the
        // status extra, where -1 means the extra is absent.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getIntExtra("status", -1);
    }

    /** The offer screen's request for the installed market's screen, for the logged-in user. */
    private Intent offerPayment(String market) throws Exception {
        // startMain runs the data load that brings the offer. The login and the market install
        // then let the offer's OK button start a payment instead of showing a toast.
        Activity main = ShopOfferTest.startMain().get();
        AppRun.logIn("09120000000", "1234");
        ShopOfferTest.installMarket(market);
        ActivityGuestShopOffer offer = ShopOfferTest.openOffer(ShopOfferTest.tapOffer(main));
        ShopOfferTest.tapOk(offer);
        AppRun.settle();
        // The offer starts the payment screen for a result, so its intent is read from the offer's
        // pending for-result starts.
        return shadowOf(offer).getNextStartedActivityForResult().intent;
    }

    private void paidPurchaseIsVerifiedThenConsumed(String market, Class<?> screen) throws Exception {
        Intent intent = offerPayment(market);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity paid = pay(intent, "token-1");
        // The first token gives status 1, a charge of 5000 and a balance of 7000. The same 7000
        // after the refused token below shows that the refusal credited nothing.
        assertEquals(1, status(paid));
        assertEquals("5000", shadowOf(paid).getResultIntent().getStringExtra("chargeAmount"));
        assertEquals(7000, UserSession.getBalance(paid));
        // The market hands the same purchase again: the server has seen its token.
        assertEquals(2, status(pay(intent, "token-1")));
        // A new token for the payment already made is refused.
        assertEquals(0, status(pay(intent, "token-2")));
        assertEquals(paid.getString(R.string.shop_payment_check_error), ShadowToast.getTextOfLatestToast());
        assertEquals(7000, UserSession.getBalance(paid));
    }

    @Test
    public void bazaarPaidPurchaseIsVerifiedThenConsumed() throws Exception {
        paidPurchaseIsVerifiedThenConsumed(BAZAAR, ActivityPaymentCafebazaar.class);
    }

    @Test
    public void myketPaidPurchaseIsVerifiedThenConsumed() throws Exception {
        paidPurchaseIsVerifiedThenConsumed(MYKET, ActivityPaymentMyket.class);
    }

    /** The intent PaymentLauncher.startPurchase writes, for the given item type. */
    private static Intent request(Class<?> screen, String apiType) {
        // PAY_PACK and offerCode match the offer_spring product that pay puts in its purchase.
        // transactionId is fixed at 1.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("API_TYPE", apiType)
                .putExtra("PAY_PACK", "offer_spring").putExtra("PACK_TYPE", 1).putExtra("offerCode", "SPRING").putExtra("transactionId", 1);
    }

    @Test
    public void marketMissingOfflineOrUnpaidEndsWithStatusZero() throws Exception {
        // Each row holds a screen class, its market package, and the toast shown when that market
        // is not installed.
        Object[][] markets = {{ActivityPaymentCafebazaar.class, BAZAAR, R.string.shop_bazaar_install_first},
                {ActivityPaymentMyket.class, MYKET, R.string.shop_myket_install_first}};
        Context app = RuntimeEnvironment.getApplication();
        for (Object[] market : markets) {
            Intent intent = request((Class<?>) market[0], "Consumable");
            // This run happens before installMarket, so the market is missing and the screen ends
            // with the install-first toast.
            assertEquals(0, status(pay(intent, null)));
            assertEquals(app.getString((Integer) market[2]), ShadowToast.getTextOfLatestToast());

            ShopOfferTest.installMarket((String) market[1]);
            // Taking the network away after the install tests the connection check alone. The
            // network is given back right after so the next case reaches the market.
            android.net.NetworkInfo network = ShopOfferTest.goOffline();
            assertEquals(0, status(pay(intent, null)));
            assertEquals(app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);

            // With the market installed and online but no token passed, the screen ends with
            // shop_payment_error.
            assertEquals(0, status(pay(intent, null)));
            assertEquals(app.getString(R.string.shop_payment_error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void nonConsumableEndsPaidAndInventoryCheckKeepsTheScreen() throws Exception {
        // Both markets are installed first, since each screen in the loop looks for its own.
        ShopOfferTest.installMarket(BAZAAR);
        ShopOfferTest.installMarket(MYKET);
        for (Class<?> screen : new Class<?>[]{ActivityPaymentCafebazaar.class, ActivityPaymentMyket.class}) {
            // The token is built from the screen's simple name, so the two screens never share a
            // token.
            Activity paid = pay(request(screen, "NonConsumable"), "token-" + screen.getSimpleName());
            assertEquals(1, status(paid));
            assertNull(shadowOf(paid).getResultIntent().getStringExtra("chargeAmount"));
            // The inventory query succeeds and the screen stays open with no result.
            assertFalse(pay(request(screen, "CheckNonConsumable"), null).isFinishing());
        }
    }
}
