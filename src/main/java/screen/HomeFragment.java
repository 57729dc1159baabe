/*
 * Home tab built on NetworkListFragment. The grid and its loading, empty and error states come
 * from the parent, while this class adds the two banner lists and the load itself. load goes
 * through SharedLoad.loadData with the hosting ActivityGuestMain, and one answer fills the grid
 * and both banners together. reset clears all three and loads again; refresh asks the activity to
 * drop its data, which ends in a reset.
 */
package screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import java.util.ArrayList;

import callback.DataLoadCallback;
import core.Banner;
import ir.meltefen.RecyclerViewBanner;
import ir.meltefen.RecyclerViewHorizonalBanner;
import model.PendingRequestState;

/**
 * Home tab: the network groups ActivityGuestMain loads (a tap opens the network's services), with
 * the two banner lists that come with them: the first slides above the groups, the second is
 * listed below them.
 */
public class HomeFragment extends NetworkListFragment {
    /**
     * Both banner views are looked up in onViewCreated and hold nothing before then.
     */
    private RecyclerViewHorizonalBanner topBannerView;
    private RecyclerViewBanner listBannerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topBannerView = view.findViewById(R.id.rvBannerTop);
        listBannerView = view.findViewById(R.id.rvBannerList);
        // A two-column grid. The banner fields are set above it, so they exist before the list is
        // set up and before any load fills them.
        setUpList(view, new GridLayoutManager(getContext(), 2));
    }

    /**
     * Loads everything again from the server: the activity drops its cached network list and
     * resets this screen.
     */
    public void refresh() {
        ((ActivityGuestMain) requireActivity()).resetHomeData();
    }

    /**
     * Clears what is shown and loads again (the caller has emptied the activity's network list,
     * e.g. after a login). Before the view exists there is nothing to clear, and the view loads
     * when it is created.
     */
    public void reset() {
        // Without a view the banner fields may not be set yet, so nothing is cleared here.
        if (getView() == null) return;
        clearNetworks();
        // Passes empty lists rather than null, so the banners are cleared.
        topBannerView.setBanners(new ArrayList<Banner>());
        listBannerView.setBanners(new ArrayList<Banner>());
        load();
    }

    @Override
    void load() {
        // Both checks are needed: the view holds the widgets, and the activity is cast for the
        // shared loader.
        if (getView() == null || getActivity() == null) return;
        // The loading text stays until one of the three callbacks replaces it.
        showState(R.string.screen_loading, false);
        SharedLoad.loadData((ActivityGuestMain) getActivity(), new DataLoadCallback() {
            @Override
            public void onEmpty() {
                showState(R.string.screen_networks_empty, true);
            }

            @Override
            public void onLoaded(ArrayList networkGroups, ArrayList topBanners, ArrayList listBanners, PendingRequestState state) {
                // The answer can arrive after the view is gone, when the banner views belong to a
                // discarded layout.
                if (getView() == null) return;
                showNetworks(networkGroups);
                // Copies, because the activity refills its own lists in place.
                topBannerView.setBanners(new ArrayList<Banner>(topBanners));
                listBannerView.setBanners(new ArrayList<Banner>(listBanners));
            }

            @Override
            public void onError(String error) {
                // The loader's error text is not shown; the screen uses its own load-error string.
                showState(R.string.screen_load_error, true);
            }
        });
    }
}
