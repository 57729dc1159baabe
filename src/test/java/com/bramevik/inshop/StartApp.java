/*
 * Builds the launcher activity against the stub server under Robolectric's native graphics on a
 * fixed 360x640dp xhdpi screen. It closes any tour overlays, prints the texts still on view and
 * draws the whole decor view into a PNG. The rule field keeps the server running for the whole of
 * start(). AppRun.settle follows each step whose effects the next step reads.
 */
package com.bramevik.inshop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.bramevik.inshop.ui.activity.ActivityGuestMain;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the stub server, starts the app at its launcher screen, prints
 * what the screen shows and saves a PNG of it as target/main-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * JUnit applies the rule around each test method, so the server spans the activity's whole
     * life here.
     */
    @Rule
    public final AppRun.ServerRule server = new AppRun.ServerRule();

    @Test
    public void start() throws Exception {
        ActivityGuestMain activity = Robolectric.buildActivity(ActivityGuestMain.class).setup().get();
        AppRun.settle();
        View root = activity.getWindow().getDecorView();
        // The first start shows a one-time tour on the help icon: tap it away, as a new user does.
        ViewGroup frame = (ViewGroup) root;
        // Goes backwards over the decor's children, so a dismiss that removes a child leaves the
        // lower indices still valid.
        for (int i = frame.getChildCount() - 1; i >= 0; i--)
            if (frame.getChildAt(i) instanceof TapTargetView) ((TapTargetView) frame.getChildAt(i)).dismiss(true);
        AppRun.settle();
        System.out.println("Main screen shows: " + AppRun.visibleTexts(root));
        // Takes the decor's laid-out size and draws after the tour is gone, so the overlay isn't
        // in the picture.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands under the working directory's target folder, which
        // must already exist or FileOutputStream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
