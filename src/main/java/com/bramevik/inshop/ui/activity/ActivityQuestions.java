/*
 * Shows a list of question entries fetched from ApiClient for the question id passed in the
 * launching intent, switching between loading, error-with-retry and list panels by posting
 * visibility changes to the main handler. onCreate reads the extras, binds the views and adapter,
 * then calls loadQuestions, and both callback outcomes end in onQuestionsLoaded. That method
 * appends the fetched items plus a final type-0 entry and reveals the list. Tapping a type-0 entry
 * opens ActivityNewTicket with request code 105 for a logged-in user, or starts the login flow
 * otherwise, while tapping any other entry toggles its expanded state. When that screen returns
 * RESULT_OK, this activity passes the result on and closes.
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

import callback.QuestionsCallback;
import model.QuestionItem;
import helper.NetworkUtils;
import listener.ClickListener;
import adapter.QuestionAdapter;
import dialog.LoginHelper;
import util.ViewUtils;
import session.UserSession;
import api.ApiClient;

import java.util.ArrayList;

public class ActivityQuestions extends ActivityEnhanced {

    /**
     * Backing list handed to QuestionAdapter by reference, so every change here must be followed
     * by the matching adapter notify call.
     */
    private final ArrayList<QuestionItem> questions = new ArrayList<>();

    private LinearLayout reloadLayout;
    private ConstraintLayout loadingLayout;
    private RecyclerView recyclerView;
    private QuestionAdapter adapter;

    /**
     * Read from the "isGuest" extra and forwarded unchanged to ActivityNewTicket.
     */
    private boolean isGuest = false;

    /**
     * Read from the "id" extra and sent as the query for getQuestions; stays 0 when the extra is
     * absent.
     */
    private int questionId = 0;
    private String title = "";

    /**
     * With no connection it skips the request and shows check_connection in the error panel.
     * Otherwise it shows the spinner and re-posts both outcomes to the main thread. onError is
     * mapped to a null list so the screen still ends up showing the type-0 entry.
     */
    private void loadQuestions() {
        if (NetworkUtils.isConnected(this)) {
            showLoading();
            QuestionsCallback callback = new QuestionsCallback() {
                @Override
                public void onError() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ActivityQuestions.this.onQuestionsLoaded(null);
                        }
                    });
                }

                @Override
                public void onSuccess(final ArrayList questions) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ActivityQuestions.this.onQuestionsLoaded(questions);
                        }
                    });
                }
            };
            ApiClient.getInstance().getQuestions(this, callback, questionId);
        } else
            showError(R.string.check_connection);
    }

    /**
     * Posted to the main handler so callers on any thread can use it; it shows only the reload
     * panel, with the given string resource as its text.
     */
    private void showError(final int messageResId) {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.txtError)).setText(messageResId);
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showList() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A null list (the error path) adds nothing fetched but still appends the type-0 entry, so a
     * finished load always leaves at least one row. Example: starting from an empty list with two
     * fetched items gives three rows, and positions 0 to 2 are announced as inserted.
     */
    private void onQuestionsLoaded(ArrayList questions) {
        if (questions != null)
            this.questions.addAll(questions);
        // Type 0 is the "other questions" entry that opens a new ticket
        QuestionItem item = new QuestionItem();
        item.setType(0);
        item.setTitle(getString(R.string.question_others));
        this.questions.add(item);
        adapter.notifyItemRangeInserted(0, this.questions.size());
        showList();
    }

    private void showLoading() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the request code used below when opening ActivityNewTicket; any other result is
        // ignored.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            // Hands RESULT_OK on to whatever started this screen before closing.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("isGuest"))
                isGuest = bundle.getBoolean("isGuest");
            if (bundle.containsKey("id"))
                questionId = bundle.getInt("id");
            if (bundle.containsKey("title"))
                title = bundle.getString("title");
        }

        setActionBarTitle(title);
        setContentView(R.layout.activity_questions);

        TextView txtError = findViewById(R.id.txtError);
        ViewUtils.applyTextSize(txtError, 15.0F);

        reloadLayout = findViewById(R.id.llReload);
        loadingLayout = findViewById(R.id.llLoading);

        Button btnTryAgain = findViewById(R.id.btnTryAgain);
        ViewUtils.applyTextSize(btnTryAgain, 15.0F);
        // Retry reruns the whole load, including the connectivity check and the loading panel.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuestions();
            }
        });
        recyclerView = findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new QuestionAdapter(questions, new ClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter position indexes the same shared questions list.
                QuestionItem questionItem = questions.get(position);
                if (questionItem.getType() == 0) {
                    // Only a logged-in user reaches the ticket form; otherwise
                    // LoginHelper.forceLogin is called with a null second argument.
                    if (UserSession.isLoggedIn(getActivity())) {
                        Intent intent = new Intent(getActivity(), ActivityNewTicket.class);
                        intent.putExtra("isGuest", isGuest);
                        startActivityForResult(intent, 105);
                    } else {
                        LoginHelper.forceLogin(getActivity(), null);
                    }
                } else {
                    // Flips the expanded flag and refreshes just that row instead of rebinding the
                    // whole list.
                    questionItem.setExpanded(!questionItem.isExpanded());
                    questions.set(position, questionItem);
                    adapter.notifyItemChanged(position);
                }

            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
        recyclerView.setAdapter(adapter);

        loadQuestions();
    }
}
