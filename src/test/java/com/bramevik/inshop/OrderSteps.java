/*
 * Shared helpers for the order-flow tests. They build a screen's start intent from the stub
 * server's catalog file, read the text rows a RecyclerView lays out, and reach into the newest
 * Robolectric dialog. serviceIntent reads the catalog from disk on every call, so it always
 * reflects the file StubServer.CATALOG names. rows forces a measure and a layout before it reads
 * children, because a list that has not been laid out has none. The dialog helpers assert that the
 * latest dialog is showing before they use it, and clickInDialog settles AppRun so the click's
 * work has run before the caller checks.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

/** Steps the order-flow tests share. */
final class OrderSteps {
    /**
     * Private constructor, so the class is used only through its static helpers.
     */
    private OrderSteps() {
    }

    /** To screen with the extras ActivityGuestSelectService.openPack writes for catalog service id. */
    static Intent serviceIntent(Class<?> screen, int id) throws Exception {
        // Walks each network, then its categories, then their services. The first service whose id
        // matches wins, so a duplicate id later in the file is never reached. The file is decoded
        // as UTF-8.
        JSONArray networks = new JSONObject(new String(Files.readAllBytes(Paths.get(StubServer.CATALOG)), "UTF-8")).getJSONArray("networks");
        for (int i = 0; i < networks.length(); i++) {
            JSONObject n = networks.getJSONObject(i);
            for (int j = 0; j < n.getJSONArray("categories").length(); j++) {
                JSONObject c = n.getJSONArray("categories").getJSONObject(j);
                for (int k = 0; k < c.getJSONArray("services").length(); k++) {
                    JSONObject s = c.getJSONArray("services").getJSONObject(k);
                    if (s.getInt("id") == id)
                        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("network_id", n.getInt("id"))
                                .putExtra("network_title", n.getString("title")).putExtra("network_url_base", n.getString("urlBase"))
                                .putExtra("network_icon", "").putExtra("category_id", c.getInt("id")).putExtra("service_id", id)
                                .putExtra("category_title", c.getString("title")).putExtra("service_title", s.getString("title"))
                                .putExtra("service_price", s.getInt("price")).putExtra("service_price_off", s.getInt("priceOff"))
                                .putExtra("service_min", s.getInt("min")).putExtra("service_max", s.getInt("max")).putExtra("service_icon", "")
                                .putExtra("service_need_custom_data", s.getBoolean("needCustomData"))
                                .putExtra("service_description", s.getString("description"))
                                .putExtra("service_average_time", s.getString("averageTime"))
                                .putExtra("service_url_example", s.getString("urlExample")).putExtra("service_url_help", s.getString("urlHelp"));
                }
            }
        }
        // Reached only when no service in any category of any network has this id, so the test
        // fails here instead of getting a null intent.
        throw new AssertionError("no service " + id);
    }

    /** The texts of view textId in each row of list, top to bottom. */
    static List<String> rows(RecyclerView list, int textId) {
        // Measures at an exact width of 1080 px and a height of at most 4000 px, then lays out at
        // the measured height. Only rows that fit in that height become children, so a long list
        // yields just its first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return texts;
    }

    /** The latest dialog, which must be showing. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test when the latest dialog is no longer showing, so callers never read a
        // dismissed one.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static List<String> dialogTexts() {
        return AppRun.visibleTexts(dialog().getWindow().getDecorView());
    }

    static void clickInDialog(int id) throws InterruptedException {
        dialog().findViewById(id).performClick();
        // Lets the work queued by the click finish before the caller looks at the result.
        AppRun.settle();
    }
}
