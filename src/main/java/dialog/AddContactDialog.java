/*
 * Builds its views once in the constructor, switching the title, hint and keyboard type on
 * addingEmail, and sends the trimmed value through ApiClient.addContact when the button is tapped.
 * While the request runs, setBusy locks the input and swaps the button for the progress bar, and
 * the callback undoes this on either outcome. An empty entry is refused locally with a message
 * that fits the contact kind, and server errors are shown inline so the user can retry.
 */
package dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.InputType;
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
import listener.ForceLoginListener;
import listener.OnToggleResultListener;
import util.ViewUtils;

/**
 * Adds the missing contact of the account: an email address or a phone number. On success the
 * dialog closes and the listener is told, so the caller can reload the profile.
 */
public class AddContactDialog extends AppCompatDialog {

    private final Activity activity;
    private final ForceLoginListener listener;
    /**
     * Fixed at construction; decides the texts, the input type, the empty-value message and what
     * addContact is asked to add.
     */
    private final boolean addingEmail;
    private final EditText valueView;
    private final TextView errorView;
    private final Button sendButton;
    private final ProgressBar progressBar;

    public AddContactDialog(Activity activity, ForceLoginListener listener, boolean addingEmail) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        this.addingEmail = addingEmail;
        ViewUtils.setUpDialog(this, R.layout.dialog_two_step);

        TextView titleView = findViewById(R.id.txtContactTitle);
        valueView = findViewById(R.id.etContactValue);
        errorView = findViewById(R.id.txtContactError);
        sendButton = findViewById(R.id.btnContactSend);
        progressBar = findViewById(R.id.pbContact);

        if (addingEmail) {
            titleView.setText(R.string.dlg_contact_email_title);
            valueView.setHint(R.string.dlg_contact_email_hint);
            valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            titleView.setText(R.string.dlg_contact_phone_title);
            valueView.setHint(R.string.dlg_contact_phone_hint);
            valueView.setInputType(InputType.TYPE_CLASS_PHONE);
        }

        ViewUtils.applyTextSize(titleView, 16F);
        ViewUtils.applyTextSize(valueView, 14F);
        ViewUtils.applyTextSize(errorView, 13F);
        ViewUtils.applyTextSize(sendButton, 14F);
        ViewCompat.setBackgroundTintList(sendButton, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dlg_info)));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed, so a value of only spaces counts as empty and surrounding spaces are never
        // sent.
        String value = valueView.getText().toString().trim();
        if (ViewUtils.isEmpty(value)) {
            showError(activity.getString(addingEmail ? R.string.dlg_contact_email_empty : R.string.dlg_contact_phone_empty));
            return;
        }

        // Clears the error of an earlier attempt before the new request starts.
        errorView.setVisibility(View.GONE);
        // The disabled button also stops a second request from going out while one is running.
        setBusy(true);
        ApiClient.getInstance().addContact(activity, new OnToggleResultListener() {
            @Override
            public void onSuccess() {
                setBusy(false);
                // Closed before the listener runs, so anything the listener starts happens with
                // the dialog already gone.
                dismiss();
                // The listener may be null; onLoggedIn is reused here to report that the contact
                // was added.
                if (listener != null)
                    listener.onLoggedIn();
            }

            @Override
            public void onError(String message) {
                setBusy(false);
                // A null or empty server message falls back to the generic retry text.
                showError(ViewUtils.isEmpty(message) ? activity.getString(R.string.try_again_error) : message);
            }
        }, addingEmail, value);
    }

    private void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    private void setBusy(boolean busy) {
        sendButton.setEnabled(!busy);
        // INVISIBLE rather than GONE keeps the button's space in the layout while the progress bar
        // shows.
        sendButton.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        valueView.setEnabled(!busy);
    }
}
