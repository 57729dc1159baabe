// Stand-in for the SpinKit spinner library (com.github.ybq.android:spinkit), which is not served: an indeterminate ProgressBar with setColor.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    /** Tints the spinner. */
    public void setColor(int color) {
        // This stub only tints the platform spinner, while the real view recolors its animated
        // sprite.
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
