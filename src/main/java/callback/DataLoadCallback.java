/*
 * Called on the main thread. onEmpty replaces onLoaded when no networks come back; onError gets
 * the server's text or the retry text.
 */
package callback;

import model.PendingRequestState;

import java.util.ArrayList;

/**
 * Answer of ApiClient.fetchData: the network groups, the two banner lists and the pending
 * request state.
 */
public interface DataLoadCallback {
    void onEmpty();

    void onLoaded(ArrayList networkGroups, ArrayList topBanners, ArrayList listBanners, PendingRequestState state);

    void onError(String error);
}
