/*
 * Image view that draws its drawable clipped to a circle, with a white ring and a gray drop shadow
 * around it. onMeasure stores the inner size, which is the view size minus the border on both
 * sides. onDraw loads the current drawable's bitmap, scales it to the canvas, and paints it
 * through a shader inside a circle whose radius comes from that inner width. Only BitmapDrawable
 * sources are drawn; otherwise nothing is painted, because super.onDraw is not called.
 */
package com.bramevik.inshop.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

public class CircleRoundedImageView extends ImageView {
    private Paint bitmapPaint;
    private Bitmap bitmap;
    private BitmapShader bitmapShader;
    /**
     * Border width in pixels; onMeasure subtracts it twice to get the inner size.
     */
    private int borderWidth = 2;
    private Paint borderPaint;
    /**
     * The inner size is recomputed on every onMeasure and reused there as the fallback when the
     * size is not given exactly.
     */
    private int innerWidth;
    private int innerHeight;

    public CircleRoundedImageView(Context context) {
        super(context);
        initPaints();
    }

    private void loadBitmap() {
        Drawable drawable =getDrawable();
        // Any other drawable type leaves bitmap at its previous value, which is null until a
        // BitmapDrawable has been seen.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap=bitmapDrawable.getBitmap();
        }
    }

    private int measureHeight(int measureSpecHeight,int measureSpecWidth) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Fall back to the last measured inner height
            result = innerHeight;

        }
        // Adds 2 pixels to the height in both the exact and the fallback case.
        result+=2;
        return result;
    }

    private int measureWidth(int measureSpecWidth) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpecWidth);
        int specSize = MeasureSpec.getSize(measureSpecWidth);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // When the width is not exact, the inner width from the previous measure is used, and
            // it is 0 before the first measure.
            result=innerWidth;

        }
        return result;
    }




    public CircleRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bitmapPaint =new Paint();
        bitmapPaint.setAntiAlias(true);
        borderPaint =new Paint();
        setBorderColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        // A software layer is used so that setShadowLayer on the border circle is drawn, since
        // hardware-accelerated canvases before API 28 draw shadow layers only for text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, borderPaint);
        borderPaint.setShadowLayer(4f, 0f, 2f, Color.GRAY);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // load the bitmap
        loadBitmap();
        // init shader
        if (bitmap != null) {
            // The bitmap is stretched to the full canvas without keeping its aspect ratio. CLAMP
            // repeats the edge pixels wherever the circle reaches past it.
            bitmapShader = new BitmapShader(Bitmap.createScaledBitmap(bitmap, canvas.getWidth(), canvas.getHeight(), false), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(bitmapShader);
            int radius = innerWidth / 2;
            // For a view measured exactly at 100 wide with a border of 2: the inner width is 96
            // and the radius 48, so both circles are centered at 50. The ring has radius 46 and
            // the image radius 44, so the image covers the ring except for a 2-pixel band.
            canvas.drawCircle(borderWidth + radius, borderWidth + radius, radius + borderWidth - 4.0f, borderPaint);
            canvas.drawCircle(borderWidth +radius, borderWidth + radius, radius - 4.0f, bitmapPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ivWidth = measureWidth(widthMeasureSpec);
        int ivHeight =measureHeight(heightMeasureSpec, widthMeasureSpec);
        // The inner size is the measured size minus the border on both sides, which is 4 pixels
        // with the default border.
        innerWidth=ivWidth-(borderWidth*2);
        innerHeight=ivHeight-(borderWidth*2);
        setMeasuredDimension(ivWidth,ivHeight);
    }

    /**
     * Sets the color of the border
     */
    public void setBorderColor(@ColorInt int borderColor) {
        if (this.borderPaint != null)
            this.borderPaint.setColor(borderColor);

        invalidate();
    }

    /**
     * Sets the width of the border
     */
    public void setBorderWidth(int borderWidth) {
        // Only invalidates, so innerWidth keeps the value from the last onMeasure until the next
        // layout pass.
        this.borderWidth = borderWidth;
        this.invalidate();
    }
}
