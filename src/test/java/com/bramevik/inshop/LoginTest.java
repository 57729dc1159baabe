package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import api.ApiClient;
import callback.OnProfileResultListener;
import dialog.ForceLoginDialog;
import model.PaymentRequest;
import server.StubServer;
import session.UserSession;

/** Job 6: the login dialog that ActivityGuestMain's forceLogin extra opens logs in at the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in through ApiClient (for tests whose job is not login) and keeps the token as the dialog does. */
    static void apiLogin(String phone, String password) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ApiClient.getInstance().login(activity, new OnProfileResultListener() {
            @Override
            public void onSuccess(PaymentRequest account) {
                UserSession.setToken(activity, account.getToken());
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        }, phone, password);
        AppRun.settle();
    }

    /** Types phone and password into the shown login dialog and taps its button; returns its error line. */
    static TextView logIn(Dialog dialog, String phone, String password) throws Exception {
        ((EditText) dialog.findViewById(R.id.etLoginPhone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.etLoginPassword)).setText(password);
        dialog.findViewById(R.id.btnLogin).performClick();
        AppRun.settle();
        return dialog.findViewById(R.id.txtLoginError);
    }

    @Test
    public void forceLoginExtraLogsInAndShowsBalance() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGuestMain.class).putExtra("forceLogin", true);
        ActivityGuestMain activity = Robolectric.buildActivity(ActivityGuestMain.class, intent).setup().get();
        AppRun.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceLoginDialog && dialog.isShowing());
        TextView balance = activity.findViewById(R.id.txtUserBalance);
        assertEquals("0", balance.getText().toString());

        assertEquals(activity.getString(R.string.dlg_login_empty_error), logIn(dialog, "09120000000", "").getText().toString());
        assertEquals("The phone number or password is wrong.", logIn(dialog, "09120000000", "9999").getText().toString());
        assertTrue(dialog.isShowing());
        assertFalse(UserSession.isLoggedIn(activity));

        logIn(dialog, "09120000000", "1234");
        assertFalse(dialog.isShowing());
        assertTrue(UserSession.isLoggedIn(activity));
        assertEquals("2,000", balance.getText().toString());
        assertEquals("09120000000", UserSession.getCurrentUser().getPhone());
    }
}
