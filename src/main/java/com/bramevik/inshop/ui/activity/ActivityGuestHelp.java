/*
 * Shows a help page in a WebView, with a loading panel while the page loads and a reload panel
 * with a try-again button if it fails. onCreate builds the URL from the 'service_url_help' extra
 * plus the app language, configures the WebView and calls loadHelpPage. The WebViewClient's page
 * events drive the panels through showLoadingState, showErrorState and showWebContent. loadFailed
 * carries an error from the error event to the page-finished event that follows it.
 */
package com.bramevik.inshop.ui.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;

import util.ViewUtils;

import session.LanguageUtils;

public class ActivityGuestHelp extends ActivityEnhanced {

    private String helpUrl;
    private ConstraintLayout layoutLoading;
    private LinearLayout layoutReload;
    private WebView webView;
    /**
     * Set by a load error and cleared at each page start, so the page-finished event that follows
     * an error leaves the reload panel up.
     */
    private boolean loadFailed;

    /**
     * Installs a new WebViewClient and loads helpUrl. The try-again button also calls this, so
     * each retry replaces the client and reloads from the start.
     */
    private void loadHelpPage() {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadFailed = false;
                showLoadingState();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!loadFailed)
                    showWebContent();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                showErrorState();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Invalid certificates are rejected
                handler.cancel();
                loadFailed = true;
                showErrorState();
            }
        });

        webView.loadUrl(helpUrl);
    }

    /**
     * Each of the three state methods posts its view changes through ApplicationLoader's main
     * handler and leaves exactly one of the WebView, loading panel and reload panel visible.
     */
    private void showErrorState() {

        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                TextView textError = (TextView) findViewById(R.id.txtError);
                textError.setText(R.string.try_again_error);

                webView.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                layoutReload.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showWebContent() {

        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(View.GONE);
                layoutReload.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showLoadingState() {

        ApplicationLoader.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.GONE);
                layoutReload.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitleRes(R.string.help);
        setContentView(R.layout.activity_guest_help);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The language is appended as one more query parameter after '&'. For example, an
            // extra ending in '?id=1' with language 'en' becomes '...?id=1&lang=en'.
            helpUrl = extras.getString("service_url_help") + "&lang=" + LanguageUtils.getLanguage(ActivityGuestHelp.this);
        } else {
            finish();
        }

        TextView textError = (TextView) findViewById(R.id.txtError);
        ViewUtils.applyTextSize(textError, 15);
        layoutLoading = (ConstraintLayout) findViewById(R.id.llLoading);
        layoutReload = (LinearLayout) findViewById(R.id.llReload);

        Button buttonTryAgain = (Button) findViewById(R.id.btnTryAgain);
        ViewUtils.applyTextSize(buttonTryAgain, 15);
        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHelpPage();
            }
        });

        webView = (WebView) findViewById(R.id.mWebView);
        // JavaScript, DOM storage and script-opened windows are all enabled for the loaded help
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The first load starts only after the panels and the WebView are bound, since the page
        // events use them.
        loadHelpPage();
    }
}
