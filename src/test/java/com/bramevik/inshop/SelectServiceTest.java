/*
 * Checks the service list screen. It gets its services as a JSON string extra, and this class uses
 * no ServerRule. The three services in SERVICES differ in price, rank, orderCount and
 * completedCount, so each sort option gives a different order, and Beta's visible flag lets the
 * last option filter it out. Menu choices go through the popup's list, where row 0 is a header.
 * Tapping a row starts the pack screen with that service's fields, and empty or malformed JSON
 * shows the reload panel.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestSelectPack;
import com.bramevik.inshop.ui.activity.ActivityGuestSelectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** ActivityGuestSelectService, started with the extras ActivityGuestMain.startServiceActivity writes. */
@RunWith(RobolectricTestRunner.class)
public class SelectServiceTest {
    // Each sort gives these three another order; Beta is not available.
    private static final String SERVICES = "{\"services\":["
            + "{\"id\":1,\"title\":\"Alpha\",\"price\":30,\"min\":10,\"max\":900,\"completedCount\":20,\"rank\":2,\"orderCount\":10,\"visible\":true,\"description\":\"Alpha is fast.\"},"
            + "{\"id\":2,\"title\":\"Beta\",\"price\":10,\"priceOff\":8,\"min\":20,\"max\":800,\"completedCount\":10,\"rank\":1,\"orderCount\":20,\"visible\":false},"
            + "{\"id\":3,\"title\":\"Gamma\",\"price\":20,\"min\":30,\"max\":700,\"completedCount\":30,\"rank\":3,\"orderCount\":30,\"visible\":true}]}";

    private ActivityGuestSelectService start(String json, int serviceId) throws InterruptedException {
        // These are the network and category extras the screen expects, plus the services JSON and
        // the service id to open with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGuestSelectService.class)
                .putExtra("category_id", 11).putExtra("category_title", "Followers").putExtra("network_id", 1)
                .putExtra("network_title", "Instagram").putExtra("network_url_base", "https://instagram.com/")
                .putExtra("network_icon", "").putExtra("service_id", serviceId).putExtra("services_json", json);
        ActivityGuestSelectService activity = Robolectric.buildActivity(ActivityGuestSelectService.class, intent).setup().get();
        // Lets any queued work finish before the list is read.
        AppRun.settle();
        return activity;
    }

    private static List<String> titles(ActivityGuestSelectService activity) {
        return OrderSteps.rows(activity.findViewById(R.id.rvList), R.id.txtServiceTitle);
    }

    /** Picks the entry of this value in the popup the menu item opens. */
    private static void pick(ActivityGuestSelectService activity, int menuItem, int position) throws InterruptedException {
        // Opens the popup from the menu item, then clicks a row of the newest ListPopupWindow. The
        // assert fails when the click reaches no listener.
        shadowOf(activity).clickMenuItem(menuItem);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(position));
        AppRun.settle();
    }

    @Test
    public void servicesAreSortedAndFiltered() throws Exception {
        ActivityGuestSelectService activity = start(SERVICES, 0);
        // Unsorted, the rows follow the JSON order, Beta included. Beta's row shows both its price
        // of 10 and its priceOff of 8.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(activity));
        assertEquals(List.of("Price per unit: 30", "Price per unit: 10  8", "Price per unit: 20"),
                OrderSteps.rows(activity.findViewById(R.id.rvList), R.id.txtServicePrice));
        // Each expected order agrees with one field. Option 0 matches orderCount falling (30, 20,
        // 10), option 1 price rising, option 2 price falling, option 3 completedCount falling and
        // option 4 rank rising. Option 5 drops Beta, whose visible flag is false.
        String[][] sorted = {{"Gamma", "Beta", "Alpha"}, {"Beta", "Gamma", "Alpha"}, {"Alpha", "Gamma", "Beta"},
                {"Gamma", "Alpha", "Beta"}, {"Beta", "Alpha", "Gamma"}, {"Alpha", "Gamma"}};
        for (int option = 0; option <= 5; option++) {
            pick(activity, R.id.itemFilter, option + 1); // row 0 is the popup's header
            assertEquals("option " + option, List.of(sorted[option]), titles(activity));
        }
        // A sort after the filter shows every service again.
        pick(activity, R.id.itemFilter, 2);
        assertEquals(List.of("Beta", "Gamma", "Alpha"), titles(activity));

        // The tapped row is the one shown.
        ((RecyclerView) activity.findViewById(R.id.rvList)).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityGuestSelectPack.class.getName(), intent.getComponent().getClassName());
        // After the price sort, row 0 is Beta, so the intent carries its id 2, priceOff 8 and max
        // 800.
        assertEquals(2, intent.getIntExtra("service_id", 0));
        assertEquals("Beta", intent.getStringExtra("service_title"));
        assertEquals(8, intent.getIntExtra("service_price_off", 0));
        assertEquals(800, intent.getIntExtra("service_max", 0));
    }

    @Test
    public void infoDialogAndHelpMessage() throws Exception {
        ActivityGuestSelectService activity = start(SERVICES, 0);
        // Called only for its layout pass, so the list has rows to click.
        titles(activity);
        ((RecyclerView) activity.findViewById(R.id.rvList)).getChildAt(0).findViewById(R.id.txtServiceInfo).performClick();
        assertTrue(OrderSteps.dialogTexts().containsAll(List.of("Instagram", "Alpha", "Alpha is fast.")));
        OrderSteps.dialog().dismiss();

        // Item 0 of the More popup opens the help dialog checked below.
        pick(activity, R.id.itemMore, 0);
        assertTrue(OrderSteps.dialogTexts().contains(activity.getString(R.string.help_categories_differences_desc)));
    }

    @Test
    public void emptyOrBadJsonShowsTheReloadPanel() throws Exception {
        // An empty list and truncated JSON each put their own message in the reload panel.
        String[][] cases = {{"{\"services\":[]}", "No services are available here yet."},
                {"{\"services\":", "Something went wrong. Please try again."}};
        for (String[] c : cases) {
            ActivityGuestSelectService activity = start(c[0], 0);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llReload).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.llContent).getVisibility());
            assertEquals(c[1], ((TextView) activity.findViewById(R.id.txtError)).getText().toString());
        }
    }
}
