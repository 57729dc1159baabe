/*
 * A form for sending a support ticket, with a title, an optional order id and a message. Launch
 * extras can prefill it for order tracking. The send button checks that the title and message are
 * non-empty and shakes the empty field if not. submitTicket then checks connectivity and sends the
 * ticket through ApiClient. Each callback is posted to the main handler and restores the button.
 * Success shows a dialog that finishes the screen with RESULT_OK.
 */
package com.bramevik.inshop.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.customview.ProgressButton;

import helper.NetworkUtils;

import listener.TicketCallback;

import dialog.MessageDialog;

import util.ToastUtils;
import util.ViewUtils;

import manager.DialogManager;

import api.ApiClient;

public class ActivityNewTicket extends ActivityEnhanced {

    private ProgressButton sendButton;
    private boolean isGuest = false;
    /**
     * Comes from the "order_id" extra. A positive value prefills the title with the order-tracking
     * text and fills in the order id field. With 0, both stay empty.
     */
    private int orderId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.contact_us);
        setContentView(R.layout.activity_new_ticket);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            if (extra.containsKey("isGuest"))
                isGuest = extra.getBoolean("isGuest");

            if (extra.containsKey("order_id"))
                orderId = extra.getInt("order_id");
        }

        TextView desc = (TextView) findViewById(R.id.txtDesc);
        ViewUtils.applyTextSize(desc, 15.0F);

        final EditText titleInput = (EditText) findViewById(R.id.etTitle);
        ViewUtils.applyTextSize(titleInput, 15.0F);

        final EditText orderIdInput = (EditText) findViewById(R.id.etOrderId);
        ViewUtils.applyTextSize(orderIdInput, 14.0F);

        if (orderId > 0) {
            titleInput.setText(R.string.order_tracking_support);
            orderIdInput.setText(String.valueOf(orderId));
        }

        final EditText messageInput = (EditText) findViewById(R.id.etMessage);
        ViewUtils.applyTextSize(messageInput, 15.0F);
        // Fixes the message box height at 156dp, converted to pixels.
        messageInput.getLayoutParams().height = ViewUtils.dpToPx(156.0F);

        sendButton = (ProgressButton) findViewById(R.id.btnSend);
        sendButton.setTextSize(15);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = titleInput.getText().toString().trim();
                // This local shadows the orderId field and holds whatever is typed. It may be
                // empty, because only the title and message are required.
                String orderId = orderIdInput.getText().toString().trim();
                String message = messageInput.getText().toString().trim();

                // title and message are required, shake the empty field
                if (!ViewUtils.isEmpty(title)) {
                    if (!ViewUtils.isEmpty(message)) {
                        submitTicket(title, orderId, message);
                    } else
                        ViewUtils.startAnimation(ActivityNewTicket.this, findViewById(R.id.layoutMessage), R.anim.shake_anim);
                } else
                    ViewUtils.startAnimation(ActivityNewTicket.this, findViewById(R.id.layoutTitle), R.anim.shake_anim);

            }
        });

    }

    /**
     * Has three outcomes: onSuccess shows a success dialog, onFailure shows a retry toast, and
     * onError shows the server's error through DialogManager. Each one returns the button from
     * progress to its normal state. When offline, only a toast is shown and nothing is sent.
     */
    private void submitTicket(final String title, final String orderId, final String message) {
        if (NetworkUtils.isConnected(this)) {
            sendButton.showProgress();
            TicketCallback callback = new TicketCallback() {
                @Override
                public void onSuccess(String ticketId) {

                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.showButton();
                            final MessageDialog dialog = new MessageDialog(getActivity());
                            dialog.setMessageRes(R.string.contact_us_message_sended).setSuccessStyle().setOnPositiveClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // RESULT_OK is reported only once the success dialog is
                                    // acknowledged.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                            dialog.showDialog();
                        }
                    });

                }

                @Override
                public void onFailure() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.showButton();
                            ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            sendButton.showButton();
                            DialogManager.getInstance().showError(getActivity(), error);
                        }
                    });
                }
            };

            ApiClient.getInstance().sendTicket(this, callback, title, orderId, message, 0);
        } else {
            ToastUtils.show(getActivity(), R.string.check_connection, 2, false);
        }
    }

}
