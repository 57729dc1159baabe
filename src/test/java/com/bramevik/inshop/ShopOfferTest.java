/*
 * Follows the special offer from the main screen's data load to the offer screen and back. It
 * covers a credit offer paid through a market screen, a code offer that copies its code and
 * returns to the shop tab, and the refusals along the way. The helpers are static because
 * PaymentScreensTest uses the same route to reach a payment intent. Results are handed back with
 * receiveResult, and the main looper is idled so the receiving screen handles them. UserSession
 * holds the offer and the user across tests, so tearDown clears both.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.customview.ImageLoader;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;
import com.bramevik.inshop.ui.activity.ActivityGuestShopOffer;
import com.bramevik.inshop.ui.activity.ActivityPaymentMyket;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.ApiClient;
import dialog.MessageDialog;
import session.UserSession;

/** The special offer the data load delivers, from the shop tab to its result. */
@RunWith(RobolectricTestRunner.class)
public class ShopOfferTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    @After
    public void tearDown() {
        UserSession.setSpecialOffer(null);
        UserSession.setCurrentUser(null);
    }

    /** Starts the app; its data load brings the offer. */
    static ActivityController<ActivityGuestMain> startMain() throws Exception {
        AppRun.clearNetworkList();
        // setup() runs the main screen's lifecycle, and settle lets the data load finish, so the
        // offer is in UserSession when this returns.
        ActivityController<ActivityGuestMain> main = Robolectric.buildActivity(ActivityGuestMain.class).setup();
        AppRun.settle();
        return main;
    }

    /** Taps the balance (it opens the shop tab), then the offer button there. */
    static IntentForResult tapOffer(Activity main) {
        main.findViewById(R.id.txtUserBalance).performClick();
        // The balance tap switches tabs through the main looper, which must be idled before the
        // offer button can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnOffer).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    static ActivityGuestShopOffer openOffer(IntentForResult request) {
        assertEquals(105, request.requestCode);
        // The offer screen is built from the same intent the main screen asked for, so its result
        // can later be handed back against that request.
        return Robolectric.buildActivity(ActivityGuestShopOffer.class, request.intent).setup().get();
    }

    /** The offer's ProgressButton takes its clicks on its card. */
    static void tapOk(Activity offer) {
        offer.findViewById(R.id.btnOk).findViewById(R.id.llRoot).performClick();
    }

    /** The message of the newest MessageDialog still showing. */
    static String dialogText() {
        // Scans every dialog shown so far and keeps the last MessageDialog that is still showing.
        // Dismissed dialogs and other dialog types are passed over.
        MessageDialog dialog = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof MessageDialog && shown.isShowing()) dialog = (MessageDialog) shown;
        return ((TextView) dialog.findViewById(R.id.txtMessageText)).getText().toString();
    }

    static void installMarket(String packageName) {
        // A PackageInfo with only the package name set is enough for the package manager to list
        // the market as installed.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Takes the network away; returns it, for setActiveNetworkInfo to give it back. */
    static NetworkInfo goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved before it is cleared, because a null active network is what
        // the app reads as offline.
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return network;
    }

    @Test
    public void offerIsShownBoughtInMarketAndCredited() throws Exception {
        ActivityController<ActivityGuestMain> main = startMain();
        AppRun.logIn("09120000000", "1234");
        IntentForResult request = tapOffer(main.get());
        ActivityGuestShopOffer offer = openOffer(request);
        // The offer's text and its timer card are shown, and the copy button stays hidden for this
        // offer.
        assertTrue(AppRun.visibleTexts(offer.getWindow().getDecorView()).contains("Buy 5000 credit at a special price."));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.cvTimer).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.btnCopy).getVisibility());
        ImageLoader banner = offer.findViewById(R.id.imgBanner);
        // The banner is checked by the resource its drawable was created from.
        assertEquals(R.drawable.img_special_off_en, shadowOf(banner.getImgPicture().getDrawable()).getCreatedFromResId());

        installMarket("ir.mservices.market");
        tapOk(offer);
        AppRun.settle();
        IntentForResult payment = shadowOf(offer).getNextStartedActivityForResult();
        assertEquals(ActivityPaymentMyket.class.getName(), payment.intent.getComponent().getClassName());
        // The payment screen runs alone with a token. Its result intent is then passed to the
        // offer screen by hand, as the result of that same request.
        Activity myket = PaymentScreensTest.pay(payment.intent, "token-offer");
        shadowOf(offer).receiveResult(payment.intent, Activity.RESULT_OK, shadowOf(myket).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The 7,000 asserted on the main screen below is 5000 more than the balance before this
        // purchase.
        assertEquals("Payment successful. 5000 was added to your balance.", dialogText());
        assertFalse(UserSession.hasSpecialOffer());

        // Confirming the success dialog finishes the offer with RESULT_OK. That result, once
        // handed to the main screen, shows the new balance there.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMessagePositive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());
        assertTrue(offer.isFinishing());
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(offer).getResultIntent());
        assertEquals("7,000", ((TextView) main.get().findViewById(R.id.txtUserBalance)).getText().toString());

        // The offer is taken: opening its screen again closes it with a toast.
        Activity again = Robolectric.buildActivity(ActivityGuestShopOffer.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(offer.getString(R.string.shop_offer_get_before), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeOfferCopiesTheCodeAndGoesToShop() throws Exception {
        ActivityController<ActivityGuestMain> main = startMain();
        // Setting the loaded offer to type 1 makes it a code offer: OK reads Go to shop, and the
        // copy button puts SPRING on the clipboard.
        UserSession.getSpecialOffer().setType(1);
        IntentForResult request = tapOffer(main.get());
        ActivityGuestShopOffer offer = openOffer(request);
        assertTrue(AppRun.visibleTexts(offer.findViewById(R.id.btnOk)).contains("Go to shop"));
        offer.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) offer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SPRING", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(offer.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tapOk(offer);
        // tapOk finishes a code offer with RESULT_OK straight away, with no payment screen.
        assertEquals(Activity.RESULT_OK, shadowOf(offer).getResultCode());
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(offer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The shop tab's fragment is found by its tag, which is its nav id turned into a string.
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.navTabShop)).isVisible());
    }

    @Test
    public void buyNeedsConnectionAndLoginAndAnswersFailureAndUsedToken() throws Exception {
        ActivityController<ActivityGuestMain> main = startMain();
        ActivityGuestShopOffer offer = openOffer(tapOffer(main.get()));
        // Before login, OK gives need_signup. Once the network is taken away, OK gives
        // check_connection instead.
        tapOk(offer);
        assertEquals(offer.getString(R.string.need_signup), ShadowToast.getTextOfLatestToast());
        NetworkInfo network = goOffline();
        tapOk(offer);
        assertEquals(offer.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) offer.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);

        AppRun.logIn("09120000000", "1234");
        installMarket("ir.mservices.market");
        tapOk(offer);
        AppRun.settle();
        IntentForResult first = shadowOf(offer).getNextStartedActivityForResult();
        // Without a token the payment ends unpaid, so the offer shows the buy-error dialog.
        Activity unpaid = PaymentScreensTest.pay(first.intent, null);
        shadowOf(offer).receiveResult(first.intent, Activity.RESULT_OK, shadowOf(unpaid).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(offer.getString(R.string.shop_buy_error_desc), dialogText());
        // The server offers online payment: "Pay online" opens its gateway page for this payment.
        android.app.Dialog error = ShadowDialog.getLatestDialog();
        error.findViewById(R.id.btnMessagePositive).performClick();
        // The gateway page is the server URL for pay with this payment's transactionId.
        assertEquals(ApiClient.serverUrl(offer, "pay?id=" + first.intent.getIntExtra("transactionId", 0)),
                shadowOf(offer).getNextStartedActivity().getDataString());
        // The negative button closes the dialog and starts a new payment, which must carry a
        // different transactionId.
        error.findViewById(R.id.btnMessageNegative).performClick();
        assertFalse(error.isShowing());
        AppRun.settle();
        IntentForResult retry = shadowOf(offer).getNextStartedActivityForResult();
        assertNotEquals(first.intent.getIntExtra("transactionId", 0), retry.intent.getIntExtra("transactionId", 0));

        // The market hands over a purchase the server has already credited: status 2.
        PaymentScreensTest.pay(retry.intent, "token-used");
        Activity used = PaymentScreensTest.pay(retry.intent, "token-used");
        shadowOf(offer).receiveResult(retry.intent, Activity.RESULT_OK, shadowOf(used).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // Status 2 reaches the offer screen as the token-exists toast.
        assertEquals(offer.getString(R.string.shop_buy_token_exist), ShadowToast.getTextOfLatestToast());
    }
}
