/*
 * Screen for placing one service order: it reads the service's network, prices, limits and texts
 * from the launching intent's extras, shows them, and lets the user enter a link, a quantity or,
 * for custom-data services, one comment per line. Text watchers on the three inputs recompute the
 * total shown on the submit button, and the shared isSingleOrder and lastIndex fields steer them.
 * Pressing submit validates the inputs, asks for login if needed, then goToNewOrderSubmit checks
 * limits and balance and confirms before submitOrder calls the API. The outcome goes back to the
 * caller through setResult, with a "track" or "goToShop" extra.
 */
package com.bramevik.inshop.ui.activity;

import model.OrderResult;
import model.PaymentRequest;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.androidineh.instafollowerplus.R;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.textfield.TextInputLayout;
import com.bramevik.inshop.core.ApplicationLoader;
import com.bramevik.inshop.customview.ProgressButton;

import helper.ImageLoadHelper;
import helper.NetworkUtils;
import helper.ShowcaseHelper;

import listener.ForceLoginListener;

import java.util.ArrayList;

import adapter.OrderResultAdapter;

import dialog.LoginHelper;
import dialog.MessageDialog;
import dialog.OrderResultDialog;

import util.ErrorLogger;
import util.PreferenceUtils;
import util.ToastUtils;
import util.ViewUtils;

import session.UserSession;

import manager.DialogManager;

import api.ApiClient;

import callback.ApiCallback;

public class ActivityGuestNewOrder extends ActivityEnhanced {

    /**
     * Action-bar balance label; it stays null until onCreateOptionsMenu inflates the menu, so each
     * use is wrapped in a try.
     */
    private TextView txtUserBalance;
    private TextView txtDesc;
    private EditText etQuantity,etLink,etComments;
    private ProgressButton btnSubmit;

    /**
     * Prices are whole units from the extras. A positive service_price_off replaces service_price
     * in every total, and service_max doubles as the comment-line limit for custom-data services.
     */
    private int network_id, category_id, service_id, service_price, service_price_off, service_min, service_max,pack_count;
    private String network_name, url_base, network_icon, service_name, url_help,service_desc,order_link,url_example,service_average_time;
    /**
     * isSingleOrder starts true and is flipped only by the multi-order button; in single mode
     * getLinkCount returns 1.
     */
    private boolean need_custom_data=false,isSingleOrder=true;

