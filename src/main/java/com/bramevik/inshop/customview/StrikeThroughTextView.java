/*
 * A Material text view that draws all of its text with a line through it. Each constructor calls
 * applyStrikeThrough after the superclass has set up its paint, so the flag is added on top of
 * that paint's settings.
 */
package com.bramevik.inshop.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;

public class StrikeThroughTextView extends MaterialTextView {

    public StrikeThroughTextView(@NonNull Context context) {
        super(context);
        applyStrikeThrough();
    }

    public StrikeThroughTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStrikeThrough();
    }

    public StrikeThroughTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStrikeThrough();
    }

    private void applyStrikeThrough() {
        // Strike-through is added to the flags the text view already set, such as anti-aliasing.
        getPaint().setFlags(getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
