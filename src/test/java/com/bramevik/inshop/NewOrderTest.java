/*
 * Tests ActivityGuestNewOrder's price lines, the totals on its button, multi-link and comment
 * modes, the order of its input checks, the guest login step and the server's refusals. Each form
 * is built from OrderSteps.serviceIntent with a pack count, then settled so its data loads. submit
 * taps the llRoot inside btnSubmit and settles again, so toasts and dialogs can be read. Service
 * 111 costs 15 a unit, service 121 costs 50 a comment, and the logged-in balance is 2,000.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestNewOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import session.UserSession;

/** ActivityGuestNewOrder, started with the extras ActivityGuestSelectPack.openOrder writes. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    /**
     * pack_count is the quantity the form starts with, as the 500 in the first test shows.
     */
    private static Activity open(int serviceId, int packCount) throws Exception {
        return open(OrderSteps.serviceIntent(ActivityGuestNewOrder.class, serviceId).putExtra("pack_count", packCount));
    }

    private static Activity open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ActivityGuestNewOrder.class, intent).setup().get();
        AppRun.settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void submit(Activity activity) throws InterruptedException {
        activity.findViewById(R.id.btnSubmit).findViewById(R.id.llRoot).performClick();
        AppRun.settle();
    }

    /**
     * Every line starts with a newline, so the result can be appended after existing text as new
     * lines. substring(1) drops that first newline when the text stands alone.
     */
    private static String lines(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= count; i++)
            text.append("\nNice post ").append(i);
        return text.toString();
    }

    @Test
    public void textsAndTheButtonLabel_inSingleAndMultiLinkMode() throws Exception {
        Activity activity = open(111, 500);
        // The button total uses the second price, 15. So 500 units give 7,500 and 1000 give
        // 15,000, and an empty quantity brings back the plain Submit order label.
        assertEquals("Price per unit: 20   15", text(activity, R.id.txtOrderPrice));
        assertEquals("Average delivery time: 2 hours\nEstimated from the latest orders of this service", text(activity, R.id.txtServiceAverageTime));
        assertEquals("Minimum order: 100, maximum order: 10,000", text(activity, R.id.txtCountMinMaxOrder));
        assertEquals("500", text(activity, R.id.etQuantity));
        assertEquals("7,500", text(activity, R.id.btn));
        type(activity, R.id.etQuantity, "1000");
        assertEquals("15,000", text(activity, R.id.btn));
        type(activity, R.id.etQuantity, "");
        assertEquals("Submit order", text(activity, R.id.btn));

        type(activity, R.id.etLink, "https://instagram.com/me");
        // Switching to multi-link mode clears the link field and changes its label. Blank lines
        // are not counted, so three links of 100 at 15 give 4,500.
        activity.findViewById(R.id.btnMultiOrder).performClick();
        assertEquals("", text(activity, R.id.etLink));
        assertEquals("Enter the link of your page or post (one link per line)", text(activity, R.id.txtLink));
        type(activity, R.id.etQuantity, "100");
        type(activity, R.id.etLink, "https://instagram.com/a\n\nhttps://instagram.com/b\nhttps://instagram.com/c");
        assertEquals("4,500", text(activity, R.id.btn));
        activity.findViewById(R.id.btnMultiOrder).performClick();
        assertEquals("Enter the link of your page or post", text(activity, R.id.txtLink));
    }

    @Test
    public void customDataMode_countsCommentLinesAndCutsBackOverTheMaximum() throws Exception {
        Activity activity = open(121, 0);
        AppRun.logIn("09120000000", "1234");
        // This service takes comments instead of a quantity. The quantity row is hidden, and the
        // price applies to each non-empty comment line.
        assertEquals(View.GONE, activity.findViewById(R.id.llQuantity).getVisibility());
        assertEquals("Price per unit: 50", text(activity, R.id.txtOrderPrice));
        assertEquals("0/50", text(activity, R.id.txtCommentCounter));
        type(activity, R.id.etLink, "https://instagram.com/p/post");
        submit(activity);
        assertEquals(activity.getString(R.string.comment_new_hint), ShadowToast.getTextOfLatestToast());

        // The empty line is skipped, so three comments at 50 give 150.
        type(activity, R.id.etComments, "Great\n\nLovely\nWow");
        assertEquals("3/50", text(activity, R.id.txtCommentCounter));
        assertEquals("150", text(activity, R.id.btn));
        ((EditText) activity.findViewById(R.id.etComments)).append(lines(48));
        assertEquals("Great\n\nLovely\nWow", text(activity, R.id.etComments));
        assertEquals("3/50", text(activity, R.id.txtCommentCounter));

        // 41 lines cost 2,050, more than the balance.
        type(activity, R.id.etComments, lines(41).substring(1));
        assertEquals("41/50", text(activity, R.id.txtCommentCounter));
        assertEquals("2,050", text(activity, R.id.btn));
        submit(activity);
        assertTrue(OrderSteps.dialogTexts().contains(activity.getString(R.string.direct_buy_low_balance)));

        // Cleared at once, then a shorter paste of 51 lines: cut back to the empty text.
        type(activity, R.id.etComments, "");
        type(activity, R.id.etComments, "x\n".repeat(51));
        assertEquals("", text(activity, R.id.etComments));
        assertEquals("0/50", text(activity, R.id.txtCommentCounter));
    }

    @Test
    public void eachCheckInItsOrder_thenLowBalanceSendsToTheShop() throws Exception {
        Activity activity = open(111, 0);
        AppRun.logIn("09120000000", "1234");
        // The toast names the first check that fails, so each row fixes the field the row before
        // it left wrong: empty link, empty quantity, below 100, above 10000.
        String[][] steps = {{"", "", activity.getString(R.string.link_empty_error)},
                {"https://instagram.com/me", "", activity.getString(R.string.put_your_quantity)},
                {"https://instagram.com/me", "50", "The minimum quantity for this service is 100."},
                {"https://instagram.com/me", "20000", "The maximum quantity for this service is 10000."}};
        for (String[] step : steps) {
            type(activity, R.id.etLink, step[0]);
            type(activity, R.id.etQuantity, step[1]);
            submit(activity);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }

        // Two links of 100 cost 3,000: the whole order is priced against the balance of 2,000.
        activity.findViewById(R.id.btnMultiOrder).performClick();
        type(activity, R.id.etQuantity, "100");
        type(activity, R.id.etLink, "https://instagram.com/a\nhttps://instagram.com/b");
        submit(activity);
        assertTrue(OrderSteps.dialogTexts().contains(activity.getString(R.string.direct_buy_low_balance)));
        // The positive button of the low-balance dialog finishes the form with RESULT_OK and
        // goToShop. OrderFlowMainTest shows the main screen turning this into the shop tab.
        OrderSteps.clickInDialog(R.id.btnMessagePositive);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("goToShop", false));
    }

    @Test
    public void aGuestLogsInBeforeOrdering() throws Exception {
        Activity activity = open(111, 100);
        type(activity, R.id.etLink, "https://instagram.com/me");
        // A guest's first submit shows the login dialog instead of placing the order. After
        // logging in, a second submit reaches the confirm dialog.
        submit(activity);
        assertFalse(UserSession.isLoggedIn(activity));
        Dialog login = OrderSteps.dialog();
        ((EditText) login.findViewById(R.id.etLoginPhone)).setText("09120000000");
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("1234");
        OrderSteps.clickInDialog(R.id.btnLogin);
        assertFalse(login.isShowing());
        assertTrue(UserSession.isLoggedIn(activity));
        submit(activity);
        assertTrue(OrderSteps.dialogTexts().contains(activity.getString(R.string.direct_buy_order_submit_desc)));
    }

    @Test
    public void serverRefusal_showsItsMessage_orTheGenericError() throws Exception {
        // Status 3: the server's message for a service it has withdrawn; status 5: one it does not know.
        Object[][] cases = {{112, 112, "This service is not available now."}, {221, 999, "Something went wrong. Please try again."}};
        for (Object[] c : cases) {
            // The second case keeps service 221's form but sends the id 999 through the service_id
            // extra.
            Activity activity = open(OrderSteps.serviceIntent(ActivityGuestNewOrder.class, (Integer) c[0])
                    .putExtra("service_id", (Integer) c[1]).putExtra("pack_count", 100));
            AppRun.logIn("09120000000", "1234");
            type(activity, R.id.etLink, "https://instagram.com/me");
            submit(activity);
            // The positive button confirms the order. The refusal then shows either the server's
            // message or the generic one, and the unchanged 2,000 shows nothing was charged.
            OrderSteps.clickInDialog(R.id.btnMessagePositive);
            assertTrue(OrderSteps.dialogTexts().contains(c[2]));
            assertEquals(2000, UserSession.getBalance(activity));
        }
    }
}
