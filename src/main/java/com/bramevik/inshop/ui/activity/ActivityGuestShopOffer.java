/*
 * Shows the user's stored special offer in a window sized to its content, and either sends the
 * user on to the shop or runs a purchase. Offer fields are read from UserSession each time they
 * are needed. requestOffer fetches the server's payment details into offerInfo, and only then does
 * startPayment use them. A store purchase comes back through paymentLauncher, whose status leads
 * to an error dialog, a duplicate-token toast, or a success dialog that clears the session offer
 * and finishes with RESULT_OK. The caller learns the outcome from the result code and the result
 * Intent's extras.
 */
package com.bramevik.inshop.ui.activity;

import model.OfferInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.customview.CustomViewTimer;
import com.bramevik.inshop.customview.ImageLoader;
import com.bramevik.inshop.customview.ProgressButton;

import helper.ImageLoadHelper;
import helper.LocaleContextWrapper;
import helper.NetworkUtils;

import dialog.MessageDialog;

import util.ErrorLogger;
import util.PreferenceUtils;
import util.ToastUtils;
import util.ViewUtils;

import session.LanguageUtils;
import session.PaymentLauncher;
import session.UserSession;

import manager.DialogManager;

import api.ApiClient;

import callback.OfferCallback;

public class ActivityGuestShopOffer extends AppCompatActivity {

