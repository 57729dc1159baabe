/*
 * Provides the shared helpers for the Robolectric tests: a JUnit rule that runs a local stub
 * server and stores its address as the app's SERVER_URL preference, a login helper, a way to reset
 * ActivityGuestMain's static state, and a way to read visible texts. The rule's start must run
 * before any screen or ApiClient call that reads the server URL. Network answers arrive on
 * background threads and are posted to the main looper. So after such a call a test calls settle,
 * which gives those answers time to come in and runs them before the test asserts.
 */
package com.bramevik.inshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import callback.OnProfileResultListener;
import model.PaymentRequest;
import server.StubServer;
import session.UserSession;
import util.PreferenceUtils;

/** Starts the stub server on 127.0.0.1, points the app at it, and lets the app's work settle. */
public final class AppRun {
    private AppRun() {
    }

    /** The stub server of each test: started before it, stopped after it; a test may stop and start it again. */
    public static class ServerRule extends ExternalResource {
        /**
         * Holds the running stub, or null after stop; get returns null in that state.
         */
        private StubServer server;

        @Override
        protected void before() throws Exception {
            start();
        }

        @Override
        protected void after() {
            stop();
        }

        public void start() throws Exception {
            // Port 0 lets the system pick a free port, so parallel or repeated runs don't collide;
            // getPort then gives the real one.
            server = new StubServer(0);
            server.start();
            // Written only after start, because the port is not known before; a restarted server
            // gets a new port and a new URL.
            PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "SERVER_URL",
                    "http://127.0.0.1:" + server.getPort() + "/");
        }

        public void stop() {
            // The null check lets stop run twice, or run before start, without error.
            if (server != null) server.stop();
            server = null;
        }

        public StubServer get() {
            return server;
        }
    }

    /** Logs in at the server through ApiClient and keeps the token as the login dialog does; gives the credit. */
    public static int logIn(String phone, String password) throws Exception {
        // The bare activity only serves as the Context for ApiClient and UserSession.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ApiClient.getInstance().login(activity, new OnProfileResultListener() {
            @Override
            public void onSuccess(PaymentRequest account) {
                UserSession.setToken(activity, account.getToken());
            }

            @Override
            public void onError(String message) {
                // Thrown on the main looper inside settle, so a failed login fails the calling
                // test.
                throw new AssertionError(message);
            }
        }, phone, password);
        // Without this, the token and balance would be read before the login answer ran its
        // listener.
        settle();
        return UserSession.getBalance(activity);
    }

    /** Empties ActivityGuestMain's static network list, as a new app process would have it. */
    public static void clearNetworkList() throws Exception {
        java.lang.reflect.Field list = ActivityGuestMain.class.getDeclaredField("networkList");
        list.setAccessible(true);
        ((List<?>) list.get(null)).clear();
    }

    /** Runs the main looper until the background requests have answered. */
    public static void settle() throws InterruptedException {
        // Sleeps let the background threads finish, and idle runs what they posted; 15 rounds of
        // 40 ms give about 600 ms in all, and a slower answer is not waited for.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the shown views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE cuts off its whole subtree, even children marked
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so blank labels don't add "" entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
