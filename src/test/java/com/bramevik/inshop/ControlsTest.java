/*
 * Builds each control alone inside a fresh activity and host, with attribute sets made in code. It
 * then tests one control per test through the control's own methods, touch events, or a measure
 * and draw at a fixed size. draw measures, lays out and renders a view into a bitmap without a
 * window, so tests can read exact pixels. tap and touch dispatch MotionEvents straight to a view,
 * then idle the main looper so any posted click runs. The colour and pixel assertions assume the
 * NATIVE graphics mode set on the class.
 */
package com.bramevik.inshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.BottomNavBar.BottomNavBar;
import com.bramevik.inshop.customview.*;
import com.github.ybq.android.spinkit.SpinKitView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import ir.meltefen.CustomViewImageLoader;
import util.ViewUtils;

/** What can go wrong in each control, tried through the control itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
    /**
     * Recreated by setUp before each test, so no control carries over between tests.
     */
    private Activity activity;
    private LinearLayout host;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        // The theme is set before any control is built, so controls that read themed attributes
        // find them.
        activity.setTheme(R.style.AppTheme);
        host = new LinearLayout(activity);
        host.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(host);
    }

    private static AttributeSet attrs(Object... pairs) {
        // Pairs alternate attribute id and string value, so an odd count throws at pairs[i + 1],
        // and wrong types throw ClassCastException.
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < pairs.length; i += 2) builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return builder.build();
    }

    private static Bitmap draw(View view, int width, int height) {
        // EXACTLY specs force the given size, so pixel positions in the tests are exact.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void tap(View view) {
        // DOWN then UP at the same point with no MOVE in between, which a click needs.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    private static void touch(View view, int action, float x, float y) {
        // The coordinates are relative to the view, and idle runs the click that the view posts on
        // UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(View button) {
        // Reads the solid colour of llRoot's GradientDrawable; the cast fails if the background is
        // any other drawable.
        return ((GradientDrawable) button.findViewById(R.id.llRoot).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void movableFabClicksOnATapAndOnlyMovesOnADrag() {
        FloatingActionButtonMovable fab = new FloatingActionButtonMovable(activity);
        host.addView(fab);
        int[] clicks = {0};
        fab.setOnClickListener(v -> clicks[0]++);
        tap(fab);
        assertEquals(1, clicks[0]);

        // A drag from (5,5) to (55,85) moves the FAB by (50,80) and must not count as a click.
        float x = fab.getX(), y = fab.getY();
        touch(fab, MotionEvent.ACTION_DOWN, 5, 5);
        touch(fab, MotionEvent.ACTION_MOVE, 55, 85);
        touch(fab, MotionEvent.ACTION_UP, 55, 85);
        assertEquals(1, clicks[0]);
        assertEquals(x + 50, fab.getX(), 0.5f);
        assertEquals(y + 80, fab.getY(), 0.5f);

        // Hiding slides the FAB down by 300 px within 600 ms, while its visibility stays VISIBLE.
        fab.setCustomVisibility(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(300f, fab.getTranslationY(), 0.5f);
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void progressButtonReadsItsAttrsAndBlocksTapsWhileBusy() {
        ProgressButton button = new ProgressButton(activity, attrs(R.attr.sb_backgroundColor, "#ff0000",
                R.attr.sb_disabledColor, "#0000ff", R.attr.sb_text, "Go", R.attr.sb_textColor, "#00ff00"));
        host.addView(button);
        TextView text = button.findViewById(R.id.btn);
        assertEquals("Go", text.getText().toString());
        assertEquals(Color.GREEN, text.getCurrentTextColor());
        assertEquals(Color.RED, background(button));
        int[] clicks = {0};
        button.setOnClickListener(v -> clicks[0]++);
        View card = button.findViewById(R.id.llRoot);
        // While busy, the background takes sb_disabledColor (blue), the text hides and the
        // indicator shows.
        button.showProgress();
        assertEquals(Color.BLUE, background(button));
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertEquals(View.VISIBLE, button.findViewById(R.id.cpi).getVisibility());
        // The tap goes to llRoot, the part that takes clicks, and is ignored while progress shows.
        tap(card);
        assertEquals(0, clicks[0]);
        button.showButton();
        assertEquals(Color.RED, background(button));
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, button.findViewById(R.id.cpi).getVisibility());
        tap(card);
        assertEquals(1, clicks[0]);

        // With sb_useDisabledColor false, disable turns llRoot off but keeps the red background;
        // plain is never added to host.
        ProgressButton plain = new ProgressButton(activity, attrs(R.attr.sb_backgroundColor, "#ff0000", R.attr.sb_useDisabledColor, "false"));
        plain.disable();
        assertFalse(plain.findViewById(R.id.llRoot).isEnabled());
        assertEquals(Color.RED, background(plain));
    }

    @Test
    public void discountViewReadsItsAttrsAndHidesTheBadgeWithoutText() {
        DiscountView badge = new DiscountView(activity, attrs(R.attr.dv_text, "50%", R.attr.dv_textColor, "#0000ff",
                R.attr.dv_textSize, "20px", R.attr.dv_backgroundColor, "#ffff00", R.attr.dv_triangleColor, "#ff0000",
                R.attr.dv_triangleSize, "90px"));
        // At 200x100 with a 90 px triangle: (2,2) lies inside the red corner triangle, while
        // (100,2) and (190,90) lie on the yellow panel.
        Bitmap shown = draw(badge, 200, 100);
        assertEquals(Color.RED, shown.getPixel(2, 2));
        assertEquals(Color.YELLOW, shown.getPixel(100, 2));
        assertEquals(Color.YELLOW, shown.getPixel(190, 90));
        // Starting values of 200 and -1 mean that no blue pixel was found; the scan covers the
        // top-left 100x40 where the text sits.
        int left = 200, right = -1;
        for (int x = 0; x < 100; x++)
            for (int y = 0; y < 40; y++)
                if (shown.getPixel(x, y) == Color.BLUE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
        // right > left proves the text was drawn; a width under 40 px fits 20 px text, so it was
        // not drawn at a larger size.
        assertTrue("text width " + (right - left), right > left && right - left < 40);

        // With no value, (2,2) turns yellow, so neither the triangle nor the text is drawn.
        badge.setDiscountValue(null);
        assertEquals(Color.YELLOW, draw(badge, 200, 100).getPixel(2, 2));
    }

    @Test
    public void autoWidthTextViewPadsFromItsAttrs() {
        AutoWidthTextView styled = new AutoWidthTextView(activity, attrs(R.attr.awt_paddingHorizontal, "20", R.attr.awt_paddingVertical, "8"));
        // The attribute values are taken as dp; without them the padding defaults to 10 dp across
        // and 5 dp down.
        assertEquals(ViewUtils.dpToPx(20), styled.getPaddingLeft());
        assertEquals(ViewUtils.dpToPx(8), styled.getPaddingTop());
        AutoWidthTextView plain = new AutoWidthTextView(activity);
        assertEquals(ViewUtils.dpToPx(10), plain.getPaddingRight());
        assertEquals(ViewUtils.dpToPx(5), plain.getPaddingBottom());
    }

    @Test
    public void circleImageClipsToARingInItsBorderColour() {
        CircleRoundedImageView circle = new CircleRoundedImageView(activity);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        circle.setImageBitmap(red);
        // The 40x40 red bitmap fills a 100x100 circle: the centre is red, (50,5) falls on the
        // white ring, and the corner (1,1) is transparent.
        Bitmap shown = draw(circle, 100, 100);
        assertEquals(Color.RED, shown.getPixel(50, 50));
        assertEquals(Color.WHITE, shown.getPixel(50, 5));
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)));
        circle.setBorderColor(Color.BLUE);
        assertEquals(Color.BLUE, draw(circle, 100, 100).getPixel(50, 5));
    }

    @Test
    public void expandedGridTakesTheHeightOfAllRows() {
        ExpandableHeightGridView grid = new ExpandableHeightGridView(activity);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, java.util.Collections.nCopies(30, "row")));
        host.addView(grid);
        // 30 rows cannot fit in at most 200 px, so the two measures differ only by setExpanded.
        int width = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), height = MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST);
        grid.measure(width, height);
        assertTrue(grid.getMeasuredHeight() <= 200);
        grid.setExpanded(true);
        grid.measure(width, height);
        assertTrue(grid.getMeasuredHeight() > 200);
        // The expanded grid also writes its full height into its layout params.
        assertEquals(grid.getMeasuredHeight(), grid.getLayoutParams().height);
    }

    @Test
    public void instantAutoCompleteListsEverythingOnFocus() throws Exception {
        InstantAutoComplete field = new InstantAutoComplete(activity);
        field.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, new String[]{"Instagram", "Telegram", "YouTube"}));
        host.addView(field);
        field.requestFocus();
        // settle gives the list time to pop up after focus; no text and no threshold are set here.
        AppRun.settle();
        assertTrue(field.isPopupShowing());
        assertEquals(3, field.getAdapter().getCount());
        // ArrayAdapter matches prefixes, so "T" leaves only "Telegram" of the three.
        field.setText("T");
        AppRun.settle();
        assertEquals(1, field.getAdapter().getCount());
    }

    @Test
    public void bottomNavBarHidesTheFabForAnItemNotInItsMenu() {
        BottomNavBar bar = new BottomNavBar(activity, attrs(R.attr.bnb_menu, "@menu/bottom_nav_menu", R.attr.bnb_fabMenuItem, "@id/itemHelp"));
        // The FAB should be hidden when bnb_fabMenuItem names an item missing from the menu.
        assertEquals(View.GONE, bar.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void strikeThroughTextViewStrikesItsText() {
        StrikeThroughTextView price = new StrikeThroughTextView(activity, attrs(android.R.attr.text, "9,000"));
        // The strike flag must be set even when the constructor receives attributes.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void curvedBarDipsInTheMiddle() {
        // At 720x112, (20,20) is bar colour, (360,40) lies in the transparent dip at the centre,
        // and (360,100) is bar below it.
        Bitmap shown = draw(new CurvedBottomNavigationView(activity), 720, 112);
        int accent = activity.getColor(R.color.colorAccent);
        assertEquals(accent, shown.getPixel(20, 20));
        assertEquals(0, Color.alpha(shown.getPixel(360, 40)));
        assertEquals(accent, shown.getPixel(360, 100));
    }

    @Test
    public void imageLoadersReadTheirAttrsAndSwitchSpinnerAndPicture() {
        AttributeSet set = attrs(R.attr.loading_color, "#ff0000", R.attr.src, "@color/colorAccent");
        int accent = activity.getColor(R.color.colorAccent);
        // Both loader classes must read the same two attributes: loading_color tints the spinner
        // and src sets the picture.
        for (FrameLayout loader : new FrameLayout[]{new CustomViewImageLoader(activity, set), new ImageLoader(activity, set)}) {
            SpinKitView spinner = loader.findViewById(R.id.loading);
            ImageView picture = loader.findViewById(R.id.imgPicture);
            assertEquals(Color.RED, spinner.getIndeterminateTintList().getDefaultColor());
            assertEquals(accent, ((ColorDrawable) picture.getDrawable()).getColor());
        }
        CustomViewImageLoader loader = new CustomViewImageLoader(activity, set);
        loader.showLoading(); // the spinner in place of the picture, which goes back to the default
        assertEquals(View.VISIBLE, loader.findViewById(R.id.loading).getVisibility());
        assertEquals(View.INVISIBLE, loader.getImgPicture().getVisibility());
        // The picture no longer holds the src colour drawable.
        assertFalse(loader.getImgPicture().getDrawable() instanceof ColorDrawable);
        // Setting an image ends loading: the spinner goes GONE and the picture shows.
        loader.setImageResource(R.drawable.ic_close);
        assertEquals(View.GONE, loader.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, loader.getImgPicture().getVisibility());
    }
}
