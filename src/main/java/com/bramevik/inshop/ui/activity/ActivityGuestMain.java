/*
 * Runs the guest home screen: a bottom navigation bar swaps five tab fragments inside
 * android.R.id.tabcontent, and a header shows the balance, an updates badge and help and refresh
 * icons. Network groups, banners and a pending-request state are fetched once through loadData and
 * kept in static fields, so later actions reuse them until resetHomeData empties the group list.
 * Service selection runs from showNetworkServices or selectServiceByIds through
 * startServiceActivity and loadDataThenCheck to loadServicesForCategory, which fetches a
 * category's services on demand; ActivityGuestSelectService is then launched with request code
 * 105. Every ApiClient callback is re-posted to the main handler before it touches views or shared
 * lists. Payment results arrive as deep links, handled both in onCreate and in onNewIntent.
 */
package com.bramevik.inshop.ui.activity;

import model.NetworkGroup;
import model.PendingRequestState;
import model.ServiceCategory;
import model.ServiceUpdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.ApiClient;

import callback.DataLoadCallback;
import callback.ServicesLoadCallback;
import callback.UpdatesCallback;

import com.androidineh.instafollowerplus.R;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.bramevik.inshop.BottomNavBar.BottomNavBar;
import com.bramevik.inshop.core.ApplicationLoader;

import helper.LocaleContextWrapper;
import helper.ShowcaseHelper;

import listener.ClickListener;
import listener.ForceLoginListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import adapter.ServiceSelectionAdapter;
import adapter.UpdatesAdapter;

import dialog.ForceLoginDialog;
import dialog.LoadingDialog;
import dialog.MessageDialog;
import dialog.ServiceDialog;

import screen.HomeFragment;
import screen.MoreFragment;
import screen.ServicesFragment;
import screen.ShopFragment;
import screen.TrackerFragment;

import session.UserSession;

import util.ErrorLogger;
import util.PreferenceUtils;
import util.ToastUtils;
import util.ViewUtils;

/**
 * The static fields outlive any single instance, so a recreated activity sees groups, banners and
 * pending state already loaded, while the fragment cache and view references belong to each
 * instance.
 */
public class ActivityGuestMain extends ActivityEnhanced {
    /**
     * Time in milliseconds of the last back press that showed the exit hint; a second press less
     * than 2000 ms after it exits the app.
     */
    private static long lastBackPressTime;
    /**
     * Network groups from the last successful fetch; empty means not loaded, which is what
     * isNetworkListEmpty and loadData test. The networkPosition values passed between methods are
     * indexes into this list, so they only hold while it is not cleared or replaced.
     */
    static ArrayList<NetworkGroup> networkList = new ArrayList<>();
    /**
     * Replaced only when a fetch returns a non-empty banner list, so a response without banners
     * keeps the previous ones.
     */
    private static final ArrayList topBannerList = new ArrayList<>();
    private static final ArrayList listBannerList = new ArrayList<>();
    /**
     * While this reports unfinished, showNetworkServices, startServiceActivity and
     * selectServiceByIds show its message instead of going on. Each successful fetch replaces it.
     */
    private static PendingRequestState pendingState = new PendingRequestState();
    /**
     * Tab fragments keyed by menu item id, so switching tabs reuses instances; the same id, turned
     * into a string, is each fragment's transaction tag.
     */
    private final HashMap<Integer, Fragment> fragmentCache = new HashMap<>();
    /**
     * The visible tab, hidden at the next switch; its tag tells onBackPressed and showHelpShowcase
     * which tab is showing.
     */
    private Fragment currentFragment = null;
    private ClickListener refreshListener;
    private BottomNavBar bottomNavBar;
    ServiceDialog serviceDialog;
    private TextView userBalanceView;
    private ImageView helpIcon;
    private ImageView refreshIcon;
    /**
     * Filled from the urlShared launch extra; hasSharedUrl and getSharedUrl expose it.
     */
    private String sharedUrl = null;
    FrameLayout updatesLayout;
    TextView updateCountView;
    private boolean handlingPayment = false;

