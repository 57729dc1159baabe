package screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import java.util.ArrayList;

import callback.DataLoadCallback;
import listener.ClickListener;
import model.NetworkGroup;
import model.PendingRequestState;

/**
 * Services tab: a title and the network groups; a tap opens the network's services. The list is
 * taken again from the activity each time the tab is shown, so it follows a reload of the home
 * data.
 */
public class ServicesFragment extends Fragment {
    private final ArrayList<NetworkGroup> networks = new ArrayList<>();
    private NetworkAdapter adapter;
    private TextView stateView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_services, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateView = view.findViewById(R.id.txtState);

        RecyclerView networkList = view.findViewById(R.id.rvNetworkList);
        networkList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NetworkAdapter(requireContext(), networks, new ClickListener() {
            @Override
            public void onItemClick(int position) {
                ((ActivityGuestMain) requireActivity()).showNetworkServices(position);
            }
        });
        networkList.setAdapter(adapter);

        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) load();
    }

    private void load() {
        if (getView() == null || getActivity() == null) return;
        if (networks.isEmpty()) showState(R.string.screen_loading, false);
        SharedLoad.loadData((ActivityGuestMain) getActivity(), new DataLoadCallback() {
            @Override
            public void onEmpty() {
                clearNetworks();
                showState(R.string.screen_networks_empty, true);
            }

            @Override
            public void onLoaded(ArrayList networkGroups, ArrayList secondary, ArrayList tertiary, PendingRequestState state) {
                if (getView() == null) return;
                stateView.setVisibility(View.GONE);
                networks.clear();
                networks.addAll(networkGroups);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                clearNetworks();
                showState(R.string.screen_load_error, true);
            }
        });
    }

    private void clearNetworks() {
        if (getView() == null) return;
        networks.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a state line; a tappable one loads again.
     */
    private void showState(int textRes, boolean retry) {
        if (getView() == null) return;
        stateView.setText(textRes);
        stateView.setClickable(retry);
        stateView.setVisibility(View.VISIBLE);
    }
}
