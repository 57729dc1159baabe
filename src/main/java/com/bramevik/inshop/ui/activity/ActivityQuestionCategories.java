/*
 * Shows the support question categories loaded from the server, followed by two fixed entries the
 * screen adds itself: an "others" row with id 0 and a "my tickets" row with id -1. loadCategories
 * drives a three-state view (loading, list or error) through showLoading, showList and showError,
 * and each of these posts its change to the main handler. Tapping a server category opens its
 * questions, the others row opens a new-ticket screen once the user is logged in, and the tickets
 * row lists the user's tickets in a dialog. A child started with request code 105 that returns
 * RESULT_OK closes this screen, while 106 reloads the tickets dialog.
 */
package com.bramevik.inshop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;

import callback.CategoriesCallback;
import callback.TicketLoadCallback;

import model.QuestionCategory;
import model.Ticket;

import helper.NetworkUtils;

import listener.ClickListener;
import listener.ForceLoginListener;

import java.util.ArrayList;

import adapter.CategoryAdapter;
import adapter.TicketAdapter;

import dialog.LoginHelper;
import dialog.ServiceDialog;

import util.ToastUtils;
import util.ViewUtils;

import session.UserSession;

import api.ApiClient;

public class ActivityQuestionCategories extends ActivityEnhanced {

    private LinearLayout errorLayout;
    private ConstraintLayout loadingLayout;
    private RecyclerView listView;

    /**
     * The adapter is built on this same list, so the list is only changed in place and the adapter
     * is then told about the change.
     */
    private final ArrayList<QuestionCategory> categories = new ArrayList<>();
    private CategoryAdapter adapter;
    /**
     * Taken from the isGuest extra and forwarded to every child screen this activity starts.
     */
    private boolean isGuest = false;
    /**
     * Created the first time tickets are shown and reused afterwards; only its adapter is replaced
     * on each load.
     */
    private ServiceDialog ticketsDialog;

