/*
 * Binds ServiceUpdate entries to item_service_update rows showing a title, a date and an optional
 * description. The rows are display-only and take no click listener. The list is kept by
 * reference, so the caller updates it and then notifies the adapter.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

import model.ServiceUpdate;
import util.ViewUtils;

/**
 * The services' change log: title, date and description of each entry.
 */
public class UpdatesAdapter extends RecyclerView.Adapter<UpdatesAdapter.ViewHolder> {

    /**
     * Used only as the context for LayoutInflater.
     */
    private final Activity activity;
    private final ArrayList<ServiceUpdate> items;

    public UpdatesAdapter(Activity activity, ArrayList<ServiceUpdate> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_service_update, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ServiceUpdate update = items.get(position);
        holder.titleView.setText(update.getTitle());
        // Title and date are set every time, so a missing date leaves its view in place with no
        // text.
        holder.dateView.setText(update.getDate());
        // The description is hidden with GONE when it is empty and made visible again otherwise,
        // because holders are recycled between entries with and without a description.
        if (ViewUtils.isEmpty(update.getDescription())) {
            holder.descriptionView.setVisibility(View.GONE);
        } else {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(update.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView dateView;
        final TextView descriptionView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtUpdateTitle);
            dateView = itemView.findViewById(R.id.txtUpdateDate);
            descriptionView = itemView.findViewById(R.id.txtUpdateDescription);
            ViewUtils.applyTextSize(titleView, 14F);
            ViewUtils.applyTextSize(dateView, 11F);
            ViewUtils.applyTextSize(descriptionView, 13F);
        }
    }
}
