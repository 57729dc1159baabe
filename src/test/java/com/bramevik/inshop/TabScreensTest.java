/*
 * Exercises the tab host of ActivityGuestMain: reloading home after a paid deep link, the Services
 * tab tapped before the first load ends, the More rows with and without a login, and the Shop
 * offer button. start keeps the ActivityController in a field, so a test can later send a new
 * intent or pause and resume the same activity. shownTab reads only the visible texts under the
 * tab content frame. tap idles the main looper after each click so the tab change shows before any
 * assert.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityEditProfile;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;
import com.bramevik.inshop.ui.activity.ActivityGuestTransactions;
import com.bramevik.inshop.ui.activity.ActivityQuestionCategories;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import session.UserSession;

/** The tab screens of ActivityGuestMain: loading the home data again, and the ways out of More and Shop. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {
    /**
     * The home tab's networks in the order the stub server gives them.
     */
    private static final List<String> NETWORKS = List.of("Instagram", "Telegram", "YouTube");
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();
    private ActivityController<ActivityGuestMain> controller;
    private ActivityGuestMain main;

    /**
     * Clears the network list first so each test's rows come from its own load.
     */
    private void start(Intent intent) throws Exception {
        AppRun.clearNetworkList();
        controller = Robolectric.buildActivity(ActivityGuestMain.class, intent).setup();
        main = controller.get();
        AppRun.settle();
    }

    private List<String> shownTab() {
        return AppRun.visibleTexts(main.findViewById(android.R.id.tabcontent));
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // idle runs the main-looper tasks that are due now; anything delayed is left for a later
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidDeepLinkLoadsHomeAgain() throws Exception {
        start(null);
        AppRun.logIn("09120000000", "1234");
        // The server is stopped before the deep link, so the reload that the link triggers must
        // fail and show the error line.
        server.stop();
        // handleDeepLink refreshes home when "amount" is the user's id.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("inshop://pay?status=success&amount=" + UserSession.getCurrentUser().getId())));
        AppRun.settle();
        // The home tab asked the (now stopped) server again; its retry line loads from a running one.
        assertEquals(List.of(main.getString(R.string.screen_load_error)), shownTab());
        server.start();
        // Tapping the error line txtState retries, this time against the restarted server.
        main.findViewById(R.id.txtState).performClick();
        AppRun.settle();
        assertEquals(NETWORKS, shownTab());
    }

    @Test
    public void servicesTappedDuringFirstLoadListsEachNetworkOnce() throws Exception {
        AppRun.clearNetworkList();
        // Only create runs at first, so the Services tab is tapped before the activity is started
        // and resumed.
        controller = Robolectric.buildActivity(ActivityGuestMain.class).create();
        main = controller.get();
        tap(R.id.navTabServices);
        controller.start().resume().visible();
        AppRun.settle();
        // Leaving and coming back redraws the services list, which must hold each network once and
        // not once per load.
        tap(R.id.navTabHome);
        tap(R.id.navTabServices);
        assertEquals(List.of(main.getString(R.string.screen_services_title), "Instagram", "Telegram", "YouTube"), shownTab());
    }

    @Test
    public void moreOpensSupportButAsksAGuestToLogInForProfileAndTransactions() throws Exception {
        start(null);
        tap(R.id.navTabMore);
        main.findViewById(R.id.txtRowSupport).performClick();
        assertEquals(ActivityQuestionCategories.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.txtRowEditProfile).performClick();
        // For a guest, Edit profile starts nothing and shows the login dialog; after the login
        // ActivityEditProfile starts without another tap.
        assertNull(shadowOf(main).getNextStartedActivity());
        LoginTest.logIn(ShadowDialog.getLatestDialog(), "09120000000", "1234");
        assertEquals(ActivityEditProfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Now logged in, Transactions opens at once.
        main.findViewById(R.id.txtRowTransactions).performClick();
        assertEquals(ActivityGuestTransactions.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopShowsTheOfferButtonOnlyWhileThereIsAnOffer() throws Exception {
        start(null);
        tap(R.id.navTabShop);
        assertEquals(List.of(main.getString(R.string.screen_shop_offer_desc), main.getString(R.string.screen_shop_open_offer)), shownTab());
        // The offer is bought on its own screen; back on the main screen the button is gone.
        UserSession.setSpecialOffer(null);
        // Pausing and resuming the same activity makes the Shop tab show the no-offer text once
        // the session's offer is null.
        controller.pause().resume();
        assertEquals(List.of(main.getString(R.string.screen_shop_no_offer)), shownTab());
    }
}
