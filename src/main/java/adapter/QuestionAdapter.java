/*
 * Shows help questions as rows that can expand to reveal their answer, and reports taps to the
 * ClickListener by position. The adapter only reads each QuestionItem's expanded flag; toggling
 * the flag and notifying the adapter is left to the caller. Type 0 rows are drawn in dlg_info with
 * a single chevron and never show an answer, whatever their expanded flag says.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

import listener.ClickListener;
import model.QuestionItem;
import util.ViewUtils;

/**
 * Help questions. A question shows its answer while expanded; the type 0 entry ("other
 * questions") has no answer and opens a ticket, so it is drawn as a link.
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.ViewHolder> {

    private final ArrayList<QuestionItem> items;
    private final ClickListener listener;

    public QuestionAdapter(ArrayList<QuestionItem> items, ClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        QuestionItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // Both branches set the colour, the sign and the answer's visibility, since a holder can
        // be reused between a type 0 row and a normal one and would otherwise keep the previous
        // look.
        if (item.getType() == 0) {
            holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.dlg_info));
            holder.signView.setText("\u203A");
            holder.answerView.setVisibility(View.GONE);
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.dlg_text));
            // The sign is a minus (U+2212) while the question is expanded and a plus while it is
            // collapsed.
            holder.signView.setText(item.isExpanded() ? "\u2212" : "+");
            holder.answerView.setText(item.getAnswer());
            // The answer appears only when the question is expanded and the answer is not empty,
            // so an expanded question with no answer shows the minus sign but no text below it.
            holder.answerView.setVisibility(item.isExpanded() && !ViewUtils.isEmpty(item.getAnswer()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView signView;
        final TextView answerView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtQuestionTitle);
            signView = itemView.findViewById(R.id.txtQuestionSign);
            answerView = itemView.findViewById(R.id.txtQuestionAnswer);
            ViewUtils.applyTextSize(titleView, 14F);
            ViewUtils.applyTextSize(signView, 18F);
            ViewUtils.applyTextSize(answerView, 13F);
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
