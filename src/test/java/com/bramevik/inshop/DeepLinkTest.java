package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;
import com.bramevik.inshop.ui.activity.ActivityGuestShopOffer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

import session.UserSession;

/** The inshop://pay deep link that brings the online payment's answer back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    @After
    public void tearDown() {
        UserSession.setSpecialOffer(null);
        // The user and the offer are static session state, so they are cleared for the next test.
        UserSession.setCurrentUser(null);
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static String balance(ActivityGuestMain main) {
        return ((TextView) main.findViewById(R.id.txtUserBalance)).getText().toString();
    }

    @Test
    public void paidLinkUpdatesBalanceAndShowsSuccess() throws Exception {
        // A link given at launch is read in onCreate; balance 7000 shows as "7,000", and the
        // amount appears in the dialog.
        ActivityController<ActivityGuestMain> main = Robolectric.buildActivity(ActivityGuestMain.class,
                link("inshop://pay?status=success&amount=5000&balance=7000")).setup();
        assertEquals("7,000", balance(main.get()));
        assertEquals("Payment successful. 5000 was added to your balance.", ShopOfferTest.dialogText());

        // The app is open already (singleTask): the link comes as a new intent.
        main.newIntent(link("inshop://pay?status=success&balance=9000"));
        // Without an amount, the link shows the plain success string in place of the amount text.
        assertEquals("9,000", balance(main.get()));
        assertEquals(main.get().getString(R.string.shop_buy_successful), ShopOfferTest.dialogText());
    }

    @Test
    public void gatewayUnpaidAnswerShowsError() throws Exception {
        ActivityController<ActivityGuestMain> main = ShopOfferTest.startMain();
        AppRun.logIn("09120000000", "1234");
        // The offer's payment type is changed before the offer opens; the test then expects a
        // browser intent instead of an in-app result.
        UserSession.getSpecialOffer().setPaymentType(3);
        ActivityGuestShopOffer offer = ShopOfferTest.openOffer(ShopOfferTest.tapOffer(main.get()));
        ShopOfferTest.tapOk(offer);
        AppRun.settle();
        Intent browser = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The browser opens the gateway page and follows its redirect into the app.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the Location header can be read and passed to the app, as
        // a browser would do.
        page.setInstanceFollowRedirects(false);
        main.newIntent(link(page.getHeaderField("Location")));
        assertEquals(main.get().getString(R.string.shop_buy_error_desc), ShopOfferTest.dialogText());
    }
}
