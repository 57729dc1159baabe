/*
 * Checks that the order form's help button reaches the help screen, and that the help screen
 * switches between its page, loading and reload panels as page events arrive. The intent the form
 * starts is reused to build the help activity, and the loaded URL is read back from the shadow
 * WebView. Each client callback is followed by AppRun.settle() before the panels are compared.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestHelp;
import com.bramevik.inshop.ui.activity.ActivityGuestNewOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/**
 * The order form's help button opens ActivityGuestHelp on the service's help page. The
 * WebView engine is not run under Robolectric: the test plays its page events on the screen's client.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Visibilities come in a fixed order: page, loading, reload. Each state is then one list, such
     * as GONE, VISIBLE, GONE while loading.
     */
    private static List<Integer> panels(ActivityGuestHelp help) {
        return List.of(help.findViewById(R.id.mWebView).getVisibility(), help.findViewById(R.id.llLoading).getVisibility(),
                help.findViewById(R.id.llReload).getVisibility());
    }

    @Test
    public void helpButtonLoadsHelpPageAndReloadsAfterError() throws Exception {
        ActivityGuestNewOrder form = Robolectric.buildActivity(ActivityGuestNewOrder.class,
                OrderSteps.serviceIntent(ActivityGuestNewOrder.class, 111)).setup().get();
        form.findViewById(R.id.btnHelp).performClick();
        Intent started = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivityGuestHelp.class.getName(), started.getComponent().getClassName());

        ActivityGuestHelp help = Robolectric.buildActivity(ActivityGuestHelp.class, started).setup().get();
        WebView web = help.findViewById(R.id.mWebView);
        ShadowWebView engine = shadowOf(web);
        // The URL is split so that scheme, host and path are compared apart from the query, and
        // the order of query parameters does not matter. Service 111 comes from the intent the
        // form was opened with.
        Uri page = Uri.parse(engine.getLastLoadedUrl());
        assertEquals("https://instagram.com/help", page.getScheme() + "://" + page.getHost() + page.getPath());
        assertEquals("111", page.getQueryParameter("service"));
        assertEquals("en", page.getQueryParameter("lang"));

        engine.getWebViewClient().onPageStarted(web, page.toString(), null);
        AppRun.settle();
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE), panels(help));
        engine.getWebViewClient().onPageFinished(web, page.toString());
        AppRun.settle();
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), panels(help));

        // An error followed by the finish event must leave the reload panel up. The error state
        // has to outlast onPageFinished rather than be replaced by the page panel.
        engine.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", page.toString());
        engine.getWebViewClient().onPageFinished(web, page.toString());  // the failed page ends too
        AppRun.settle();
        assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE), panels(help));
        assertEquals(help.getString(R.string.try_again_error), ProfileTest.text(help, R.id.txtError));

        // Loading a blank page first changes the last loaded URL. The next assertion can then show
        // that Try again loads the help page itself again.
        web.loadUrl("about:blank");
        help.findViewById(R.id.btnTryAgain).performClick();
        assertEquals(page.toString(), engine.getLastLoadedUrl());
        engine.getWebViewClient().onPageStarted(web, page.toString(), null);
        AppRun.settle();
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE), panels(help));
        engine.getWebViewClient().onPageFinished(web, page.toString());
        AppRun.settle();
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), panels(help));
    }
}
