/*
 * Renders transaction rows from a raw list of JSON objects, casting each element to JSONObject on
 * bind. Each row shows a title, a date and a signed, coloured amount. Missing keys read as empty
 * text or 0 through optString and optInt.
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

import org.json.JSONObject;

import java.util.ArrayList;

import util.ViewUtils;

/**
 * The account's transactions as ApiClient.getGuestTransactions hands them over: one JSON object
 * per row with title, date and a signed amount (a charge is positive, an order negative).
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * A raw ArrayList: it must hold only JSONObject elements, because onBindViewHolder casts every
     * one of them.
     */
    private final ArrayList items;

    public TransactionAdapter(Activity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject transaction = (JSONObject) items.get(position);
        holder.titleView.setText(transaction.optString("title"));
        holder.dateView.setText(transaction.optString("date"));
        int amount = transaction.optInt("amount");
        // The sign is added by hand and the magnitude is formatted on its own. 1500 shows "+"
        // before formatNumber(1500), -800 shows "-" before formatNumber(800), and 0 shows
        // formatNumber(0) with no sign.
        holder.amountView.setText(amount > 0 ? "+" + ViewUtils.formatNumber(amount) : amount < 0 ? "-" + ViewUtils.formatNumber(-amount) : ViewUtils.formatNumber(0));
        // Zero is grouped with the positive amounts for colour, so a 0 amount is drawn in
        // dlg_success; only negative amounts use dlg_error.
        holder.amountView.setTextColor(ContextCompat.getColor(activity, amount >= 0 ? R.color.dlg_success : R.color.dlg_error));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView dateView;
        final TextView amountView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtTransactionTitle);
            dateView = itemView.findViewById(R.id.txtTransactionDate);
            amountView = itemView.findViewById(R.id.txtTransactionAmount);
            ViewUtils.applyTextSize(titleView, 14F);
            ViewUtils.applyTextSize(dateView, 12F);
            ViewUtils.applyTextSize(amountView, 14F);
        }
    }
}
