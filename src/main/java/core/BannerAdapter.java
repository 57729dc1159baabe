/*
 * Keeps its own list of banners, replaced as a whole by setItems, and binds each row by handing
 * the image address to ImageLoadHelper and the title to the image's content description. Taps are
 * caught in ViewHolder, which looks up the banner at its current adapter position and passes its
 * link to openLink, which starts a view intent for it. The context given at construction is used
 * both for loading images and for starting activities.
 */
package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

import helper.ImageLoadHelper;
import util.ErrorLogger;

/**
 * Shows banners one per row as images; a tap on a banner with a link opens that link.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {
    private final Context context;
    /**
     * Owned by the adapter: setItems copies the entries in, so adding to or removing from the
     * caller's list later changes nothing here.
     */
    private final ArrayList<Banner> items = new ArrayList<>();

    public BannerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the shown banners; null shows none.
     */
    public void setItems(ArrayList<Banner> banners) {
        items.clear();
        if (banners != null)
            items.addAll(banners);
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Banner banner = items.get(position);
        holder.imgBanner.setContentDescription(banner.getTitle());
        ImageLoadHelper.getInstance().loadInto(context, banner.getImageUrl(), holder.imgBanner);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void openLink(String link) {
        // A link of only whitespace counts as empty, so tapping a banner without a link does
        // nothing.
        if (link == null || link.trim().isEmpty())
            return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.trim()));
            // Starting an activity from a context that is not an Activity needs a new task.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the intent, such as no app able to open the link, is only
            // logged.
            ErrorLogger.logError(e);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgBanner;

        ViewHolder(View itemView) {
            super(itemView);
            imgBanner = itemView.findViewById(R.id.imgBanner);
            imgBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION appears while the row is being removed or the data has just
                    // changed; a tap then does nothing.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        openLink(items.get(position).getLink());
                }
            });
        }
    }
}
