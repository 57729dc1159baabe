/*
 * Callback for list rows; the empty default methods let a screen handle only the events it needs.
 */
package listener;

/**
 * Row events of the app's lists. Only onItemClick must be implemented.
 */
public interface ClickListener {
    void onItemClick(int position);

    default void onItemHighlight(int position) {
    }

    default void onInfoClick(int position) {
    }

    default void onItemLongClick(int position) {
    }
}
