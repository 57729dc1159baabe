/*
 * Lists the guest's transactions in a RecyclerView, page by page. The screen shows exactly one of
 * four states: the loading view, the list, the empty message or the reload layout.
 * loadTransactions is the single entry point for every fetch: the first load, the retry button and
 * reaching the bottom of the list. It passes the current item count as the offset. items is shared
 * with the adapter, so each new page is appended in place and announced with
 * notifyItemRangeInserted. The loading and endReached flags gate further requests, and the toolbar
 * shows the user's balance, refreshed on resume.
 */
package com.bramevik.inshop.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;

import java.util.ArrayList;

import adapter.TransactionAdapter;

import dialog.LoadingDialog;

import helper.NetworkUtils;

import util.ToastUtils;
import util.ViewUtils;

import session.UserSession;

import api.ApiClient;

import callback.TransactionCallback;

public class ActivityGuestTransactions extends ActivityEnhanced {

    /**
     * Shared by reference with TransactionAdapter. It is only ever appended to, so its size is the
     * offset of the next page request.
     */
    private final ArrayList items = new ArrayList<>();
    private TransactionAdapter adapter = null;
    private LinearLayout notFoundLayout, reloadLayout;
    private ConstraintLayout loadingLayout;
    private RecyclerView recyclerView;
    private TextView balanceText;
    /**
     * Set when a page comes back null or empty, on any error, or when fewer than 15 items have
     * been loaded in total. It stops loads triggered by scrolling but not the retry button.
     */
    private boolean endReached = false;
    private LoadingDialog loadingDialog;
    /**
     * True while a page request is out, so further bottom scroll events ask for no second copy of
     * the same page.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.transactions_list);
        setContentView(R.layout.activity_guest_trancactions);

        ViewUtils.applyTextSize((TextView) findViewById(R.id.txtError), 15.0F);

        notFoundLayout = (LinearLayout) findViewById(R.id.llNotFound);
        loadingLayout = (ConstraintLayout) findViewById(R.id.llLoading);
        reloadLayout = (LinearLayout) findViewById(R.id.llReload);
        Button tryAgainBtn = (Button) findViewById(R.id.btnTryAgain);
        ViewUtils.applyTextSize(tryAgainBtn, 15.0F);
        tryAgainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTransactions();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // load the next page once the list is scrolled to the bottom
                if (!endReached && !recyclerView.canScrollVertically(1)) {
                    loadTransactions();
                }
            }
        });

        adapter = new TransactionAdapter(this, items);
        recyclerView.setAdapter(adapter);

        loadTransactions();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * The first page uses the full-screen loading view. Later pages keep the list visible and show
     * a LoadingDialog over it. Being offline shows the reload layout even when items are already
     * listed.
     */
    private void loadTransactions() {
        if (loading)
            return;
        if (!NetworkUtils.isConnected(this)) {
            showError(R.string.check_connection);
            return;
        }

        if (!items.isEmpty())
            showLoadingDialog();
        else
            showLoadingView();

        loading = true;
        ApiClient.getInstance().getGuestTransactions(this, new TransactionCallback() {
            @Override
            public void onSuccess(ArrayList transactions) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // An empty page ends paging. The empty state is shown only if nothing has
                        // been loaded at all.
                        if (transactions == null || transactions.isEmpty()) {
                            endReached = true;
                            if (items.isEmpty()) {
                                showEmpty();
                            }
                        } else {
                            int startPosition = items.size();
                            items.addAll(transactions);
                            // Compares the total count, not the page size. If the first page
                            // returns 10, the total is 10, which is under 15, so endReached is
                            // true. If it returns 15, endReached is false and the next bottom
                            // scroll requests offset 15. From then on, any non-empty page keeps it
                            // false.
                            endReached = items.size() >= 15 ? false : true;
                            adapter.notifyItemRangeInserted(startPosition, transactions.size());
                            showTransactions();
                        }
                        dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onError(String error) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // Any error stops scroll loading. A later successful retry recomputes the
                        // flag.
                        endReached = true;
                        // An "Empty" error with nothing loaded shows the empty state. Any other
                        // error shows a toast and keeps the list if items exist, or the reload
                        // layout if none do.
                        if (error != null && error.equals("Empty") && items.isEmpty()) {
                            showEmpty();
                        } else if (error != null && !error.equals("Empty") && !items.isEmpty()) {
                            ToastUtils.show(ActivityGuestTransactions.this, R.string.try_again_error, 2, false);
                        } else if (error != null && !error.equals("Empty")) {
                            showError(R.string.try_again_error);
                        }
                        dismissLoadingDialog();
                    }
                });
            }
        }, items.size());

    }

    /**
     * Posted to the main handler. It shows only the reload layout, with the given message.
     */
    private void showError(int errorResId) {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                TextView errorText = (TextView) findViewById(R.id.txtError);
                errorText.setText(errorResId);
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showTransactions() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                notFoundLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showEmpty() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Creates a new dialog on every call. dismissLoadingDialog closes the most recent one.
     */
    private void showLoadingDialog() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    private void showLoadingView() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                notFoundLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.toolbar_shop, menu);
            // The balance text lives in the toolbar item's action view. Any failure here is
            // printed, and the menu is still shown.
            balanceText = (TextView) menu.findItem(R.id.itemUserBalance).getActionView().findViewById(R.id.txtUserBalance);
            balanceText.setText(UserSession.getBalanceText(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onResume() {
        try {
            // balanceText stays null until the options menu is created, and the exception that
            // causes here is ignored. On later resumes, the balance is refreshed from the session.
            balanceText.setText(UserSession.getBalanceText(this));
        } catch (Exception ignore) {
        }

        super.onResume();
    }


}