    /**
     * Maps a bottom navigation item id to a new fragment. An unknown id yields a HomeFragment, so
     * callers never receive null.
     */
    private Fragment createFragmentForTab(int itemId) {
        if (itemId == R.id.navTabShop) return new ShopFragment();
        else if (itemId == R.id.navTabServices) return new ServicesFragment();
        else if (itemId == R.id.navTabHome) return new HomeFragment();
        else if (itemId == R.id.navTabTracker) return new TrackerFragment();
        else if (itemId == R.id.navTabMore) return new MoreFragment();

        // Default fallback
        return new HomeFragment();
    }

    /**
     * Stores the first update's id as the last seen one, so the badge computed in onCreate counts
     * only higher ids next time, and hides the badge. The first element is treated as the newest,
     * as in onCreate; an empty list throws at get(0).
     */
    final void showServiceUpdates(final ArrayList<ServiceUpdate> updates) {
        PreferenceUtils.putInt(this, "SERVICES_UPDATES_LAST_ID", updates.get(0).getId());
        updateCountView.setVisibility(View.GONE);

        ServiceDialog updatesDialog = new ServiceDialog(this);
        updatesDialog.titleView.setText(R.string.services_last_updates);
        updatesDialog.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        updatesDialog.recyclerView.setAdapter(new UpdatesAdapter(this, updates));
        updatesDialog.show();
    }

