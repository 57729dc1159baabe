/*
 * Logs in, stores an out-of-date balance and opens the launcher activity, then requires its
 * visible texts, in order, to be the server's balance, the badge, the three networks and the five
 * tab labels.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;

import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import session.UserSession;

/** ApplicationLoader and the launcher screen come up against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    @Test
    public void mainScreenShowsBalanceTabsAndNetworks() throws Exception {
        // Starts from an empty network list, so the names asserted below must come from this load
        // and not from an earlier test.
        AppRun.clearNetworkList();
        AppRun.logIn("09120000000", "1234");
        UserSession.setBalance(RuntimeEnvironment.getApplication(), 5);  // an old figure: the load brings the server's credit
        ActivityGuestMain main = Robolectric.buildActivity(ActivityGuestMain.class).setup().get();
        AppRun.settle();
        // balance, updates badge, the home tab's networks, the five tabs
        assertEquals(List.of("2,000", "2", "Instagram", "Telegram", "YouTube", "Shop", "Services", "Home", "Orders", "More"),
                AppRun.visibleTexts(main.getWindow().getDecorView()));
    }
}
