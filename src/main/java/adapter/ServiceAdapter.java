/*
 * Binds the services of a category to rows showing an icon, title, price and min–max range; the
 * icon is loaded through the shared ImageLoadHelper instance. A tap on the row and a tap on the
 * info view go to separate ClickListener methods, both reporting the position. Price formatting
 * lives in the static showPrice, so any code holding a TextView and a ServiceItem can reuse it
 * without an adapter.
 */
package adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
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
import model.ServiceItem;
import util.ViewUtils;

/**
 * The services of a category: icon, title, unit price and allowed quantity. A tap reports
 * onItemClick, the info button onInfoClick.
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * Not final so that setItems can replace it; binding and getItemCount always read this field,
     * so a replaced list is used from the next layout pass on.
     */
    private ArrayList<ServiceItem> items;
    private final ClickListener listener;

    public ServiceAdapter(Activity activity, ArrayList<ServiceItem> items, ClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /** Shows another list; the caller reports the change (e.g. through a DiffUtil result). */
    public void setItems(ArrayList<ServiceItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_service, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ServiceItem service = items.get(position);
        holder.titleView.setText(service.getTitle());
        // The icon is requested on every bind, so a reused ImageView is asked for the current
        // service's icon.
        ImageLoadHelper.getInstance().loadInto(activity, service.getIcon(), holder.iconView);
        showPrice(holder.priceView, service);
        holder.minMaxView.setText(activity.getString(R.string.dlg_service_min_max, ViewUtils.formatNumber(service.getMin()), ViewUtils.formatNumber(service.getMax())));
    }

    /** The unit price, "free" at 0; a discounted price is shown after the struck-through original. */
    public static void showPrice(TextView priceView, ServiceItem service) {
        // A base price of 0 or less shows the free label even when priceOff is set, because this
        // check runs first.
        if (service.getPrice() <= 0) {
            priceView.setText(R.string.dlg_service_free);
        } else if (service.getPriceOff() > 0) {
            String original = ViewUtils.formatNumber(service.getPrice());
            // Both numbers fill the template's single slot, separated by two spaces. For example,
            // price 500 with priceOff 400 gives the formatted 500, two spaces, then the formatted
            // 400.
            String text = priceView.getContext().getString(R.string.dlg_service_price, original + "  " + ViewUtils.formatNumber(service.getPriceOff()));
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // indexOf finds the first occurrence of the original price in the filled text, and
            // that many characters from there are struck through; a result of -1 leaves the text
            // without a span.
            int start = text.indexOf(original);
            if (start >= 0)
                builder.setSpan(new StrikethroughSpan(), start, start + original.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(builder);
        } else {
            priceView.setText(priceView.getContext().getString(R.string.dlg_service_price, ViewUtils.formatNumber(service.getPrice())));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView titleView;
        final TextView priceView;
        final TextView minMaxView;

        ViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgServiceIcon);
            titleView = itemView.findViewById(R.id.txtServiceTitle);
            priceView = itemView.findViewById(R.id.txtServicePrice);
            minMaxView = itemView.findViewById(R.id.txtServiceMinMax);
            // A local variable is enough for infoView, since it only needs its size and click
            // listener here and binding never changes it.
            TextView infoView = itemView.findViewById(R.id.txtServiceInfo);
            ViewUtils.applyTextSize(titleView, 14F);
            ViewUtils.applyTextSize(priceView, 13F);
            ViewUtils.applyTextSize(minMaxView, 12F);
            ViewUtils.applyTextSize(infoView, 12F);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null)
                        listener.onItemClick(position);
                }
            });
            // The info view has its own click listener, so it takes the tap itself and reports
            // onInfoClick instead of the row's onItemClick.
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null)
                        listener.onInfoClick(position);
                }
            });
        }
    }
}
