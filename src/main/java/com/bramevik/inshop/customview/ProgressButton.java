/*
 * A rounded, colored card holding a button and a circular progress indicator, where callers switch
 * between a ready state and a busy state. The constructor reads colors, text and a disabled-color
 * flag from attributes, inflates the layout, and tints the indicator. showProgress hides the
 * button text, shows the indicator and disables the card; showButton reverses this. Clicks are
 * delivered through the card, so enabling or disabling the card decides whether they happen.
 */
package com.bramevik.inshop.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;


import com.androidineh.instafollowerplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.Objects;

import util.ViewUtils;

public class ProgressButton extends FrameLayout {

    private View rootView;
    private MaterialCardView cardView;
    private MaterialButton button;
    private CircularProgressIndicator progressIndicator;
    /**
     * Final colors are read before initView so the first background uses the configured color.
     */
    private final int backgroundColor, progressColor, disabledColor;
    /**
     * When false, disabling keeps the enabled background color.
     */
    private final boolean useDisabledColor;
    private Context context;

    /**
     * Both shorter constructors delegate to the three-argument one, so their own initView calls do
     * nothing because of the rootView check.
     */
    public ProgressButton(Context context) {
        this(context, null);
        initView(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes are read from the SubmitButton styleable, and the defaults are color
        // resources.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SubmitButton, defStyleAttr, 0);
        backgroundColor = typedArray.getColor(R.styleable.SubmitButton_sb_backgroundColor, context.getResources().getColor(R.color.md_green_700));
        progressColor = typedArray.getColor(R.styleable.SubmitButton_sb_progressColor, context.getResources().getColor(R.color.md_white_1000));
        disabledColor = typedArray.getColor(R.styleable.SubmitButton_sb_disabledColor, context.getResources().getColor(R.color.md_grey_700));
        useDisabledColor = typedArray.getBoolean(R.styleable.SubmitButton_sb_useDisabledColor, true);

        initView(context);

        try {
            String text = typedArray.getString(R.styleable.SubmitButton_sb_text);
            // Empty text keeps whatever text the inflated layout already gives the button.
            if (!ViewUtils.isEmpty(text)) {
                button.setText(text);
                // The text color is applied only when text is given.
                button.setTextColor(typedArray.getColor(R.styleable.SubmitButton_sb_textColor, context.getResources().getColor(R.color.md_white_1000)));
            }
            //set progress color
            Objects.requireNonNull(progressIndicator.getIndeterminateDrawable()).setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
            // Recycling happens inside the try, after the last read from the array.
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each background is a fresh GradientDrawable with a 100-pixel corner radius, which rounds the
     * card into a pill shape.
     */
    private void setEnabledBackground() {
        try {
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(backgroundColor);
            backgroundDrawable.setCornerRadius(100);
            cardView.setBackground(backgroundDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDisabledBackground() {
        try {
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(disabledColor);
            backgroundDrawable.setCornerRadius(100);
            cardView.setBackground(backgroundDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The card, button and indicator are looked up once from the inflated layout and used by every
     * later call.
     */
    private void initView(Context context) {
        this.context = context;
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.custom_view_progress_button, null, true);

            cardView = rootView.findViewById(R.id.llRoot);
            button = rootView.findViewById(R.id.btn);
            progressIndicator = rootView.findViewById(R.id.cpi);

            //set default background
            applyDefaultBackground();

            addView(rootView);
        }
    }

    /**
     * Same drawable as the enabled background, applied when the view is first built.
     */
    private void applyDefaultBackground() {
        try {
            GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setColor(backgroundColor);
            backgroundDrawable.setCornerRadius(100);
            cardView.setBackground(backgroundDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enable() {
        try {
            cardView.setEnabled(true);
            setEnabledBackground();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A disabled card still receives touches but performs no click, so the listener is not called
     * while disabled.
     */
    public void disable() {
        try {
            cardView.setEnabled(false);
            if (useDisabledColor) {
                setDisabledBackground();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showButton() {
        try {
            button.setVisibility(VISIBLE);
            progressIndicator.setVisibility(GONE);
            enable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showProgress() {
        try {
            // INVISIBLE rather than GONE keeps the button's space so the card does not shrink
            // while the indicator shows.
            button.setVisibility(INVISIBLE);
            progressIndicator.setVisibility(VISIBLE);
            disable();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The listener goes to the card rather than to this frame, so it follows the card's enabled
     * state.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        try {
            cardView.setOnClickListener(l);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setText(String text) {
        try {
            button.setText(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setText(int resId) {
        try {
            button.setText(resId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setTextColor(int color) {
        try {
            button.setTextColor(color);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sizing is delegated to ViewUtils.applyTextSize with the given size.
     */
    public void setTextSize(int size) {
        try {
            ViewUtils.applyTextSize(button, size);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