    /**
     * When offline, shows check_connection without calling the server. Otherwise the server
     * categories are appended first, then the others and tickets rows, so the fixed rows always
     * come last. For example, 3 server categories give 5 rows, with others at position 3 and
     * tickets at position 4.
     */
    private void loadCategories() {
        if (NetworkUtils.isConnected(ActivityQuestionCategories.this)) {
            showLoading();
            final CategoriesCallback callback = new CategoriesCallback() {
                @Override
                public void onCategoriesLoaded(final ArrayList categories) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null list is treated as an error. An empty list still shows the
                            // two fixed rows.
                            if (categories != null) {
                                ActivityQuestionCategories.this.categories.addAll(categories);
                                QuestionCategory others = new QuestionCategory();
                                others.setId(0);
                                others.setTitle(getString(R.string.question_others));
                                ActivityQuestionCategories.this.categories.add(others);
                                QuestionCategory tickets = new QuestionCategory();
                                tickets.setId(-1);
                                tickets.setTitle(getString(R.string.question_my_tickets));
                                ActivityQuestionCategories.this.categories.add(tickets);
                                adapter.notifyItemRangeInserted(0, ActivityQuestionCategories.this.categories.size());
                                showList();
                            } else {
                                showError(R.string.try_again_error);
                            }

                        }
                    });
                }

                @Override
                public void onCategoriesError() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showError(R.string.try_again_error);
                        }
                    });
                }
            };
            // The request is asynchronous, which is why both callbacks post their work to the main
            // handler before touching views.
            ApiClient.getInstance().getCategories(ActivityQuestionCategories.this,callback);
        } else {
            showError(R.string.check_connection);
        }
    }

    /** The user's tickets in a dialog; a tap opens the ticket's thread. */
    private void showTickets() {
        ApiClient.getInstance().getTickets(getActivity(), new TicketLoadCallback() {
            @Override
            public void onError() {
                LoginHelper.showError(getActivity());
            }

            @Override
            public void onSuccess(final ArrayList tickets) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list shows the no_tickets toast and opens no dialog.
                        if (tickets.isEmpty()) {
                            ToastUtils.show(getActivity(), R.string.no_tickets, 1, false);
                            return;
                        }
                        if (ticketsDialog == null) {
                            ticketsDialog = new ServiceDialog(getActivity());
                            ticketsDialog.titleView.setText(R.string.question_my_tickets);
                            ticketsDialog.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                        // A new adapter is set on every load so the dialog shows the latest list.
                        // Its click handler reads the tapped ticket by position from that same
                        // list.
                        ticketsDialog.recyclerView.setAdapter(new TicketAdapter(tickets, new ClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                Ticket ticket = (Ticket) tickets.get(position);
                                Intent intent = new Intent(ActivityQuestionCategories.this, ActivityViewTicket.class);
                                intent.putExtra("id", ticket.getId());
                                intent.putExtra("title", ticket.getTitle());
                                intent.putExtra("message", ticket.getMessage());
                                intent.putExtra("status", ticket.getStatus());
                                intent.putExtra("isGuest", isGuest);
                                // Request code 106: when the ticket screen returns RESULT_OK,
                                // onActivityResult calls showTickets again to refresh the dialog.
                                startActivityForResult(intent, 106);
                            }
                        }));
                        ticketsDialog.show();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                LoginHelper.showErrorMessage(getActivity(), message);
            }
        });
    }

    /**
     * Safe to call from any thread because the view changes are posted. txtError is looked up on
     * each call because only the layouts and the list are kept as fields.
     */
    private void showError(final int id) {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                TextView txtError = ActivityQuestionCategories.this.findViewById(R.id.txtError);
                txtError.setText(id);
                loadingLayout.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showList() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showLoading() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 105 comes from both the new-ticket and the questions screens. RESULT_OK from either
        // one finishes this screen with RESULT_OK, passing the result up to its own caller.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 106 && resultCode == RESULT_OK)
            showTickets();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setActionBarTitleRes(R.string.support);
        setContentView(R.layout.activity_question_categories);

        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle != null) {
            if (intentBundle.containsKey("isGuest")) {
                isGuest = intentBundle.getBoolean("isGuest");
            }
        }

        TextView txtError = findViewById(R.id.txtError);
        ViewUtils.applyTextSize(txtError, 15);
        errorLayout = findViewById(R.id.llReload);

        loadingLayout =findViewById(R.id.llLoading);

        Button btnTryAgain = findViewById(R.id.btnTryAgain);
        ViewUtils.applyTextSize(btnTryAgain, 15);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the whole load, which shows the loading state again before the request
                // is sent.
                loadCategories();
            }
        });

        listView = findViewById(R.id.rvList);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CategoryAdapter(categories, new ClickListener() {
            @Override
            public void onItemClick(int position) {
                QuestionCategory category = categories.get(position);
                // Each tap is routed by the row id: 0 opens a new ticket, -1 shows the tickets,
                // and any other id opens that category's questions.
                if (category.getId() == 0) {
                    if (UserSession.isLoggedIn(getActivity())) {
                        Intent intent = new Intent(ActivityQuestionCategories.this, ActivityNewTicket.class);
                        intent.putExtra("isGuest", isGuest);
                        startActivityForResult(intent, 105);
                    } else {
                        // No listener is passed here, so after logging in the user has to tap the
                        // row again. The tickets row passes a listener so its dialog opens
                        // straight after login.
                        LoginHelper.forceLogin(getActivity(), null);
                    }
                } else if (category.getId() == -1) {
                    if (UserSession.isLoggedIn(getActivity())) {
                        showTickets();
                    } else {
                        LoginHelper.forceLogin(getActivity(), new ForceLoginListener() {
                            @Override
                            public void onLoggedIn() {
                                showTickets();
                            }
                        });
                    }
                } else {
                    Intent intent = new Intent(ActivityQuestionCategories.this, ActivityQuestions.class);
                    intent.putExtra("isGuest", isGuest);
                    intent.putExtra("id", category.getId());
                    intent.putExtra("title", category.getTitle());
                    startActivityForResult(intent, 105);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        listView.setAdapter(adapter);
        // Runs after listView and adapter are assigned, because the load callbacks and the show
        // methods use both.
        loadCategories();
    }


}
