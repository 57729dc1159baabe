/*
 * Checks the transactions screen's paging and its error path against the stub server. The first
 * test makes 20 transactions through one order. It expects 15 rows, then 5 more after a scroll to
 * the bottom, and no more rows once the next page comes back empty. The second test points
 * SERVER_URL at a port with no listener to get the reload view, then puts the saved URL back and
 * retries into the empty state.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestTransactions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import callback.ApiCallback;
import model.PaymentRequest;
import util.PreferenceUtils;

/** ActivityGuestTransactions pages through the account's transactions at the server. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    @Test
    public void firstPageThenNextPageAtTheBottom() throws Exception {
        AppRun.logIn("09120000000", "1234");
        // one custom-comment order for each of 20 links: 20 transactions, newest first
        StringBuilder links = new StringBuilder();
        for (int i = 1; i <= 20; i++)
            links.append("https://instagram.com/p/").append(i).append('\n');
        Activity any = Robolectric.buildActivity(Activity.class).get();
        // One link per line with quantity 1. The callback requires one result per link, 20 in all.
        ApiClient.getInstance().submitOrder(any, new ApiCallback() {
            public void onResult(ArrayList results, PaymentRequest account) {
                assertEquals(20, results.size());
            }

            public void onError() {
                throw new AssertionError();
            }
        }, 121, 1, links.toString(), "nice", 0);
        AppRun.settle();

        ActivityGuestTransactions activity = Robolectric.buildActivity(ActivityGuestTransactions.class).setup().get();
        AppRun.settle();
        RecyclerView list = activity.findViewById(R.id.rvList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The first page holds 15 of the 20.
        assertEquals(15, list.getAdapter().getItemCount());
        assertTrue(AppRun.visibleTexts(list).containsAll(List.of("Custom comments x 1", "-50")));

        // A far scroll reaches the end of the list, which asks for the next page.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);  // more scroll events while the page is on its way ask for it no second time
        list.scrollBy(0, 10);
        AppRun.settle();
        assertEquals(20, list.getAdapter().getItemCount());
        // One dialog shown in the whole test means the back-and-forth scrolls asked for no second
        // page; that dialog is closed once the page arrives.
        assertEquals(1, ShadowDialog.getShownDialogs().size());  // the page's loading dialog
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // lays out the new rows
        list.scrollBy(0, 100000);  // the last row; the next page is empty
        // The last laid-out child is adapter position 19, the 20th row, so the scroll reached the
        // bottom and asks for a third page.
        assertEquals(19, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
        AppRun.settle();
        // That third page is empty, so the count stays at 20.
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void errorThenRetryThenEmpty() throws Exception {
        AppRun.logIn("09120000000", "1234");
        Context app = RuntimeEnvironment.getApplication();
        // The working URL is saved so it can be put back before the retry.
        String url = PreferenceUtils.getString(app, "SERVER_URL", null);
        PreferenceUtils.putString(app, "SERVER_URL", "http://127.0.0.1:1/");  // nothing listens there
        ActivityGuestTransactions activity = Robolectric.buildActivity(ActivityGuestTransactions.class).setup().get();
        AppRun.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llReload).getVisibility());
        assertTrue(AppRun.visibleTexts(activity.findViewById(R.id.llReload)).contains(activity.getString(R.string.try_again_error)));

        PreferenceUtils.putString(app, "SERVER_URL", url);
        // The retry reads the restored URL; an account with no transactions shows llNotFound and
        // hides both the list and the reload view.
        activity.findViewById(R.id.btnTryAgain).performClick();
        AppRun.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.llReload).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNotFound).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvList).getVisibility());
    }
}
