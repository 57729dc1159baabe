/*
 * The Services tab of NetworkListFragment, shown as a vertical list. load asks SharedLoad for the
 * home data and turns its three outcomes into a list, an empty line or an error line; the last two
 * can be tapped to retry. Loading runs when the view is created and again each time the tab is
 * shown.
 */
package screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import java.util.ArrayList;

import callback.DataLoadCallback;
import model.PendingRequestState;

/**
 * Services tab: a title and the network groups; a tap opens the network's services. The list is
 * taken again from the activity each time the tab is shown, so it follows a reload of the home
 * data.
 */
public class ServicesFragment extends NetworkListFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_services, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpList(view, new LinearLayoutManager(getContext()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on showing; hiding the tab loads nothing.
        if (!hidden) load();
    }

    @Override
    void load() {
        // Skipped before the view exists or after the fragment has left its activity, since the
        // state line and the cast below need both.
        if (getView() == null || getActivity() == null) return;
        // The loading line appears only when nothing is listed yet, so a reload keeps the old rows
        // in view until the answer arrives.
        if (networks.isEmpty()) showState(R.string.screen_loading, false);
        SharedLoad.loadData((ActivityGuestMain) getActivity(), new DataLoadCallback() {
            @Override
            public void onEmpty() {
                clearNetworks();
                showState(R.string.screen_networks_empty, true);
            }

            @Override
            public void onLoaded(ArrayList networkGroups, ArrayList topBanners, ArrayList listBanners, PendingRequestState state) {
                // The answer may arrive after the view is gone, and showNetworks does not check
                // for that itself.
                if (getView() == null) return;
                showNetworks(networkGroups);
            }

            @Override
            public void onError(String error) {
                clearNetworks();
                showState(R.string.screen_load_error, true);
            }
        });
    }
}
