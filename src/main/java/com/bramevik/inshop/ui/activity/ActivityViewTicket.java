/*
 * Displays the messages of one support ticket described by the intent extras id, title, message
 * and status, and lets the user post a reply. loadMessages clears the shared message list,
 * requests the ticket's messages by id, and adds the results on the main thread. The loading,
 * reload and list panels are toggled through posted visibility changes. sendMessage trims the
 * input, sends it with the ticket id, and on success inserts a local copy at position 0, clears
 * the input and sets isSended. That flag makes onBackPressed return RESULT_OK, so the caller can
 * tell that a reply was posted.
 */
package com.bramevik.inshop.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.customview.ProgressButton;

import callback.TicketLoadCallback;
import model.Ticket;
import helper.NetworkUtils;
import listener.TicketCallback;
import adapter.TicketMessageAdapter;
import dialog.MessageDialog;
import util.ToastUtils;
import util.ViewUtils;
import manager.DialogManager;
import api.ApiClient;

import java.util.ArrayList;

public class ActivityViewTicket extends ActivityEnhanced {

    private EditText messageInput;
    private LinearLayout listLayout;
    private ConstraintLayout loadingLayout;
    private LinearLayout reloadLayout;
    private ProgressButton btnSend;
    /**
     * List shared with TicketMessageAdapter; loaded messages are appended and new replies go in at
     * index 0.
     */
    private final ArrayList<Ticket> ticketMessages = new ArrayList<>();
    /**
     * Filled from the intent extras: id is used for both requests, title for the action bar and
     * status to decide whether the reply box is shown.
     */
    private final Ticket ticketItem = new Ticket();
    private TicketMessageAdapter adapter;
    private boolean isGuest = false;
    /**
     * Set on the first successful reply and never cleared while the screen is open.
     */
    private boolean isSended = false;

    /**
     * Clearing before the request means each retry starts from an empty list. A null or empty
     * result is treated like a failure and shows the reload panel. When offline, a toast is shown
     * together with the reload panel.
     */
    private void loadMessages() {
        if (NetworkUtils.isConnected(this)) {
            showLoading();
            ticketMessages.clear();
            TicketLoadCallback callback = new TicketLoadCallback() {
                @Override
                public void onError() {
                    // Called straight from the callback thread; showReload posts its own work to
                    // the main handler.
                    ActivityViewTicket.this.showReload();
                }

                @Override
                public void onSuccess(final ArrayList ticketMessages) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (ticketMessages == null || ticketMessages.isEmpty())
                                showReload();
                            else {
                                ActivityViewTicket.this.ticketMessages.addAll(ticketMessages);
                                // Announces the whole list from position 0, which matches the
                                // contents because the list was cleared before the request.
                                adapter.notifyItemRangeInserted(0, ActivityViewTicket.this.ticketMessages.size());
                                showMessageList();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    showReload();
                }
            };
            ApiClient.getInstance().getTicketMessages(this, callback, ticketItem.getId());
        } else {
            ToastUtils.show(getActivity(), R.string.check_connection, 2, false);
            showReload();
        }
    }

    private void showReload() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showMessageList() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The send button shows progress while the request runs, and each of the three outcomes
     * restores it on the main thread. onFailure shows a generic retry toast, while onError shows
     * the server's message in a dialog.
     */
    private void sendMessage() {
        if (NetworkUtils.isConnected(this)) {
            btnSend.showProgress();
            // Captured once as a final local so the success callback echoes exactly the text that
            // was sent.
            final String sentText = messageInput.getText().toString().trim();
            TicketCallback callback = new TicketCallback() {
                @Override
                public void onFailure() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            btnSend.showButton();
                            ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                        }
                    });
                }

                @Override
                public void onError(final String message) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            btnSend.showButton();
                            DialogManager.getInstance().showMessage(getActivity(), message);
                        }
                    });
                }

                @Override
                public void onSuccess(final String ticketId) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            isSended = true;
                            btnSend.showButton();
                            new MessageDialog(getActivity())
                                    .setMessageRes(R.string.contact_us_message_sended)
                                    .showDialog();
                            Ticket sentMessage = new Ticket();
                            sentMessage.setDate(getString(R.string.today));
                            sentMessage.setFromSupport(false);
                            // The text that was sent, whatever the field holds by now.
                            sentMessage.setMessage(sentText);
                            // Inserting at index 0 with notifyItemInserted(0) shifts the existing
                            // rows down by one instead of reloading them.
                            ticketMessages.add(0, sentMessage);
                            adapter.notifyItemInserted(0);
                            // Cleared only on success, so after a failure the text stays in the
                            // field for another try.
                            messageInput.setText("");
                        }
                    });
                }
            };
            // The two empty strings fill the first two text parameters; only the reply text and
            // the ticket id carry data in this call.
            ApiClient.getInstance().sendTicket(this, callback, "", "", sentText, ticketItem.getId());
        } else {
            ToastUtils.show(getActivity(), R.string.check_connection, 2, false);
        }
    }

    private void showLoading() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes.
        if (isSended)
            setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "id" or "status" reads as 0, and a missing "title" or "message" reads as
            // null.
            ticketItem.setId(bundle.getInt("id"));
            ticketItem.setTitle(bundle.getString("title"));
            ticketItem.setMessage(bundle.getString("message"));
            ticketItem.setStatus(bundle.getInt("status"));
            if (bundle.containsKey("isGuest"))
                isGuest = bundle.getBoolean("isGuest");
        }

        setActionBarTitle(ticketItem.getTitle());
        setContentView(R.layout.activity_view_ticket);

        RecyclerView recyclerView = findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TicketMessageAdapter(this, ticketMessages);
        recyclerView.setAdapter(adapter);
        listLayout = findViewById(R.id.llList);
        loadingLayout = findViewById(R.id.llLoading);
        reloadLayout = findViewById(R.id.llReload);

        TextView txtError = findViewById(R.id.txtError);
        ViewUtils.applyTextSize(txtError, 15.0F);

        Button btnTryAgain = findViewById(R.id.btnTryAgain);
        ViewUtils.applyTextSize(btnTryAgain, 15.0F);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMessages();
            }
        });
        messageInput = findViewById(R.id.etMessage);
        ViewUtils.applyTextSize(messageInput, 15.0F);
        btnSend = findViewById(R.id.btnSend);
        btnSend.setTextSize(17);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input shakes the field instead of sending, so
                // sendMessage is reached only with a non-empty trimmed string.
                if (!messageInput.getText().toString().trim().isEmpty()) {
                    sendMessage();
                } else {
                    ViewUtils.startAnimation(getActivity(), messageInput, R.anim.shake_anim);
                }
            }
        });
        // Status 3 hides the reply box
        if (ticketItem.getStatus() == 3)
            findViewById(R.id.llReplay).setVisibility(View.GONE);

        // The first load runs only after every panel is bound, because the show methods touch
        // those views.
        loadMessages();
    }
}
