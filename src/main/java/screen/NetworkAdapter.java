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
class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.Holder> {
    private final Context context;
    private final ArrayList<NetworkGroup> items;
    private final ClickListener listener;

    NetworkAdapter(Context context, ArrayList<NetworkGroup> items, ClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.screen_item_network, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        NetworkGroup group = items.get(position);
        holder.title.setText(group.getTitle());
        ImageLoadHelper.getInstance().loadInto(context, group.getIcon(), holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getBindingAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onItemClick(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgNetworkIcon);
            title = itemView.findViewById(R.id.txtNetworkTitle);
        }
    }
}
