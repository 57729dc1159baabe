/*
 * Builds the entry lists for the app's popup menus. Each factory returns a header row, except the
 * "more" popup, followed by its choices. Each choice carries a value, a title resource and whether
 * it is the current choice. Entries are immutable, so showing a new selection means calling the
 * factory again with the new current value.
 */
package option;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

/**
 * One entry of the service list's popups. Values 1 to 4 pick a sort, 5 the available-only
 * filter and 0 the default sort by order count; a value of -2 or lower marks a header row that
 * cannot be picked. In the "more" popup, value 0 opens the help on category differences.
 * The order tracker's popups have their own values, see getStatusOptions and getOrderSortOptions.
 */
public class SortOption {
    /**
     * Lower than every pickable value here; the lowest pickable one is the tracker's -1 "all".
     */
    public static final int HEADER = -2;

    private final int value;
    private final int titleRes;
    private final boolean selected;

    /**
     * Private, so entries come only from the factories below.
     */
    private SortOption(int value, int titleRes, boolean selected) {
        this.value = value;
        this.titleRes = titleRes;
        this.selected = selected;
    }

    /**
     * The sort popup's entries under their header; the entry whose value is currentSort is
     * marked selected.
     */
    public static ArrayList<SortOption> getSortOptions(int currentSort) {
        // values[i] pairs with titles[i], so both arrays must keep the same length and order.
        int[] values = {0, 1, 2, 3, 4, 5};
        int[] titles = {R.string.sort_option_most_ordered, R.string.sort_option_price_low,
                R.string.sort_option_price_high, R.string.sort_option_most_completed,
                R.string.sort_option_top_ranked, R.string.sort_option_available_only};
        ArrayList<SortOption> options = new ArrayList<>();
        options.add(new SortOption(HEADER, R.string.sort_option_header, false));
        for (int i = 0; i < values.length; i++) {
            // Example: getSortOptions(3) yields seven entries, the header and then values 0 to 5,
            // with only value 3 selected. A currentSort outside 0 to 5 selects none.
            options.add(new SortOption(values[i], titles[i], values[i] == currentSort));
        }
        return options;
    }

    /** Titles of the order statuses the server sends: 0 pending, 1 in progress, 2 completed, 3 canceled. */
    public static final int[] ORDER_STATUSES = {R.string.order_status_pending, R.string.order_status_in_progress,
            R.string.order_status_completed, R.string.order_status_canceled};

    /** The tracker's status filter: all orders (-1) or the orders of one status. */
    public static ArrayList<SortOption> getStatusOptions(int currentStatus) {
        ArrayList<SortOption> options = new ArrayList<>();
        options.add(new SortOption(HEADER, R.string.status_option_header, false));
        // Starts at -1 so the "all" entry comes first. From 0 on, i is both the status code and
        // its index in ORDER_STATUSES. Example: getStatusOptions(2) gives the header, all,
        // pending, in progress, completed (selected) and canceled.
        for (int i = -1; i < ORDER_STATUSES.length; i++)
            options.add(new SortOption(i, i < 0 ? R.string.status_option_all : ORDER_STATUSES[i], i == currentStatus));
        return options;
    }

    /** The tracker's sorts: 0 newest first, 1 oldest first, 2 price high to low, 3 price low to high. */
    public static ArrayList<SortOption> getOrderSortOptions(int currentSort) {
        // An entry's index in this array is its value, so reordering the titles changes what each
        // value means.
        int[] titles = {R.string.sort_option_newest, R.string.sort_option_oldest, R.string.sort_option_price_high, R.string.sort_option_price_low};
        ArrayList<SortOption> options = new ArrayList<>();
        options.add(new SortOption(HEADER, R.string.sort_option_header, false));
        for (int i = 0; i < titles.length; i++)
            options.add(new SortOption(i, titles[i], i == currentSort));
        return options;
    }

    /**
     * The "more" popup's entries: the help on the differences between categories.
     */
    public static ArrayList<SortOption> getMoreOptions() {
        ArrayList<SortOption> options = new ArrayList<>();
        // No header row, because this popup has a single entry.
        options.add(new SortOption(0, R.string.more_option_category_differences, false));
        return options;
    }

    public int getValue() {
        return value;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isSelected() {
        return selected;
    }
}
