/*
 * onEmpty comes when the list parses empty; onError gets the refusal text or the retry text.
 */
package callback;

import java.util.ArrayList;

/**
 * Answer of ApiClient.loadServices: the services of one category and the JSON they came from.
 */
public interface ServicesLoadCallback {
    void onEmpty();

    void onLoaded(ArrayList services, String json);

    void onError(String error);
}
