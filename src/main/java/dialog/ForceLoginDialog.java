/*
 * Collects phone and password, checks that both are filled, and hands them to ApiClient.login,
 * keeping the dialog locked until the callback arrives. On success it closes itself, hands the
 * listener to UserSession and only then stores the returned token. Failures stay inside the dialog
 * as an inline message, with the fields unlocked again so the user can correct them and retry.
 */
package dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.androidineh.instafollowerplus.R;

import api.ApiClient;
import callback.OnProfileResultListener;
import listener.ForceLoginListener;
import model.PaymentRequest;
import session.UserSession;
import util.ViewUtils;

/**
 * Asks for phone and password and logs in. On success the account, balance and token are stored
 * in the session, the dialog closes and the listener (may be null) is told.
 */
public class ForceLoginDialog extends AppCompatDialog {

    private final Activity activity;
    private final ForceLoginListener listener;
    private final EditText phoneView;
    private final EditText passwordView;
    private final TextView errorView;
    private final Button loginButton;
    private final ProgressBar progressBar;

    public ForceLoginDialog(Activity activity, ForceLoginListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        ViewUtils.setUpDialog(this, R.layout.dialog_force_login);

        phoneView = findViewById(R.id.etLoginPhone);
        passwordView = findViewById(R.id.etLoginPassword);
        errorView = findViewById(R.id.txtLoginError);
        loginButton = findViewById(R.id.btnLogin);
        progressBar = findViewById(R.id.pbLogin);

        ViewUtils.applyTextSize((TextView) findViewById(R.id.txtLoginTitle), 16F);
        ViewUtils.applyTextSize((TextView) findViewById(R.id.txtLoginDesc), 13F);
        ViewUtils.applyTextSize(phoneView, 14F);
        ViewUtils.applyTextSize(passwordView, 14F);
        ViewUtils.applyTextSize(errorView, 13F);
        ViewUtils.applyTextSize(loginButton, 14F);
        ViewCompat.setBackgroundTintList(loginButton, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dlg_info)));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The phone is trimmed but the password is taken exactly as typed, so leading or trailing
        // spaces in a password are kept and sent.
        String phone = phoneView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // Either field empty stops here with one shared message, and no request is made.
        if (ViewUtils.isEmpty(phone) || ViewUtils.isEmpty(password)) {
            showError(activity.getString(R.string.dlg_login_empty_error));
            return;
        }

        errorView.setVisibility(View.GONE);
        // Locks both fields and the button so the values cannot change, and cannot be sent twice,
        // while the request runs.
        setBusy(true);
        ApiClient.getInstance().login(activity, new OnProfileResultListener() {
            @Override
            public void onSuccess(PaymentRequest account) {
                setBusy(false);
                // ApiClient already keeps the account record and its credit in the session, which
                // tells the listener once the token is stored.
                dismiss();
                // Registered before setToken so that this listener, even a null one, is the one in
                // place when the token is stored.
                UserSession.setListener(listener);
                UserSession.setToken(activity, account.getToken());
            }

            @Override
            public void onError(String message) {
                setBusy(false);
                // A null or empty server message falls back to the generic retry text.
                showError(ViewUtils.isEmpty(message) ? activity.getString(R.string.try_again_error) : message);
            }
        }, phone, password);
    }

    private void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void setBusy(boolean busy) {
        loginButton.setEnabled(!busy);
        loginButton.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        phoneView.setEnabled(!busy);
        passwordView.setEnabled(!busy);
    }
}
