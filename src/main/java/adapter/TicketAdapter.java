/*
 * Lists the user's tickets using the item_service_update layout. Its title view holds the ticket
 * title, its date view holds the open or closed label, and its description view holds the ticket's
 * message. A tap reports the row's position to the ClickListener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

import listener.ClickListener;
import model.Ticket;
import util.ViewUtils;

/**
 * The user's tickets: title, status (3 is closed) and first message; a tap reports the row's position.
 */
public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.ViewHolder> {

    private final ArrayList<Ticket> items;
    private final ClickListener listener;

    public TicketAdapter(ArrayList<Ticket> items, ClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service_update, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Ticket ticket = items.get(position);
        holder.titleView.setText(ticket.getTitle());
        // Only status 3 maps to the closed label; every other value, including 0 and any unknown
        // code, shows as open.
        holder.statusView.setText(ticket.getStatus() == 3 ? R.string.ticket_closed : R.string.ticket_open);
        holder.messageView.setText(ticket.getMessage());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView statusView;
        final TextView messageView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtUpdateTitle);
            // The layout is shared with UpdatesAdapter, so the status label goes into the view
            // that holds a date in that adapter's rows.
            statusView = itemView.findViewById(R.id.txtUpdateDate);
            messageView = itemView.findViewById(R.id.txtUpdateDescription);
            ViewUtils.applyTextSize(titleView, 14F);
            ViewUtils.applyTextSize(statusView, 11F);
            ViewUtils.applyTextSize(messageView, 13F);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // The listener is called here without a null check, so a non-null
                    // ClickListener must be passed to the constructor.
                    if (position != RecyclerView.NO_POSITION)
                        listener.onItemClick(position);
                }
            });
        }
    }
}
