/*
 * A refusal and a failed request both end in onCategoriesError, without text.
 */
package callback;

import java.util.ArrayList;

/**
 * Answer of ApiClient.getCategories: the help-question categories.
 */
public interface CategoriesCallback {
    void onCategoriesLoaded(ArrayList categories);

    void onCategoriesError();
}
