/*
 * Base activity for these screens. It wraps the base context with the stored locale, gives the
 * support action bar a white, flat background with an up arrow, and sets titles as small HTML
 * text. Action bar calls sit in try/catch, so a theme without an action bar, where
 * getSupportActionBar returns null, only logs the failure.
 */
package com.bramevik.inshop.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.core.ApplicationLoader;

import helper.LocaleContextWrapper;

import util.ViewUtils;

public class ActivityEnhanced extends AppCompatActivity {

    public void hideActionBar() {
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActionBarTitleRes(int title) {
        try {
            getSupportActionBar().setTitle(Html.fromHtml("<small>" + getString(title) + "</small>"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setActionBarTitle(String title) {
        try {
            getSupportActionBar().setTitle(Html.fromHtml("<small>" + title + "</small>"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets anonymous inner classes in subclasses reach the activity without a qualified this.
     */
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource lookup in the activity uses the locale from
        // ApplicationLoader.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, ApplicationLoader.getLocale(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ViewUtils.getColor(ActivityEnhanced.this, R.color.md_white_1000)));
            actionBar.setElevation(0);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the transition animation each time the activity pauses, which covers both opening
        // another activity and finishing.
        overridePendingTransition(R.anim.activity_in_in, R.anim.activity_in_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return true;
    }
}
