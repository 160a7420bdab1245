// Stand-in for the support library's AsyncTaskLoader.
package android.support.v4.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTaskLoader<D> extends Loader<D> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AsyncTaskLoader");
        t.setDaemon(true);
        return t;
    });

    private Object mTask; // token of the running load; touched on the main thread only

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    /** Runs on a background thread. */
    public abstract D loadInBackground();

    /** A load finished after it was cancelled or replaced. */
    public void onCanceled(D data) {
    }

    /** Cancels the running load and starts loadInBackground() off the main thread; the result comes back through deliverResult(D). */
    @Override
    public void forceLoad() {
        cancelLoad();
        final Object token = new Object();
        mTask = token;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            D result = null;
            RuntimeException error = null;
            try {
                result = loadInBackground();
            } catch (RuntimeException ex) {
                error = ex;
            }
            final D data = result;
            final RuntimeException failure = error;
            main.post(() -> complete(token, data, failure));
        });
    }

    private void complete(Object token, D data, RuntimeException failure) {
        if (token != mTask || mAbandoned) {
            onCanceled(data);
            return;
        }
        mTask = null;
        // Rethrown on the main thread here; in the real class a failed loadInBackground fails on
        // its worker thread.
        if (failure != null) throw failure;
        mProcessingChange = false;
        deliverResult(data);
    }

    @Override
    public boolean cancelLoad() {
        if (mTask == null) return false;
        mTask = null;
        return true;
    }
}
