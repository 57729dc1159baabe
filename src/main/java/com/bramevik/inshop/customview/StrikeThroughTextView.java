package com.bramevik.inshop.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textview.MaterialTextView;

/**
 * Text view that always draws its text struck through.
 */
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
        // setFlags replaces every paint flag with strike-through alone. Any flag the text view set
        // earlier is dropped.
        getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
