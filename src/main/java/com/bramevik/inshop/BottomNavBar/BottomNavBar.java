/*
 * Builds a bottom navigation bar whose floating action button sits in a curved cradle cut into the
 * bar's top edge and slides to whichever tab is selected. The constructor inflates the bar and the
 * button from a layout, reads the styled attributes, fills the menu and places the button over the
 * starting tab. On each selection, updateFabForTab redraws the bar background with the cradle at
 * the new position and posts animateFabToTab. That method animates the button's side margin, and
 * IconAnimationListener starts the tab icon's animation once the slide ends. In right-to-left
 * layouts the cradle index and the animated margin are both mirrored.
 */
package com.bramevik.inshop.BottomNavBar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;


import com.androidineh.instafollowerplus.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

import com.bramevik.inshop.BottomNavBar.CradleEdgeTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.MaterialShapeDrawable;
import session.LanguageUtils;

public class BottomNavBar extends CoordinatorLayout {
    /**
     * Package-private so IconAnimationListener logs under the same tag.
     */
    static final String TAG= "BottomNavBar";
    /**
     * Stays null until setBottomNavigationListener is called, and while it is null
     * onNavItemSelected refuses every tap.
     */
    private BottomNavBar.NavigationListener navigationListener;
    public interface NavigationListener{
        /**
         * The value returned here is ignored, because onNavItemSelected returns true whenever a
         * listener is set.
         */
        boolean onTabSelected(MenuItem item);
    }
    /**
     * Views
     */
    BottomNavigationView navView;
    private FloatingActionButton fab;
    private View contentView;

    /**
     * Configurations
     */
    private final float cornerRadius;
    /**
     * These are pixel values from getDimension, 0 when the attribute is absent, and they are
     * passed to every CradleEdgeTreatment built in updateFabForTab.
     */
    private final float cradleRadius;
    private final float cradleMargin;
    private final int backgroundColor;
    /**
     * Pixel size that matches the chosen fabSizeMode, so the cradle is cut to fit the button
     * actually shown.
     */
    private final float fabSize;

    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Initialise views
        initViews(context);

