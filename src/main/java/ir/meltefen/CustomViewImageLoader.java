/*
 * Wraps an image view and a SpinKit spinner, inflated from one layout, and switches which of the
 * two is visible. showLoading hides the image and shows the spinner, while showPicture,
 * setImageDrawable and setImageResource hide the spinner and show the image. Each constructor
 * chain ends in the three-argument one, which inflates the children and then reads the src
 * drawable and loading color from the ImageLoader attributes. The show and set methods catch any
 * exception and only print its stack trace.
 */
package ir.meltefen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.github.ybq.android.spinkit.SpinKitView;

import com.androidineh.instafollowerplus.R.color;
import com.androidineh.instafollowerplus.R.drawable;
import com.androidineh.instafollowerplus.R.id;
import com.androidineh.instafollowerplus.R.layout;
import com.androidineh.instafollowerplus.R.styleable;

public class CustomViewImageLoader extends FrameLayout {
    private View rootView;
    private AppCompatImageView imgPicture;
    private SpinKitView loadingView;
    private final Context context;
    private final int loadingColor;

    public CustomViewImageLoader(@NonNull Context context) {
        this(context, null);
        initViews(context);
    }

    /**
     * Inflates only while rootView is null, so the repeated calls from the chained constructors
     * add the children once; the tree is attached by addView, since the inflater is given no
     * parent.
     */
    private void initViews(@NonNull Context context) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layout.custom_view_image_loader,
                    null, true);
            imgPicture = rootView.findViewById(id.imgPicture);
            loadingView = rootView.findViewById(id.loading);
            addView(rootView);
        }
    }

    public void showPicture() {
        try {
            loadingView.setVisibility(View.GONE);
            imgPicture.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void showLoading() {
        try {
            // INVISIBLE keeps the image's space in the layout while the spinner shows, and the
            // default drawable replaces any earlier picture before the image is shown again.
            imgPicture.setVisibility(View.INVISIBLE);
            imgPicture.setImageResource(drawable.default_img);
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageView getImgPicture(){
        return imgPicture;
    }

    public void setImageDrawable(Drawable drawable){
        try {
            loadingView.setVisibility(View.GONE);
            imgPicture.setVisibility(View.VISIBLE);
            imgPicture.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImageResource(int resource){
        try {
            loadingView.setVisibility(View.GONE);
            imgPicture.setVisibility(View.VISIBLE);
            imgPicture.setImageResource(resource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the image's existing layout params; values are pixels or LayoutParams constants
     * such as MATCH_PARENT.
     */
    public void setPictureSize(int width, int height){
        try {
            imgPicture.getLayoutParams().width = width;
            imgPicture.getLayoutParams().height = height;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public CustomViewImageLoader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initViews(context);
    }

    public CustomViewImageLoader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The children must exist before the attributes below are applied to them.
        initViews(context);
        TypedArray a = context.obtainStyledAttributes(attrs, styleable.ImageLoader, defStyleAttr, 0);
        try {
            // With no src attribute, getDrawable returns null and the image is left empty.
            imgPicture.setImageDrawable(a.getDrawable(styleable.ImageLoader_src));
        } catch (Exception e) {
        }
        // Falls back to the nd_grey_400 color resource when loading_color is not set.
        loadingColor = a.getColor(styleable.ImageLoader_loading_color, context.getResources().getColor(color.nd_grey_400));
        loadingView.setColor(loadingColor);
        a.recycle();
    }
}
