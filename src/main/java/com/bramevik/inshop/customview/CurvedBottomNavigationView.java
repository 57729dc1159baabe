package com.bramevik.inshop.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.androidineh.instafollowerplus.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class CurvedBottomNavigationView extends BottomNavigationView {

    private Path curvePath;
    private Paint curvePaint;
    private  int viewWidth;
    private int viewHeight;

    public CurvedBottomNavigationView(@NonNull Context context) {
        super(context);

        initCurve();
    }
    /**
     * These are pixel values, not scaled by density. The curve reaches 64 + 85 px either side of
     * centre and dips 80 px, and the outer control points sit 80 px in from each edge.
     */
    private final int cradleRadius=64;
    private  Point pointLeftEdge =new Point(); // لبه چپ منحنی
    private Point pointCenter =new Point();
    private Point controlPointLeftOuter=new Point(); // کنترل پوینت برای انحنای بیرونی سمت چپ
    private Point controlPointLeftInner=new Point(); // کنترل پوینت برای انحنای داخلی سمت چپ

    private Point pointRightEdge =new Point(); // انتهای منحنی سمت راست
    private Point controlPointRightInner=new Point(); // کنترل پوینت برای انحنای داخلی سمت راست
    private Point controlPointRightOuter=new Point(); // کنترل پوینت برای انحنای بیرونی سمت راست

    private void initCurve() {
        curvePath = new Path();
        curvePaint = new Paint();
        curvePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        curvePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent)); // رنگ منحنی
        // The default background is replaced by a transparent one, so only the curved path shows
        // as the bar's fill.
        setBackgroundColor(Color.TRANSPARENT); // حذف پس‌زمینه پیش‌فرض
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is drawn after the default drawing, and child item views are drawn later still,
        // so they stay on top.
        super.onDraw(canvas);
        // رسم منحنی
        canvas.drawPath(curvePath, curvePaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth= getWidth();
        viewHeight = getHeight();
        // For example, width 1080 puts the edges at x 391 and 689 and the lowest point at (540,
        // 80).
        pointLeftEdge.set((viewWidth / 2) - (cradleRadius + 85), 0); // لبه چپ منحنی
        pointCenter.set(viewWidth / 2, 80);
        pointRightEdge.set((viewWidth / 2) + (cradleRadius + 85), 0); // انتهای منحنی سمت راست
        controlPointLeftOuter.set(pointLeftEdge.x+80, pointLeftEdge.y); // کنترل پوینت برای انحنای بیرونی سمت چپ
        controlPointLeftInner.set(pointCenter.x-cradleRadius, pointCenter.y); // کنترل پوینت برای انحنای داخلی سمت چپ
        controlPointRightInner.set(pointCenter.x + cradleRadius, pointCenter.y); // کنترل پوینت برای انحنای داخلی سمت راست
        controlPointRightOuter.set(pointRightEdge.x - 80, pointRightEdge.y); // کنترل پوینت برای انحنای بیرونی سمت راست
        // The path is rebuilt only on size change. It runs along the top with the dip, then down
        // and along the bottom to form a closed, filled shape.
        curvePath.reset();
        // شروع منحنی
        curvePath.moveTo(0, 0);
        curvePath.lineTo(pointLeftEdge.x, pointLeftEdge.y);
        // منحنی بیرونی سمت چپ
        curvePath.cubicTo(controlPointLeftOuter.x, controlPointLeftOuter.y, controlPointLeftInner.x, controlPointLeftInner.y, pointCenter.x, pointCenter.y);
        // منحنی سمت راست
        curvePath.cubicTo(controlPointRightInner.x, controlPointRightInner.y, controlPointRightOuter.x, controlPointRightOuter.y, pointRightEdge.x, pointRightEdge.y);
        curvePath.lineTo(viewWidth, 0); // به گوشه راست بالا
        // بستن منحنی به پایین
        curvePath.lineTo(viewWidth, viewHeight);
        curvePath.lineTo(0, viewHeight);
        curvePath.close();
    }

    public CurvedBottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCurve();
    }

    public CurvedBottomNavigationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCurve();
    }
}
