/*
 * An auto-complete field that shows suggestions even before anything is typed. It reports that
 * there is always enough text to filter, keeps its own threshold clamped at zero, and filters on
 * an empty string whenever focus changes.
 */
package com.bramevik.inshop.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * AutoCompleteTextView that filters regardless of the typed length and refilters on focus change.
 */
public class InstantAutoComplete extends AppCompatAutoCompleteTextView {

    /**
     * Holds the threshold reported by getThreshold; with enoughToFilter always true, it does not
     * gate filtering here.
     */
    private int threshold;

    public InstantAutoComplete(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InstantAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstantAutoComplete(Context context) {
        super(context);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    public int getThreshold() {
        return threshold;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Filtering on an empty string before the focus change is handled lets the adapter prepare
        // its full list of suggestions.
        super.performFiltering("", KeyEvent.KEYCODE_DEL);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }

    @Override
    public void setThreshold(int threshold) {
        // Negative thresholds are stored as zero, so getThreshold never returns a negative value.
        if (threshold < 0) {
            threshold = 0;
        }
        this.threshold = threshold;
    }
}
