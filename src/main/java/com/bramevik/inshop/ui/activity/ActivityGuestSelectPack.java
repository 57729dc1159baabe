/*
 * Receives one network and one service through the launching Intent, requests that service's packs
 * from ApiClient and shows them in a two-column grid behind a placeholder pack. The screen
 * switches between loading, reload and content layouts, and every switch and list change is posted
 * to the main handler so network callbacks can trigger them from their own thread. Clicking a pack
 * hands all network and service data plus the pack's count to ActivityGuestNewOrder through
 * resultLauncher. An OK result from that screen is passed up and this screen finishes. The toolbar
 * balance is filled when the menu is built and refreshed on every resume.
 */
package com.bramevik.inshop.ui.activity;

import model.OrderInfo;
import model.PackItem;
import model.ServiceItem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.bramevik.inshop.core.ApplicationLoader;

import helper.ImageLoadHelper;
import helper.NetworkUtils;
import helper.ShowcaseHelper;

import listener.ClickListener;

import adapter.PackAdapter;

import dialog.MessageDialog;

import util.ErrorLogger;
import util.ToastUtils;
import util.ViewUtils;

import session.UserSession;

import api.ApiClient;

import callback.ServiceLoadCallback;

import java.util.ArrayList;

public class ActivityGuestSelectPack extends ActivityEnhanced {

