/*
 * Runs a single in-app purchase through the Bazaar billing service and reports the outcome to the
 * activity that started it. onCreate reads the item type, product id, pack type, offer code and
 * transaction id from the intent extras. It then checks for a network connection and the installed
 * Bazaar package, sets up BillingHelper, and once setup finishes either launches a purchase flow
 * or queries the inventory. Purchase results come back through onActivityResult to the helper and
 * then to purchaseListener. Consumable purchases are verified with the server through
 * PaymentVerifyListener and its chain of main-handler tasks, and every path ends in
 * finishWithResult or a cancel result.
 */
package com.bramevik.inshop.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.util.BillingHelper;
import com.bramevik.inshop.util.Inventory;
import com.bramevik.inshop.util.Purchase;

import helper.LocaleContextWrapper;
import helper.NetworkUtils;

import listener.ConsumeCallback;

import com.bramevik.inshop.util.IabResult;

import util.ToastUtils;
import util.ViewUtils;

import api.ApiClient;

public class ActivityPaymentCafebazaar extends Activity {

    /**
     * Key passed to the BillingHelper constructor; it is set in onCreate from an embedded encoded
     * string before setup starts.
     */
    private String publicKey;
    /**
     * Payload created in the setup callback for each flow and passed to launchPurchaseFlow; for
     * CheckNonConsumable it is created but no flow is launched.
     */
    private String developerPayload;
    /**
     * Filled from the intent extras in onCreate. productId, packType, offerCode and transactionId
     * are all sent to the server by verifyPurchase, and productId must match the product id of the
     * returned purchase.
     */
    private String productId = null;
    private int packType = 0;
    private String offerCode = null;
    private int transactionId = 0;
    // The helper object
    static BillingHelper billingHelper;
    /**
     * Chooses the flow in the setup callback: "Consumable", "NonConsumable" or
     * "CheckNonConsumable". Any other value, including a missing extra, shows an error and
     * finishes with status 0.
     */
    private String itemType;

