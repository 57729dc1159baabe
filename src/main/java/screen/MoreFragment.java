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

/**
 * More tab: rows to the profile, the transactions and support (question categories).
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
        openOnClick(view.findViewById(R.id.txtRowEditProfile), ActivityEditProfile.class);
        openOnClick(view.findViewById(R.id.txtRowTransactions), ActivityGuestTransactions.class);
        openOnClick(view.findViewById(R.id.txtRowSupport), ActivityQuestionCategories.class);
    }

    private void openOnClick(View row, final Class<?> activityClass) {
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), activityClass));
            }
        });
    }
}
