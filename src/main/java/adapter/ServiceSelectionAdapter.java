/*
 * Lays out the categories of a network as tiles whose root view is itself the TextView. Each tap
 * reaches the ClickListener twice: onItemHighlight when the finger goes down and onItemClick when
 * the click completes. The touch listener returns false, so the view's normal click handling still
 * runs after the highlight callback. Both events use the holder's current adapter position.
 */
package adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

import listener.ClickListener;
import model.ServiceCategory;
import util.ViewUtils;

/**
 * The categories of a network, one tile each. Touching a tile reports onItemHighlight, a tap
 * onItemClick.
 */
public class ServiceSelectionAdapter extends RecyclerView.Adapter<ServiceSelectionAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<ServiceCategory> items;
    private final ClickListener listener;

    public ServiceSelectionAdapter(Activity activity, ArrayList<ServiceCategory> items, ClickListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_service_category, parent, false);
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

        @SuppressLint("ClickableViewAccessibility")
        ViewHolder(View itemView) {
            super(itemView);
            // The inflated item_service_category root is cast directly, so that layout's root must
            // be a TextView or the constructor throws ClassCastException.
            titleView = (TextView) itemView;
            ViewUtils.applyTextSize(titleView, 14F);
            // The SuppressLint on the constructor silences lint's ClickableViewAccessibility
            // warning for this touch listener; the click is still delivered because the touch is
            // not consumed.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int position = getAdapterPosition();
                    // Only ACTION_DOWN triggers the highlight, so each gesture gives one
                    // onItemHighlight. A press that is dragged away still gives the highlight, but
                    // no click follows.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && position != RecyclerView.NO_POSITION && listener != null)
                        listener.onItemHighlight(position);
                    // Not consumed, so the click still follows.
                    return false;
                }
            });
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
