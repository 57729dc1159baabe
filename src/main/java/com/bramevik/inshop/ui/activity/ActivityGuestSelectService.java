/*
 * Lists the services of one category, parsed from a JSON string in the launching extras rather
 * than fetched, although connectivity is still checked first. allServices keeps the parsed order
 * and visibleServices is the list the adapter shows, so sorting and filtering only rebuild or
 * reorder visibleServices, and every click index refers to it. Picking a service forwards the
 * network, category and service fields to ActivityGuestSelectPack through resultLauncher, and a
 * service_id extra can open that screen straight after loading. An OK result from the pack screen
 * is passed up and this screen finishes. The toolbar offers a showcase, a sort popup and a second
 * popup with an explanatory message.
 */
package com.bramevik.inshop.ui.activity;

import model.ServiceItem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.bramevik.inshop.core.ApplicationLoader;

import helper.FilterPopup;
import helper.ImageLoadHelper;
import helper.NetworkUtils;
import helper.ShowcaseHelper;

import listener.ClickListener;

import option.SortOption;

import adapter.ServiceAdapter;

import dialog.MessageDialog;
import dialog.ServiceDetailDialog;

import org.json.JSONObject;

import util.ToastUtils;
import util.ViewUtils;

import api.ServiceRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityGuestSelectService extends ActivityEnhanced {

    /**
     * Every parsed service in the order ServiceRepository returned them; it is never sorted, so it
     * is the source that filtering and sorting rebuild from.
     */
    private final ArrayList<ServiceItem> allServices = new ArrayList<>();
    /**
     * Handed to ServiceAdapter in onCreate and changed in place; positions reported by the
     * adapter, and the indexes used by openPack and the info dialog, are positions in this list.
     */
    private final ArrayList<ServiceItem> visibleServices = new ArrayList<>();
    private int networkId;
    private String networkTitle;
    private String networkUrlBase;
    private String networkIcon;
    private int categoryId;
    private String categoryTitle;
    /**
     * Raw JSON from the extras, parsed on each loadServices call; null or empty means there is
     * nothing to show.
     */
    private String servicesJson;
    /**
     * A value above 0 asks loadServices to open that service's pack screen once the list is
     * loaded; 0 means no preselection.
     */
    private int serviceId = 0;
    private ConstraintLayout loadingLayout;
    private LinearLayout reloadLayout;
    private LinearLayout contentLayout;
    private ServiceAdapter adapter;
    /**
     * Current choice from the sort popup. Values 1 to 4 pick a sort key, 5 filters to visible
     * services, and any other value, including the starting 0, sorts by order count.
     */
    private int sortOption = 0;

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires; openPack launches through it.
     */
    private final androidx.activity.result.ActivityResultLauncher resultLauncher =
            registerForActivityResult(
                    new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                    new androidx.activity.result.ActivityResultCallback() {
                        @Override
                        public void onActivityResult(Object o) {
                            handleResult((ActivityResult) o);
                        }

                        public void handleResult(ActivityResult result) {
                            // Only RESULT_OK is acted on; backing out of the pack screen leaves
                            // the service list open.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null) {
                                    Intent data = result.getData();
                                    setResult(Activity.RESULT_OK, data);
                                    finish();
                                } else {
                                    // The main screen reads its extras, so a plain OK still carries an Intent.
                                    setResult(Activity.RESULT_OK, new Intent());
                                    finish();
                                }
                            }
                        }
                    });

    /**
     * Parses servicesJson into allServices, copies it into visibleServices, reports the insertion
     * and shows the content. Missing JSON and a parse that yields no services both show
     * direct_buy_service_empty, while a parse exception shows try_again_error; offline, nothing is
     * parsed and check_connection is shown.
     */
    private void loadServices() {
        if (NetworkUtils.isConnected(this)) {
            showLoading();
            try {
                if (!ViewUtils.isEmpty(servicesJson)) {
                    JSONObject servicesObject = new JSONObject(servicesJson);
                    allServices.addAll(ServiceRepository.getInstance().parseServices(servicesObject));
                    if (!allServices.isEmpty()) {
                        visibleServices.addAll(allServices);
                        adapter.notifyItemRangeInserted(0, allServices.size());
                        showContent();
                        // The probe carries only the id, so whether indexOf finds a match depends
                        // on how ServiceItem.equals compares items; on -1 the list simply stays
                        // shown.
                        if (serviceId > 0) {
                            ServiceItem fakeService = new ServiceItem();
                            fakeService.setId(serviceId);
                            int index = allServices.indexOf(fakeService);
                            // The index comes from allServices but openPack reads visibleServices;
                            // when visibleServices started empty they hold the same order, because
                            // it was just copied from allServices.
                            if (index >= 0)
                                openPack(index);
                        }
                    } else {
                        showError(R.string.direct_buy_service_empty);
                    }
                } else {
                    showError(R.string.direct_buy_service_empty);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError(R.string.try_again_error);
            }
        } else showError(R.string.check_connection);
    }

    /**
     * Forwards the service at this position of visibleServices, the list the adapter displays,
     * together with the network and category fields, and launches the pack screen through
     * resultLauncher so its OK result returns here.
     */
    private void openPack(int index) {
        Intent intent = new Intent(getActivity(), ActivityGuestSelectPack.class);
        intent.putExtra("network_id", networkId);
        intent.putExtra("network_title", networkTitle);
        intent.putExtra("network_url_base", networkUrlBase);
        intent.putExtra("network_icon", networkIcon);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_title", categoryTitle);
        intent.putExtra("service_id", visibleServices.get(index).getId());
        intent.putExtra("service_title", visibleServices.get(index).getTitle());
        intent.putExtra("service_price", visibleServices.get(index).getPrice());
        intent.putExtra("service_price_off", visibleServices.get(index).getPriceOff());
        intent.putExtra("service_min", visibleServices.get(index).getMin());
        intent.putExtra("service_max", visibleServices.get(index).getMax());
        intent.putExtra("service_icon", visibleServices.get(index).getIcon());
        intent.putExtra("service_need_custom_data", visibleServices.get(index).needsCustomData());
        intent.putExtra("service_description", visibleServices.get(index).getDescription());
        intent.putExtra("service_average_time", visibleServices.get(index).getAverageTime());
        intent.putExtra("service_url_example", visibleServices.get(index).getUrlExample());
        intent.putExtra("service_url_help", visibleServices.get(index).getUrlHelp());
        resultLauncher.launch(intent);
    }

    /**
     * Bound to the try-again button on the reload layout.
     */
    private void onTryAgainClick(View v) {
        loadServices();
    }

    /**
     * Two paths. Option 5 rebuilds visibleServices from allServices keeping only items whose
     * isVisible is true, in parse order, and animates the change with DiffUtil. Every other option
     * first restores the full list if a filter had shrunk it, then sorts in place by the chosen
     * key and refreshes the whole adapter.
     */
    private void applySort() {
        if (sortOption == 5) {
            // The copy of what is on screen must be taken before clearing, because the diff
            // compares this old list against the rebuilt one.
            final ArrayList<ServiceItem> shownServices = new ArrayList<>(visibleServices);
            visibleServices.clear();
            for (ServiceItem item : allServices) {
                if (item.isVisible())
                    visibleServices.add(item);
            }
            // The old list is the one shown and the new list is visibleServices. Matching ids mark
            // the same row, and equals decides whether that row's content changed.
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return shownServices.size();
                }

                @Override
                public int getNewListSize() {
                    return visibleServices.size();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return shownServices.get(oldItemPosition).equals(visibleServices.get(newItemPosition));
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    return shownServices.get(oldItemPosition).getId() == visibleServices.get(newItemPosition).getId();
                }
            });
            // The adapter gets the new list before the diff's updates are dispatched, so rows
            // rebound for changed positions read the new data.
            adapter.setItems(visibleServices);
            result.dispatchUpdatesTo(adapter);
        } else {
            // A size mismatch is how a previous filter is detected. When sizes are equal the list
            // is sorted from its current order, and since Collections.sort is stable, equal keys
            // keep the order left by the last sort: two services at the same price stay in their
            // earlier relative order.
            if (allServices.size() != visibleServices.size()) {
                visibleServices.clear();
                visibleServices.addAll(allServices);
            }
            // 1 sorts by price ascending, 2 by price descending, 3 by completed count descending
            // and 4 by rank ascending; the final branch sorts by order count descending.
            if (sortOption == 1) {
                Collections.sort(visibleServices, new Comparator<ServiceItem>() {
                    @Override
                    public int compare(ServiceItem o1, ServiceItem o2) {
                        return Integer.compare(o1.getPrice(), o2.getPrice());
                    }
                });
            } else if (sortOption == 2) {
                Collections.sort(visibleServices, new Comparator<ServiceItem>() {
                    @Override
                    public int compare(ServiceItem o1, ServiceItem o2) {
                        return Integer.compare(o2.getPrice(), o1.getPrice());
                    }
                });
            } else if (sortOption == 3) {
                Collections.sort(visibleServices, new Comparator<ServiceItem>() {
                    @Override
                    public int compare(ServiceItem o1, ServiceItem o2) {
                        return Integer.compare(o2.getCompletedCount(), o1.getCompletedCount());
                    }
                });
            } else if (sortOption == 4) {
                Collections.sort(visibleServices, new Comparator<ServiceItem>() {
                    @Override
                    public int compare(ServiceItem o1, ServiceItem o2) {
                        return Integer.compare(o1.getRank(), o2.getRank());
                    }
                });
            } else {
                Collections.sort(visibleServices, new Comparator<ServiceItem>() {
                    @Override
                    public int compare(ServiceItem o1, ServiceItem o2) {
                        return Integer.compare(o2.getOrderCount(), o1.getOrderCount());
                    }
                });
            }
            // Any position may have moved, so the whole list is rebound.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted to the main handler like the other layout switches; it sets the message and leaves
     * only the reload layout visible.
     */
    private void showError(int resourceId) {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.txtError)).setText(resourceId);
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showContent() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showLoading() {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the network, category, JSON and preselected id from the extras, binds the views and
     * adapter, then loads. Without extras a toast is shown and finish() is called, but the rest
     * still runs; servicesJson is then null, so loadServices ends on the empty-list message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title's format argument is filled with an empty string.
        setActionBarTitle(getString(R.string.select_service, ""));
        setContentView(R.layout.activity_guest_select_service);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            networkId = extras.getInt("network_id");
            networkTitle = extras.getString("network_title");
            networkUrlBase = extras.getString("network_url_base");
            networkIcon = extras.getString("network_icon");
            categoryId = extras.getInt("category_id");
            categoryTitle = extras.getString("category_title");
            servicesJson = extras.getString("services_json");
            serviceId = extras.getInt("service_id");
        } else {
            ToastUtils.show(this, R.string.try_again_error, 2, false);
            finish();
        }
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ViewUtils.applyTextSize(txtTitle, 15);
        txtTitle.setText(categoryTitle);
        ImageView imgIconNetwork = (ImageView) findViewById(R.id.imgIconNetwork);
        imgIconNetwork.getLayoutParams().width = ViewUtils.dpToPx(28);
        imgIconNetwork.getLayoutParams().height = ViewUtils.dpToPx(28);
        ImageLoadHelper.getInstance().loadInto(this, networkIcon, imgIconNetwork);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created over the still-empty visibleServices; loadServices fills that
        // same list later and notifies it.
        adapter = new ServiceAdapter(this, visibleServices, new ClickListener() {
            @Override
            public void onItemClick(int index) {
                openPack(index);
            }

            @Override
            public void onInfoClick(int index) {
                // Shows the details of the row as currently displayed, since the index is a
                // position in visibleServices.
                ServiceDetailDialog dialog = new ServiceDetailDialog(getActivity(), visibleServices.get(index), networkTitle, networkIcon);
                dialog.show();
            }
        });
        recyclerView.setAdapter(adapter);
        loadingLayout = (ConstraintLayout) findViewById(R.id.llLoading);
        reloadLayout = (LinearLayout) findViewById(R.id.llReload);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        ViewUtils.applyTextSize((TextView) findViewById(R.id.txtError), 15);
        Button btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
        ViewUtils.applyTextSize(btnTryAgain, 15);
        btnTryAgain.setOnClickListener(this::onTryAgainClick);
        // Called last because it notifies the adapter and switches the three layouts, all bound
        // above.
        loadServices();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_services, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemHelp) {
            TapTargetSequence tapTargetSequence = new TapTargetSequence(getActivity());
            // Three showcase targets shown in turn: help, filter and more.
            tapTargetSequence.targets(
                    ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.itemHelp), R.string.help_showcase_categories_title, R.string.help_showcase_categories_order_desc, true), ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.itemFilter), R.string.help_showcase_services_sort_title, R.string.help_showcase_services_sort_desc, true), ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.itemMore), R.string.help_showcase_services_more_title, R.string.help_showcase_services_more_desc, true)
            ).start();
            return true;
        } else if (item.getItemId() == R.id.itemFilter) {
            // Options are built from the current sortOption. Clicks on rows whose value is not
            // above SortOption.HEADER are ignored and keep the popup open.
            ArrayList options = SortOption.getSortOptions(sortOption);
            FilterPopup popup = new FilterPopup();
            popup.show(getActivity(), findViewById(R.id.itemFilter), options, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (((SortOption) options.get(position)).getValue() > SortOption.HEADER) {
                        // The choice is stored before applySort reads it.
                        sortOption = ((SortOption) options.get(position)).getValue();
                        popup.dismiss();
                        applySort();
                    }
                }
            });
            return true;
        } else if (item.getItemId() == R.id.itemMore) {
            ArrayList options = SortOption.getMoreOptions();
            FilterPopup popup = new FilterPopup();
            popup.show(getActivity(), findViewById(R.id.itemMore), options, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (((SortOption) options.get(position)).getValue() > SortOption.HEADER) {
                        popup.dismiss();
                        // Of the more options only value 0 has an action, showing the
                        // help_categories_differences_desc message; other values just close the
                        // popup.
                        if (((SortOption) options.get(position)).getValue() == 0) {
                            MessageDialog messageDialog = new MessageDialog(getActivity());
                            messageDialog.showMessageRes(R.string.help_categories_differences_desc);
                        }
                    }
                }
            });
            return true;
        } else return super.onOptionsItemSelected(item);
    }
}
