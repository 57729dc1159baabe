/*
 * Keeps at most one load in flight per activity while its network list is empty. The first caller
 * in that state starts activity.loadData with a callback that passes each outcome to everyone who
 * asked in the meantime. Once the list holds data, calls go straight to loadData.
 */
package screen;

import com.bramevik.inshop.ui.activity.ActivityGuestMain;

import java.util.ArrayList;
import java.util.WeakHashMap;

import callback.DataLoadCallback;
import model.PendingRequestState;

/**
 * ActivityGuestMain.loadData for the tab screens. While the activity's network list is empty,
 * each loadData call fetches, and every answer is added to that one list, so a second tab asking
 * before the first answer would list each network twice. Here a screen that asks meanwhile waits
 * for the running load and gets its answer.
 */
final class SharedLoad {
    /**
     * Weak keys, so an entry does not keep a finished activity in memory; each value holds the
     * callbacks waiting on that activity's running load.
     */
    private static final WeakHashMap<ActivityGuestMain, ArrayList<DataLoadCallback>> RUNNING = new WeakHashMap<>();

    private SharedLoad() {
    }

    static void loadData(final ActivityGuestMain activity, DataLoadCallback callback) {
        if (!activity.isNetworkListEmpty()) {
            activity.loadData(callback, false);
            return;
        }
        // Non-null only between the start of a load and its answer.
        ArrayList<DataLoadCallback> waiting = RUNNING.get(activity);
        if (waiting != null) {
            waiting.add(callback);
            return;
        }
        final ArrayList<DataLoadCallback> callbacks = new ArrayList<>();
        callbacks.add(callback);
        RUNNING.put(activity, callbacks);
        activity.loadData(new DataLoadCallback() {
            @Override
            public void onEmpty() {
                // Removed before the callbacks run, so a callback that calls loadData again starts
                // a new load instead of adding itself to the list being walked.
                RUNNING.remove(activity);
                for (DataLoadCallback each : callbacks) each.onEmpty();
            }

            @Override
            public void onLoaded(ArrayList networkGroups, ArrayList topBanners, ArrayList listBanners, PendingRequestState state) {
                RUNNING.remove(activity);
                for (DataLoadCallback each : callbacks) each.onLoaded(networkGroups, topBanners, listBanners, state);
            }

            @Override
            public void onError(String error) {
                RUNNING.remove(activity);
                for (DataLoadCallback each : callbacks) each.onError(error);
            }
        }, false);
    }
}
