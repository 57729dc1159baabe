/*
 * Sends a caught exception to the error log, with its stack trace, under one fixed tag.
 */
package util;

import android.util.Log;

/**
 * Writes caught exceptions to the log.
 */
public class ErrorLogger {

    private static final String TAG = "InShop";

    private ErrorLogger() {
    }

    public static void logError(Throwable error) {
        // String.valueOf turns a null message into the text "null" instead of passing null.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