    /**
     * Backing list shared with PackAdapter and mutated in place; after a load its first entry is
     * the placeholder pack with price, count and id 0, followed by the loaded packs.
     */
    private final ArrayList<PackItem> packs = new ArrayList<>();
    /**
     * Filled from the launching extras in onCreate; its id selects which packs are requested, and
     * all its fields are forwarded to the order screen.
     */
    private final ServiceItem service = new ServiceItem();
    private int networkId;
    private String networkTitle;
    private String networkUrlBase;
    private String networkIcon;
    private int categoryId;
    /**
     * Stays null unless the launching extras contain order_link; openOrder forwards it only when
     * it is non-empty.
     */
    private String orderLink = null;
    private ConstraintLayout loadingLayout;
    private LinearLayout reloadLayout;
    private LinearLayout contentLayout;
    private PackAdapter adapter;
    private TextView balanceView;

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires; openOrder launches through it.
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
                            // Only RESULT_OK is acted on; a cancelled order screen leaves this
                            // screen open so another pack can be chosen.
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null) {
                                    Intent data = result.getData();
                                    // Passing the returned Intent up unchanged and finishing lets
                                    // the result travel on to whichever screen launched this one.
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
     * Offline, no request is made and the reload layout shows check_connection. Otherwise the
     * loading layout appears and ApiClient is asked for the packs of service.getId(); success goes
     * straight to showPacks, which posts to the main thread itself, while the message and error
     * callbacks post their own handling.
     */
    private void loadPacks() {
        if (NetworkUtils.isConnected(this)) {
            showLoading();
            // Emptied before each request so that a retry from the try-again button rebuilds the
            // list rather than appending a second placeholder and a second copy of the packs.
            packs.clear();
            ApiClient.getInstance().requestPacks(this, new ServiceLoadCallback() {
                @Override
                public void onSuccess(ArrayList loadedPacks, OrderInfo orderInfo) {
                    showPacks(loadedPacks, orderInfo);
                }

                @Override
                public void onMessage(String message) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // A message of Empty counts as a load with no packs: showPacks(null,
                            // null) still shows the content, holding only the placeholder. Any
                            // other message is shown as a retryable error.
                            if (message.equals("Empty"))
                                showPacks(null, null);
                            else
                                showError(R.string.try_again_error);
                        }
                    });
                }

                @Override
                public void onError() {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showError(R.string.try_again_error);
                        }
                    });
                }
            }, service.getId());

        } else showError(R.string.check_connection);
    }

    /**
     * Builds the order screen's Intent from the network fields, the pack count and every service
     * field, then launches it through resultLauncher so an OK result comes back here. Any
     * exception while building or launching is printed and reported with a try_again_error toast.
     */
    private void openOrder(int packCount) {
        try {
            Intent intent = new Intent(getActivity(), ActivityGuestNewOrder.class);
            intent.putExtra("network_id", networkId);
            intent.putExtra("network_title", networkTitle);
            intent.putExtra("network_url_base", networkUrlBase);
            intent.putExtra("network_icon", networkIcon);
            intent.putExtra("category_id", categoryId);
            // The count of the clicked pack; clicking the placeholder passes 0.
            intent.putExtra("pack_count", packCount);
            intent.putExtra("service_id", service.getId());
            intent.putExtra("service_icon", service.getIcon());
            intent.putExtra("service_title", service.getTitle());
            intent.putExtra("service_price", service.getPrice());
            intent.putExtra("service_price_off", service.getPriceOff());
            intent.putExtra("service_min", service.getMin());
            intent.putExtra("service_max", service.getMax());
            intent.putExtra("service_need_custom_data", service.needsCustomData());
            intent.putExtra("service_description", service.getDescription());
            intent.putExtra("service_average_time", service.getAverageTime());
            intent.putExtra("service_url_example", service.getUrlExample());
            intent.putExtra("service_url_help", service.getUrlHelp());
            // Left out when null or empty, so the order screen receives no order_link extra at all
            // rather than a blank one.
            if (!ViewUtils.isEmpty(orderLink))
                intent.putExtra("order_link", orderLink);
            resultLauncher.launch(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
        }
    }

    /**
     * Posted so it can be called from network callbacks; it sets the message first and then leaves
     * only the reload layout visible, whose button calls loadPacks again.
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

    /**
     * Runs on the main thread: adds the placeholder, then the loaded items if any, and reports
     * every position as inserted. For example, three loaded packs give a list of four and
     * notifyItemRangeInserted(0, 4). showContent is posted again from here, so the layout switch
     * runs after this block. A non-empty message in orderInfo is then shown in a MessageDialog.
     */
    private void showPacks(ArrayList items, OrderInfo orderInfo) {
        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                PackItem item = new PackItem();
                item.setPrice(0);
                item.setCount(0);
                item.setId(0);
                packs.add(item);
                if (items != null)
                    packs.addAll(items);
                // Reporting all positions from 0 as new relies on loadPacks having emptied the
                // list before the request.
                adapter.notifyItemRangeInserted(0, packs.size());
                showContent();

                if (orderInfo != null && !ViewUtils.isEmpty(orderInfo.getMessage())) {
                    MessageDialog dialog = new MessageDialog(getActivity());
                    dialog.showMessage(orderInfo.getMessage());
                }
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
     * Copies the network and service fields from the extras, then binds views and the grid, and
     * starts the first load. With no extras, finish() only schedules closing, so the rest still
     * runs with default field values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.select_pack);
        setContentView(R.layout.activity_guest_select_pack);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            networkId = extras.getInt("network_id");
            networkTitle = extras.getString("network_title");
            networkUrlBase = extras.getString("network_url_base");
            networkIcon = extras.getString("network_icon");
            categoryId = extras.getInt("category_id");
            service.setId(extras.getInt("service_id"));
            service.setTitle(extras.getString("service_title"));
            service.setPrice(extras.getInt("service_price"));
            service.setPriceOff(extras.getInt("service_price_off"));
            service.setMin(extras.getInt("service_min"));
            service.setMax(extras.getInt("service_max"));
            service.setIcon(extras.getString("service_icon"));
            service.setNeedCustomData(extras.getBoolean("service_need_custom_data"));
            service.setDescription(extras.getString("service_description"));
            service.setAverageTime(extras.getString("service_average_time"));
            service.setUrlExample(extras.getString("service_url_example"));
            service.setUrlHelp(extras.getString("service_url_help"));

            if (extras.containsKey("order_link"))
                orderLink = extras.getString("order_link");
        } else finish();

        loadingLayout = (ConstraintLayout) findViewById(R.id.llLoading);
        reloadLayout = (LinearLayout) findViewById(R.id.llReload);
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        RecyclerView rvList = (RecyclerView) findViewById(R.id.rvList);
        // Two packs per row.
        rvList.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new PackAdapter(this, packs, service, new ClickListener() {
            @Override
            public void onItemClick(int index) {
                // The index is a position in packs, so position 0 is the placeholder and opens the
                // order with a count of 0.
                openOrder(packs.get(index).getCount());
            }

            @Override
            public void onInfoClick(int index) {

            }
        });
        rvList.setAdapter(adapter);
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ViewUtils.applyTextSize(txtTitle, 15);
        txtTitle.setText(service.getTitle());

        ImageView imgIconNetwork = (ImageView) findViewById(R.id.imgIconNetwork);
        // The icon is forced to 28 dp square in code before the image is loaded into it.
        imgIconNetwork.getLayoutParams().width = ViewUtils.dpToPx(28);
        imgIconNetwork.getLayoutParams().height = ViewUtils.dpToPx(28);
        ImageLoadHelper.getInstance().loadInto(this, networkIcon, imgIconNetwork);
        ViewUtils.applyTextSize((TextView) findViewById(R.id.txtError), 15);
        Button btnTryAgain = (Button) findViewById(R.id.btnTryAgain);
        ViewUtils.applyTextSize(btnTryAgain, 15);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPacks();
            }
        });
        // First load; later loads come only from the try-again button.
        loadPacks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_help_balance, menu);
        try {
            // The balance text lives inside the action view of itemBalance; if the lookup fails
            // the error is logged, balanceView stays unset and the menu is still shown.
            balanceView = (TextView) menu.findItem(R.id.itemBalance).getActionView().findViewById(R.id.txtUserBalance);
            ViewUtils.applyTextSize(balanceView, 13);
            balanceView.setText(UserSession.getBalanceText(getActivity()));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemHelp) {
            TapTargetSequence tapTargetSequence = new TapTargetSequence(getActivity());
            // A single showcase target pointing at the help item.
            tapTargetSequence.targets(ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.itemHelp), R.string.help_showcase_select_pack_title, R.string.help_showcase_select_pack_order_desc, true)
            ).start();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Any exception is ignored, which covers a resume before the menu has set balanceView or
        // after its lookup failed.
        try {
            balanceView.setText(UserSession.getBalanceText(this));
        } catch (Exception ignored) {
        }
        super.onResume();
    }
}
