/*
 * Builds each control by hand on one vertical LinearLayout in a bare activity, with attribute sets
 * made in code in place of layout XML. It then drives each control through its own methods: focus,
 * a click and a loading switch. After the main looper has settled, it prints the sizes and states
 * it reads back and draws the whole window into a PNG. It asserts nothing, so it is only a visual
 * sample. The fixed screen qualifier keeps the printed pixel sizes the same from run to run.
 */
package com.bramevik.inshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.customview.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ir.meltefen.CustomViewImageLoader;
import util.ViewUtils;

/**
 * Puts the controls no screen uses on one plain screen, calls what each offers, prints what they
 * show and saves target/controls.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ControlsExample {
    @Test
    public void show() throws Exception {
        // The window is given focus, as on a device, before the search field later asks for focus
        // and opens its list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        // The theme is set before any view is built, so the controls resolve their themed
        // attributes from AppTheme.
        activity.setTheme(R.style.AppTheme);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);
        int match = LinearLayout.LayoutParams.MATCH_PARENT, wrap = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Values are given as strings and resolved like XML, so "@color/..." references, hex
        // colours and dp/sp sizes all work.
        DiscountView discount = new DiscountView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dv_backgroundColor, "@color/md_grey_700").addAttribute(R.attr.dv_triangleColor, "#E53935")
                .addAttribute(R.attr.dv_triangleSize, "60dp").addAttribute(R.attr.dv_textSize, "14sp").build());
        discount.setDiscountValue("30%");
        screen.addView(discount, match, ViewUtils.dpToPx(70));

        AutoWidthTextView label = new AutoWidthTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.awt_paddingHorizontal, "24").addAttribute(R.attr.awt_paddingVertical, "6").build(), 0);
        label.setText("AutoWidthTextView");
        label.setBackgroundResource(R.drawable.bg_badge);
        screen.addView(label, wrap, wrap);

        StrikeThroughTextView oldPrice = new StrikeThroughTextView(activity);
        oldPrice.setText("12,000");
        screen.addView(oldPrice, wrap, wrap);

        CircleRoundedImageView avatar = new CircleRoundedImageView(activity);
        avatar.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_special_off));
        avatar.setBorderColor(Color.BLUE);
        avatar.setBorderWidth(3);
        screen.addView(avatar, ViewUtils.dpToPx(80), ViewUtils.dpToPx(80));

        ExpandableHeightGridView grid = new ExpandableHeightGridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[]{"Instagram", "Telegram", "YouTube", "Followers", "Likes", "Views"}));
        // When expanded, the grid measures to the height of all its rows instead of scrolling
        // inside the wrap height.
        grid.setExpanded(true);
        screen.addView(grid, match, wrap);

        InstantAutoComplete search = new InstantAutoComplete(activity);
        // A threshold of 0 lets the list open with nothing typed.
        search.setThreshold(0);
        search.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line,
                new String[]{"Instagram", "Telegram", "YouTube"}));
        screen.addView(search, match, wrap);

        CustomViewImageLoader picture = new CustomViewImageLoader(activity);
        screen.addView(picture, match, ViewUtils.dpToPx(80));
        // The spinner state is read right here, because setImageResource below switches the
        // spinner off again.
        picture.showLoading();
        boolean spinnerShown = picture.findViewById(R.id.loading).getVisibility() == View.VISIBLE;
        picture.setImageResource(R.drawable.img_special_off_en);
        picture.setPictureSize(ViewUtils.dpToPx(160), LinearLayout.LayoutParams.MATCH_PARENT);

        FloatingActionButtonMovable fab = new FloatingActionButtonMovable(activity);
        fab.setImageResource(R.drawable.ic_nav_shop);
        // The one-element array lets the lambda change a count the method can read afterwards.
        int[] clicks = {0};
        fab.setOnClickListener(v -> clicks[0]++);
        screen.addView(fab, wrap, wrap);

        CurvedBottomNavigationView bar = new CurvedBottomNavigationView(activity);
        bar.getMenu().add(0, 1, 0, "Home").setIcon(R.drawable.ic_nav_home);
        bar.getMenu().add(0, 2, 0, "More").setIcon(R.drawable.ic_nav_more);
        screen.addView(bar, match, ViewUtils.dpToPx(56));

        // The first pass measures and lays out the screen, so focus and the FAB's position act on
        // real bounds.
        shadowOf(Looper.getMainLooper()).idle();
        search.requestFocus();
        // Gives the list's popup time to be posted and shown before isPopupShowing is printed.
        AppRun.settle();
        fab.performClick();
        fab.setCustomVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("DiscountView: badge 30% over a " + discount.getWidth() + "x" + discount.getHeight() + " px panel");
        System.out.println("AutoWidthTextView: '" + label.getText() + "' padding " + label.getPaddingLeft() + "/" + label.getPaddingTop() + " px");
        System.out.println("StrikeThroughTextView: '" + oldPrice.getText() + "' struck through: "
                + ((oldPrice.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0));
        System.out.println("CircleRoundedImageView: " + avatar.getMeasuredWidth() + "x" + avatar.getMeasuredHeight() + " px, blue ring");
        System.out.println("ExpandableHeightGridView: expanded " + grid.isExpanded() + ", " + grid.getChildCount() + " cells in " + grid.getHeight() + " px");
        System.out.println("InstantAutoComplete: threshold " + search.getThreshold() + ", list on focus shows " + search.isPopupShowing()
                + " with " + search.getAdapter().getCount() + " entries");
        System.out.println("CustomViewImageLoader: spinner while loading " + spinnerShown + ", picture "
                + picture.getImgPicture().getWidth() + " px wide");
        System.out.println("FloatingActionButtonMovable: clicks " + clicks[0] + ", at " + fab.getX() + "," + fab.getY());
        System.out.println("CurvedBottomNavigationView: " + bar.getMenu().size() + " items, " + bar.getWidth() + " px wide with the cradle dip");

        // The decor view covers the whole window, so the capture includes everything added to
        // screen.
        View root = activity.getWindow().getDecorView();
        // The capture needs layout to have run; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File png = new File("target/controls.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
