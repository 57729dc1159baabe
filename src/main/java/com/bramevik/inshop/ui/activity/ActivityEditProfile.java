/*
 * Shows the signed-in account's phone, email and two-step setting, and lets the user change the
 * password, turn two-step on or off, or add a missing contact. onCreate binds the views and wires
 * the buttons, then loadProfile fetches the profile through ApiClient. While the request runs, one
 * of three panels is visible: loading, reload or content. showLoading, showErrorMessage and
 * showContent switch between them. The fetched profile is kept in a field that changePassword
 * later reads to reject a password equal to the phone or email. Every ApiClient callback posts its
 * view work through ApplicationLoader's main handler, and the add-contact dialog triggers a fresh
 * loadProfile once it reports a login.
 */
package com.bramevik.inshop.ui.activity;

import model.PaymentRequest;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.customview.ProgressButton;

import helper.NetworkUtils;

import listener.ForceLoginListener;
import listener.OnToggleResultListener;

import dialog.LoadingDialog;
import dialog.MessageDialog;
import dialog.AddContactDialog;

import util.ToastUtils;
import util.ViewUtils;

import session.UserSession;

import manager.DialogManager;

import api.ApiClient;

import callback.OnProfileResultListener;

/**
 * Extends ActivityEnhanced for its localized context, styled action bar and getActivity(), which
 * the anonymous callbacks below use to reach this activity.
 */
public class ActivityEditProfile extends ActivityEnhanced {

    /**
     * Last profile returned by getProfile. It is null until the first successful load and is
     * replaced on each reload.
     */
    private PaymentRequest profile;
    private ConstraintLayout layoutLoading;
    private LinearLayout layoutReload;
    private ScrollView scrollContent;

