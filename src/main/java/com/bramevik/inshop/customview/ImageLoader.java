/*
 * A frame that holds an image and a loading spinner from an inflated layout and shows one or the
 * other. The constructors inflate the layout, apply an optional image and a spinner color from
 * attributes, and then callers switch between showLoading and the image methods. The image and
 * spinner views are created once and shared by every method after that.
 */
package com.bramevik.inshop.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;


import com.androidineh.instafollowerplus.R;
import com.github.ybq.android.spinkit.SpinKitView;

public class ImageLoader extends FrameLayout {

    private View rootView;
    private ImageView imageView;
    private final Context context;
    private SpinKitView loadingView;
    private final int loadingColor;

    /**
     * Both shorter constructors delegate to the three-argument one, so their own initView calls do
     * nothing because of the rootView check.
     */
    public ImageLoader(Context context) {
        this(context, null);
        initView(context);
    }

    public ImageLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
    }

    public ImageLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);

        // The defStyleAttr argument lets a theme style supply these attributes when the layout
        // does not.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageLoader, defStyleAttr, 0);
        try {
            // When the drawable attribute is not given or cannot be read, the layout's own image
            // stays.
            if (typedArray.hasValue(R.styleable.ImageLoader_src))
                imageView.setImageDrawable(typedArray.getDrawable(R.styleable.ImageLoader_src));
        } catch (Exception ignored) {
        }
        // The spinner color falls back to a color resource when the attribute is absent.
        loadingColor = typedArray.getColor(R.styleable.ImageLoader_loading_color, context.getResources().getColor(R.color.md_orange_600));
        loadingView.setColor(loadingColor);
        // The array is recycled only after both the image and the color have been read.
        typedArray.recycle();
    }

    private void initView(Context context) {
        if (rootView == null) {
            // With a null parent, the layout root's own layout attributes are not applied, and
            // addView then gives it this frame's default params.
            rootView = LayoutInflater.from(context).inflate(R.layout.custom_view_image_loader, null, true);

            imageView = rootView.findViewById(R.id.imgPicture);
            loadingView = (SpinKitView) rootView.findViewById(R.id.loading);

            addView(rootView);
        }
    }

    /**
     * Hides the spinner with GONE and shows the image, without changing which image is set.
     */
    public void showImage() {
        try {
            loadingView.setVisibility(GONE);
            imageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoading() {
        try {
            // INVISIBLE keeps the image's space, so the frame does not change size while loading.
            imageView.setVisibility(View.INVISIBLE);
            // Resetting to the placeholder means the old picture does not reappear when showImage
            // is called before a new one is set.
            imageView.setImageResource(R.drawable.default_img);
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getImgPicture() {
        return imageView;
    }

    /**
     * Setting a drawable also ends the loading state, so callers need not call showImage after it.
     */
    public void setImageDrawable(Drawable drawable) {
        try {
            loadingView.setVisibility(GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageResource(int resId) {
        try {
            loadingView.setVisibility(GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the layout params are changed here, so the new size takes effect at the next layout
     * pass.
     */
    public void setPictureSize(int width, int height) {
        try {
            imageView.getLayoutParams().width = width;
            imageView.getLayoutParams().height = height;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
