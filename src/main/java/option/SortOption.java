package option;

import com.androidineh.instafollowerplus.R;

import java.util.ArrayList;

/**
 * One entry of the service list's popups. Values 1 to 4 pick a sort, 5 the available-only
 * filter and 0 the default sort by order count; a value of -2 or lower marks a header row that
 * cannot be picked. In the "more" popup, value 0 opens the help on category differences.
 */
public class SortOption {
    private static final int HEADER = -2;

    private final int value;
    private final int titleRes;
    private final boolean selected;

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
        int[] values = {0, 1, 2, 3, 4, 5};
        int[] titles = {R.string.sort_option_most_ordered, R.string.sort_option_price_low,
                R.string.sort_option_price_high, R.string.sort_option_most_completed,
                R.string.sort_option_top_ranked, R.string.sort_option_available_only};
        ArrayList<SortOption> options = new ArrayList<>();
        options.add(new SortOption(HEADER, R.string.sort_option_header, false));
        for (int i = 0; i < values.length; i++) {
            options.add(new SortOption(values[i], titles[i], values[i] == currentSort));
        }
        return options;
    }

    /**
     * The "more" popup's entries: the help on the differences between categories.
     */
    public static ArrayList<SortOption> getMoreOptions() {
        ArrayList<SortOption> options = new ArrayList<>();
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
