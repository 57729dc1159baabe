/*
 * Shows banners in a horizontal list that advances on its own through a Handler timer. setBanners
 * hands the list to the adapter and starts the cycle only when there are at least two items.
 * Attaching to a window restarts the cycle and detaching stops it. Positions run downward from the
 * last item, to match a layout stacked from the end.
 */
package ir.meltefen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import core.Banner;
import core.HorizontalBannerAdapter;

public class RecyclerViewHorizonalBanner extends RecyclerView {
    private HorizontalBannerAdapter adapter;
    private Runnable autoScrollRunnable;
    /**
     * Delay in milliseconds before the first scroll and between later ones.
     */
    private int intervalMillis = 3000;
    /**
     * Index last scrolled to; it is not reset on reattach, so scrolling resumes from there.
     */
    private int currentPosition = 0;
    private Handler handler;

    public RecyclerViewHorizonalBanner(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(@NonNull Context context) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        linearLayoutManager.setStackFromEnd(true);
        setLayoutManager(linearLayoutManager);
        adapter = new HorizontalBannerAdapter(context);
        setAdapter(adapter);
        // The no-argument Handler posts to the looper of the thread that builds the view.
        handler = new Handler();
    }

    private void startAutoScroll() {
        // drop a previously scheduled runnable so only one keeps running
        stopAutoScroll();
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                int itemCount = adapter.getItemCount();
                if (itemCount == 0) return;

                // Moves one item back and wraps from 0 to the last index: with three items,
                // starting from 2, the ticks scroll to 1, 0, 2, 1.
                currentPosition--;
                if (currentPosition < 0) currentPosition = itemCount - 1;

                smoothScrollToPosition(currentPosition);
                // Reposts itself, so the cycle runs until stopAutoScroll removes this runnable.
                handler.postDelayed(this, intervalMillis);
            }
        };
        handler.postDelayed(autoScrollRunnable, intervalMillis);
    }

    public void stopAutoScroll() {
        if (handler != null && autoScrollRunnable != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts again what a detach stopped.
        if (adapter.getItemCount() > 1)
            startAutoScroll();
    }

    public void setBanners(ArrayList<Banner> banners) {
        adapter.setItems(banners);
        if(banners.size() > 1){
            // Starts at the last index, which the stack-from-end layout shows first.
            currentPosition = banners.size() - 1;
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    public RecyclerViewHorizonalBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