    /**
     * Used only for CheckNonConsumable; a failed query finishes with status 0, while a successful
     * query leaves the activity open.
     */
    BillingHelper.QueryInventoryListener inventoryListener = new BillingHelper.QueryInventoryListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("ActivityCafebazaar", "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.d("ActivityCafebazaar", "Failed to query inventory: " + result);
                finishWithResult(0, null);
            }
        }
    };

    // Callback for when a purchase is finished
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        // Reached through billingHelper.handleActivityResult in onActivityResult. A failed result
        // ends with status 0, and a success is accepted only when the returned product id equals
        // productId.
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("ActivityCafebazaar", "Purchase finished1: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Log.d("ActivityCafebazaar", "Error purchasing: " + result);
                ToastUtils.show(getActivity(), R.string.shop_payment_error, 2, false);
                finishWithResult(0, null);
                return;
            } else {
                Log.d("ActivityCafebazaar", "Purchase successful.");


                if (purchase.getProductId().equals(productId)) {
                    Log.i("ActivityCafebazaar","back of bazaar ok.");
                    purchase.getPurchaseState();

                    // NonConsumable purchases are consumed at once and finish with 1 or 0
                    // depending on the consume callback, whereas Consumable purchases are verified
                    // with the server first.
                    if ("NonConsumable".equals(itemType)) {
                        consumePurchase(null, null, null, new ConsumeCallback() {
                            @Override
                            public void onConsumed() {
                                // finishWithResult is always run through the main handler from
                                // these callbacks.
                                ApplicationLoader.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishWithResult(1,null);
                                    }
                                });

                            }

                            @Override
                            public void onConsumeFailed() {
                                ApplicationLoader.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishWithResult(0,null);
                                    }
                                });
                            }
                        });


                    } else if ("Consumable".equals(itemType)) {
                        verifyPurchase(purchase);
                    }

                } else {
                    Log.i("ActivityCafebazaar","back of bazaar Fail.");
                    finishWithResult(0, null);
                }


            }
        }
    };

    /**
     * Builds a Purchase from the signature, JSON data and request id and consumes it
     * asynchronously through the shared billingHelper. onConsumed is posted to the main handler
     * whether or not the consume result is a success. onConsumeFailed is called only when building
     * the Purchase or starting the consume throws, and then on the calling thread.
     */
    final void consumePurchase(String signature, String jsonData, String rqID, ConsumeCallback consumeCallBack) {
        try {
            final Purchase purchase = new Purchase(signature, jsonData, rqID);

            billingHelper.consumeAsync(purchase, new BillingHelper.ConsumeFinishedListener() {

                @Override
                public void onConsumeFinished(final Purchase purchase, final IabResult result) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                Log.d("ActivityCafebazaar", "consumeFinishedListener tr.");
                            } else {
                                Log.d("ActivityCafebazaar", "consumeFinishedListener fl.");
                            }
                            consumeCallBack.onConsumed();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            consumeCallBack.onConsumeFailed();
        }
    }


    final Activity getActivity() {
        return ActivityPaymentCafebazaar.this;
    }

    /**
     * Every outcome ends here. Status 0 means failure, 1 means success and 2 comes from the
     * token-already-known path; chargeAmount is non-null only for a verified consumable. The
     * Android result code is always RESULT_OK, so callers must read the status extra.
     */
    final void finishWithResult(int status, String chargeAmount) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("status", status);
        returnIntent.putExtra("chargeAmount", chargeAmount);
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Sends the purchase token to the server with the transaction, product, pack type and offer
     * code, and PaymentVerifyListener handles the reply. A null purchase or token finishes with
     * status 0 without any server call.
     */
    private void verifyPurchase(Purchase p) {

        if (p != null) {
            if (p.getToken() != null) {
                String purchaseToken = p.getToken();
                ApiClient.getInstance().verifyPayment(this.getActivity(), new PaymentVerifyListener(ActivityPaymentCafebazaar.this, p), transactionId, productId, purchaseToken, packType, offerCode);
            } else {
                finishWithResult(0, null);
            }
        } else {
            finishWithResult(0, null);
        }
    }


    /**
     * Wraps the base context with the locale from ApplicationLoader so resources in this activity
     * follow it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, ApplicationLoader.getLocale(newBase)));
    }

    /**
     * A cancelled billing screen returns RESULT_CANCELED with an empty intent and no status extra.
     * Other results go to billingHelper, which calls purchaseListener. Any exception shows an
     * error and ends with status 0 on the main handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
                return;
            } else {
                // Pass on the activity result to the helper for handling
                if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {

                    // not like handling by us, pass it on to the parent
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Exception excp) {
            ApplicationLoader.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getActivity(), R.string.shop_payment_error, 2, false);
                    finishWithResult(0, null);

                }
            });
        }
    }

    /**
     * The extras are read before setup because the setup callback relies on itemType and
     * productId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_market_payment);

        publicKey = NetworkUtils.decode("DEviDu1bmeNdE3fhE0vsm0BBBEjbEFFbADBhn0feA0j0N0TcMxNeBvJGD1bhoDNeDgfzLvaWoHFWJC9WLtBCEvyWGvfYmtNvJhzpmZFcCDIXJDjFK1nkN3JIJY80MwJfNHBZDFvoDC9zA28YmGWYK091n05EMEjCFwvZJgW3JgXQBgNtEffwn1N5BDnbmvNsoHziAEThD29wk2fyLFe1JG1fE21rLYT1CGvJEe9sGff0JdvZLuJbIu94MHBnIG4YC0TQFG1vDtmYn2r0JHr6FEN2n1BDAZnXmvnYCeTuFte1FwnmC1rlOwu2IDJoDwJvBuNXFvNvCw5UC1znDgq3Au9zMHfnNFNbL0nlFtfzM0nbN0FbAFe9pA==");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("API_TYPE")) {
                itemType = extras.getString("API_TYPE");
            }
            if (extras.containsKey("PAY_PACK")) {
                productId = extras.getString("PAY_PACK");
            }
            if (extras.containsKey("PACK_TYPE")) {
                packType = extras.getInt("PACK_TYPE");
            }
            if (extras.containsKey("offerCode")) {
                offerCode = extras.getString("offerCode");
            }
            if (extras.containsKey("transactionId")) {
                transactionId = extras.getInt("transactionId");
            }
        }

        // Billing is set up only when both checks pass. Otherwise the missing package takes
        // precedence over the missing connection in the toast, and the activity ends with status
        // 0.
        if (NetworkUtils.isConnected(this) && ViewUtils.isPackageInstalled(getApplicationContext(), "com.farsitel.bazaar")) {
            try {

                // Assigned to the static field, so consumePurchase uses the helper created by the
                // most recent onCreate.
                billingHelper = new BillingHelper(this, publicKey);
                Log.d("ActivityCafebazaar", "Starting setup.");
                // Start setup. This is asynchronous and the specified listener
                // will be called once setup completes.
                billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                    @Override
                    public void onSetupFinished(IabResult result) {

                        Log.d("ActivityCafebazaar", "Setup finished.");
                        if (!result.isSuccess()) {
                            // There was a problem.
                            ToastUtils.show(getActivity(), R.string.shop_setup_error, 2, false);
                            Log.d("ActivityCafebazaar", "Problem setting up In-app Billing: " + result);
                            finishWithResult(0, null);
                            return;
                        } else {

                            Log.d("ActivityCafebazaar", "Start For Billing ");
                        }

                        // Setup has succeeded at this point; both purchase types launch with
                        // request code 0 and the same listener.
                        if ("Consumable".equals(itemType) && !"".equals(productId)) {
                            // process starting
                            try {
                                developerPayload = ViewUtils.createConsumablePayload();
                                billingHelper.launchPurchaseFlow(getActivity(), productId, 0, purchaseListener, developerPayload);

                            } catch (Exception excp) {
                                excp.printStackTrace();
                                Log.d("ActivityCafebazaar", "Start For Consumable  Billing Failed");
                                ToastUtils.show(getActivity(), R.string.shop_payment_error, 2, false);
                                finishWithResult(0, null);
                            }
                        } else if ("NonConsumable".equals(itemType)) {
                            try {
                                developerPayload = ViewUtils.createNonConsumablePayload();
                                billingHelper.launchPurchaseFlow(getActivity(), productId, 0, purchaseListener, developerPayload);

                            } catch (Exception excp) {
                                excp.printStackTrace();
                                Log.d("ActivityCafebazaar", "Start For NonConsumable Billing Failed");
                                ToastUtils.show(getActivity(), R.string.shop_payment_error, 2, false);
                                finishWithResult(0, null);
                            }

                        } else if ("CheckNonConsumable".equals(itemType)) {
                            // Only the inventory is queried here; inventoryListener finishes the
                            // activity only on failure.
                            developerPayload = ViewUtils.createNonConsumablePayload();
                            billingHelper.queryInventoryAsync(inventoryListener);
                        } else {
                            ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                            finishWithResult(0, null);
                        }
                    }
                });
            } catch (Exception ex) {
                // A failure while creating the helper or starting setup ends with status 0.
                ex.printStackTrace();
                ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                finishWithResult(0, null);
            }
        } else {
            if (!ViewUtils.isPackageInstalled(ActivityPaymentCafebazaar.this, "com.farsitel.bazaar")) {
                ToastUtils.show(getActivity(), R.string.shop_bazaar_install_first, 2, false);
                finishWithResult(0, null);
            } else {
                ToastUtils.show(getActivity(), R.string.check_connection, 2, false);
                finishWithResult(0, null);
            }
        }
    }

    /**
     * Disposes the shared helper and clears the static field, so a later instance starts with a
     * new helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("ActivityCafebazaar", "Destroying helper.");
        if (billingHelper != null) {
            billingHelper.dispose();

        }
        billingHelper = null;
    }


    /**
     * Applies the slide transition whenever the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