    /**
     * Read from the launching Intent. When it is true and the user is logged in, onCreate starts
     * the payment request at once, without waiting for a button tap.
     */
    private boolean startPay = false;
    private ImageLoader bannerImage;
    private CustomViewTimer offerTimer;
    private ProgressButton okButton;
    /**
     * Registered in a field initializer so that registration happens before the activity is
     * started, as the Activity Result API requires. Any result code other than RESULT_OK just
     * closes the screen. A RESULT_OK result with no data Intent does nothing.
     */
    private final ActivityResultLauncher<Intent> paymentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    // If the "status" extra is missing, it defaults to 0, so the result is handled
                    // as a failed purchase.
                    int status = data.getIntExtra("status", 0);
                    String chargeAmount = data.getStringExtra("chargeAmount");
                    // The dialog work is queued on the main handler. Any exception in it is logged
                    // and turned into a retry toast instead of being thrown on.
                    ApplicationLoader.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 0: purchase failed, 2: purchase token already used, otherwise success
                                if (status == 0) {
                                    showBuyError();
                                } else if (status == 2) {
                                    ToastUtils.show(currentActivity(), R.string.shop_buy_token_exist, 1, true);
                                } else {
                                    // Once the offer is bought, it is removed from the session.
                                    UserSession.setSpecialOffer(null);
                                    String messageText = getString(R.string.shop_buy_successful);
                                    // A non-empty chargeAmount switches the message to the points
                                    // variant, with the amount formatted into it.
                                    if (!ViewUtils.isEmpty(chargeAmount))
                                        messageText = getString(R.string.shop_buy_successful_points, chargeAmount);

                                    MessageDialog dialog = new MessageDialog(currentActivity());
                                    dialog.setSuccessStyle().setMessageText(messageText).setOnPositiveClick(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            Intent data = new Intent();
                                            // This is the purchase-success exit. It sends an
                                            // Intent with no extras, so it can be told apart from
                                            // the "goToShop" exit of code offers.
                                            setResult(RESULT_OK, data);
                                            finish();
                                        }
                                    }).showDialog();
                                }
                            } catch (Exception e) {
                                ErrorLogger.logError(e);
                                ToastUtils.show(currentActivity(), R.string.try_again_error, 1, true);
                            }
                        }
                    });
                }
            } else {
                finish();
            }
        }
    });
    private OfferInfo offerInfo = null;

    /**
     * Builds the purchase-failure dialog. If the DIRECT_BUY_STATUS preference is true (it defaults
     * to false), online payment is the positive action and retry is the negative one. Otherwise
     * retry is the only action. Retry dismisses the dialog and calls requestOffer, which fetches
     * fresh payment details. Online payment uses the paymentId from the offerInfo stored by the
     * last successful requestOffer.
     */
    private void showBuyError() {
        MessageDialog dialog = new MessageDialog(ActivityGuestShopOffer.this);
        dialog.setMessageRes(R.string.shop_buy_error_desc);
        if (PreferenceUtils.getBoolean(getApplicationContext(), "DIRECT_BUY_STATUS", Boolean.FALSE)) {
            dialog.setPositiveText(R.string.shop_buy_pay_online).setOnPositiveClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentLauncher.openOnlinePayment(currentActivity(), offerInfo.getPaymentId());
                }
            }).setNegativeText(R.string.try_again).setNegativeColor(R.color.md_orange_600).setOnNegativeClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestOffer();
                }
            });
        } else {
            dialog.setPositiveText(R.string.try_again).setPositiveColor(R.color.md_orange_600).setOnPositiveClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    requestOffer();
                }
            });
        }
        dialog.showErrorDialog();
    }

    private Activity currentActivity() {
        return this;
    }

    /**
     * Precondition: offerInfo has been set by the success path of requestOffer. Payment type 3
     * opens online payment with only the paymentId and does not go through paymentLauncher, so no
     * result is handled here for it. Any other type starts a store purchase of one consumable
     * unit, using the offer code, product id and payment id, and its result is delivered to
     * paymentLauncher.
     */
    private void startPayment() {
        // payment type 3 is paid through the online gateway
        if (UserSession.getSpecialOffer().getPaymentType() == 3) {
            PaymentLauncher.openOnlinePayment(this, offerInfo.getPaymentId());
        } else {
            PaymentLauncher.startPurchase(this, paymentLauncher, "Consumable", UserSession.getSpecialOffer().getCode(), 1, "", offerInfo.getProductId(), offerInfo.getPaymentId());
        }
    }

    /**
     * Checks connectivity first and then login, and each check that fails shows a short toast.
     * While it asks the server for payment details for one unit of the session offer's code and
     * payment type, the button shows progress. Both callbacks post to the main handler before
     * touching views. A null offer is shown as a generic error. Otherwise the offer is stored and
     * payment starts immediately.
     */
    private void requestOffer() {
        if (NetworkUtils.isConnected(currentActivity())) {
            if (UserSession.isLoggedIn(this)) {
                okButton.showProgress();
                ApiClient.getInstance().getOfferPayment(currentActivity(), new OfferCallback() {
                    @Override
                    public void onSuccess(OfferInfo offer) {
                        ApplicationLoader.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                okButton.showButton();
                                if (offer == null) {
                                    DialogManager.getInstance().showError(currentActivity(), null);
                                } else {
                                    offerInfo = offer;
                                    startPayment();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        ApplicationLoader.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                DialogManager.getInstance().showError(currentActivity(), error);
                                okButton.showButton();
                            }
                        });
                    }
                }, UserSession.getSpecialOffer().getCode(), 1, "", UserSession.getSpecialOffer().getPaymentType());
            } else {
                ToastUtils.show(currentActivity(), R.string.need_signup, 2, false);
            }
        } else {
            ToastUtils.show(currentActivity(), R.string.check_connection, 2, false);
        }
    }

    /**
     * Used when the offer has no image URL. Language "fa" gets one drawable, and every other
     * language gets the English banner.
     */
    private void setBannerImage() {
        String lang = LanguageUtils.getLanguage(this);
        if (lang.equals("fa"))
            bannerImage.setImageResource(R.drawable.img_special_off);
        else
            bannerImage.setImageResource(R.drawable.img_special_off_en);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's stored locale, so that strings and resources on
        // this screen resolve in the chosen language.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, ApplicationLoader.getLocale(newBase)));
    }


    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED with an empty Intent, while the close icon finishes without
        // setting any result.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.activity_shop_offer);
        // Sets the window to full width and to the height of its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        try {
            // Without a stored offer, the screen shows a toast and closes. The code below relies
            // on getSpecialOffer returning an offer.
            if (UserSession.hasSpecialOffer()) {

                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    if (extras.containsKey("startPay"))
                        startPay = extras.getBoolean("startPay");
                }

                findViewById(R.id.imgIconClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                bannerImage = (ImageLoader) findViewById(R.id.imgBanner);

                if (!ViewUtils.isEmpty(UserSession.getSpecialOffer().getImageUrl()))
                    ImageLoadHelper.getInstance().load(currentActivity(), UserSession.getSpecialOffer().getImageUrl(), bannerImage);
                else
                    setBannerImage();


                offerTimer = (CustomViewTimer) findViewById(R.id.cvTimer);
                offerTimer.setTextSize(22.0F);
                // The countdown runs only when the remaining time is positive. A value of zero or
                // less hides the timer.
                if (UserSession.getSpecialOffer().getRemainingTime() > 0) {
                    offerTimer.setInitialTime(UserSession.getSpecialOffer().getRemainingTime());
                    offerTimer.start();
                } else {
                    offerTimer.setVisibility(View.GONE);
                }

                TextView specialOffMessage = (TextView) findViewById(R.id.txtSpecialOffMessage);
                ViewUtils.applyTextSize(specialOffMessage, 15.0F);
                ViewUtils.setFormattedText(specialOffMessage, UserSession.getSpecialOffer().getMessage());

                okButton = (ProgressButton) findViewById(R.id.btnOk);
                Button copyBtn = (Button) findViewById(R.id.btnCopy);

                // type 1 offers are discount codes used in the shop
                if (UserSession.getSpecialOffer().getType() == 1) {
                    okButton.setText(R.string.go_to_shop);
                    okButton.setTextSize(15);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The code-offer exit returns RESULT_OK with "goToShop" set to true.
                            // The copy button puts the offer code on the clipboard.
                            Intent data = new Intent();
                            data.putExtra("goToShop", true);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });

                    ViewUtils.applyTextSize(copyBtn, 15.0F);
                    copyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewUtils.copyToClipboard(ActivityGuestShopOffer.this, "Offer code", UserSession.getSpecialOffer().getCode());
                            ToastUtils.show(ActivityGuestShopOffer.this, R.string.copy_success, 2, true);
                        }
                    });

                } else {
                    // Every offer type other than 1 is a purchase. The button starts the
                    // request-then-pay flow, and there is no code to copy, so the copy button is
                    // hidden.
                    okButton.setTextSize(16);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestOffer();
                        }
                    });
                    copyBtn.setVisibility(View.GONE);
                }


                // The automatic start also requires login, so a logged-out user sees no sign-up
                // toast on opening. A later tap would show it through requestOffer.
                if (startPay) {
                    if (UserSession.isLoggedIn(this)) {
                        requestOffer();
                    }
                }
            } else {
                ToastUtils.show(currentActivity(), R.string.shop_offer_get_before, 2, true);
                finish();
            }
        } catch (Exception ignore) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // offerTimer is assigned only when an offer exists, hence the null check. Nulling it makes
        // a repeated call a no-op.
        if (offerTimer != null) {
            offerTimer.stop();
            offerTimer = null;
        }
    }
}
