/*
 * Material text view that applies symmetric padding, given in dp through styled attributes (5 dp
 * vertical and 10 dp horizontal by default). Every constructor calls applyPadding, which converts
 * the dp values to pixels with ViewUtils and sets them on all four sides.
 */
package com.bramevik.inshop.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidineh.instafollowerplus.R;

import com.google.android.material.textview.MaterialTextView;

import util.ViewUtils;

public class AutoWidthTextView extends MaterialTextView {
    /**
     * Both padding fields hold dp values, not pixels, and are converted only when applied.
     */
    private int paddingVertical = 5;
    private int paddingHorizontal = 10;

    public AutoWidthTextView(@NonNull Context context) {
        super(context);

        applyPadding(context, null);

    }

    private void applyPadding(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Without attributes the defaults stay.
        try (TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutoWidthTextView)){
            // The attributes are read as integers, so they hold a plain dp count rather than a
            // dimension value.
            paddingVertical = ta.getInt(R.styleable.AutoWidthTextView_awt_paddingVertical, 5);
            paddingHorizontal = ta.getInt(R.styleable.AutoWidthTextView_awt_paddingHorizontal, 10);
        }
        // For example, the default of 5 dp becomes ViewUtils.dpToPx(5) pixels at the top and
        // bottom.
        int paddingVerticalPx = ViewUtils.dpToPx(paddingVertical);
        int paddingHorizontalPx = ViewUtils.dpToPx(paddingHorizontal);
        // The horizontal value goes to both left and right, and the vertical value to both top and
        // bottom.
        setPadding(paddingHorizontalPx, paddingVerticalPx, paddingHorizontalPx, paddingVerticalPx);
    }

    public AutoWidthTextView(@NonNull Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        applyPadding(context, attrs);
    }

    public AutoWidthTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyPadding(context, attrs);
    }
}
