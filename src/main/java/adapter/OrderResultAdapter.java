/*
 * Shows the outcome of each submitted order line from a list of OrderResult objects. Each row has
 * a coloured success or failure label, plus the link and the server message when they are present.
 * The list is a raw ArrayList and each element is cast to OrderResult on bind, so the caller must
 * put only OrderResult objects in it.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

import model.OrderResult;
import util.ViewUtils;

/**
 * One row per submitted order line: whether it was placed (status other than 0), its link and the
 * server's message.
 */
public class OrderResultAdapter extends RecyclerView.Adapter<OrderResultAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList results;

    public OrderResultAdapter(Activity activity, ArrayList results) {
        this.activity = activity;
        this.results = results;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_order_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderResult result = (OrderResult) results.get(position);
        // Any non-zero status counts as placed, so both 1 and negative codes show the success
        // label in dlg_success; only 0 shows the failure label in dlg_error.
        boolean placed = result.getStatus() != 0;
        holder.statusView.setText(placed ? R.string.dlg_order_result_ok : R.string.dlg_order_result_failed);
        holder.statusView.setTextColor(ContextCompat.getColor(activity, placed ? R.color.dlg_success : R.color.dlg_error));

        // Visibility is set in both branches because holders are recycled. A row that hid its link
        // for one result must show it again when it is rebound to a result that has a link.
        if (ViewUtils.isEmpty(result.getLink())) {
            holder.linkView.setVisibility(View.GONE);
        } else {
            holder.linkView.setVisibility(View.VISIBLE);
            holder.linkView.setText(result.getLink());
        }

        // The message follows the same rule: when ViewUtils.isEmpty reports it empty, the view
        // collapses with GONE and takes no space in the row.
        if (ViewUtils.isEmpty(result.getMessage())) {
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(result.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView statusView;
        final TextView linkView;
        final TextView messageView;

        ViewHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.txtOrderResultStatus);
            linkView = itemView.findViewById(R.id.txtOrderResultLink);
            messageView = itemView.findViewById(R.id.txtOrderResultMessage);
            ViewUtils.applyTextSize(statusView, 14F);
            ViewUtils.applyTextSize(linkView, 12F);
            ViewUtils.applyTextSize(messageView, 13F);
        }
    }
}