    /**
     * Length of the comments text after the last edit that stayed within service_max lines;
     * over-limit edits are cut back to it.
     */
    private int lastIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.submit_order);
        setContentView(R.layout.activity_guest_new_order);

        // Each value below is read once here. Later totals, limits and the check-link action all
        // depend on these fields.
        Bundle extras = getIntent().getExtras();

        // finish() only schedules closing, so without extras the rest of onCreate still runs with
        // default field values.
        if (extras != null) {
            network_id = extras.getInt("network_id");
            network_name = extras.getString("network_title");
            url_base = extras.getString("network_url_base");
            network_icon = extras.getString("network_icon");
            category_id = extras.getInt("category_id");
            service_id = extras.getInt("service_id");
            service_name = extras.getString("service_title");
            service_price = extras.getInt("service_price");
            service_price_off = extras.getInt("service_price_off");
            service_min = extras.getInt("service_min");
            service_max = extras.getInt("service_max");
            service_average_time = extras.getString("service_average_time");
            service_desc = extras.getString("service_description");
            url_example=extras.getString("service_url_example");
            url_help=extras.getString("service_url_help");
            // Absent keys fall back to false and 0, so custom-data mode and the quantity prefill
            // are off unless the caller asks for them.
            need_custom_data=extras.getBoolean("service_need_custom_data",false);
            pack_count=extras.getInt("pack_count",0);
            if(extras.containsKey("order_link"))
            order_link=extras.getString("order_link");
        } else {
            finish();
        }

        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setTextSize(15);

        ViewUtils.applyTextSize((TextView) findViewById(R.id.txtTitleOrder), 15);

        TextView txtLink = findViewById(R.id.txtLink);

        ViewUtils.applyTextSize(txtLink, 14);

        ViewUtils.applyTextSize(findViewById(R.id.txtTitleInfo), 15);

        Button btnHelp = findViewById(R.id.btnHelp);
        ViewUtils.applyTextSize(btnHelp, 12);
        // The help button is shown, wired and animated only when a help URL came in the extras;
        // otherwise it keeps its layout visibility.
        if(!ViewUtils.isEmpty(url_help)) {
            btnHelp.setVisibility(View.VISIBLE);
            btnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putString("service_url_help", url_help);
                    ViewUtils.startActivity(getActivity(), ActivityGuestHelp.class, b,false);
                }
            });
            ViewUtils.startAnimation(this, btnHelp, R.anim.fade_in_out_slow);
        }
        ImageView imgIcon = findViewById(R.id.imgIconNetwork);
        // The icon is forced to 36dp square, converted to pixels for the current screen density,
        // before the image loads into it.
        imgIcon.getLayoutParams().width = ViewUtils.dpToPx(36);
        imgIcon.getLayoutParams().height = ViewUtils.dpToPx(36);
        ImageLoadHelper.getInstance().loadInto(this, network_icon,imgIcon);

        TextView txtOrderType = findViewById(R.id.txtOrderType);
        ViewUtils.applyTextSize(txtOrderType, 14);
        txtOrderType.setText(network_name + " : " + service_name);

        TextView txtOrderPrice = findViewById(R.id.txtOrderPrice);
        ViewUtils.applyTextSize(txtOrderPrice, 14);

        ViewUtils.applyTextSize(findViewById(R.id.txtQuantity), 14);

        // args is a one-slot format-argument array, reused below for the average-time text.
        Object args[] = new Object[1];
        args[0] = getString(R.string.custom_quantity);
        // A price of zero or less shows the free label instead of any per-unit price.
        if(service_price> 0) {
            if(service_price_off> 0){
                // Both prices go into one formatted argument, so the string holds the full price
                // followed by the discounted one.
                args[0]=ViewUtils.formatNumber(service_price)+"   "+ViewUtils.formatNumber(service_price_off);
                String desc=getString(R.string.direct_buy_per_price, args);
                // The span range comes from the first occurrence of the formatted full price
                // inside the final string.
                String price = ViewUtils.formatNumber(service_price);
                txtOrderPrice.setText(desc, TextView.BufferType.SPANNABLE);
                Spannable spannable = (Spannable) txtOrderPrice.getText();
                // the original price is shown struck through next to the discounted one
                spannable.setSpan(new ForegroundColorSpan(ViewUtils.getColor(getActivity(), R.color.md_red_600)), desc.indexOf(price), desc.indexOf(price) + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StrikethroughSpan(), desc.indexOf(price), desc.indexOf(price) + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                args[0] = ViewUtils.formatNumber(service_price);
                txtOrderPrice.setText(getString(R.string.direct_buy_per_price, args));
            }
        }else{
            txtOrderPrice.setText(R.string.free);
        }

        TextView txtAverageTime=findViewById(R.id.txtServiceAverageTime);
        ViewUtils.applyTextSize(txtAverageTime, 14);

        if(!ViewUtils.isEmpty(service_average_time)) {
            args[0] = service_average_time;
            String text = getString(R.string.direct_buy_service_average_time, args);
            // Splitting with limit 2 gives the first line and everything after it, so parts[0]
            // decides where the grey note starts.
            String[] parts = text.split("\n", 2);
            if (parts != null && parts.length > 0) {
                // everything after the first line is styled as a smaller grey note
                SpannableString spannableString = new SpannableString(text);
                // The +1 skips the newline itself, so the styling begins on the second line.
                int startIndex = parts[0].length() + 1;
                int endIndex = text.length();
                spannableString.setSpan(new ForegroundColorSpan(ViewUtils.getColor(this, R.color.md_grey_600)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.80f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtAverageTime.setText(spannableString);
            } else {
                txtAverageTime.setText(getString(R.string.direct_buy_service_average_time, args));
            }
        }else{
            txtAverageTime.setVisibility(View.GONE);
        }

        TextView txtCountMinMaxOrder = findViewById(R.id.txtCountMinMaxOrder);
        ViewUtils.applyTextSize(txtCountMinMaxOrder, 14);
        // The min and max are formatted with the same helper as the prices before they go into the
        // range text.
        txtCountMinMaxOrder.setText(getString(R.string.min_max_order, ViewUtils.formatNumber(service_min), ViewUtils.formatNumber(service_max)));

        etQuantity = findViewById(R.id.etQuantity);

        ViewUtils.applyTextSize(etQuantity, 14);
        etQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Recomputes the button label on every edit. With quantity 500, two links in multi
                // mode and a discounted price of 3, it shows 2 * 500 * 3 = 3000. The product is
                // done in long.
                if (service_price > 0) {
                    if (!ViewUtils.isEmpty(etQuantity.getText().toString().trim())) {
                        long totalPrice = getLinkCount() * Long.parseLong(etQuantity.getText().toString().trim()) * (service_price_off>0?service_price_off:service_price);
                        String submitPrice = ViewUtils.formatLongNumber(totalPrice);
                        btnSubmit.setText(submitPrice);
                    } else {
                        // An empty quantity resets the button to its plain label.
                        btnSubmit.setText(R.string.submit_order);
                    }
                } else {
                    btnSubmit.setText(R.string.free);
                }
            }
        });
        etQuantity.setHint(R.string.count);

        // Setting the text fires the quantity watcher above. In single mode that watcher already
        // shows pack_count times the unit price; the next line sets the same amount again through
        // formatNumber.
        if(pack_count> 0){
            etQuantity.setText(String.valueOf(pack_count));
            if(service_price> 0) {
                btnSubmit.setText(ViewUtils.formatNumber(pack_count*(service_price_off> 0?service_price_off:service_price)));
            }
        }

        ViewUtils.applyTextSize(findViewById(R.id.txtDescTitle), 14);
        txtDesc = findViewById(R.id.txtDesc);
        ViewUtils.applyTextSize(txtDesc, 14);

        etLink = findViewById(R.id.etLink);

        ViewUtils.applyTextSize(etLink, 14);
        // 70dp is the single-link height; the multi-order toggle switches it to 200dp and back.
        etLink.getLayoutParams().height = ViewUtils.dpToPx(70);
        if(!ViewUtils.isEmpty(url_example))
            etLink.setHint(url_example);
        else
            etLink.setHint(R.string.order_link);

        if(!ViewUtils.isEmpty(order_link))
        etLink.setText(order_link);

        etLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only multi mode reacts here, since the link count changes the total only then;
                // in single mode the quantity watcher covers it.
                if(!isSingleOrder){
                    int linkCount=getLinkCount();
                    // With no non-empty link lines the button keeps whatever label it had.
                    if(linkCount>0){
                        String quantity = etQuantity.getText().toString().trim();
                        if (!ViewUtils.isEmpty(quantity)) {
                            long totalPrice = Long.parseLong(quantity) * linkCount * (service_price_off>0?service_price_off:service_price);
                            String submitPrice = ViewUtils.formatLongNumber(totalPrice);
                            btnSubmit.setText(submitPrice);
                        } else {
                            btnSubmit.setText(R.string.submit_order);
                        }
                    }
                }
            }
        });
        TextInputLayout layoutLink = findViewById(R.id.layoutLink);
        layoutLink.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The text field's start icon replaces the link with the clipboard contents,
                    // which then passes through the link watcher.
                    etLink.setText(ViewUtils.getClipboardText(ActivityGuestNewOrder.this));
            }
        });

        Button btnMultiOrder = findViewById(R.id.btnMultiOrder);
        ViewUtils.applyTextSize(btnMultiOrder, 13);

        etComments=findViewById(R.id.etComments);
        // Custom-data services take one comment per line instead of a quantity. The multi-order
        // button gets no listener in this branch, so isSingleOrder stays true.
        if(need_custom_data){
            findViewById(R.id.llQuantity).setVisibility(View.GONE);
            findViewById(R.id.llComments).setVisibility(View.VISIBLE);

            ViewUtils.applyTextSize(etComments,13);
            ViewUtils.applyTextSize(findViewById(R.id.txtTitleComments),14);
            ViewUtils.applyTextSize(findViewById(R.id.txtDescComments),14);
            etComments.getLayoutParams().height = ViewUtils.dpToPx(200);

            try {
                // lets the comments field scroll inside the outer ScrollView
                etComments.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        try {
                            ScrollView sv = findViewById(R.id.svContent);
                            sv.requestDisallowInterceptTouchEvent(true);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // Returning false leaves the touch for the EditText itself, so it still
                        // scrolls and places the cursor.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextView txtCommentCounter=findViewById(R.id.txtCommentCounter);
            ViewUtils.applyTextSize(txtCommentCounter,13);
            // The counter shows non-empty comment lines out of service_max.
            txtCommentCounter.setText("0/"+service_max);
            etComments.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String comments = etComments.getText().toString();
                    if (!ViewUtils.isEmpty(comments)) {
                        // Lines are split on \n or \r\n, and blank lines are not counted, so a
                        // trailing newline does not raise the count.
                        String[] lines = comments.split("\\r?\\n");
                        int lineCount = 0;
                        for (String line : lines) {
                            if (!ViewUtils.isEmpty(line))
                                lineCount++;
                        }

                        // Over the limit, the counter and the button keep their previous values.
                        // lastIndex is not updated, so repeated over-limit edits keep cutting back
                        // to the same accepted text.
                        if(lineCount>service_max){
                            // too many lines: revert to the last accepted text
                            etComments.removeTextChangedListener(this);
                            // The listener is taken off around setText so the reverted text does
                            // not re-enter this method; the cursor is then put at the end of the
                            // kept text.
                            etComments.setText(editable.subSequence(0, lastIndex));
                            etComments.addTextChangedListener(this);
                            etComments.setSelection(lastIndex);
                            return;
                        }else{
                            txtCommentCounter.setText(lineCount+"/"+service_max);
                            // Only an accepted edit moves lastIndex. With service_max 3, typing a
                            // fourth non-empty line cuts the text back to its length after the
                            // third.
                            lastIndex=editable.length();
                        }
                        // The total is the line count times the unit price; three lines at a price
                        // of 5 show 15.
                        String submitPrice = ViewUtils.formatNumber(lineCount * (service_price_off>0?service_price_off:service_price));
                        btnSubmit.setText(submitPrice);
                    } else {
                        // Clearing the comments resets the cut-back point, the counter and the
                        // button label together.
                        lastIndex = 0;
                        txtCommentCounter.setText("0/"+service_max);
                        btnSubmit.setText(R.string.submit_order);
                    }
                }
            });
        }else{
            btnMultiOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link field is cleared before the mode flips, so the link watcher still
                    // sees the old mode for this edit.
                    etLink.setText("");
                    if(isSingleOrder){
                        etLink.setSingleLine(false);
                        etLink.getLayoutParams().height = ViewUtils.dpToPx(200);
                        // Multi mode appends its explanation to the current label text; switching
                        // back restores the plain label from resources.
                        txtLink.setText(txtLink.getText().toString()+getString(R.string.direct_buy_multi_order_desc));
                        btnMultiOrder.setText(R.string.direct_buy_single_order);
                    }else{
                        etLink.setSingleLine(true);
                        etLink.getLayoutParams().height = ViewUtils.dpToPx(70);
                        txtLink.setText(R.string.put_your_link);
                        btnMultiOrder.setText(R.string.direct_buy_multi_order);
                    }
                    isSingleOrder=!isSingleOrder;
                }
            });
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // order_link is refreshed from the field here, and goToNewOrderSubmit's check-link
                // action reads it later.
                order_link = etLink.getText().toString().trim();
                String quantity = etQuantity.getText().toString().trim();
                // Checks run in order: link first, then quantity (skipped for custom-data
                // services), then comments. The first empty field is shaken and explained in a
                // toast.
                if (!ViewUtils.isEmpty(order_link)) {
                    if (!ViewUtils.isEmpty(quantity) || need_custom_data) {
                        if(need_custom_data){
                            String comments=etComments.getText().toString().trim();
                            if(!ViewUtils.isEmpty(comments)) {
                                // Logged-in users go straight to the limit and balance checks.
                                // Otherwise the login listener only refreshes the shown balance,
                                // and the user presses submit again.
                                if (UserSession.isLoggedIn(ActivityGuestNewOrder.this))
                                    goToNewOrderSubmit();
                                else
                                    LoginHelper.forceLogin(ActivityGuestNewOrder.this, new ForceLoginListener() {
                                        @Override
                                        public void onLoggedIn() {
                                            refreshBalance();
                                        }
                                    });
                            }else{
                                ViewUtils.startAnimation(getActivity(), findViewById(R.id.layoutComments), R.anim.shake_anim);
                                ToastUtils.show(ActivityGuestNewOrder.this, R.string.comment_new_hint, 2, false);
                            }
                        }else {
                            if (UserSession.isLoggedIn(ActivityGuestNewOrder.this))
                                goToNewOrderSubmit();
                            else
                                LoginHelper.forceLogin(ActivityGuestNewOrder.this, new ForceLoginListener() {
                                    @Override
                                    public void onLoggedIn() {
                                        refreshBalance();
                                    }
                                });
                        }
                    } else {
                        ViewUtils.startAnimation(getActivity(),findViewById(R.id.layoutQuantity), R.anim.shake_anim);
                        ToastUtils.show(ActivityGuestNewOrder.this, R.string.put_your_quantity, 2, false);
                    }
                } else {
                    ViewUtils.startAnimation(getActivity(), layoutLink, R.anim.shake_anim);
                    ToastUtils.show(ActivityGuestNewOrder.this, R.string.link_empty_error, 2, false);
                }
            }
        });

        // Fills the description and may start the one-time showcase; this runs last so that every
        // target view is already set up.
        showDesc();
    }

    // Number of non-empty link lines in multi-order mode; a single order counts as one link.
    private int getLinkCount(){
        // The catch and the final return make any failure count as one link.
        try {
            if (!isSingleOrder) {
                String url = etLink.getText().toString();
                if (!ViewUtils.isEmpty(url)) {
                    String[] lines = url.split("\\r?\\n");
                    int lineCount = 0;
                    for (String line : lines) {
                        if (!ViewUtils.isEmpty(line))
                            lineCount++;
                    }
                    // In multi mode a field holding only blank lines returns 0, which drives the
                    // button total to zero.
                    return lineCount;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return 1;
    }

    private void showDesc(){
        try {

            if(!ViewUtils.isEmpty(service_desc)) {
                // The description is rendered as HTML; any failure here hides the whole
                // description block.
                txtDesc.setText(Html.fromHtml(service_desc));
                findViewById(R.id.llDesc).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.llDesc).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            findViewById(R.id.llDesc).setVisibility(View.GONE);
        }
        // The preference defaults to true and is set false right after the tour starts, so the
        // single-target tour runs at most once per install unless the preference is reset.
        if(PreferenceUtils.getBoolean(getActivity(),"FORCE_READ_SERVICE_DESC", true)) {
            TapTargetSequence tapTargetSequence = new TapTargetSequence(getActivity());
            tapTargetSequence.targets(ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.txtTitleInfo),
                    R.string.help_showcase_submit_order_info_title, R.string.help_showcase_submit_order_info_desc, false));
            tapTargetSequence.start();
            PreferenceUtils.putBoolean(getActivity(),"FORCE_READ_SERVICE_DESC",false);
        }
    }

    private void goToNewOrderSubmit() {
        try {
            StringBuilder links = new StringBuilder();
            // Price is a double holding unit price times quantity, times the link count in multi
            // mode; it is compared with the balance below.
            double price;
            int linkCount;
            int quantity;
            if (!isSingleOrder) {
                // multi order: one link per line, the quantity applies to each link
                String urls = etLink.getText().toString().trim();
                price = 0;
                if (!ViewUtils.isEmpty(urls)) {
                    String[] lines = urls.split("\\r?\\n");
                    linkCount = 0;
                    for (String line : lines) {
                        if (!ViewUtils.isEmpty(line)) {
                            linkCount++;
                            // Each kept link is followed by a newline, so the string sent to the
                            // server has one link per line, trailing newline included.
                            links.append(line);
                            links.append("\n");
                        }
                    }
                    if (linkCount > 0) {
                        // A quantity beyond int range throws here; the catch below shows the
                        // maximum.
                        quantity = Integer.parseInt(etQuantity.getText().toString().trim());
                        // The product is computed in int before it widens to double.
                        price = (service_price_off > 0 ? service_price_off : service_price) * quantity * linkCount;
                    } else {
                        quantity = 0;
                    }
                } else {
                    quantity = 0;
                    linkCount = 0;
                }
            } else {
                // Single mode sends the trimmed field as is and leaves linkCount at 0, which still
                // shows the check-link button below.
                links.append(etLink.getText().toString().trim());
                if (!need_custom_data) {
                    quantity = Integer.parseInt(etQuantity.getText().toString().trim());
                    price = (service_price_off > 0 ? service_price_off : service_price) * quantity;
                } else {
                    // custom data: the quantity is the number of non-empty comment lines
                    price = service_price_off > 0 ? service_price_off : service_price;
                    String comments = etComments.getText().toString();
                    quantity = 0;
                    if (!ViewUtils.isEmpty(comments)) {
                        String[] lines = comments.split("\\r?\\n");
                        for (String line : lines) {
                            if (!ViewUtils.isEmpty(line))
                                quantity++;
                        }
                    }
                    // With three non-empty comment lines and a unit price of 5, the price is 15
                    // and the quantity sent is 3.
                    price *= quantity;
                }
                linkCount = 0;
            }

            // Limits apply to quantity, which in multi mode is per link. A multi order whose links
            // are all blank gets quantity 0 and fails the minimum check whenever service_min is
            // above 0.
            if (quantity < service_min) {
                Object args[] = new Object[1];
                args[0] = service_min;
                ToastUtils.showMessageToast(getActivity(), getString(R.string.min_order_error, args), 1, false);
            } else if (quantity > service_max) {
                Object args[] = new Object[1];
                args[0] = service_max;
                ToastUtils.showMessageToast(getActivity(), getString(R.string.max_order_error, args), 1, false);
            } else if (UserSession.getBalance(this) >= price) {
                MessageDialog messageDialog = new MessageDialog(getActivity());
                // An effectively final copy, because the anonymous click listener cannot capture
                // the reassigned local.
                int finalQuantity = quantity;
                messageDialog.setQuestionType().setMessageRes(R.string.direct_buy_order_submit_desc).setPositiveText(R.string.submit_order).setOnPositiveClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        submitOrder(links.toString(), finalQuantity);
                    }
                });
                // The check-link button appears only for single orders or a single link, since it
                // opens one URL.
                if (linkCount <= 1) {
                    messageDialog.showNegativeButton().setNegativeText(R.string.check_link).setOnNegativeClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url=order_link.replace("www.","");
                            if (!url.contains(url_base))
                                url = url_base + url;
                            ViewUtils.openUrl(ActivityGuestNewOrder.this, url);
                        }
                    });
                }
                messageDialog.showDialog();
            } else {
                MessageDialog messageDialog = new MessageDialog(getActivity());
                messageDialog.setMessageRes(R.string.direct_buy_low_balance).setPositiveText(R.string.add_balance).setOnPositiveClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        // The low-balance path closes the screen with RESULT_OK and a goToShop
                        // flag for the caller to act on.
                        Intent result = new Intent();
                        result.putExtra("goToShop",true);
                        setResult(RESULT_OK,result);
                        finish();
                    }
                }).showDialog();
            }
        } catch (NumberFormatException e) {
            // Both quantity parses land here, so any empty, non-numeric or out-of-int-range
            // quantity shows the maximum-order message.
            ToastUtils.showMessageToast(getActivity(), getString(R.string.max_order_error, service_max), 1, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOrderResult(OrderResult result) {
        MessageDialog messageDialog = new MessageDialog(getActivity());
        messageDialog.setCancelable(false);
        // Status 0 shows the server's own message in a dialog that only dismisses, so the user
        // stays on the form. Any other status is a success that closes the screen.
        if (result.getStatus() == 0) {
            String res = DialogManager.getInstance().formatMessage(getActivity(), result.getMessage());
            messageDialog.setMessageText(res).setInfoType().setOnPositiveClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                }
            }).showDialog();
        } else {
            messageDialog.setMessageRes(R.string.direct_buy_submit_success).setInfoType().setOnPositiveClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            }).showNegativeButton().setNegativeText(R.string.track_orders).setOnNegativeClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                    Intent iresult = new Intent();
                    iresult.putExtra("track", true);
                    setResult(RESULT_OK, iresult);
                    finish();
                }
            }).showDialog();
        }
    }

    /**
     * Used when the API returns more than one result; the dialog lists them through
     * OrderResultAdapter, and both buttons end the activity like the single-result dialog.
     */
    private void showOrderResults(ArrayList results) {
        OrderResultDialog dialog = new OrderResultDialog(this);
        dialog.titleView.setText(R.string.order_result);
        dialog.resultsList.setLayoutManager(new LinearLayoutManager(this));
        dialog.resultsList.setAdapter(new OrderResultAdapter(this, results));
        dialog.resultsContainer.setVisibility(View.VISIBLE);

        dialog.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.trackButton.setText(R.string.track_orders);
        dialog.trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent iresult = new Intent();
                iresult.putExtra("track", true);
                setResult(RESULT_OK, iresult);
                finish();
            }
        });

        dialog.showDialog();
    }

    private void submitOrder(String url, int quantity) {
        // Without a connection it returns before the button switches to its progress state, so no
        // reset is needed.
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.show(this, R.string.check_connection, 2, false);
            return;
        }

        btnSubmit.showProgress();

        ApiClient.getInstance().submitOrder(this, new ApiCallback() {
            @Override
            public void onResult(final ArrayList results, final PaymentRequest paymentRequest) {
                // Callback work is posted to the main handler because it touches views, which
                // Android allows only on the UI thread.
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            btnSubmit.showButton();
                            // A non-null result list means the order went through: the network,
                            // category and service are saved as the last used, the token from
                            // paymentRequest is stored and the balance label is refreshed.
                            if (results != null) {
                                UserSession.setLastNetworkId(getActivity(), network_id);
                                UserSession.setLastCategoryId(getActivity(), category_id);
                                UserSession.setLastServiceId(getActivity(), service_id);
                                UserSession.setToken(ActivityGuestNewOrder.this, paymentRequest.getToken());
                                refreshBalance();
                                // One result gets the simple status dialog, and any other count
                                // gets the list dialog.
                                if (results.size() == 1) {
                                    showOrderResult((OrderResult) results.get(0));
                                } else {
                                    showOrderResults(results);
                                }
                                return;
                            }

                            if (paymentRequest != null) {
                                // Statuses 3 and 5 get their own login-helper messages; any other
                                // failure falls through to the generic retry toast.
                                if (paymentRequest.getStatus() == 3) {
                                    LoginHelper.showErrorMessage(getActivity(),paymentRequest.getMessage());
                                    return;
                                } else if (paymentRequest.getStatus() == 5) {
                                    LoginHelper.showError(getActivity());
                                    return;
                                }
                            }

                            ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                ApplicationLoader.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        btnSubmit.showButton();
                        ToastUtils.show(getActivity(), R.string.try_again_error, 2, false);
                    }
                });
            }
        }, service_id, quantity, url, etComments.getText().toString().trim(),0);
    }

    public void refreshBalance() {
        try {
            // A failure here, such as the label still being null before the menu exists, is
            // ignored.
            txtUserBalance.setText(UserSession.getBalanceText(this));
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_help_balance, menu);

        try {
            MenuItem item = menu.findItem(R.id.itemBalance);
            View actionView = item.getActionView();
            // Finding the balance label inside the menu item's action view is what gives
            // refreshBalance and onResume a view to update.
            txtUserBalance = actionView.findViewById(R.id.txtUserBalance);
            ViewUtils.applyTextSize(txtUserBalance, 13);
            txtUserBalance.setText(UserSession.getBalanceText(getActivity()));
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The help item replays a six-step tour over info, link, quantity, submit, multi-order and
        // help, regardless of the one-time flag used in showDesc.
        if (id == R.id.itemHelp) {
            TapTargetSequence tapTargetSequence = new TapTargetSequence(getActivity());
            tapTargetSequence.targets(ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.txtTitleInfo),
                    R.string.help_showcase_submit_order_info_title, R.string.help_showcase_submit_order_info_desc, false),
                    ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.layoutLink),
                    R.string.help_showcase_submit_order_link_title, R.string.help_showcase_submit_order_link_desc, false),
                    ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.layoutQuantity),
                    R.string.help_showcase_submit_order_quantity_title, R.string.help_showcase_submit_order_quantity_desc, false),
                    ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.btnSubmit),
                    R.string.help_showcase_submit_order_submit_title, R.string.help_showcase_submit_order_submit_desc, false),
                    ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.btnMultiOrder),
                    R.string.help_showcase_submit_order_multi_title, R.string.help_showcase_submit_order_multi_desc, false),
                    ShowcaseHelper.createTarget(getActivity(), findViewById(R.id.btnHelp),
                    R.string.help_showcase_submit_order_help_title, R.string.help_showcase_submit_order_help_desc, false));
            tapTargetSequence.start();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        try {
            // Refreshes the balance each time the screen returns, for example after a purchase
            // elsewhere; on the first resume the label is usually still null and the error is
            // ignored.
            txtUserBalance.setText(UserSession.getBalanceText(this));
        } catch (Exception ignored) {
        }
        super.onResume();
    }
}
