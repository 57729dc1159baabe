/*
 * Horizontal layout that inflates the loading layout into itself and starts the rotate animation
 * on its image as soon as it is constructed. Both constructors run the same setup.
 */
package com.bramevik.inshop.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidineh.instafollowerplus.R;

import util.ViewUtils;

public class CustomViewLoading extends LinearLayout {

    public CustomViewLoading(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupView(context);
    }

    private void setupView(Context context) {
        View.inflate(context, R.layout.custom_view_loading, this);
        ImageView imgLoading = findViewById(R.id.imgAppLoading);
        // The animation starts at construction, not when the view becomes visible.
        ViewUtils.startAnimation(context, imgLoading, R.anim.rotate);
    }

    public CustomViewLoading(Context context) {
        super(context);
        setupView(context);
    }
}
