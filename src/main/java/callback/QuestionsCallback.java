/*
 * Refusals and failed requests both reach onError; onSuccess gets QuestionItem objects of type 1.
 */
package callback;

import java.util.ArrayList;

/**
 * Answer of ApiClient.getQuestions: the questions of one category.
 */
public interface QuestionsCallback {
    void onError();

    void onSuccess(ArrayList questions);
}
