/*
 * Checks the forced login dialog against the test server. Empty or wrong input keeps it open,
 * while a good login closes it, stores the session, shows the balance and reloads the home tab. It
 * also checks that a token the server rejects logs the user out and sends the running main screen
 * back to the dialog, and that the dialog's listener is called once. The helper types into the
 * dialog and settles, so server replies are handled before anything is read.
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
import com.bramevik.inshop.ui.activity.ActivityGuestMain;
import com.bramevik.inshop.ui.activity.ActivityGuestTransactions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import callback.ApiCallback;
import dialog.ForceLoginDialog;
import dialog.LoginHelper;
import model.PaymentRequest;
import session.UserSession;

/** The login dialog that ActivityGuestMain's forceLogin extra opens logs in at the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The server the logins and the home tab talk to. Stopping it and starting it again makes the
     * home tab fail and then recover.
     */
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    /** Types phone and password into the shown login dialog and taps its button; returns its error line. */
    static TextView logIn(Dialog dialog, String phone, String password) throws Exception {
        ((EditText) dialog.findViewById(R.id.etLoginPhone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.etLoginPassword)).setText(password);
        // The error line is read after settle, so it holds the reply to this tap rather than the
        // text from before it.
        dialog.findViewById(R.id.btnLogin).performClick();
        AppRun.settle();
        return dialog.findViewById(R.id.txtLoginError);
    }

    @Test
    public void forceLoginExtraLogsInShowsBalanceAndLoadsHomeAgain() throws Exception {
        server.stop();  // down at the start: the home tab shows its retry line until the login loads it again
        AppRun.clearNetworkList();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGuestMain.class).putExtra("forceLogin", true);
        ActivityGuestMain activity = Robolectric.buildActivity(ActivityGuestMain.class, intent).setup().get();
        AppRun.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceLoginDialog && dialog.isShowing());
        TextView balance = activity.findViewById(R.id.txtUserBalance);
        assertEquals("0", balance.getText().toString());
        View home = activity.findViewById(android.R.id.tabcontent);
        assertEquals(List.of(activity.getString(R.string.screen_load_error)), AppRun.visibleTexts(home));
        server.start();

        // An empty password is refused with the local empty-field message, while the wrong
        // password 9999 reaches the server and shows its message. Both keep the dialog open and
        // the user logged out.
        assertEquals(activity.getString(R.string.dlg_login_empty_error), logIn(dialog, "09120000000", "").getText().toString());
        assertEquals("The phone number or password is wrong.", logIn(dialog, "09120000000", "9999").getText().toString());
        assertTrue(dialog.isShowing());
        assertFalse(UserSession.isLoggedIn(activity));

        // 1234 is the password the server takes for this phone. The account's balance of 2,000
        // shows in the bar with a thousands separator.
        logIn(dialog, "09120000000", "1234");
        assertFalse(dialog.isShowing());
        assertTrue(UserSession.isLoggedIn(activity));
        assertEquals("2,000", balance.getText().toString());
        assertEquals("09120000000", UserSession.getCurrentUser().getPhone());
        assertEquals(List.of("Instagram", "Telegram", "YouTube"), AppRun.visibleTexts(home));
    }

    @Test
    public void aTokenTheServerNoLongerTakesIsDroppedAndTheRunningMainScreenAsksLoginAgain() throws Exception {
        AppRun.logIn("09120000000", "1234");
        String token = UserSession.getToken(RuntimeEnvironment.getApplication());
        ActivityController<ActivityGuestMain> main = Robolectric.buildActivity(ActivityGuestMain.class).setup();
        AppRun.settle();
        AppRun.logIn("09120000000", "1234");  // the same account logs in elsewhere
        // Putting the first token back leaves the session holding a token the server no longer
        // takes after the second login.
        UserSession.setToken(RuntimeEnvironment.getApplication(), token);
        Activity transactions = Robolectric.buildActivity(ActivityGuestTransactions.class).setup().get();
        AppRun.settle();
        // The transactions screen's request fails on that token, so the screen drops the session
        // and starts ActivityGuestMain, whose intent is checked next.
        assertFalse(UserSession.isLoggedIn(transactions));
        Intent intent = shadowOf(transactions).getNextStartedActivity();
        assertEquals(ActivityGuestMain.class.getName(), intent.getComponent().getClassName());
        main.newIntent(intent);  // singleTask: the running main screen takes it
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceLoginDialog && dialog.isShowing());
        logIn(dialog, "09120000000", "1234");
        assertEquals("2,000", ((TextView) main.get().findViewById(R.id.txtUserBalance)).getText().toString());
        // The order placed afterwards uses the new token from the dialog's login. ordered stays
        // false if the server answers through onError.
        boolean[] ordered = {false};
        ApiClient.getInstance().submitOrder(main.get(), new ApiCallback() {
            public void onResult(ArrayList results, PaymentRequest account) {
                ordered[0] = true;
            }

            public void onError() {
            }
        }, 221, 100, "https://t.me/a/1", "", 0);
        AppRun.settle();
        assertTrue(ordered[0]);
    }

    @Test
    public void theDialogsListenerIsToldOnceThroughTheSession() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] told = {0};
        // The lambda counts calls. AppRun.logIn below also stores a token, and the count of 1
        // shows the listener follows the dialog's own login, not every change to the session.
        LoginHelper.forceLogin(activity, () -> told[0]++);
        logIn(ShadowDialog.getLatestDialog(), "09120000000", "1234");
        AppRun.logIn("09120000000", "1234");  // a later token store tells no one
        assertEquals(1, told[0]);
    }
}
