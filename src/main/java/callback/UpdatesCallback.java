/*
 * onEmpty replaces onUpdates for an empty list; onError carries the refusal text or the retry
 * text.
 */
package callback;

import java.util.ArrayList;

/**
 * Answer of ApiClient.loadUpdates: the service updates, newest first.
 */
public interface UpdatesCallback {
    void onUpdates(ArrayList updates);

    void onEmpty();

    void onError(String error);
}
