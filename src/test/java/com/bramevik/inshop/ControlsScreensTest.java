/*
 * Checks the controls inside real screens, with their data coming from the stub server or from
 * UserSession. openOffer puts a SpecialOffer into UserSession before it starts
 * ActivityGuestShopOffer, so that screen reads it when it is created. The picture comes from a
 * second JDK HTTP server whose answer waits on a latch. This lets the test see the spinner first
 * and then the picture. idle moves Robolectric's clock forward, which drives the timer and banner
 * scrolling without real waiting. settle instead waits for network answers.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.customview.CustomViewTimer;
import com.bramevik.inshop.ui.activity.ActivityGuestMain;
import com.bramevik.inshop.ui.activity.ActivityGuestShopOffer;
import com.bramevik.inshop.ui.activity.ActivityQuestionCategories;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import model.SpecialOffer;
import session.UserSession;

/** The controls where the screens use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsScreensTest {
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();
    /**
     * Stays null in tests that don't serve a picture; tearDown stops it only when it was made.
     */
    private HttpServer images;

    @After
    public void tearDown() {
        if (images != null) images.stop(0);
        // The special offer is static session state and would leak into the next test.
        UserSession.setSpecialOffer(null);
    }

    /**
     * idleFor runs every main-looper task due within the given span on a fake clock, so 3000 ms
     * takes no real time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ActivityGuestShopOffer openOffer(String imageUrl, long seconds) {
        SpecialOffer offer = new SpecialOffer();
        offer.setType(2);
        offer.setPaymentType(1);
        offer.setCode("SPRING");
        offer.setImageUrl(imageUrl);
        offer.setRemainingTime(seconds);
        offer.setMessage("Offer");
        // The activity reads the offer while it is created, so it must be set first.
        UserSession.setSpecialOffer(offer);
        return Robolectric.buildActivity(ActivityGuestShopOffer.class).setup().get();
    }

    private static String timerText(View timer) {
        int[] ids = {R.id.txtDays1, R.id.txtDays2, R.id.txtHours1, R.id.txtHours2,
                R.id.txtMinutes1, R.id.txtMinutes2, R.id.txtSeconds1, R.id.txtSeconds2};
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(((TextView) timer.findViewById(id)).getText());
        return text.toString();
    }

    @Test
    public void offerBannerShowsSpinnerThenServedImage() throws Exception {
        BufferedImage red = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        // 0xff0000 as RGB is opaque red, so the pixel check below can compare with Color.RED.
        for (int x = 0; x < 30; x++) for (int y = 0; y < 20; y++) red.setRGB(x, y, 0xff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        // Port 0 picks a free port on the loopback address; the URL below reaches it through
        // 127.0.0.1.
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CountDownLatch hold = new CountDownLatch(1);
        images.createContext("/offer.png", exchange -> {
            try {
                // The handler blocks here until countDown, so the request stays open while the
                // spinner is checked.
                hold.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();

        Activity activity = openOffer("http://127.0.0.1:" + images.getAddress().getPort() + "/offer.png", 60);
        View banner = activity.findViewById(R.id.imgBanner);
        ImageView picture = banner.findViewById(R.id.imgPicture);
        assertEquals(View.VISIBLE, banner.findViewById(R.id.loading).getVisibility());
        assertEquals(View.INVISIBLE, picture.getVisibility());

        // Releasing the latch lets the picture be sent; settle then waits for it to load.
        hold.countDown();
        AppRun.settle();
        assertEquals(View.GONE, banner.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, picture.getVisibility());
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // A red pixel at (5,5) shows that the bytes served were decoded and shown, not a
        // placeholder.
        assertEquals(Color.RED, shown.getPixel(5, 5));
    }

    @Test
    public void offerTimerCountsDownAndRestsAtZero() {
        // With an empty image URL, only the timer matters here.
        Activity activity = openOffer("", 3662);
        CustomViewTimer timer = activity.findViewById(R.id.cvTimer);
        idle(500);
        // 3662 s is 1 h 1 min 2 s; the expected "00010101" is one second less, so the first tick
        // comes within half a second.
        assertEquals("00010101", timerText(timer));

        // Starting again from 1 second and running past zero checks that the count stops at
        // 00000000 and never goes below it.
        timer.setInitialTime(1);
        for (int second = 0; second < 4; second++) {
            idle(1000);
            assertEquals("00000000", timerText(timer));
        }
    }

    @Test
    public void homeBannersShowAndTopOneWrapsToTheLast() throws Exception {
        ActivityGuestMain activity = Robolectric.buildActivity(ActivityGuestMain.class).setup().get();
        AppRun.settle();
        RecyclerView list = activity.findViewById(R.id.rvBannerList);
        // The two banners come from the stub server's answer, which settle waits for.
        assertEquals(2, list.getChildCount());
        assertEquals("Custom comments", list.getChildAt(0).getContentDescription());
        list.getChildAt(1).performClick();
        assertEquals("https://youtube.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        RecyclerView top = activity.findViewById(R.id.rvBannerTop);
        LinearLayoutManager layout = (LinearLayoutManager) top.getLayoutManager();
        // The top list starts at position 1; each 3 s step should show 0, then 1, then 0 again.
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
        int[] expected = {0, 1, 0};
        for (int position : expected) {
            idle(3000);
            assertEquals(position, layout.findFirstCompletelyVisibleItemPosition());
        }
    }

    @Test
    public void loadingPanelTurnsUntilTheListIsIn() throws Exception {
        Activity activity;
        // The lock is released at the closing brace; only after that can the stub answer, and
        // settle waits for that answer.
        synchronized (server.get()) { // holds the stub's answer back while the screen starts
            activity = Robolectric.buildActivity(ActivityQuestionCategories.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.llLoading).getVisibility());
            assertTrue(activity.findViewById(R.id.imgAppLoading).getAnimation() instanceof RotateAnimation);
        }
        AppRun.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.llLoading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvList).getVisibility());
    }
}
