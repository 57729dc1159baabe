/*
 * Keeps the user's orders from ApiClient.getOrders in orders. Whenever the search text, the status
 * filter or the sort changes, show rebuilds shown from orders, and OrderAdapter reads shown. load
 * first makes a guest log in through LoginHelper and loads again after login. Both load answers
 * check that the view still exists before touching it. The refresh listener is set on
 * ActivityGuestMain when the view is created.
 */
package screen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import adapter.OrderAdapter;
import api.ApiClient;
import callback.TransactionCallback;
import dialog.LoginHelper;
import helper.FilterPopup;
import listener.ClickListener;
import listener.ForceLoginListener;
import option.SortOption;
import session.UserSession;

/**
 * Tracker tab: the user's orders, loaded when the screen is created or shown again, on the
 * refresh icon and after an order; a guest is asked to log in first. The search box (layoutSearch)
 * finds orders by number or link, the filter icon (imgFilter) keeps one status and the sort icon
 * (imgSort) orders the list. txtEmpty says when nothing is shown, or that loading failed (a tap
 * loads again).
 */
public class TrackerFragment extends Fragment {
    /**
     * Every order from the last successful load, in server order; never filtered.
     */
    private final ArrayList<JSONObject> orders = new ArrayList<>();
    /**
     * The filtered, sorted subset that the adapter shows; cleared and refilled on each show.
     */
    private final ArrayList<JSONObject> shown = new ArrayList<>();
    private OrderAdapter adapter;
    private RecyclerView listView;
    private TextView emptyView;
    private EditText searchView;
    /**
     * -1 means no status filter; any other value keeps only orders whose status field equals it.
     */
    private int status = -1;
    /**
     * 0 keeps the server order; show explains 1 to 3.
     */
    private int sort = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.rvList);
        emptyView = view.findViewById(R.id.txtEmpty);
        searchView = view.findViewById(R.id.etSearch);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrderAdapter(requireActivity(), shown);
        listView.setAdapter(adapter);

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the filter on the orders already loaded, without a new request.
                show();
            }
        });
        view.findViewById(R.id.imgFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(v, SortOption.getStatusOptions(status), true);
            }
        });
        view.findViewById(R.id.imgSort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(v, SortOption.getOrderSortOptions(sort), false);
            }
        });
        ((ActivityGuestMain) requireActivity()).setRefreshListener(new ClickListener() {
            @Override
            public void onItemClick(int position) {
                // A hidden tab loads when it is shown (onHiddenChanged), not twice.
                if (!isHidden()) load();
            }
        });
        // The first load happens here; later loads come from showing the tab, the refresh icon, a
        // retry tap or a login.
        load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) load();
    }

    private void load() {
        if (getView() == null || getActivity() == null) return;
        // A guest gets the login prompt instead of a request; onLoggedIn runs load again, and this
        // time the check passes.
        if (!UserSession.isLoggedIn(getActivity())) {
            LoginHelper.forceLogin(getActivity(), new ForceLoginListener() {
                @Override
                public void onLoggedIn() {
                    ((ActivityGuestMain) getActivity()).updateBalance();
                    load();
                }
            });
            return;
        }
        ApiClient.getInstance().getOrders(getActivity(), new TransactionCallback() {
            @Override
            public void onSuccess(ArrayList rows) {
                // A reply that arrives after the view is destroyed is dropped, and orders keeps
                // its old rows.
                if (getView() == null) return;
                // Replaced, not appended, so repeated loads never list an order twice.
                orders.clear();
                orders.addAll(rows);
                show();
            }

            @Override
            public void onError(String error) {
                if (getView() == null) return;
                // On failure the old orders are cleared, so the list empties and the empty line
                // shows.
                orders.clear();
                show();
                // Must come after show, which always sets the empty text; in the other order the
                // empty message would hide the error.
                emptyView.setText(R.string.screen_load_error);
            }
        });
    }

    /** Shows the loaded orders that match the search text and the status filter, in the chosen order. */
    private void show() {
        // Trimmed, so text of only spaces matches every order, because contains("") is true for
        // any string; the match is case-sensitive.
        String query = searchView.getText().toString().trim();
        shown.clear();
        // optInt gives 0 for a missing status, and optString gives "" for a missing number or
        // link.
        for (JSONObject order : orders)
            if ((status == -1 || order.optInt("status") == status)
                    && (order.optString("number").contains(query) || order.optString("link").contains(query)))
                shown.add(order);
        // The server sends the newest first; sorts 2 and 3 are by price.
        if (sort > 1) shown.sort(Comparator.comparingInt(order -> order.optInt("price")));
        // Traced: sort 0 keeps newest first; 1 only reverses, giving oldest first; 2 sorts by
        // price ascending and then reverses, giving highest price first; 3 sorts ascending and
        // stays cheapest first. The sort is stable, so orders with equal prices keep their server
        // order before any reverse.
        if (sort == 1 || sort == 2) Collections.reverse(shown);
        adapter.notifyDataSetChanged();
        // Exactly one of the list and the empty line is visible.
        listView.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        emptyView.setText(R.string.screen_tracker_empty);
    }

    /** Shows options under anchor; the one picked becomes the status filter (filter) or the sort. */
    private void choose(View anchor, final ArrayList<SortOption> options, final boolean filter) {
        final FilterPopup popup = new FilterPopup();
        popup.show(getActivity(), anchor, options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header entries (-2 or lower) are ignored and leave the popup open.
                int value = options.get(position).getValue();
                // The popup closes only on a real choice, and show then reapplies the filter and
                // sort with the new value.
                if (value > SortOption.HEADER) {
                    if (filter) status = value;
                    else sort = value;
                    popup.dismiss();
                    show();
                }
            }
        });
    }
}
