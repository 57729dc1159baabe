/*
 * Runs one in-app purchase through an external store's billing service and hands the outcome back
 * to the activity that started it. onCreate reads the pack, type and offer extras, checks that the
 * device is online and the store app is installed, then sets up a BillingHelper and, depending on
 * API_TYPE, either launches a purchase flow or queries inventory. The store's reply arrives in
 * onActivityResult, which passes it to the helper, and the helper then calls purchaseListener.
 * Consumable purchases are verified with the server in verifyPurchase before they are consumed,
 * while non-consumable ones go straight to consumeItem. Every path ends in finishWithResult, which
 * puts a status code and an optional charge amount into the result Intent.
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

import model.OfferInfo;
import model.PaymentRequest;

import helper.LocaleContextWrapper;
import helper.NetworkUtils;

import listener.ConsumeCallback;

import com.bramevik.inshop.util.IabResult;

import util.ToastUtils;
import util.ViewUtils;

import session.UserSession;

import api.ApiClient;

import callback.PaymentCallback;

import java.util.ArrayList;

public class ActivityPaymentMyket extends Activity {
    private static final String TAG = "ActivityMyket";
    private static ArrayList itemList = new ArrayList();
    /**
     * Static, so it is shared across instances of this activity. onDestroy disposes it and sets it
     * back to null, which means onCreate must build it again before any billing call.
     */
    static  BillingHelper billingHelper;
    private String developerPayload ;
    private String licenseKey;
    /**
     * Product id read from the PAY_PACK extra. purchaseListener rejects any returned purchase with
     * a different product id, and verifyPurchase sends this id to the server.
     */
    private String payPack = null;
    /**
     * Left at 0 when the PACK_TYPE extra is absent, and forwarded unchanged to verifyPayment.
     */
    private int packType = 0;
    private String offerCode = null;
    /**
     * Selects the flow: "Consumable", "NonConsumable" or "CheckNonConsumable". Any other value,
     * including null when the extra is missing, ends with the try_again_error toast.
     */
    private String apiType;

    /**
     * Left at 0 when the transactionId extra is absent, and sent to the server with the purchase
     * token.
     */
    private int transactionId = 0;

    /**
     * Used only in the CheckNonConsumable flow. A failed inventory query finishes the activity
     * with status 0.
     */
    BillingHelper.QueryInventoryListener queryInventoryListener = new BillingHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                finishWithResult(0,null);
                return;
            }
        }

    };

    /**
     * Called by billingHelper after handleActivityResult has parsed the store's reply. A failure
     * shows an error toast and finishes with 0. A success for a product other than payPack also
     * finishes with 0. A matching NonConsumable purchase is consumed and finishes with 1 or 0,
     * depending on which consume callback fires. A Consumable purchase is handed to
     * verifyPurchase.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                ToastUtils.show(getActivity(), R.string.shop_payment_error, 2, false);
                finishWithResult(0,null);
                return;
            } else {
                Log.d(TAG, "Purchase successful.");
                // Rejects a reply for another product. For example, payPack "pack_a" with a
                // returned id of "pack_b" finishes with status 0.
                if (!purchase.getProductId().equals(payPack)) {
                    Log.i(TAG, "back of bazaar Fail.");
                    finishWithResult(0,null);
                    return;
                } else {
                    Log.i(TAG, "back of bazaar ok.");

                    purchase.getPurchaseState();
                    if ("NonConsumable".equals(apiType)) {
                        consumeItem(null, null, null, new ConsumeCallback() {
                            @Override
                            public void onConsumed() {
                                // finishWithResult changes Activity state, so the result is posted
                                // to the main thread no matter which thread the consume callback
                                // runs on.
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
                    } else if("Consumable".equals(apiType)){
                        // Consumable purchases must be verified by the server first, so for them
                        // the consume step happens inside verifyPurchase's callbacks.
                        verifyPurchase(purchase);
                    }
                }
            }
        }
    };

    /**
     * Builds a Purchase from the three values and asks billingHelper to consume it asynchronously.
     * When the helper reports back, the callback runs on the main thread, and onConsumed is called
     * whether the result was a success or a failure; the result itself is only logged.
     * onConsumeFailed is reached only when building the Purchase or starting consumeAsync throws.
     */
    final void consumeItem(String type,String orderId,String payLoad,ConsumeCallback callback){
        try {
            Purchase purchase = new Purchase(type,orderId,payLoad);
            billingHelper.consumeAsync(purchase, new BillingHelper.ConsumeFinishedListener() {

                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                Log.d(TAG, "consumeFinishedListener tr.");
                            } else {
                                Log.d(TAG, "consumeFinishedListener fl.");
                            }
                            callback.onConsumed();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onConsumeFailed();
        }
    }

    /**
     * Lets the anonymous listeners refer to this activity without writing the qualified outer
     * this.
     */
    final Activity getActivity(){
        return this;
    }

    /**
     * The activity result is always RESULT_OK, so callers must read the "status" extra for the
     * outcome: 0 on every error path, 1 after a completed consume, and 2 when the server answers
     * TokenExist. chargeAmount is non-null only after a verified consumable purchase.
     */
    final void finishWithResult(int status,String chargeAmount) {
        final Intent result = new Intent();
        result.putExtra("status", status);
        result.putExtra("chargeAmount", chargeAmount);
        setResult(RESULT_OK, result);
        finish();
    }


    /**
     * Sends the purchase token to the server together with transactionId, payPack, packType and
     * offerCode. On onVerified it stores the returned request's token in UserSession, consumes the
     * purchase, and finishes with 1 and the offer's charge amount, or with 0 if the consume could
     * not start. A null purchase or a null token finishes with 0 without contacting the server.
     */
    private void verifyPurchase(final Purchase purchase){
        if (purchase != null ){
            if (purchase.getToken() != null){
                final String token = purchase.getToken();
                ApiClient.getInstance().verifyPayment(getActivity(), new PaymentCallback() {
                    @Override
                    public void onVerified(PaymentRequest request,OfferInfo offer) {
                        ApplicationLoader.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // The session token is saved before the consume starts, so it
                                    // is kept even if the consume later fails.
                                    UserSession.setToken(getActivity(),request.getToken());
                                    consumeItem(purchase.getSignature(),purchase.getJsonData(), purchase.getRqId(),new ConsumeCallback() {
                                        @Override
                                        public void onConsumed() {
                                            ApplicationLoader.getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finishWithResult(1, offer.getChargeAmount());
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
                                } catch (Exception e) {
                                    // Any exception while saving the token or starting the consume
                                    // still ends the flow with status 0 instead of leaving the
                                    // activity open.
                                    e.printStackTrace();
                                    finishWithResult(0,null);
                                }
                            }
                        });

                    }

                    @Override
                    public void onVerifyError(final String status) {
                        ApplicationLoader.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // When the server already has this token, the purchase is still
                                // consumed, and both consume outcomes report 2. This lets the
                                // caller tell the case apart from a fresh success (1) or a failure
                                // (0). Any other error shows a check-error toast and finishes with
                                // 0.
                                if (status !=null && status.equals("TokenExist")){
                                    consumeItem(purchase.getSignature(),purchase.getJsonData(), purchase.getRqId(),new ConsumeCallback() {
                                        @Override
                                        public void onConsumed() {
                                            ApplicationLoader.getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finishWithResult(2, null);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onConsumeFailed() {
                                            ApplicationLoader.getMainHandler().post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finishWithResult(2,null);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    ToastUtils.show(getActivity(),R.string.shop_payment_check_error,2,false);
                                    finishWithResult(0,null);
                                }
                            }
                        });
                    }
                },transactionId, payPack, token, packType, offerCode);

            } else {
                finishWithResult(0,null);
            }
        } else {
            finishWithResult(0,null);
        }

    }

    // inject language to activity context
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base, ApplicationLoader.getLocale(base)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled store screen ends this activity with RESULT_CANCELED and no status
            // extra. Every other exit uses RESULT_OK.
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            } else {
                // If the helper does not recognise the result as its own, the result falls back to
                // the default Activity handling.
                if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }  catch (Exception e) {
            // Any exception, including one from a null billingHelper, becomes an error toast and
            // status 0, posted to the main thread.
            ApplicationLoader.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(getActivity(),R.string.shop_payment_error,2,false);
                    finishWithResult(0,null);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_payment);
        // The key is produced at runtime by NetworkUtils.decode and is used only by the
        // BillingHelper constructor.
        licenseKey =NetworkUtils.decode("DEviDu1bmeNdE3fhE0ioe1KELYasLFNsIXEum1gpC7o1M5PjCeTxKgKNC4smqWEhCyggRgzCvHHWTJ1TMpLYQuoQDcwZuyVvGynwnKHnKKRCDVaFZ0bvB1FOPS99XcJvCXBBRDyhAH1zW08LkORAJ875a26EUPqRPkwIVdD2ApOBUiDyMecmc8W5JZmpisTotNslZWPwV99pa0rtCZm4RI2qR02eQQS8POwQOl5bRbj0JtwMTpCfId64GKGnRU2DU8HPCY7sZrqZs6q4GOx5BPS8w9LOFLvZevsNXoLgRcs6ApvwA4goLlg7JXEbTaMaUtEHDiCuKs5ZQ3euQhi8Fh9kCBvtYKHgB5uxXvqqW8vrA6SxNNb2rG==");
        // Each extra is read only when present. Missing keys leave the defaults: apiType and
        // payPack stay null, packType and transactionId stay 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            if (bundle.containsKey("API_TYPE")) {
                apiType = bundle.getString("API_TYPE");
            }

            if (bundle.containsKey("PAY_PACK")) {
                payPack = bundle.getString("PAY_PACK");
            }
            if (bundle.containsKey("PACK_TYPE")) {
                packType = bundle.getInt("PACK_TYPE", 0);
            }
            if (bundle.containsKey("offerCode")) {
                offerCode = bundle.getString("offerCode");
            }
            if (bundle.containsKey("transactionId")) {
                transactionId = bundle.getInt("transactionId", 0);
            }
        }

        // Billing is set up only when the device is online and the store app package is installed.
        // Otherwise the else branch checks the package first and shows a toast that names
        // whichever check failed.
        if (NetworkUtils.isConnected(this) && ViewUtils.isPackageInstalled(getApplicationContext(),"ir.mservices.market")){
            billingHelper = new BillingHelper(this, licenseKey);
            Log.d(TAG, "Starting setup.");

            // Setup runs asynchronously, and every purchase or query starts only from
            // onSetupFinished.
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(IabResult result) {
                    Log.d(TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        ToastUtils.show(getActivity(),R.string.shop_setup_error,2,false);
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                        finishWithResult(0,null);
                        return;
                    }else{
                        Log.d(TAG, "Start For Billing ");
                        // An empty PAY_PACK with the Consumable type matches none of the later
                        // branches either, so it reaches the final else and finishes with
                        // try_again_error.
                        if ("Consumable".equals(apiType) && !"".equals(payPack)){
                            try {
                                 developerPayload =ViewUtils.createConsumablePayload();
                                // Request code 0 and the new developerPayload go to the store. The
                                // reply returns through onActivityResult into purchaseListener.
                                billingHelper.launchPurchaseFlow(getActivity(), payPack, 0, purchaseListener,developerPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "Start For Consumable  Billing Failed");
                                ToastUtils.show(getActivity(),R.string.shop_payment_error,2,false);
                                finishWithResult(0,null);
                            }
                        } else if ("NonConsumable".equals(apiType)){
                            try {
                                developerPayload =ViewUtils.createNonConsumablePayload();

                                // Unlike the Consumable branch, this one does not test payPack
                                // before launching.
                                billingHelper.launchPurchaseFlow(getActivity(), payPack, 0, purchaseListener,developerPayload);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "Start For NonConsumable Billing Failed");
                                ToastUtils.show(getActivity(),R.string.shop_payment_error,2,false);
                                finishWithResult(0,null);
                            }

                        } else if ("CheckNonConsumable".equals(apiType)){
                            developerPayload =ViewUtils.createNonConsumablePayload();

                            // No purchase is launched here. The owned items are queried, and the
                            // outcome arrives in queryInventoryListener.
                            billingHelper.queryInventoryAsync(queryInventoryListener);

                        }else {
                            ToastUtils.show(getActivity(),R.string.try_again_error,2,false);
                            finishWithResult(0,null);
                        }
                    }

                }
            });


        } else {
            if (!ViewUtils.isPackageInstalled(getApplicationContext(),"ir.mservices.market")){
                ToastUtils.show(getActivity(),R.string.shop_myket_install_first,2,false);
                finishWithResult(0,null);
            } else {
                ToastUtils.show(getActivity(),R.string.check_connection, 2, false);
                finishWithResult(0,null);
            }
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Destroying helper.");
        // dispose is skipped when the helper was never built, for example when the device was
        // offline or the store app was missing.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applies the slide-in and slide-out animation whenever this screen pauses, including when
        // it finishes.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


}