        // Attributes
        TypedArray attr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomNavBar, 0, 0);

        cornerRadius = attr.getDimension(R.styleable.BottomNavBar_bnb_cornerRadius, 0);
        cradleRadius = attr.getDimension(R.styleable.BottomNavBar_bnb_cradleRadius, 0);
        cradleMargin = attr.getDimension(R.styleable.BottomNavBar_bnb_cradleMargin, 0);
        // Without the attribute, the color falls back to the nav view's solid color.
        backgroundColor = attr.getColor(R.styleable.BottomNavBar_bnb_backgroundColor, navView.getSolidColor());

        // -1 stands for "attribute not set" for both ids, and each is checked against -1 below.
        int menuResId = attr.getResourceId(R.styleable.BottomNavBar_bnb_menu, -1);
        int defaultItemId = attr.getResourceId(R.styleable.BottomNavBar_bnb_fabMenuItem, -1);


        ColorStateList bnItemTextColor = attr.getColorStateList(R.styleable.BottomNavBar_bnb_itemTextColor);

        ColorStateList bnItemIconTint = attr.getColorStateList(R.styleable.BottomNavBar_bnb_itemIconTint);

        ColorStateList fabBackgroundColor = attr.getColorStateList(R.styleable.BottomNavBar_bnb_fabBackgroundColor);

        ColorStateList fabIconTint = attr.getColorStateList(R.styleable.BottomNavBar_bnb_fabIconTint);

        // Determine mode based on provided size
        String bnFabSize = attr.getString(R.styleable.BottomNavBar_bnb_fabSize);
        int fabSizeMode;
        // A missing size attribute counts as "normal", and matching ignores case, so "Mini" is
        // also accepted.
        if (bnFabSize == null || bnFabSize.equalsIgnoreCase("normal")) {
            fabSizeMode = FloatingActionButton.SIZE_NORMAL;
            fabSize = getResources().getDimension(R.dimen.fab_size_normal);
        } else if (bnFabSize.equalsIgnoreCase("mini")) {
            fabSizeMode = FloatingActionButton.SIZE_MINI;
            fabSize = getResources().getDimension(R.dimen.fab_size_mini);
        } else {
            Log.e(TAG, "bnFabSize should be either 'mini' or 'normal'");
            // The array is recycled before each throw, so it is released on every exit from the
            // constructor.
            attr.recycle();
            throw new IllegalArgumentException("bnFabSize '" + bnFabSize + "' does not match any of the fab size values");
        }

        if (menuResId == -1) {
            Log.e(TAG, "menuResID should not be null.");
            attr.recycle();
            throw new Resources.NotFoundException("Menu must be added to BottomNav.");
        }

        // get menu from menu res and assign it to nav
        navView.inflateMenu(menuResId);
        navView.setItemTextColor(bnItemTextColor);
        navView.setItemIconTintList(bnItemIconTint);
        navView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);

        // Stays 0 when no fab menu item is configured, so the button then starts over the first
        // tab.
        int menuIndex = 0;
        if (defaultItemId != -1) {
            try {
                // The selection is made before the listener is attached, so this first selection
                // does not reach onNavItemSelected or the NavigationListener. If the id is not in
                // the menu, findMenuIndexById returns -1 and the button is hidden below.
                navView.setSelectedItemId(defaultItemId);
                menuIndex = findMenuIndexById(defaultItemId);
            } catch (Exception e) {
                Log.e(TAG, "default menu not found.");
            }
        }

        navView.setOnNavigationItemSelectedListener(this::onNavItemSelected);

        if (menuIndex == -1) {
            fab.setVisibility(View.GONE);
            Log.w(TAG, "No fab is added");
        } else {
            // findMenuIndexById only returns -1 or an index below the menu size, so this branch is
            // reached only with the default index 0 and a menu that has no items.
            if (menuIndex >= navView.getMenu().size()) {
                fab.setVisibility(View.GONE);
                Log.e(TAG, "fabMenuIndex is out of bound. fabMenuIndex only accepts values from 0 to " + (navView.getMenu().size() - 1));
                throw new IllegalArgumentException("fabMenuIndex does not match any menu item position");
            } else {
                fab.setVisibility(View.VISIBLE);
            }
        }

        fab.setSize(fabSizeMode);
        fab.setBackgroundTintList(fabBackgroundColor);
        fab.setImageTintList(fabIconTint);

        // isSetup makes the first slide take 10 ms, so the button appears almost at once in place.
        if (menuIndex != -1)
            updateFabForTab(menuIndex, true);
        attr.recycle();
    }

    /**
     * Linear scan that returns the position of the first item with the id, or -1 when none has it.
     */
    private int findMenuIndexById(int itemId) {
        for (int i = 0; i < navView.getMenu().size(); i++) {
            if (navView.getMenu().getItem(i).getItemId()==itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The null check makes repeated calls do nothing; inflate attaches the layout to this view,
     * and nav_view and fab are looked up inside it.
     */
    private void initViews(Context context) {
        if (contentView == null) {
            contentView = inflate(context, R.layout.bottom_nav_bar, this);
            navView = findViewById(R.id.nav_view);
            fab = findViewById(R.id.fab);
        }
    }

    /**
     * Returning false without a listener leaves the tapped item unselected, and the button and
     * cradle stay where they are.
     */
    private boolean onNavItemSelected(MenuItem item) {
        if (navigationListener != null) {
            int menuIndex = findMenuIndexById(item.getItemId());
            updateFabForTab(menuIndex, false);
            navigationListener.onTabSelected(item);
            return true;
        }
        return false;
    }

    /**
     * Writes the animated value into the right margin for RTL or the left margin otherwise. It
     * reassigns the params so the new margin takes effect on the next layout.
     */
    private void updateFabMargin(boolean rtl, CoordinatorLayout.LayoutParams layoutParams, ValueAnimator valueAnimator) {
        int margin = (int) valueAnimator.getAnimatedValue();
        if (rtl) {
            layoutParams.rightMargin = margin;
        } else {
            layoutParams.leftMargin = margin;
        }
        fab.setLayoutParams(layoutParams);
    }

    private void animateFabToTab(int index, View tabView, boolean rtl, boolean isSetup) {
        // Calculate FAB margin
        int fabMargin;
        // Centers the button over the tab. For example, with a tab width of 216, index 2 and a
        // button width of 168, the margin is 432 + 108 - 84 = 456.
        fabMargin = tabView.getMeasuredWidth() * index + tabView.getMeasuredWidth() / 2 - fab.getMeasuredWidth() / 2;

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        // The animation starts from the current margin, so a new selection slides on from wherever
        // the button is. It runs 10 ms during setup and 500 ms otherwise.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(rtl ? layoutParams.rightMargin : layoutParams.leftMargin, fabMargin);

        // Animate the FAB margin
        valueAnimator.setDuration(isSetup ? 10 : 500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(animation -> updateFabMargin(rtl, layoutParams, animation));
        // When the slide ends, this listener starts the selected tab's icon animation.
        valueAnimator.addListener(new IconAnimationListener(this, index));
        valueAnimator.start();
    }

    private void updateFabForTab(int tabIndex, boolean isSetup) {
        boolean isRtl = LanguageUtils.isRtl(getContext());

        // The cradle position is mirrored in right-to-left layouts
        int cradleIndex = tabIndex;
        if (isRtl) {
            // Mirrors the index so the cradle sits under the same visual tab. For example, with 5
            // items, tab 1 gets cradle index 5 - 1 - 1 = 3.
            cradleIndex = navView.getMenu().size() - tabIndex - 1;
        }

        // Build the cradle edge treatment
        CradleEdgeTreatment fabCradle = new CradleEdgeTreatment(navView.getMenu().size(), cradleIndex, cornerRadius, cradleRadius, cradleMargin);
        // The cradle needs the button size so the cut fits the button.
        fabCradle.setFabSize(fabSize);

        // Set shape background
        MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable();
        // Each call builds a new drawable that replaces the nav view's background, with only the
        // top edge changed from the default shape.
        ShapeAppearanceModel shapeModel = shapeDrawable
                .getShapeAppearanceModel()
                .toBuilder()
                .setTopEdge(fabCradle)
                .build();
        shapeDrawable.setTint(backgroundColor);
        shapeDrawable.setShapeAppearanceModel(shapeModel);
        ViewCompat.setBackground(navView, shapeDrawable);
        // The button shows the icon of the tab it moves to.
        fab.setImageDrawable(navView.getMenu().getItem(tabIndex).getIcon());

        // Get tab view
        View tabView = ((ViewGroup) navView.getChildAt(0)).getChildAt(tabIndex);
        // The tab view is captured now, but the widths are read inside the posted call. This
        // matters in the constructor, where the views have not been measured yet.
        navView.post(() -> animateFabToTab(tabIndex, tabView, isRtl, isSetup));
    }
    public void setBottomNavigationListener(BottomNavBar.NavigationListener listener){
        this.navigationListener=listener;
    }

    /**
     * Ids not in the menu are only logged. setSelectedItemId goes through the item-selected
     * listener, so a registered NavigationListener is notified as well.
     */
    public void setSelectedTab(int tabId) {
        int menuIndex = findMenuIndexById(tabId);
        if (menuIndex == -1) {
            Log.e(TAG, "Invalid tabId: " + tabId);
            return;
        }

        navView.setSelectedItemId(tabId);
        updateFabForTab(menuIndex, false);
    }
}
