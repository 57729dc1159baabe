/*
 * Shows banners in a vertical, non-reversed list whose adapter is created once for each view;
 * setBanners passes each new list to that adapter.
 */
package ir.meltefen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import core.Banner;
import core.BannerAdapter;

public class RecyclerViewBanner extends RecyclerView {
    private BannerAdapter adapter;

    public RecyclerViewBanner(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(@NonNull Context context) {
        // Both constructors run init, so the adapter exists before setBanners is called.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new BannerAdapter(context);
        setAdapter(adapter);
    }

    public void setBanners(ArrayList<Banner> banners){
        adapter.setItems(banners);
    }

    public RecyclerViewBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

}
