/*
 * Every test first runs openTrackerAsGuest: it builds the main screen, taps the tracker tab, logs
 * in through the guest dialog and requires the balance to read 2,000. The tests then read order
 * rows through OrderSteps.rows. pick drives the filter and sort icons: it taps an icon, then
 * clicks an item of the latest popup list the app showed. The server starts with orders #901 to
 * #903, listed newest first. An order placed through ApiClient appears only after the refresh icon
 * is tapped.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import callback.ApiCallback;
import dialog.ForceLoginDialog;
import model.PaymentRequest;

/** The tracker tab: a guest logs in, then the account's orders are listed, refreshed, searched, filtered and sorted. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();
    private ActivityGuestMain main;

    @Before
    public void openTrackerAsGuest() throws Exception {
        AppRun.clearNetworkList();
        main = Robolectric.buildActivity(ActivityGuestMain.class).setup().get();
        AppRun.settle();
        main.findViewById(R.id.navTabTracker).performClick();
        AppRun.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceLoginDialog && dialog.isShowing());
        LoginTest.logIn(dialog, "09120000000", "1234");
        AppRun.settle();
        // The balance check shows the login reached the server before any test body runs.
        assertEquals("2,000", ((TextView) main.findViewById(R.id.txtUserBalance)).getText().toString());
    }

    /**
     * Texts of one view id across the list's rows, in row order.
     */
    private List<String> rows(int textId) {
        return OrderSteps.rows(main.findViewById(R.id.rvList), textId);
    }

    private void pick(int icon, int position) {
        main.findViewById(icon).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position));
    }

    @Test
    public void listsTheOrders_andRefreshShowsANewOne() throws Exception {
        assertEquals(List.of("#903", "#902", "#901"), rows(R.id.txtOrderNumber));
        assertEquals(List.of("In progress", "Canceled", "Completed"), rows(R.id.txtOrderStatus));
        // The order goes straight through ApiClient; its callback does nothing, because only the
        // list is checked.
        ApiClient.getInstance().submitOrder(main, new ApiCallback() {
            public void onResult(ArrayList results, PaymentRequest account) {
            }

            public void onError() {
            }
        }, 221, 100, "https://t.me/a/1", "", 0);
        AppRun.settle();
        // The list doesn't pick up the new order by itself: it stays at three rows until refresh.
        assertEquals(3, rows(R.id.txtOrderNumber).size());
        main.findViewById(R.id.imgIconRefresh).performClick();
        AppRun.settle();
        assertEquals(4, rows(R.id.txtOrderNumber).size());
        // The new order is the first row; subList(1, 6) skips its first text and checks status,
        // service, link, quantity and price.
        assertEquals(List.of("Pending", "Post views", "https://t.me/a/1", "Quantity: 100", "Price: 200"),
                AppRun.visibleTexts(((ViewGroup) main.findViewById(R.id.rvList)).getChildAt(0)).subList(1, 6));
    }

    @Test
    public void searchFilterAndSortChangeTheRows() throws Exception {
        EditText search = main.findViewById(R.id.etSearch);
        // A word keeps #902 and #901, digits keep #903, and clearing the box restores all rows
        // before the filter is tried.
        search.setText("instagram");
        assertEquals(List.of("#902", "#901"), rows(R.id.txtOrderNumber));
        search.setText("903");
        assertEquals(List.of("#903"), rows(R.id.txtOrderNumber));
        search.setText("");
        pick(R.id.imgFilter, 4); // header, all, pending, in progress, completed
        assertEquals(List.of("#901"), rows(R.id.txtOrderNumber));
        // Pending matches no order, so the empty view shows.
        pick(R.id.imgFilter, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtEmpty).getVisibility());
        // Back to all, so the sorts below order every row.
        pick(R.id.imgFilter, 1);
        // Expected rows for oldest, price high and price low in turn; newest is skipped because it
        // is already the list's order.
        String[][] sorted = {{"#901", "#902", "#903"}, {"#901", "#903", "#902"}, {"#902", "#903", "#901"}};
        for (int i = 0; i < sorted.length; i++) {
            pick(R.id.imgSort, i + 2); // header, newest, oldest, price high, price low
            assertEquals(List.of(sorted[i]), rows(R.id.txtOrderNumber));
        }
    }
}
