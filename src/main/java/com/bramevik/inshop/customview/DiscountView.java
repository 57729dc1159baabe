/*
 * Draws a flat background with a filled right triangle in the top-left corner and text over that
 * corner. Colors, text, triangle size and text size come from layout attributes, with built-in
 * defaults when no attribute set is given. The constructor builds the three paints once, and
 * onDraw reuses them on every frame. Calling setDiscountValue replaces the text and requests a
 * redraw.
 */
package com.bramevik.inshop.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.androidineh.instafollowerplus.R;

import util.ViewUtils;

public class DiscountView extends FrameLayout {

    /**
     * The background, triangle and text paints are final, so each branch of the constructor must
     * assign them before it ends.
     */
    private final Paint backgroundPaint;
    private final Paint trianglePaint;
    private final Paint textPaint;
    private String discountText = "";
    /**
     * Defaults are raw pixel values; attribute dimensions read by getDimension are also converted
     * to pixels.
     */
    private float triangleSize = 150;
    private int textColor = Color.WHITE;
    private float textSize = 40;

    public DiscountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Try-with-resources closes the attribute array when the block ends, after every value
            // has been read from it.
            try (TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiscountView)) {
                final int backgroundColor = typedArray.getColor(R.styleable.DiscountView_dv_backgroundColor, Color.LTGRAY);
                final int triangleColor = typedArray.getColor(R.styleable.DiscountView_dv_triangleColor, Color.GREEN);
                // Unlike the other reads, this one takes no default and replaces the empty initial
                // text with whatever the attribute yields.
                discountText = typedArray.getString(R.styleable.DiscountView_dv_text);
                triangleSize = typedArray.getDimension(R.styleable.DiscountView_dv_triangleSize, triangleSize);

                textColor = typedArray.getColor(R.styleable.DiscountView_dv_textColor, textColor);
                textSize = typedArray.getDimension(R.styleable.DiscountView_dv_textSize, textSize);

                backgroundPaint = new Paint();
                backgroundPaint.setColor(backgroundColor);
                trianglePaint = new Paint();
                trianglePaint.setColor(triangleColor);
            }
        } else {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.LTGRAY);
            trianglePaint = new Paint();
            trianglePaint.setColor(Color.GREEN);
        }

        // Text color and size come from the fields, so they reflect attributes when given and the
        // defaults otherwise.
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // A FrameLayout skips onDraw by default; without this line nothing here would ever be
        // painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

        // The corner triangle and the text are drawn only when there is text, so an empty value
        // leaves just the plain background.
        if (!ViewUtils.isEmpty(discountText)) {
            Path trianglePath = new Path();
            // The path traces a right triangle whose two legs of length triangleSize run along the
            // top and left edges.
            trianglePath.moveTo(0, 0);
            trianglePath.lineTo(triangleSize, 0);
            trianglePath.lineTo(0, triangleSize);
            trianglePath.close();
            canvas.drawPath(trianglePath, trianglePaint);

            // The text is centered on x because of Paint.Align.CENTER, and y is its baseline; with
            // the 150 default, both come to 50.
            canvas.drawText(discountText, triangleSize / 3, triangleSize / 3, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Changes the corner text and calls invalidate so the next frame draws the new value.
     */
    public void setDiscountValue(String discountText){
        this.discountText = discountText;
        invalidate();
    }

}
