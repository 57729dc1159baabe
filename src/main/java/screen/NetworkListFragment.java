/*
 * Shared base for tabs that list network groups. A subclass inflates its layout, calls setUpList
 * with its layout manager and implements load, which reports back through showNetworks,
 * clearNetworks and showState. The networks field is the same list the adapter shows, so those
 * methods edit it in place and then notify the adapter.
 */
package screen;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import java.util.ArrayList;

import listener.ClickListener;
import model.NetworkGroup;

/**
 * A tab listing ActivityGuestMain's network groups (a tap opens the network's services) under a
 * state line; a tappable state line loads again.
 */
abstract class NetworkListFragment extends Fragment {
    /**
     * Package-visible so subclasses can test isEmpty, for example to show the loading line only
     * when nothing is listed yet.
     */
    final ArrayList<NetworkGroup> networks = new ArrayList<>();
    private NetworkAdapter adapter;
    private TextView stateView;

    /** Sets up the list of the view with the layout manager and the state line, then loads. */
    void setUpList(View view, RecyclerView.LayoutManager layoutManager) {
        stateView = view.findViewById(R.id.txtState);
        RecyclerView networkList = view.findViewById(R.id.rvNetworkList);
        networkList.setLayoutManager(layoutManager);
        // The adapter holds networks itself, so a tapped position is a position in the last list
        // passed to showNetworks.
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
        // Called last: load may call showState or showNetworks at once, and both need stateView
        // and adapter to be set above.
        load();
    }

    abstract void load();

    /**
     * Unlike the two methods below it has no getView check, so callers must confirm the view still
     * exists before calling it.
     */
    void showNetworks(ArrayList networkGroups) {
        stateView.setVisibility(View.GONE);
        networks.clear();
        networks.addAll(networkGroups);
        adapter.notifyDataSetChanged();
    }

    void clearNetworks() {
        if (getView() == null) return;
        networks.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a state line; a tappable one loads again.
     */
    void showState(int textRes, boolean retry) {
        if (getView() == null) return;
        stateView.setText(textRes);
        // setOnClickListener left the line clickable; false here stops taps, so a loading line
        // cannot start another load.
        stateView.setClickable(retry);
        stateView.setVisibility(View.VISIBLE);
    }
}