    private SwitchCompat switchTwoStep;
    private ProgressButton buttonAddContact;
    private ProgressButton buttonChangePassword;
    private TextView textPhone;
    private TextView textEmail;
    /**
     * Kept in a field so it can be detached and reattached around programmatic setChecked calls.
     * It is attached only after a profile load has set the switch's state.
     */
    private CompoundButton.OnCheckedChangeListener twoStepChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            toggleTwoStep();
        }
    };
    /**
     * Starts true and is reset on every profile load. It tells AddContactDialog whether the missing
     * contact to add is an email (true) or a phone (false).
     */
    private boolean addingEmail = true;
    private EditText editCurrentPassword;
    private EditText editPassword;
    private EditText editRepeatPassword;

    /**
     * Checks the fields in a fixed order and stops at the first failure, shaking that field's
     * container and showing a toast. Only when every check passes are the current and new password
     * sent.
     */
    private void changePassword() {

        if (!NetworkUtils.isConnected(ActivityEditProfile.this)) {
            ToastUtils.show(ActivityEditProfile.this, R.string.check_connection, 2, false);
            return;
        }

        String currentPassword = editCurrentPassword.getText().toString().trim();
        String password = editPassword.getText().toString().trim();
        String repeatPassword = editRepeatPassword.getText().toString().trim();

        if (ViewUtils.isEmpty(currentPassword)) {
            shakeViewAndShowMessage(ActivityEditProfile.this, R.id.layoutCurrentPassword, R.string.password_put);
            return;
        }

        // The trimmed length must be 4 to 10 inclusive: 'abc' (3) and 'abcdefghijk' (11) are
        // rejected, 'abcd' (4) passes, and an empty new password also stops here.
        if (password.length() < 4 || password.length() > 10) {
            shakeViewAndShowMessage(ActivityEditProfile.this, R.id.layoutPassword, R.string.password_length);
            return;
        }

        // Reads profile, so it depends on a completed load; the form is revealed only by
        // showContent, which runs after profile is set. A phone or email that is empty is skipped
        // rather than compared.
        if ((!ViewUtils.isEmpty(profile.getPhone()) && password.equals(profile.getPhone())) || (!ViewUtils.isEmpty(profile.getEmail()) && password.equals(profile.getEmail()))) {
            shakeViewAndShowMessage(ActivityEditProfile.this, R.id.layoutPassword, R.string.password_should_not_be_phone_email);
            return;
        }

        if (ViewUtils.isEmpty(repeatPassword)) {
            shakeViewAndShowMessage(ActivityEditProfile.this, R.id.layoutRepeatPassword, R.string.password_repeat_put);
            return;
        }

        if (!password.equals(repeatPassword)) {
            shakeViewAndShowMessage(ActivityEditProfile.this, R.id.layoutRepeatPassword, R.string.password_repeat_not_matched);
            return;
        }

        // The button shows progress until either callback restores it with showButton on the main
        // handler.
        buttonChangePassword.showProgress();
        ApiClient.getInstance().changePassword(ActivityEditProfile.this, new OnProfileResultListener() {
            @Override
            public void onSuccess(final PaymentRequest result) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        buttonChangePassword.showButton();
                        // The server answers a password change with a new token, which replaces
                        // the stored session token before the fields are cleared.
                        UserSession.setToken(getActivity(), result.getToken());
                        editCurrentPassword.setText("");
                        editPassword.setText("");
                        editRepeatPassword.setText("");
                        MessageDialog dialog = new MessageDialog(getActivity());
                        dialog.showMessageRes(R.string.password_changed_success);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        buttonChangePassword.showButton();
                        // The server's message is shown as is, and the entered passwords are kept
                        // so the user can correct them.
                        DialogManager.getInstance().showError(getActivity(), message);
                    }
                });
            }
        }, currentPassword, password);
    }

    /**
     * Called from the switch listener after the switch has already changed, so the request carries
     * the state the user just chose. When nothing is sent, or the server refuses it, the switch
     * goes back to the state the server holds.
     */
    private void toggleTwoStep() {

        if (!NetworkUtils.isConnected(ActivityEditProfile.this)) {
            ToastUtils.show(ActivityEditProfile.this, R.string.check_connection, 2, false);
            // Still inside the switch's own listener call, so this does not call it again.
            switchTwoStep.setChecked(!switchTwoStep.isChecked());
            return;
        }

        final LoadingDialog dialog = new LoadingDialog(ActivityEditProfile.this);
        dialog.show();

        // The value sent is the switch's current, already-toggled state; for example, switching it
        // off sends false.
        ApiClient.getInstance().setTwoStep(ActivityEditProfile.this, new OnToggleResultListener() {
            @Override
            public void onSuccess() {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // On success the switch keeps the new state and only its label is brought
                        // in line with it.
                        switchTwoStep.setText(switchTwoStep.isChecked() ? R.string.active : R.string.deactive);
                        ToastUtils.show(getActivity(), R.string.operation_successful, 1, true);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Detaching the listener around the revert keeps setChecked from firing
                        // toggleTwoStep and sending a second request.
                        switchTwoStep.setOnCheckedChangeListener(null);
                        switchTwoStep.setChecked(!switchTwoStep.isChecked());
                        switchTwoStep.setOnCheckedChangeListener(twoStepChangeListener);
                        DialogManager.getInstance().showError(getActivity(), message);
                    }
                });
            }
        }, switchTwoStep.isChecked());
    }

    /**
     * Fetches the profile and fills the contact, two-step and add-contact views. It is also the
     * retry action and runs again after AddContactDialog reports a login.
     */
    private void loadProfile() {

        // When offline, the reload panel shows the connection message, and its try-again button
        // calls this method again.
        if (!NetworkUtils.isConnected(ActivityEditProfile.this)) {
            showErrorMessage(R.string.check_connection);
            return;
        }

        showLoading();
        ApiClient.getInstance().getProfile(ActivityEditProfile.this, new OnProfileResultListener() {
            @Override
            public void onSuccess(final PaymentRequest result) {

                // showErrorMessage posts to the main handler itself, so it can be called here
                // before any post.
                if (result == null) {
                    showErrorMessage(R.string.try_again_error);
                    return;
                }

                // Assigned before posting, so the runnable below and any later changePassword read
                // this result.
                profile = result;
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // With both contacts present there is nothing to add, so the button is
                        // hidden; no code in this class makes it visible again.
                        if (!ViewUtils.isEmpty(profile.getPhone()) && !ViewUtils.isEmpty(profile.getEmail()))
                            buttonAddContact.setVisibility(View.GONE);

                        textPhone.setText(profile.getPhone());
                        textEmail.setText(profile.getEmail());
                        // On the first load the listener is not yet attached, so setting the
                        // server's state here sends no toggle request.
                        switchTwoStep.setChecked(profile.isTwoStepEnabled());
                        switchTwoStep.setText(profile.isTwoStepEnabled() ? R.string.active : R.string.deactive);
                        switchTwoStep.setOnCheckedChangeListener(twoStepChangeListener);
                        // showContent posts its own runnable, so the panels switch after this
                        // runnable finishes.
                        showContent();

                        // Email is checked first, so when both are missing the button offers an
                        // email and addingEmail is true. With the email set and the phone empty,
                        // the phone shows '---' and addingEmail becomes false.
                        if (ViewUtils.isEmpty(profile.getEmail())){
                            textEmail.setText("---");
                            buttonAddContact.setText(R.string.add_email_address);
                            addingEmail = true;
                        } else
                            if (ViewUtils.isEmpty(profile.getPhone())) {
                                textPhone.setText("---");
                                buttonAddContact.setText(R.string.add_phone_number);
                                addingEmail = false;
                            }
                    }
                });
            }

            @Override
            public void onError(String message) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Any API error shows the generic retry text rather than the server's
                        // message.
                        showErrorMessage(R.string.try_again_error);
                    }
                });
            }
        });
    }

    /**
     * Puts the given string resource on the reload panel and hides the loading and content panels.
     * Each of the three panel methods leaves exactly one panel visible.
     */
    private void showErrorMessage(final int message) {

        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                TextView textError = (TextView) findViewById(R.id.txtError);
                textError.setText(message);
                layoutLoading.setVisibility(View.GONE);
                scrollContent.setVisibility(View.GONE);
                layoutReload.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showContent() {

        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(View.GONE);
                layoutReload.setVisibility(View.GONE);
                scrollContent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Plays the shake animation on the field's container and shows the message as a toast. When
     * the animation ends, the view is looked up again and its animation cleared, so a later shake
     * starts fresh.
     */
    private void shakeViewAndShowMessage(Context context, final int viewId, int message) {

        ViewUtils.startAnimation(context, findViewById(viewId), R.anim.shake_anim, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //empty action
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(viewId).clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //empty action
            }
        });
        ToastUtils.show(context, message, 2, false);
    }

    private void showLoading() {

        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                scrollContent.setVisibility(View.GONE);
                layoutReload.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.account_management_title);
        setContentView(R.layout.activity_edit_profile);

        TextView textAccountManageTitle = (TextView) findViewById(R.id.txtAccountManageTitle);
        ViewUtils.applyTextSize(textAccountManageTitle, 15);
        TextView textAccountManageDesc = (TextView) findViewById(R.id.txtAccountManageDesc);
        ViewUtils.applyTextSize(textAccountManageDesc, 13);

        TextView textChangePasswordTitle = (TextView) findViewById(R.id.txtChangePasswordTitle);
        ViewUtils.applyTextSize(textChangePasswordTitle, 15);
        TextView textChangePasswordDesc = (TextView) findViewById(R.id.txtChangePasswordDesc);
        ViewUtils.applyTextSize(textChangePasswordDesc, 13);

        textPhone = (TextView) findViewById(R.id.txtPhone);
        ViewUtils.applyTextSize(textPhone, 14);
        textEmail = (TextView) findViewById(R.id.txtEmail);
        ViewUtils.applyTextSize(textEmail, 14);

        buttonAddContact = (ProgressButton) findViewById(R.id.btnAdd);
        buttonAddContact.setTextSize(14);
        buttonAddContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addingEmail is read when the button is clicked, so the dialog gets the choice
                // from the latest load. After a reported login the profile is fetched again to
                // refresh the contacts.
                new AddContactDialog(getActivity(), new ForceLoginListener() {
                    @Override
                    public void onLoggedIn() {
                        loadProfile();
                    }
                }, addingEmail).show();
            }
        });

        TextView textTwoStepTitle = (TextView) findViewById(R.id.txtTwoStepTitle);
        ViewUtils.applyTextSize(textTwoStepTitle, 15);
        TextView textTwoStepDesc = (TextView) findViewById(R.id.txtTwoStepDesc);
        ViewUtils.applyTextSize(textTwoStepDesc, 13);

        switchTwoStep = (SwitchCompat) findViewById(R.id.cwTwoStep);
        ViewUtils.applyTextSize(switchTwoStep, 14);

        editCurrentPassword = (EditText) findViewById(R.id.etCurrentPassword);
        ViewUtils.applyTextSize(editCurrentPassword, 14);
        editPassword = (EditText) findViewById(R.id.etPassword);
        ViewUtils.applyTextSize(editPassword, 14);
        editRepeatPassword = (EditText) findViewById(R.id.etRepeatPassword);
        ViewUtils.applyTextSize(editRepeatPassword, 14);

        buttonChangePassword = (ProgressButton) findViewById(R.id.btnChange);
        buttonChangePassword.setTextSize(14);
        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });

        layoutLoading = (ConstraintLayout) findViewById(R.id.llLoading);
        layoutReload = (LinearLayout) findViewById(R.id.llReload);
        scrollContent = (ScrollView) findViewById(R.id.svContent);

        Button buttonTryAgain = (Button) findViewById(R.id.btnTryAgain);
        ViewUtils.applyTextSize(buttonTryAgain, 15);
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry repeats the whole fetch, including the connection check.
                loadProfile();
            }
        });

        loadProfile();
    }
}
