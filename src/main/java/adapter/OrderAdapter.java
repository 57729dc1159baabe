/*
 * Renders order rows straight from JSON objects, reading each field with optInt or optString, so a
 * missing key shows 0 or an empty string instead of throwing. The status number is used as an
 * index into SortOption.ORDER_STATUSES to pick its label. Quantity and price are formatted and
 * placed into the order_quantity and order_price string templates. The list passed in is kept by
 * reference and read on every bind.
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

import org.json.JSONObject;

import java.util.ArrayList;

import option.SortOption;
import util.ViewUtils;

/**
 * The account's orders as ApiClient.getOrders hands them over: one JSON object per row with
 * number, service, link, quantity, price, status (an index of SortOption.ORDER_STATUSES) and date.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<JSONObject> items;

    public OrderAdapter(Activity activity, ArrayList<JSONObject> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject order = items.get(position);
        // The order number is prefixed with '#': number 1523 shows as "#1523", and a missing
        // number shows as "#0".
        holder.numberView.setText("#" + order.optInt("number"));
        // Status is used directly as an array index: status 2 shows ORDER_STATUSES[2], and a
        // missing key reads as 0, which picks the first label.
        holder.statusView.setText(SortOption.ORDER_STATUSES[order.optInt("status")]);
        holder.serviceView.setText(order.optString("service"));
        holder.linkView.setText(order.optString("link"));
        // Quantity and price go through formatNumber before being put into their templates, so
        // each template receives text, not a raw number.
        holder.quantityView.setText(activity.getString(R.string.order_quantity, ViewUtils.formatNumber(order.optInt("quantity"))));
        holder.priceView.setText(activity.getString(R.string.order_price, ViewUtils.formatNumber(order.optInt("price"))));
        holder.dateView.setText(order.optString("date"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView numberView;
        final TextView statusView;
        final TextView serviceView;
        final TextView linkView;
        final TextView quantityView;
        final TextView priceView;
        final TextView dateView;

        ViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.txtOrderNumber);
            statusView = itemView.findViewById(R.id.txtOrderStatus);
            serviceView = itemView.findViewById(R.id.txtOrderService);
            linkView = itemView.findViewById(R.id.txtOrderLink);
            quantityView = itemView.findViewById(R.id.txtOrderQuantity);
            priceView = itemView.findViewById(R.id.txtOrderPrice);
            dateView = itemView.findViewById(R.id.txtOrderDate);
            // Only these three of the seven views are passed to applyTextSize; the other four keep
            // whatever size item_order gives them.
            ViewUtils.applyTextSize(serviceView, 14F);
            ViewUtils.applyTextSize(linkView, 12F);
            ViewUtils.applyTextSize(dateView, 12F);
        }
    }
}
