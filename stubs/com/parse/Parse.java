// Stand-in for the Parse SDK's Parse entry point: initialization, the one background queue, main-thread delivery and the network check.
package com.parse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import bolts.Task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Parse {
    static volatile Context context;

    /** Every *InBackground operation runs here, one at a time, in the order queued. */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "parse-background");
        t.setDaemon(true);
        return t;
    });

    public static void initialize(Configuration configuration) {
        awaitQueue(); // earlier queued work (e.g. datastore writes) ends before the fresh start
        context = configuration.context;
        // A fresh start: instances, pins and the current user come back from the datastore file.
        ServerStore.forgetInstances();
        ParseUser.resetCurrentUser();
        // With the datastore off, nothing is read or written, so the current user is lost; the SDK
        // keeps it in its own file either way.
        LocalDatastore.load(configuration.localDataStoreEnabled ? context : null);
    }

    public static class Configuration {
        final Context context;
        final String applicationId;
        final String clientKey;
        final String server;
        final boolean localDataStoreEnabled;

        Configuration(Builder b) {
            context = b.context;
            applicationId = b.applicationId;
            clientKey = b.clientKey;
            server = b.server;
            localDataStoreEnabled = b.localDataStoreEnabled;
        }

        public static class Builder {
            private final Context context;
            private String applicationId;
            private String clientKey;
            private String server;
            private boolean localDataStoreEnabled;

            public Builder(Context context) {
                this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }

            public Builder applicationId(String id) {
                applicationId = id;
                return this;
            }

            public Builder clientKey(String key) {
                clientKey = key;
                return this;
            }

            public Builder server(String url) {
                server = url;
                return this;
            }

            public Builder enableLocalDataStore() {
                localDataStoreEnabled = true;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }

    /** Blocks until every operation queued so far on the background thread has run (test helper). */
    public static void flushForTests() {
        if (!awaitQueue()) throw new IllegalStateException("Parse background queue did not become idle");
    }

    private static boolean awaitQueue() {
        try {
            BACKGROUND.submit(() -> { }).get(30, TimeUnit.SECONDS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Forgets the in-memory server (objects, users, queued deletes, reset requests) and the current user (test helper). */
    public static void resetServerForTests() {
        flushForTests();
        ServerStore.reset();
        NetworkUserController.passwordResetRequests.clear();
        ParseUser.resetCurrentUser();
    }

    /** Queues work on the background thread; its outcome completes the returned task. */
    static <T> Task<T> runInBackground(final Callable<T> work) {
        final Task<T> task = new Task<>();
        BACKGROUND.execute(() -> {
            try {
                task.trySetResult(work.call());
            } catch (Throwable t) {
                task.trySetError(ParseException.wrap(t));
            }
        });
        return task;
    }

    /** Delivers the task's outcome to the receiver on the main thread. */
    static <T> void deliverOnMain(final Task<T> task, final Receiver<T> receiver) {
        if (receiver == null) return;
        task.onCompletion(() -> new Handler(Looper.getMainLooper())
                .post(() -> receiver.done(task.getResult(), (ParseException) task.getError())));
    }

    interface Receiver<T> {
        void done(T result, ParseException e);
    }

    /** Server calls need an active, connected network; otherwise they fail with CONNECTION_FAILED. */
    static void requireNetwork() throws ParseException {
        Context c = context;
        NetworkInfo info = null;
        if (c != null) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cm == null ? null : cm.getActiveNetworkInfo();
        }
        if (info == null || !info.isConnected()) {
            throw new ParseException(ParseException.CONNECTION_FAILED, "i/o failure: no network connection");
        }
        ServerStore.runPendingDeletes();
    }
}
