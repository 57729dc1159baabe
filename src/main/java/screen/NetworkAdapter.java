/*
 * Binds a list of NetworkGroup items to rows inflated from screen_item_network. onBindViewHolder
 * sets each row's title and passes the icon to ImageLoadHelper, and each ViewHolder forwards a tap
 * to the ClickListener as an adapter position. The adapter keeps the list it is given and makes no
 * copy of its own. The owner therefore changes that list and then calls a notify method to refresh
 * the rows.
 */
package screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

import helper.ImageLoadHelper;
import listener.ClickListener;
import model.NetworkGroup;

/**
 * The network groups of HomeFragment and ServicesFragment: icon and title per row; a tap reports
 * the row's position, which is the group's position in ActivityGuestMain's network list.
 */
class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.ViewHolder> {
    private final Context context;
    /**
     * Read on every bind and on every count; its order decides which position a tap reports.
     */
    private final ArrayList<NetworkGroup> items;
    private final ClickListener listener;

    NetworkAdapter(Context context, ArrayList<NetworkGroup> items, ClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own width and height params take effect.
        View view = LayoutInflater.from(context).inflate(R.layout.screen_item_network, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NetworkGroup group = items.get(position);
        holder.title.setText(group.getTitle());
        ImageLoadHelper.getInstance().loadInto(context, group.getIcon(), holder.icon);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgNetworkIcon);
            title = itemView.findViewById(R.id.txtNetworkTitle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes back when the row has been removed, or when the data
                    // changed and layout has not run yet; such a tap is dropped rather than sent
                    // with a wrong index.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION)
                        listener.onItemClick(position);
                }
            });
        }
    }
}
