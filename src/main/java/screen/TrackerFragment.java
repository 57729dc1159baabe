package screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidineh.instafollowerplus.R;

/**
 * Tracker tab: the search box (layoutSearch) with the filter and sort icons (imgFilter, imgSort)
 * that the help tour points at, above the order list, which is empty: no order list is loaded.
 */
public class TrackerFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracker, container, false);
    }
}
