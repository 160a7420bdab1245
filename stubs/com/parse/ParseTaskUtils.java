// Stand-in for the Parse SDK's ParseTaskUtils: only callbackOnMainThreadAsync.
package com.parse;

import android.os.Handler;
import android.os.Looper;

import bolts.Task;

public class ParseTaskUtils {
    /**
     * Unlike the Parse SDK, null callbacks are not skipped, and the returned task does not await
     * the callback.
     */
    public static <T> Task<T> callbackOnMainThreadAsync(Task<T> task, final LogOutCallback callback) {
        whenDone(task, e -> callback.done(e));
        return task;
    }

    public static <T> Task<T> callbackOnMainThreadAsync(Task<T> task, final RequestPasswordResetCallback callback) {
        whenDone(task, e -> callback.done(e));
        return task;
    }

    private interface ErrorReceiver {
        void accept(ParseException e);
    }

    private static void whenDone(final Task<?> task, final ErrorReceiver receiver) {
        task.onCompletion(() -> {
            Exception err = task.getError();
            final ParseException pe;
            if (err == null || err instanceof ParseException) {
                pe = (ParseException) err;
            } else {
                pe = new ParseException(ParseException.OTHER_CAUSE, String.valueOf(err.getMessage()));
                pe.initCause(err);
            }
            new Handler(Looper.getMainLooper()).post(() -> receiver.accept(pe));
        });
    }
}
