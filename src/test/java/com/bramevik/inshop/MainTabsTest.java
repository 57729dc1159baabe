/*
 * Drives ActivityGuestMain with native graphics on a fixed 360 by 640 dp screen, so tab positions
 * and the bar's drawn background can be measured. Each tap idles the main looper for a second so
 * the screen switch and the FAB slide finish. The checks then find the one visible fragment,
 * compare the FAB's centre with the tab's, and draw the bar background into a bitmap to see where
 * the cradle cuts it. Tours are read from the newest TapTargetView on the decor view.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import screen.HomeFragment;
import screen.MoreFragment;
import screen.ServicesFragment;
import screen.ShopFragment;
import screen.TrackerFragment;
import util.PreferenceUtils;

/** ActivityGuestMain's tabs, bottom bar, top icons, help tours and back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTabsTest {
    /**
     * Tab ids from left to right in a left-to-right layout. tabsSwitchScreensIconsFabAndCradle
     * indexes this array and its screens array alike.
     */
    private static final int[] TABS = {R.id.navTabShop, R.id.navTabServices, R.id.navTabHome, R.id.navTabTracker, R.id.navTabMore};
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();
    private ActivityGuestMain main;

    private void start() throws Exception {
        main = Robolectric.buildActivity(ActivityGuestMain.class).setup().get();
        AppRun.settle();
    }

    /** Taps a tab and lets the screen switch and the FAB slide end. */
    private void tap(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The screen x of the view's horizontal centre, so views with different parents can be
     * compared.
     */
    private static int centreX(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0] + view.getWidth() / 2;
    }

    /** The one tab screen shown. */
    private Fragment shownScreen() {
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment.isVisible()) {
                // A second visible fragment fails the test; when none is visible the result is
                // null.
                assertEquals(null, shown);
                shown = fragment;
            }
        return shown;
    }

    /** The FAB sits over the tab, and the cradle in the bar's top edge is there and under no other tab. */
    private void assertFabAndCradleOver(int tabId) {
        // A tolerance of 1 pixel absorbs rounding of the half widths.
        assertEquals(centreX(main.findViewById(tabId)), centreX(main.findViewById(R.id.fab)), 1);
        View bar = main.findViewById(R.id.nav_view);
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        // The background is drawn alone at the bar's own size, so a pixel 10 from the top lies in
        // the top edge where the cradle is cut.
        bar.getBackground().setBounds(0, 0, bar.getWidth(), bar.getHeight());
        bar.getBackground().draw(new Canvas(drawn));
        for (int id : TABS) {
            // Turns a tab's screen centre into bar x. For a 720-pixel bar centred at screen x 360,
            // a tab centred at 72 gives 72 - 360 + 360 = 72.
            int x = centreX(main.findViewById(id)) - centreX(bar) + bar.getWidth() / 2;
            // A fully transparent pixel marks the cradle, which must appear under the selected tab
            // and under no other.
            assertEquals(id == tabId, Color.alpha(drawn.getPixel(x, 10)) == 0);
        }
    }

    /** The title of the newest tour target on the screen, or null when no tour shows. */
    private String tourTitle() throws Exception {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        if (!(last instanceof TapTargetView)) return null;
        // TapTargetView keeps its title in a private field, so the field is read by reflection.
        Field title = TapTargetView.class.getDeclaredField("title");
        title.setAccessible(true);
        return String.valueOf(title.get(last));
    }

    @Test
    public void tabsSwitchScreensIconsFabAndCradle() throws Exception {
        start();
        assertTrue(shownScreen() instanceof HomeFragment);
        assertEquals(View.GONE, main.findViewById(R.id.imgIconRefresh).getVisibility());
        assertFabAndCradleOver(R.id.navTabHome);

        Class<?>[] screens = {ShopFragment.class, ServicesFragment.class, HomeFragment.class, TrackerFragment.class, MoreFragment.class};
        // Visits shop, services, tracker and more, then returns to home, so each tab is entered
        // once. Refresh shows only on tracker (index 3), and help is hidden only on more (index
        // 4).
        for (int i : new int[]{0, 1, 3, 4, 2}) {
            tap(TABS[i]);
            assertEquals(screens[i], shownScreen().getClass());
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, main.findViewById(R.id.imgIconRefresh).getVisibility());
            assertEquals(i == 4 ? View.INVISIBLE : View.VISIBLE, main.findViewById(R.id.imgIconHelp).getVisibility());
            assertFabAndCradleOver(TABS[i]);
        }
    }

    @Test
    public void rightToLeftLanguageMirrorsTabsFabAndCradle() throws Exception {
        // The Persian setting lays the screen out right to left. The shop tab then lies to the
        // right of more, while the FAB still follows the selected tab.
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "LANGUAGE", "fa");
        start();
        assertTrue(centreX(main.findViewById(R.id.navTabShop)) > centreX(main.findViewById(R.id.navTabMore)));
        assertFabAndCradleOver(R.id.navTabHome);
        tap(R.id.navTabServices);
        assertFabAndCradleOver(R.id.navTabServices);
    }

    @Test
    public void firstRunTourThenEachTabsHelpTour() throws Exception {
        start();
        assertEquals(main.getString(R.string.help_showcase_icon_title), tourTitle());
        int[] tabs = {R.id.navTabHome, R.id.navTabServices, R.id.navTabTracker, R.id.navTabShop};
        int[] titles = {R.string.help_showcase_main_user_balance_title, R.string.help_showcase_networks_list_title,
                R.string.help_showcase_track_search_title, R.string.help_showcase_shop_title};
        for (int i = 0; i < tabs.length; i++) {
            tap(tabs[i]);
            main.findViewById(R.id.imgIconHelp).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(titles[i]), tourTitle());
        }

        // A second start of the activity shows no tour, so the first-run tour appears once.
        start();
        assertEquals(null, tourTitle());
    }

    @Test
    public void backSelectsHomeThenExitsOnSecondPress() throws Exception {
        start();
        tap(R.id.navTabTracker);
        // Back from another tab selects home and keeps the activity. On home, the first back only
        // shows a toast and the second one finishes.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shownScreen() instanceof HomeFragment);
        assertFabAndCradleOver(R.id.navTabHome);
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_app_help), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
