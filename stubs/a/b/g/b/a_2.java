// Stand-in for the support library's AsyncTaskLoader (obfuscated name a.b.g.b.a_2).
package a.b.g.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class a_2<D> extends c_2<D> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "AsyncTaskLoader");
        t.setDaemon(true);
        return t;
    });

    private Object mTask; // token of the running load; touched on the main thread only

    public a_2(Context context) {
        super(context);
    }

    /** loadInBackground: runs on a background thread. */
    public abstract D h();

    /** onCanceled: a load finished after it was cancelled or replaced. */
    public void b(D data) {
    }

    /** forceLoad: cancels the running load and starts h() off the main thread; the result comes back through a(D). */
    @Override
    public void c() {
        a();
        final Object token = new Object();
        mTask = token;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            D result = null;
            RuntimeException error = null;
            try {
                result = h();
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
            b(data);
            return;
        }
        mTask = null;
        if (failure != null) throw failure;
        i = false;
        a(data);
    }

    /** cancelLoad */
    @Override
    public boolean a() {
        if (mTask == null) return false;
        mTask = null;
        return true;
    }
}