    /**
     * Reads a payment result from a URI whose host is pay and which carries a status query
     * parameter; a URI without a host or status is ignored. On success it stores a positive
     * balance, refreshes the header and shows a success dialog, and on failed it shows an error
     * dialog. Any other status shows nothing. Any exception, such as a non-numeric balance that
     * makes parseInt throw before a dialog is built, is logged and the method returns quietly.
     */
    private void handleDeepLink(Intent intent) {
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String urlHost = uri.getHost();
                String urlStatus = uri.getQueryParameter("status");
                if (!ViewUtils.isEmpty(urlHost) && !ViewUtils.isEmpty(urlStatus)) {
                    String urlAmount = uri.getQueryParameter("amount");
                    String urlBalance = uri.getQueryParameter("balance");

                    // Zero stands for a missing balance. Only values above zero are stored:
                    // balance=250 calls setBalance(250), while balance=0 or a negative value
                    // leaves the session balance as it was.
                    int balance = 0;
                    if (!ViewUtils.isEmpty(urlBalance)) {
                        balance = Integer.parseInt(urlBalance);
                    }

                    if (urlHost.equals("pay")) {
                        if (urlStatus.equals("success")) {
                            if (balance > 0) {
                                UserSession.setBalance(this, balance);
                                updateBalance();
                            }

                            String successMsg = getString(R.string.shop_buy_successful);

                            // A non-numeric amount is caught and logged by the inner catch, and
                            // the raw amount text is still formatted into the message, so the
                            // success dialog appears either way.
                            if (!ViewUtils.isEmpty(urlAmount)) {
                                try {
                                    int userId = Integer.parseInt(urlAmount);
                                    if (UserSession.getCurrentUser().getId() == userId) {
                                        refreshHome();
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.logError(e);
                                }

                                successMsg = getString(R.string.shop_buy_successful_points, urlAmount);
                            }

                            MessageDialog successDialog = new MessageDialog(this);
                            successDialog.showSuccess(successMsg);
                        } else if (urlStatus.equals("failed")) {
                            MessageDialog errorDialog = new MessageDialog(this);
                            errorDialog.showError(R.string.shop_buy_error_desc);
                        }

                        handlingPayment = true;
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        handlingPayment = false;
    }

    /**
     * Hands the services of one category of one network to the callback. They come from the cached
     * category when needsLoad reports no load is needed, and otherwise are fetched by network and
     * category id. An empty network list or an empty network ends at onError with Empty and sends
     * no request. Both positions must be valid indexes, or get throws.
     */
    final void loadServicesForCategory(final ServicesLoadCallback callback, final int networkPosition, final int categoryPosition, boolean showLoading) {
        if (isNetworkListEmpty()) {
            callback.onError("Empty");
            return;
        }

        if (networkList.get(networkPosition).isEmpty()) {
            callback.onError("Empty");
            return;
        }

        if (!networkList.get(networkPosition).getCategories().get(categoryPosition).needsLoad()) {
            callback.onLoaded(networkList.get(networkPosition).getCategories().get(categoryPosition).getServices(), networkList.get(networkPosition).getCategories().get(categoryPosition).getServicesJson());
            return;
        }

        // The dialog is created even when showLoading is false, so every callback branch can
        // dismiss it without checking.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);

        if (showLoading) loadingDialog.show();
        // ApiClient results are re-posted to the main handler because they dismiss a dialog, write
        // to the shared networkList and reach UI callers.
        ApiClient.getInstance().loadServices(getActivity(), new ServicesLoadCallback() {
            @Override
            public void onEmpty() {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        callback.onEmpty();
                    }
                });
            }

            @Override
            public void onLoaded(final ArrayList services, final String json) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();

                        // A null or empty result goes to onEmpty and leaves the category
                        // untouched.
                        if (services == null || services.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            // Caches both the service list and the raw JSON on the category. The
                            // JSON is what startServiceActivity passes to the next activity; the
                            // set calls write the same objects back into their lists.
                            NetworkGroup networkGroup = networkList.get(networkPosition);
                            ServiceCategory category = networkGroup.getCategories().get(categoryPosition);
                            category.setServices(services);
                            category.setServicesJson(json);

                            networkGroup.getCategories().set(categoryPosition, category);
                            networkList.set(networkPosition, networkGroup);
                            callback.onLoaded(services, json);
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        callback.onError(error);
                    }
                });
            }
        }, networkList.get(networkPosition).getId(), networkList.get(networkPosition).getCategories().get(categoryPosition).getId());
    }

    /**
     * The refresh icon belongs only to the tracker tab. The fragment swap runs later in a
     * main-handler post, so currentFragment and the help icon change only after this method
     * returns.
     */
    private void showTabFragment(final int itemId) {
        if (itemId == R.id.navTabTracker) {
            refreshIcon.setVisibility(View.VISIBLE);
        } else {
            refreshIcon.setVisibility(View.GONE);
        }

        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fragments are created lazily on a tab's first selection and cached for every
                    // later switch.
                    Fragment screenFragment = fragmentCache.get(itemId);

                    if (screenFragment == null) {
                        screenFragment = createFragmentForTab(itemId);
                        fragmentCache.put(itemId, screenFragment);
                    }

                    FragmentManager fragmentManager = ActivityGuestMain.this.getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // Fade in/out animation
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

                    // Hiding the previous tab instead of removing it keeps that fragment and its
                    // view alive for the next switch back.
                    if (currentFragment != null) transaction.hide(currentFragment);

                    // Check if the fragment is already added, else add it
                    Fragment candidateFragment = fragmentManager.findFragmentByTag(String.valueOf(itemId));
                    if (!screenFragment.isAdded() && candidateFragment == null) {
                        transaction.add(android.R.id.tabcontent, screenFragment, String.valueOf(itemId));
                    } else {
                        transaction.show(screenFragment);
                    }

                    currentFragment = screenFragment;
                    transaction.commit();

                    // Update help icon visibility based on selected tab
                    if (itemId == R.id.navTabMore) {
                        helpIcon.setVisibility(View.INVISIBLE);
                    } else {
                        helpIcon.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
            }
        });
    }

    /**
     * Starts a guided tour chosen by the visible tab's tag. The home tour points at header views
     * and bottom tabs found on the activity, while the tracker, services and shop tours look up
     * views inside the fragment's own root view. The More tab has no branch, matching its hidden
     * help icon. currentFragment and its tag must be non-null here.
     */
    private void showHelpShowcase() {
        View fragmentRootView = currentFragment.getView();
        if (currentFragment.getTag().equals(String.valueOf(R.id.navTabHome))) {
            new TapTargetSequence(this).targets(ShowcaseHelper.createTarget(this, findViewById(R.id.txtUserBalance), R.string.help_showcase_main_user_balance_title, R.string.help_showcase_main_user_balance_desc, true), ShowcaseHelper.createTarget(this, findViewById(R.id.imgIconUpdates), R.string.help_showcase_main_updates_title, R.string.help_showcase_main_updates_desc, true), ShowcaseHelper.createTarget(this, findViewById(R.id.navTabShop), R.string.help_showcase_main_add_balance_title, R.string.help_showcase_main_add_balance_desc, true), ShowcaseHelper.createTarget(this, findViewById(R.id.navTabServices), R.string.help_showcase_main_services_title, R.string.help_showcase_main_services_desc, true), ShowcaseHelper.createTarget(this, findViewById(R.id.navTabTracker), R.string.help_showcase_main_track_title, R.string.help_showcase_main_track_desc, true), ShowcaseHelper.createTarget(this, findViewById(R.id.navTabMore), R.string.help_showcase_main_menu_title, R.string.help_showcase_main_menu_desc, true)).start();
        } else if (currentFragment.getTag().equals(String.valueOf(R.id.navTabTracker))) {
            new TapTargetSequence(this).targets(ShowcaseHelper.createTarget(this, fragmentRootView.findViewById(R.id.layoutSearch), R.string.help_showcase_track_search_title, R.string.help_showcase_track_search_desc, false), ShowcaseHelper.createTarget(this, fragmentRootView.findViewById(R.id.imgFilter), R.string.help_showcase_track_filter_title, R.string.help_showcase_track_filter_desc, false), ShowcaseHelper.createTarget(this, fragmentRootView.findViewById(R.id.imgSort), R.string.help_showcase_track_sort_title, R.string.help_showcase_track_sort_desc, false)).start();
        } else if (currentFragment.getTag().equals(String.valueOf(R.id.navTabServices))) {
            new TapTargetSequence(this).targets(ShowcaseHelper.createTarget(this, fragmentRootView.findViewById(R.id.txtTitle), R.string.help_showcase_networks_list_title, R.string.help_showcase_networks_list_desc, false)).start();
        } else if (currentFragment.getTag().equals(String.valueOf(R.id.navTabShop))) {
            new TapTargetSequence(this).targets(ShowcaseHelper.createTarget(this, fragmentRootView.findViewById(R.id.txtDesc), R.string.help_showcase_shop_title, R.string.help_showcase_shop_desc, false)).start();
        }
    }

    /**
     * Example: with a hint shown at t=10000 ms, a press at 11500 exits because 12000 > 11500; a
     * press at 12500 shows the hint again and restarts the window from 12500.
     */
    private void handleBackExit() {
        boolean doubleTap = lastBackPressTime + 2000 > System.currentTimeMillis();
        if (doubleTap) {
            ViewUtils.exitApp(this);
        } else {
            ToastUtils.show(this, R.string.exit_app_help, 2, true);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Clears the UserSession listener, then asks the cached home fragment to refresh. If home is
     * not cached, the null or failed cast is only logged.
     */
    public void refreshHome() {
        UserSession.setListener(null);
        try {
            HomeFragment screenFragment = (HomeFragment) fragmentCache.get(R.id.navTabHome);
            screenFragment.refresh();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Opens a two-column dialog of the chosen network's categories; a tap dismisses it and goes on
     * to startServiceActivity with service id 0. loadData runs first so that networkList is filled
     * even on a cold start before networkPosition is read. A network without categories gets a
     * toast instead of a dialog.
     */
    public void showNetworkServices(final int networkPosition) {
        if (pendingState != null && !pendingState.isFinished()) {
            MessageDialog messageDialog = new MessageDialog(getActivity());
            messageDialog.showMessage(pendingState.getMessage());
            return;
        }

        loadData(new DataLoadCallback() {
            @Override
            public void onEmpty() {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                    }
                });
            }

            @Override
            public void onLoaded(ArrayList groups, ArrayList topBanners, ArrayList listBanners, PendingRequestState state) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!networkList.get(networkPosition).isEmpty()) {
                                serviceDialog = new ServiceDialog(getActivity());

                                serviceDialog.titleView.setText(getString(R.string.select_service, networkList.get(networkPosition).getTitle()));
                                serviceDialog.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                                serviceDialog.recyclerView.setAdapter(new ServiceSelectionAdapter(getActivity(), networkList.get(networkPosition).getCategories(), new ClickListener() {
                                    @Override
                                    public void onItemHighlight(int position) {
                                    }

                                    @Override
                                    public void onItemClick(int position) {
                                        serviceDialog.dismiss();
                                        // The click position is a category index, because the
                                        // adapter was built from this network's category list.
                                        startServiceActivity(networkPosition, position, 0);
                                    }
                                }));
                                serviceDialog.show();
                            } else {
                                ToastUtils.show(getActivity(), R.string.direct_buy_service_empty, 2, false);
                            }
                        } catch (Exception e) {
                            ErrorLogger.logError(e);
                            ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                    }
                });
            }
        }, true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from ApplicationLoader before attaching, so the
        // resources this activity loads use that locale.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, ApplicationLoader.getLocale(newBase)));
    }

    /**
     * Empties the shared group list so the next loadData fetches again, then resets the cached
     * home fragment; a missing home fragment is only logged. Banners and pendingState are left as
     * they are.
     */
    public void resetHomeData() {
        networkList.clear();
        try {
            HomeFragment screenFragment = (HomeFragment) fragmentCache.get(R.id.navTabHome);
            screenFragment.reset();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Fetches network groups only when the shared list is empty. Otherwise it calls the callback
     * at once, on the caller's thread, with the cached lists, so callers get their result either
     * synchronously or through a main-handler post.
     */
    public void loadData(final DataLoadCallback callback, boolean showLoading) {
        if (isNetworkListEmpty()) {
            // A fresh list is put in place before the request so the results from onLoaded are
            // appended to an empty list.
            networkList = new ArrayList<>();

            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);

            if (showLoading) loadingDialog.show();

            ApiClient.getInstance().fetchData(getActivity(), new DataLoadCallback() {
                @Override
                public void onEmpty() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            callback.onEmpty();
                        }
                    });
                }

                @Override
                public void onLoaded(final ArrayList networkGroups, final ArrayList topBanners, final ArrayList listBanners, final PendingRequestState state) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // The balance is refreshed on every loaded response, even one with no
                            // groups.
                            updateBalance();
                            if (networkGroups != null && !networkGroups.isEmpty()) {
                                networkList.addAll(networkGroups);

                                if (topBanners != null && !topBanners.isEmpty()) {
                                    topBannerList.clear();
                                    topBannerList.addAll(topBanners);
                                }

                                if (listBanners != null && !listBanners.isEmpty()) {
                                    listBannerList.clear();
                                    listBannerList.addAll(listBanners);
                                }

                                pendingState = state;
                                // The callback gets the groups just returned but the shared banner
                                // lists, which still hold earlier banners when this response had
                                // none.
                                callback.onLoaded(networkGroups, topBannerList, listBannerList, pendingState);
                            } else {
                                // No groups counts as empty. networkList stays empty, so the next
                                // call fetches again.
                                callback.onEmpty();
                            }
                        }
                    });
                }

                @Override
                public void onError(final String error) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            callback.onError(error);
                        }
                    });
                }
            });
        } else {
            callback.onLoaded(networkList, topBannerList, listBannerList, pendingState);
        }
    }

    /**
     * Makes sure networkList is loaded before a category is looked up, then defers to
     * loadServicesForCategory. The group fetch always shows its loading dialog; showLoading only
     * governs the services request. onEmpty and onError from the group fetch are passed straight
     * to the services callback.
     */
    public void loadDataThenCheck(final ServicesLoadCallback callback, final int networkPosition, final int categoryPosition, final boolean showLoading) {
        if (isNetworkListEmpty()) {
            loadData(new DataLoadCallback() {
                @Override
                public void onEmpty() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onEmpty();
                        }
                    });
                }

                @Override
                public void onLoaded(final ArrayList networkGroups, final ArrayList topBanners, final ArrayList listBanners, final PendingRequestState state) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            loadServicesForCategory(callback, networkPosition, categoryPosition, showLoading);
                        }
                    });
                }

                @Override
                public void onError(final String error) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(error);
                        }
                    });
                }
            }, true);
        } else {
            loadServicesForCategory(callback, networkPosition, categoryPosition, showLoading);
        }
    }

    public String getSharedUrl() {
        return sharedUrl;
    }

    /**
     * While a pending request is unfinished, this only shows its message. Otherwise it loads
     * groups and the category's services, then starts ActivityGuestSelectService with network and
     * category details, the service id and the services JSON, under request code 105, which
     * onActivityResult checks. A load error shows the empty-service toast, not the generic retry
     * toast.
     */
    public void startServiceActivity(final int networkPosition, final int categoryPosition, final int serviceId) {
        if (pendingState != null && !pendingState.isFinished()) {
            MessageDialog messageDialog = new MessageDialog(getActivity());
            messageDialog.showMessage(pendingState.getMessage());
        } else {
            loadDataThenCheck(new ServicesLoadCallback() {
                @Override
                public void onEmpty() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                        }
                    });
                }

                @Override
                public void onLoaded(final ArrayList services, final String json) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), ActivityGuestSelectService.class);
                            intent.putExtra("category_id", networkList.get(networkPosition).getCategories().get(categoryPosition).getId());
                            intent.putExtra("category_title", networkList.get(networkPosition).getCategories().get(categoryPosition).getTitle());
                            intent.putExtra("network_id", networkList.get(networkPosition).getId());
                            intent.putExtra("network_title", networkList.get(networkPosition).getTitle());
                            intent.putExtra("network_url_base", networkList.get(networkPosition).getUrlBase());
                            intent.putExtra("network_icon", networkList.get(networkPosition).getIcon());
                            intent.putExtra("service_id", serviceId);
                            // The JSON was stored on the category by loadServicesForCategory,
                            // either earlier or just now, before onLoaded ran.
                            intent.putExtra("services_json", networkList.get(networkPosition).getCategories().get(categoryPosition).getServicesJson());
                            startActivityForResult(intent, 105);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getActivity(), R.string.direct_buy_service_empty, 2, false);
                        }
                    });
                }
            }, networkPosition, categoryPosition, true);
        }
    }

    /**
     * Also true when the list is null, so callers never need their own null check.
     */
    public boolean isNetworkListEmpty() {
        return networkList == null || networkList.isEmpty();
    }

    public boolean hasSharedUrl() {
        return !ViewUtils.isEmpty(sharedUrl);
    }

    /**
     * Turns network and category ids into positions once networkList is loaded. A categoryId of
     * zero or less, or a network without categories, opens the network's category dialog;
     * otherwise a matching category goes to startServiceActivity with serviceId. An unknown
     * network or category id does nothing.
     */
    public void selectServiceByIds(final int networkId, final int categoryId, final int serviceId) {
        if (pendingState != null && !pendingState.isFinished()) {
            MessageDialog messageDialog = new MessageDialog(getActivity());
            messageDialog.showMessage(pendingState.getMessage());
        } else {
            loadData(new DataLoadCallback() {
                @Override
                public void onEmpty() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                        }
                    });
                }

                @Override
                public void onLoaded(ArrayList groups, ArrayList topBanners, ArrayList listBanners, PendingRequestState state) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Create dummy object to search in arraylist
                                NetworkGroup networkGroup = new NetworkGroup();
                                networkGroup.setId(networkId);
                                // indexOf compares with equals, and the probe carries only an id,
                                // so a match is found only when NetworkGroup equality rests on the
                                // id; the same holds for the category probe below.
                                int networkPosition = networkList.indexOf(networkGroup);
                                if (networkPosition >= 0) {
                                    if (categoryId <= 0 || networkList.get(networkPosition).isEmpty()) {
                                        showNetworkServices(networkPosition);
                                    } else {
                                        // Create dummy object to search in arraylist
                                        ServiceCategory category = new ServiceCategory();
                                        category.setId(categoryId);

                                        int categoryPosition = networkList.get(networkPosition).getCategories().indexOf(category);
                                        if (categoryPosition >= 0) {
                                            startServiceActivity(networkPosition, categoryPosition, serviceId);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                ErrorLogger.logError(e);
                                ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                            }
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                        }
                    });
                }
            }, true);
        }
    }

    /**
     * Shows 0 without changing the stored balance. Before onCreate has found the view, the call
     * throws and is only logged.
     */
    public void resetBalanceText() {
        try {
            userBalanceView.setText("0");
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Selects a tab through the nav bar. For the tracker it also fires the registered refresh
     * listener with position 0, the same call the refresh icon makes. Errors here are printed, not
     * sent to ErrorLogger.
     */
    public void selectTab(int itemId) {
        try {
            bottomNavBar.setSelectedTab(itemId);
            if (itemId == R.id.navTabTracker && refreshListener != null) {
                refreshListener.onItemClick(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one listener, replaced by each call and shared by the refresh icon and selectTab.
     */
    public void setRefreshListener(ClickListener clickListener) {
        refreshListener = clickListener;
    }

    /**
     * Only an OK result for request 105 is handled: goToShop takes priority over track, and with
     * neither flag the balance is refreshed. data must be non-null for an OK result, since its
     * extras are read directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105 && resultCode == RESULT_OK) {
            boolean openShop = data.getBooleanExtra("goToShop", false);
            boolean openTracker = data.getBooleanExtra("track", false);
            if (openShop) {
                selectTab(R.id.navTabShop);
            } else if (openTracker) {
                selectTab(R.id.navTabTracker);
            } else {
                updateBalance();
            }
        }
    }

    /**
     * On the home tab, back goes to the double-press exit; on any other tab it returns to home.
     * Objects.equals handles a null tag, and if anything throws, the exit logic runs as a
     * fallback.
     */
    @Override
    public void onBackPressed() {
        try {
            if (currentFragment != null && Objects.equals(currentFragment.getTag(), String.valueOf(R.id.navTabHome))) {
                handleBackExit();
            } else {
                selectTab(R.id.navTabHome);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handleBackExit();
        }
    }

    /**
     * Window flags and hiding the action bar come before super.onCreate and setContentView. The
     * extras may carry a shared URL and a forceLogin flag. The deep link is handled before the
     * views are looked up, and a few steps later the header text is set from UserSession, so a
     * balance stored by the link still appears.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideActionBar();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_main);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("urlShared")) {
                sharedUrl = bundle.getString("urlShared");
            }

            if (bundle.containsKey("forceLogin") && bundle.getBoolean("forceLogin")) {
                askLogin();
            }
        }

        handleDeepLink(getIntent());

        try {
            userBalanceView = (TextView) findViewById(R.id.txtUserBalance);
            ViewUtils.applyTextSize(userBalanceView, 15F);
            userBalanceView.setText(UserSession.getBalanceText(this));
            userBalanceView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    selectTab(R.id.navTabShop);
                }
            });

            refreshIcon = (ImageView) findViewById(R.id.imgIconRefresh);
            refreshIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (refreshListener != null) {
                        refreshListener.onItemClick(0);
                    }
                }
            });

            // The help-icon intro is shown once per install: the flag is cleared before the tour
            // starts, so an interrupted tour is not repeated.
            if (PreferenceUtils.getBoolean(this, "GUEST_INTRO_FIRST", Boolean.TRUE)) {
                PreferenceUtils.putBoolean(this, "GUEST_INTRO_FIRST", Boolean.FALSE);

                TapTargetView.showFor(this, ShowcaseHelper.createTarget(this, findViewById(R.id.imgIconHelp), R.string.help_showcase_icon_title, R.string.help_showcase_icon_desc, true), new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView tapTargetView) {
                        super.onTargetClick(tapTargetView);
                    }
                });
            }

            helpIcon = (ImageView) findViewById(R.id.imgIconHelp);
            helpIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showHelpShowcase();
                }
            });

            updatesLayout = (FrameLayout) findViewById(R.id.flUpdates);
            updateCountView = (TextView) findViewById(R.id.txtUpdateCount);
            // Fixes the badge at 18 by 18 dp so a count of one or two digits fits the same circle.
            updateCountView.getLayoutParams().width = ViewUtils.dpToPx(18F);
            updateCountView.getLayoutParams().height = ViewUtils.dpToPx(18F);
            ViewUtils.applyTextSize(updateCountView, 10F);

            // Updates load asynchronously. The badge and the click handler are set only when the
            // result arrives, and an empty or failed load hides the whole updates area.
            ApiClient.getInstance().loadUpdates(this, new UpdatesCallback() {
                @Override
                public void onUpdates(final ArrayList updates) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (updates != null && !updates.isEmpty()) {
                                int lastId = PreferenceUtils.getInt(ActivityGuestMain.this, "SERVICES_UPDATES_LAST_ID", 0);
                                // Example: with a stored last id of 40, a newest id of 47 shows 7,
                                // and a newest id of 60 gives 20, capped to 10. When nothing is
                                // newer, no badge appears, but the list can still be opened.
                                if (((ServiceUpdate) updates.get(0)).getId() > lastId) {
                                    int newCount = ((ServiceUpdate) updates.get(0)).getId() - lastId;
                                    if (newCount > 10) newCount = 10;

                                    updateCountView.setText(String.valueOf(newCount));
                                    updateCountView.setVisibility(View.VISIBLE);
                                }

                                updatesLayout.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View view) {
                                        showServiceUpdates(updates);
                                    }
                                });
                            } else {
                                updatesLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onEmpty() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            updatesLayout.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            updatesLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // Bottom navigation
            bottomNavBar = (BottomNavBar) findViewById(R.id.bnvMenu);

            // Home fragment
            Fragment screenFragment = createFragmentForTab(R.id.navTabHome);
            // The launch extras reach the home fragment as its arguments; bundle may be null here.
            screenFragment.setArguments(bundle);
            fragmentCache.put(R.id.navTabHome, screenFragment);

            // Add fragment to activity layout
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Home is added directly, not through showTabFragment, and cached under the same id,
            // so later switches back to home show this instance.
            fragmentTransaction.add(android.R.id.tabcontent, screenFragment, String.valueOf(R.id.navTabHome)).commit();
            currentFragment = screenFragment;

            // Set bottom navigation
            bottomNavBar.setBottomNavigationListener(new BottomNavBar.NavigationListener() {
                @Override
                public boolean onTabSelected(MenuItem item) {
                    // The tab switch itself is delegated; the return value goes back to
                    // BottomNavBar.
                    showTabFragment(item.getItemId());
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing instance that receives a new intent repeats the forceLogin and deep-link
     * handling for that intent. getIntent still returns the first intent, since setIntent is not
     * called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("forceLogin", false)) {
            askLogin();
        }
        handleDeepLink(intent);
    }

    /**
     * After a login, the balance is refreshed and the group list is cleared, so the next loadData
     * fetches data for the new session.
     */
    private void askLogin() {
        new ForceLoginDialog(getActivity(), new ForceLoginListener() {
            @Override
            public void onLoggedIn() {
                updateBalance();
                resetHomeData();
            }
        }).show();
    }

    /**
     * Applies the activity_in transition pair as this screen is left.
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_in_in, R.anim.activity_in_out);
    }

    /**
     * Re-reads the balance on every return, which picks up changes made while another activity was
     * in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBalance();
    }

    /**
     * Copies the session's balance text into the header. Before the view is found, the call throws
     * and is only logged.
     */
    public void updateBalance() {
        try {
            userBalanceView.setText(UserSession.getBalanceText(this));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }
}
