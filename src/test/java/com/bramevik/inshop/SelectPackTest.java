/*
 * Checks the pack list screen that follows service selection, started for catalog services 111,
 * 112 and 121 through OrderSteps.serviceIntent. The list always starts with a custom-quantity row,
 * followed by the server's packs with their totals. A service with an order message from the
 * server shows it in a dialog. A refused service or a stopped server shows the reload panel, and
 * Try again after server.start fills the list on the same screen.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestNewOrder;
import com.bramevik.inshop.ui.activity.ActivityGuestSelectPack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


/** ActivityGuestSelectPack, started with the extras ActivityGuestSelectService.openPack writes. */
@RunWith(RobolectricTestRunner.class)
public class SelectPackTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    private static Activity open(Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ActivityGuestSelectPack.class, intent).setup().get();
        // Lets the pack request answer before the list is read.
        AppRun.settle();
        return activity;
    }

    private static List<String> counts(Activity activity) {
        // The pack count text of each row, from the top.
        return OrderSteps.rows(activity.findViewById(R.id.rvList), R.id.txtPackCount);
    }

    @Test
    public void serverPacksFollowTheCustomEntry_andAPickOpensTheOrderForm() throws Exception {
        Activity activity = open(OrderSteps.serviceIntent(ActivityGuestSelectPack.class, 111));
        // The server's packs come after the custom entry, in the order given.
        assertEquals(List.of("Custom quantity", "100 units", "500 units", "1,000 units"), counts(activity));
        // Each total is the count times the unit price of 15: 100 × 15 = 1,500, 500 × 15 = 7,500
        // and 1,000 × 15 = 15,000.
        assertEquals(List.of("Price per unit: 15", "1,500", "7,500", "15,000"),
                OrderSteps.rows(activity.findViewById(R.id.rvList), R.id.txtPackPrice));
        assertFalse(AppRun.visibleTexts(activity.findViewById(R.id.rvList)).contains(activity.getString(R.string.dlg_info)));
        // The server's order message
        assertEquals("Orders start within two hours.", OrderSteps.dialogTexts().get(0));
        // Dismissed so the dialog does not stay showing while the row tap is tested.
        OrderSteps.dialog().dismiss();

        ((RecyclerView) activity.findViewById(R.id.rvList)).getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGuestNewOrder.class.getName(), intent.getComponent().getClassName());
        assertEquals(500, intent.getIntExtra("pack_count", 0));
        assertEquals(111, intent.getIntExtra("service_id", 0));
        assertEquals(15, intent.getIntExtra("service_price_off", 0));
    }

    @Test
    public void emptyAnswerShowsOnlyTheCustomEntry_andAFailureTheRetryPanel() throws Exception {
        Activity activity = open(OrderSteps.serviceIntent(ActivityGuestSelectPack.class, 112));
        assertEquals(List.of("Custom quantity"), counts(activity));
        // Service 112 has no order message, so no dialog is created at all.
        assertNull(ShadowDialog.getLatestDialog());

        // A service the server refuses, then a server that does not answer until it is back.
        activity = open(OrderSteps.serviceIntent(ActivityGuestSelectPack.class, 112).putExtra("service_id", 999));
        // Service id 999 is refused by the server, which shows the reload panel.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llReload).getVisibility());
        // The server is stopped before the screen opens, so its first request fails and the panel
        // shows the generic try-again error.
        server.stop();
        activity = open(OrderSteps.serviceIntent(ActivityGuestSelectPack.class, 121));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llReload).getVisibility());
        assertEquals(activity.getString(R.string.try_again_error), ((TextView) activity.findViewById(R.id.txtError)).getText().toString());

        server.start();
        // The retry runs on the same screen after server.start and loads service 121's packs.
        activity.findViewById(R.id.btnTryAgain).performClick();
        AppRun.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llContent).getVisibility());
        assertEquals(List.of("Custom quantity", "5 units", "10 units"), counts(activity));
    }
}
