/*
 * Renders a ticket's conversation from Ticket objects, one per message. Each message is a bubble
 * whose side and colour follow isFromSupport. Every bind builds a new rounded GradientDrawable for
 * the bubble, so no background object is shared between rows.
 */
package adapter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

import model.Ticket;
import util.ViewUtils;

/**
 * The messages of a ticket as chat bubbles: the user's own at the end side, support's at the
 * start side in another colour, each with its date.
 */
public class TicketMessageAdapter extends RecyclerView.Adapter<TicketMessageAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<Ticket> items;

    public TicketMessageAdapter(Activity activity, ArrayList<Ticket> items) {
        this.activity = activity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_ticket_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Ticket message = items.get(position);
        holder.messageView.setText(message.getMessage());
        // The date line collapses with GONE when it is empty and is made visible again otherwise,
        // since a recycled holder may arrive hidden from an earlier message that had no date.
        if (ViewUtils.isEmpty(message.getDate())) {
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(message.getDate());
        }

        boolean fromSupport = message.isFromSupport();
        // Gravity on the outer row decides which side the bubble sits on. START and END follow the
        // layout direction, so in a right-to-left locale support's messages appear on the right.
        holder.row.setGravity(fromSupport ? Gravity.START : Gravity.END);
        // A new drawable is built on each bind, so setting its colour affects only this bubble;
        // the 12 dp radius goes through ViewUtils.dpToPx before it is used as the corner radius.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(ViewUtils.dpToPx(12));
        background.setColor(ContextCompat.getColor(activity, fromSupport ? R.color.dlg_bubble_support : R.color.dlg_bubble_user));
        holder.bubble.setBackground(background);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final LinearLayout bubble;
        final TextView messageView;
        final TextView dateView;

        ViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.llTicketRow);
            bubble = itemView.findViewById(R.id.llTicketBubble);
            messageView = itemView.findViewById(R.id.txtTicketMessage);
            dateView = itemView.findViewById(R.id.txtTicketDate);
            ViewUtils.applyTextSize(messageView, 14F);
            ViewUtils.applyTextSize(dateView, 11F);
        }
    }
}
