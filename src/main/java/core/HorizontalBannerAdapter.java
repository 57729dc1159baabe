/*
 * Only passes the context on; all binding and tap handling is inherited unchanged from
 * BannerAdapter.
 */
package core;

import android.content.Context;

/**
 * The banner rows of the horizontal, auto-scrolling banner view: each row is as wide as the
 * list, so one banner shows at a time.
 */
public class HorizontalBannerAdapter extends BannerAdapter {

    public HorizontalBannerAdapter(Context context) {
        super(context);
    }
}
