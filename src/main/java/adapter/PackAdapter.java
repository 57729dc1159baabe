/*
 * Lists the packs that can be bought for one service, each row with a count and a price, and
 * reports taps by position to a ClickListener. Row 0 is drawn from the ServiceItem rather than
 * from its own PackItem: it shows the custom label, the service's effective unit price and a note
 * with the service's min and max. All other rows use only their PackItem's count and price.
 * Because position 0 always renders this way, the first entry of the list has to be set aside for
 * the custom slot.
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

import listener.ClickListener;
import model.PackItem;
import model.ServiceItem;
import util.ViewUtils;

/**
 * The packs of a service. Index 0 is the custom entry (an order of a quantity the user types,
 * within the service's min and max, at the service's unit price); the others show their count and
 * price.
 */
public class PackAdapter extends RecyclerView.Adapter<PackAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<PackItem> items;
    private final ServiceItem service;
    private final ClickListener listener;

    public PackAdapter(Activity activity, ArrayList<PackItem> items, ServiceItem service, ClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.service = service;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_pack, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // pack is only read in the else branch, so the first element's own count and price are
        // never shown.
        PackItem pack = items.get(position);
        if (position == 0) {
            holder.countView.setText(R.string.dlg_pack_custom);
            // The discounted price wins when it is above 0: price 500 with priceOff 400 gives 400,
            // and with priceOff 0 gives 500. A resulting unit price of 0 or less shows the free
            // label.
            int unitPrice = service.getPriceOff() > 0 ? service.getPriceOff() : service.getPrice();
            if (unitPrice > 0)
                holder.priceView.setText(activity.getString(R.string.dlg_service_price, ViewUtils.formatNumber(unitPrice)));
            else
                holder.priceView.setText(R.string.dlg_service_free);
            // infoView is made visible here and hidden in the else branch, so a recycled holder
            // never carries the custom note over to a normal pack.
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setText(activity.getString(R.string.dlg_pack_custom_desc, ViewUtils.formatNumber(service.getMin()), ViewUtils.formatNumber(service.getMax())));
        } else {
            holder.countView.setText(activity.getString(R.string.dlg_pack_count, ViewUtils.formatNumber(pack.getCount())));
            // A pack price is shown as the bare formatted number, without the dlg_service_price
            // template that the custom row uses.
            if (pack.getPrice() > 0)
                holder.priceView.setText(ViewUtils.formatNumber(pack.getPrice()));
            else
                holder.priceView.setText(R.string.dlg_service_free);
            holder.infoView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView countView;
        final TextView priceView;
        final TextView infoView;

        ViewHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.txtPackCount);
            priceView = itemView.findViewById(R.id.txtPackPrice);
            infoView = itemView.findViewById(R.id.txtPackInfo);
            ViewUtils.applyTextSize(countView, 15F);
            ViewUtils.applyTextSize(priceView, 13F);
            ViewUtils.applyTextSize(infoView, 12F);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null)
                        listener.onItemClick(position);
                }
            });
        }
    }
}
