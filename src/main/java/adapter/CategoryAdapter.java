/*
 * Binds a list of QuestionCategory objects to rows inflated from item_question_category, one title
 * per row. A tap is passed to a ClickListener as the row's position. The adapter keeps a reference
 * to the caller's list, not a copy, so the caller changes that list and then notifies the adapter
 * for the rows to follow.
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
import model.QuestionCategory;
import util.ViewUtils;

/**
 * Rows of the question categories; a tap reports the row's position.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    private final ArrayList<QuestionCategory> items;
    private final ClickListener listener;

    public CategoryAdapter(ArrayList<QuestionCategory> items, ClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params without adding it to the parent; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtCategoryTitle);
            ViewUtils.applyTextSize(titleView, 14F);
            ViewUtils.applyTextSize((TextView) itemView.findViewById(R.id.txtCategoryArrow), 20F);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives NO_POSITION while a row is being removed or after a
                    // data change that has not been laid out yet. In that case the tap is dropped
                    // instead of reporting a stale index; a null listener also silences taps.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && listener != null)
                        listener.onItemClick(position);
                }
            });
        }
    }
}
