/*
 * Checks the edit-profile screen against the account state the test server holds. It covers the
 * contact shown after login, adding a phone through AddContactDialog, changing the password, and
 * the two-step switch. Each test logs in with AppRun.logIn and then opens the screen, which loads
 * the profile before AppRun.settle returns. A later login or a second open() proves that a change
 * was stored at the server and not only in the views. tap clicks a ProgressButton's card, and text
 * reads a TextView from an activity, a dialog or a plain view.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityEditProfile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dialog.AddContactDialog;

/** ActivityEditProfile against the account the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    private static ActivityEditProfile open() throws Exception {
        // setup() runs the whole lifecycle, and the settle that follows waits for the profile
        // request, so the fields are filled when this returns.
        ActivityEditProfile activity = Robolectric.buildActivity(ActivityEditProfile.class).setup().get();
        AppRun.settle();
        return activity;
    }

    /** A ProgressButton takes its clicks on its card. */
    private static void tap(View progressButton) throws Exception {
        progressButton.findViewById(R.id.llRoot).performClick();
        // Lets the request the click starts get its answer before the caller checks the screen.
        AppRun.settle();
    }

    /** The text of view id in an activity, a dialog or a view. */
    static String text(Object in, int id) {
        // Activities and dialogs are searched from their window's decor view. Anything else is
        // cast to View, so an object of another type throws ClassCastException.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsProfileAndAddsPhoneThroughTwoStepDialog() throws Exception {
        AppRun.logIn("me@shop.io", "1234");  // an unknown email signs up: no phone yet
        ActivityEditProfile activity = open();
        assertEquals("me@shop.io", text(activity, R.id.txtEmail));
        // The screen shows --- for a contact the account does not have.
        assertEquals("---", text(activity, R.id.txtPhone));
        View add = activity.findViewById(R.id.btnAdd);
        assertEquals(activity.getString(R.string.add_phone_number), text(add, R.id.btn));

        tap(add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AddContactDialog);
        EditText value = dialog.findViewById(R.id.etContactValue);
        // Each try pairs an input with the error text the dialog must show. The empty input uses
        // the app's string; the other two are compared as literal text.
        String[][] tries = {{"", activity.getString(R.string.dlg_contact_phone_empty)},
                {"0912", "This phone number is not valid."},
                {"09120000000", "This contact belongs to another account."}};
        for (String[] t : tries) {
            value.setText(t[0]);
            // The dialog stays open after each refused try, so the same field and send button are
            // reused.
            dialog.findViewById(R.id.btnContactSend).performClick();
            AppRun.settle();
            assertEquals(t[1], text(dialog, R.id.txtContactError));
        }
        // A number no other account holds is accepted: the dialog closes and the add button is
        // hidden.
        value.setText("09351234567");
        dialog.findViewById(R.id.btnContactSend).performClick();
        AppRun.settle();
        assertFalse(dialog.isShowing());
        assertEquals("09351234567", text(activity, R.id.txtPhone));  // reloaded from the server
        assertEquals(View.GONE, add.getVisibility());
    }

    /**
     * Fills the three password fields and taps Change. It returns the newest toast, or null when
     * the attempt shows none.
     */
    private static String change(ActivityEditProfile activity, String current, String password, String repeat) throws Exception {
        ((EditText) activity.findViewById(R.id.etCurrentPassword)).setText(current);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etRepeatPassword)).setText(repeat);
        // Without this reset, a toast from an earlier attempt would be read as this attempt's
        // answer.
        ShadowToast.reset();
        tap(activity.findViewById(R.id.btnChange));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changePasswordChecksThenServer() throws Exception {
        AppRun.logIn("me@shop.io", "1234");
        ActivityEditProfile activity = open();
        // Five attempts are refused, each with its own toast: a blank current password, a new
        // password that is too short, one equal to the account's email, a missing repeat, and a
        // repeat that does not match.
        assertEquals(activity.getString(R.string.password_put), change(activity, " ", "5678", "5678"));
        assertEquals(activity.getString(R.string.password_length), change(activity, "1234", "abc", "abc"));
        assertEquals(activity.getString(R.string.password_should_not_be_phone_email), change(activity, "1234", "me@shop.io", "me@shop.io"));
        assertEquals(activity.getString(R.string.password_repeat_put), change(activity, "1234", "5678", ""));
        assertEquals(activity.getString(R.string.password_repeat_not_matched), change(activity, "1234", "5678", "5679"));

        // A wrong current password passes every toast check, so there is no toast. The server's
        // refusal appears in a MessageDialog instead, and the typed current password is kept.
        assertEquals(null, change(activity, "9999", "5678", "5678"));
        assertEquals("The current password is wrong.", text(ShadowDialog.getLatestDialog(), R.id.txtMessageText));
        assertEquals("9999", text(activity, R.id.etCurrentPassword));

        // A correct change shows the success message and clears the new-password field. The login
        // that follows uses the new password.
        change(activity, "1234", "5678", "5678");
        assertEquals(activity.getString(R.string.password_changed_success), text(ShadowDialog.getLatestDialog(), R.id.txtMessageText));
        assertEquals("", text(activity, R.id.etPassword));
        AppRun.logIn("me@shop.io", "5678");  // the server now takes the new password
    }

    @Test
    public void twoStepSwitchIsKeptAtServer() throws Exception {
        // A login by phone has no email, so the email field shows --- and the add button offers to
        // add an email.
        AppRun.logIn("09120000000", "1234");
        ActivityEditProfile activity = open();
        assertEquals("---", text(activity, R.id.txtEmail));
        assertEquals(activity.getString(R.string.add_email_address), text(activity.findViewById(R.id.btnAdd), R.id.btn));
        SwitchCompat twoStep = activity.findViewById(R.id.cwTwoStep);
        assertFalse(twoStep.isChecked());
        assertEquals(activity.getString(R.string.deactive), twoStep.getText().toString());

        // One click flips the switch and its label, and the server's answer brings the success
        // toast.
        twoStep.performClick();
        AppRun.settle();
        assertEquals(activity.getString(R.string.active), twoStep.getText().toString());
        assertEquals(activity.getString(R.string.operation_successful), ShadowToast.getTextOfLatestToast());

        // A freshly opened screen reads the switch state from the server, so this shows the change
        // was kept there.
        SwitchCompat reloaded = open().findViewById(R.id.cwTwoStep);
        assertTrue(reloaded.isChecked());
        assertEquals(activity.getString(R.string.active), reloaded.getText().toString());
    }

    @Test
    public void twoStepSwitchGoesBackWhenNothingIsApplied() throws Exception {
        AppRun.logIn("09120000000", "1234");
        ActivityEditProfile activity = open();
        SwitchCompat twoStep = activity.findViewById(R.id.cwTwoStep);
        // While offline, the click is refused with a toast and the switch is unchecked again at
        // once, with no settle needed.
        NetworkInfo network = ShopOfferTest.goOffline();
        twoStep.performClick();
        assertEquals(activity.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(twoStep.isChecked());
        // Gives the saved network back so the next click gets as far as a request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);

        server.stop();  // the request fails
        twoStep.performClick();
        // The failed request sets the switch and its label back to their off state.
        AppRun.settle();
        assertFalse(twoStep.isChecked());
        assertEquals(activity.getString(R.string.deactive), twoStep.getText().toString());
    }
}
