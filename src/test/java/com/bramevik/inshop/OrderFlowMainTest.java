/*
 * Follows ActivityGuestMain from the home tab's network list through the service, pack and order
 * screens, then hands each finished screen's result back up the chain to the main screen. Each
 * started intent is taken from the shadow and used to build the next activity, so every step runs
 * on the real extras. A fresh main screen is built before every test after the network list is
 * cleared. Outcomes are checked through the shown tab, the balance and the server's transaction
 * list.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;
import com.bramevik.inshop.ui.activity.ActivityGuestNewOrder;
import com.bramevik.inshop.ui.activity.ActivityGuestSelectPack;
import com.bramevik.inshop.ui.activity.ActivityGuestSelectService;
import com.bramevik.inshop.ui.activity.ActivityGuestTransactions;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import util.PreferenceUtils;

/** ActivityGuestMain: home tab, updates badge, and the way to an order and its result back. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowMainTest {
    /**
     * Texts of the first network's category dialog: its title and its two categories.
     */
    private static final List<String> INSTAGRAM = List.of("Select a Instagram service", "Followers", "Comments");
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();
    private ActivityGuestMain main;
    private Activity service, pack, order;
    private Intent serviceIntent, packIntent, orderIntent;

    @Before
    public void start() throws Exception {
        AppRun.clearNetworkList();
        main = Robolectric.buildActivity(ActivityGuestMain.class).setup().get();
        AppRun.settle();
    }

    /**
     * Takes the intent the activity started and fails unless it targets the expected screen, so a
     * wrong step fails where it happens.
     */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeListsNetworks_andACategoryOpensItsServices_alsoByIds() throws Exception {
        RecyclerView networks = main.findViewById(R.id.rvNetworkList);
        assertEquals(List.of("Instagram", "Telegram", "YouTube"), OrderSteps.rows(networks, R.id.txtNetworkTitle));
        // The third network has no services, so a toast shows instead of a dialog.
        networks.getChildAt(2).performClick();
        AppRun.settle();
        assertEquals(main.getString(R.string.direct_buy_service_empty), ShadowToast.getTextOfLatestToast());

        networks.getChildAt(0).performClick();
        AppRun.settle();
        assertEquals(INSTAGRAM, OrderSteps.dialogTexts());
        ((RecyclerView) OrderSteps.dialog().findViewById(R.id.rvServiceList)).getChildAt(0).performClick();
        AppRun.settle();
        // Category 11 is Followers, and its two services travel as JSON in services_json.
        Intent intent = next(main, ActivityGuestSelectService.class);
        assertEquals(11, intent.getIntExtra("category_id", 0));
        assertEquals("Followers", intent.getStringExtra("category_title"));
        assertEquals(2, new JSONObject(intent.getStringExtra("services_json")).getJSONArray("services").length());

        main.selectServiceByIds(1, 0, 0); // no category: the network's categories are offered
        AppRun.settle();
        assertEquals(INSTAGRAM, OrderSteps.dialogTexts());
    }

    @Test
    public void updatesBadgeCountsNewOnesUntilSeen() throws Exception {
        TextView badge = main.findViewById(R.id.txtUpdateCount);
        // Two updates are newer than the last seen id. Opening the list marks them seen, so the
        // badge hides and stays hidden after a new start.
        assertEquals("2", badge.getText().toString());
        main.findViewById(R.id.flUpdates).performClick();
        AppRun.settle();
        assertEquals(List.of("Latest service updates", "Custom comments", "2024-04-10", "Write the comments you want, one a line.",
                "Telegram members", "2024-03-01", "Channel members can now be ordered."), OrderSteps.dialogTexts());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, restartMain().getVisibility());

        PreferenceUtils.putInt(main, "SERVICES_UPDATES_LAST_ID", 1); // seen when only update 1 was out
        // A fresh start counts the updates above the stored id, which is one here.
        badge = restartMain();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    private TextView restartMain() throws InterruptedException {
        ActivityGuestMain again = Robolectric.buildActivity(ActivityGuestMain.class).setup().get();
        AppRun.settle();
        return again.findViewById(R.id.txtUpdateCount);
    }

    /** Logs in and goes from selectServiceByIds to the order form: the packs open at once. */
    private void openOrderForm(int networkId, int categoryId, int serviceId, int packRow) throws Exception {
        // Given a service id, the service screen starts the pack screen at once, so its started
        // intent is read without a tap.
        AppRun.logIn("09120000000", "1234");
        main.selectServiceByIds(networkId, categoryId, serviceId);
        AppRun.settle();
        serviceIntent = next(main, ActivityGuestSelectService.class);
        service = Robolectric.buildActivity(ActivityGuestSelectService.class, serviceIntent).setup().get();
        packIntent = next(service, ActivityGuestSelectPack.class);
        pack = Robolectric.buildActivity(ActivityGuestSelectPack.class, packIntent).setup().get();
        AppRun.settle();
        ((RecyclerView) pack.findViewById(R.id.rvList)).getChildAt(packRow).performClick();
        orderIntent = next(pack, ActivityGuestNewOrder.class);
        order = Robolectric.buildActivity(ActivityGuestNewOrder.class, orderIntent).setup().get();
    }

    /** Types the links, submits and answers the dialog's positive button. */
    private void submit(String links) throws Exception {
        ((EditText) order.findViewById(R.id.etLink)).setText(links);
        order.findViewById(R.id.btnSubmit).findViewById(R.id.llRoot).performClick();
        OrderSteps.clickInDialog(R.id.btnMessagePositive);
    }

    /** The order form's result goes up through the pack and service screens to the main screen. */
    private void returnToMain() throws InterruptedException {
        Activity[] screens = {order, pack, service, main};
        Intent[] requests = {orderIntent, packIntent, serviceIntent};
        // Each screen must be finishing. Its result code and intent go to the screen below it
        // together with the request that started it: order to pack, pack to service, service to
        // main.
        for (int i = 0; i < 3; i++) {
            assertTrue(screens[i].isFinishing());
            shadowOf(screens[i + 1]).receiveResult(requests[i], shadowOf(screens[i]).getResultCode(), shadowOf(screens[i]).getResultIntent());
        }
        AppRun.settle();
    }

    private boolean tabShown(int tab) {
        // Tab screens are tagged with the tab's view id written as text.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        return fragment != null && fragment.isVisible();
    }

    @Test
    public void anOrderIsPlaced_andTrackReachesMain() throws Exception {
        // 100 units at 15 cost 1,500, taking the balance from 2,000 to the 500 that the next login
        // returns.
        openOrderForm(1, 11, 111, 1);
        assertEquals("100", ((EditText) order.findViewById(R.id.etQuantity)).getText().toString());
        submit("https://instagram.com/me");
        assertTrue(OrderSteps.dialogTexts().contains(order.getString(R.string.direct_buy_submit_success)));
        // The success dialog's negative button leads to the tracker tab once the result reaches
        // main.
        OrderSteps.clickInDialog(R.id.btnMessageNegative);
        returnToMain();
        assertTrue(tabShown(R.id.navTabTracker));

        // The server keeps the lower credit and lists the order.
        assertEquals(500, AppRun.logIn("09120000000", "1234"));
        Activity transactions = Robolectric.buildActivity(ActivityGuestTransactions.class).setup().get();
        AppRun.settle();
        RecyclerView list = transactions.findViewById(R.id.rvList);
        assertEquals(List.of("Followers, fast x 100"), OrderSteps.rows(list, R.id.txtTransactionTitle));
        assertEquals(List.of("-1,500"), OrderSteps.rows(list, R.id.txtTransactionAmount));
    }

    @Test
    public void severalLinksGetTheResultList_andCloseReachesMain() throws Exception {
        openOrderForm(2, 22, 221, 0);
        ((EditText) order.findViewById(R.id.etQuantity)).setText("100");
        order.findViewById(R.id.btnMultiOrder).performClick();
        // The blank line and the trailing newline are dropped, so two orders are placed and each
        // link gets a result row.
        submit("https://t.me/a/1\n\nhttps://t.me/b/2\n");
        assertEquals(List.of("https://t.me/a/1", "https://t.me/b/2"),
                OrderSteps.rows(OrderSteps.dialog().findViewById(R.id.rvOrderResultList), R.id.txtOrderResultLink));
        OrderSteps.clickInDialog(R.id.btnOrderResultClose);
        returnToMain();
        assertFalse(tabShown(R.id.navTabTracker));
        // Closing the result list leaves the tab as it was. The balance of 1,600 shows the two
        // orders took 400 in all.
        assertEquals("1,600", ((TextView) main.findViewById(R.id.txtUserBalance)).getText().toString());
    }

    @Test
    public void lowBalanceReachesMainAsTheShop() throws Exception {
        openOrderForm(1, 11, 111, 3); // 1,000 units cost 15,000
        // 15,000 is over the balance of 2,000, so the form finishes with goToShop and main shows
        // the shop tab.
        submit("https://instagram.com/me");
        returnToMain();
        assertTrue(tabShown(R.id.navTabShop));
    }
}
