/*
 * More tab with three rows that open screens. Each row gets its click handling from openOnClick,
 * which asks a guest to log in first when the row needs it. Edit profile and transactions need a
 * login; support opens for anyone.
 */
package screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityEditProfile;
import com.bramevik.inshop.ui.activity.ActivityGuestTransactions;
import com.bramevik.inshop.ui.activity.ActivityQuestionCategories;

import dialog.LoginHelper;
import listener.ForceLoginListener;
import session.UserSession;

/**
 * More tab: rows to the profile and the transactions (for a logged-in user) and support (question
 * categories).
 */
public class MoreFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openOnClick(view.findViewById(R.id.txtRowEditProfile), ActivityEditProfile.class, true);
        openOnClick(view.findViewById(R.id.txtRowTransactions), ActivityGuestTransactions.class, true);
        openOnClick(view.findViewById(R.id.txtRowSupport), ActivityQuestionCategories.class, false);
    }

    /** A row that needs a logged-in user asks a guest to log in first, then opens its screen. */
    private void openOnClick(View row, final Class<?> activityClass, final boolean needsLogin) {
        // One listener serves both paths, so opening after a login and opening directly start the
        // activity in the same way.
        final ForceLoginListener open = new ForceLoginListener() {
            @Override
            public void onLoggedIn() {
                // The context is taken when the callback runs, not when the row is set up.
                startActivity(new Intent(requireContext(), activityClass));
            }
        };
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is checked on every click, so a user who logs in or out later gets the
                // current behavior.
                if (needsLogin && !UserSession.isLoggedIn(requireContext()))
                    LoginHelper.forceLogin(requireActivity(), open);
                else
                    open.onLoggedIn();
            }
        });
    }
}
