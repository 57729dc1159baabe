/*
 * Holds at most one ListPopupWindow at a time: show first dismisses any earlier one, then builds a
 * new modal popup over the given options. OptionAdapter reads each entry as a SortOption,
 * comparing its value with SortOption.HEADER to disable header rows and give them smaller grey
 * text, and using its selected flag for the highlight. Picks go straight to the caller's listener,
 * which must also change any selection state, because the popup never alters the options.
 */
package helper;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

import option.SortOption;
import util.ViewUtils;

/**
 * A popup list of sort/filter options under an anchor view. Header rows (value -2 or lower) are
 * shown greyed and cannot be picked; the selected option is shown bold in the accent colour.
 */
public class FilterPopup {

    /**
     * Null when no popup is showing, including after dismiss.
     */
    private ListPopupWindow popupWindow;

    public void show(Activity activity, View anchor, ArrayList<?> options, AdapterView.OnItemClickListener listener) {
        // Stops two popups from stacking when show is called again while one is open.
        dismiss();
        popupWindow = new ListPopupWindow(activity);
        popupWindow.setAdapter(new OptionAdapter(activity, options));
        // A menu item without a view of its own anchors the popup to the window.
        popupWindow.setAnchorView(anchor != null ? anchor : activity.getWindow().getDecorView());
        // A fixed width in dp, converted to pixels, that does not depend on the anchor's width.
        popupWindow.setWidth(ViewUtils.dpToPx(240));
        // Modal, so a touch outside closes the popup instead of reaching the views below.
        popupWindow.setModal(true);
        popupWindow.setOnItemClickListener(listener);
        popupWindow.show();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private static class OptionAdapter extends BaseAdapter {
        private final Activity activity;
        /**
         * Typed as ArrayList<?>, but every entry must be a SortOption or the casts below throw a
         * ClassCastException.
         */
        private final ArrayList<?> options;

        OptionAdapter(Activity activity, ArrayList<?> options) {
            this.activity = activity;
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Tells the list that some rows are disabled, so it asks isEnabled for each row.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only values strictly greater than HEADER can be picked; a value equal to HEADER is a
            // header too.
            return ((SortOption) options.get(position)).getValue() > SortOption.HEADER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false));
            SortOption option = (SortOption) options.get(position);
            textView.setText(option.getTitleRes());
            // Reset first because a recycled view may still be bold from a selected row.
            textView.setTypeface(null, Typeface.NORMAL);
            ViewUtils.applyTextSize(textView, option.getValue() > SortOption.HEADER ? 14 : 12);
            int colorRes;
            if (option.getValue() <= SortOption.HEADER) {
                colorRes = R.color.md_grey_600;
            } else if (option.isSelected()) {
                colorRes = R.color.md_orange_600;
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            } else {
                colorRes = R.color.md_grey_900;
            }
            textView.setTextColor(ViewUtils.getColor(activity, colorRes));
            return textView;
        }
    }
}
