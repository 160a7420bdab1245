// Stand-in for the support library's Loader (obfuscated name a.b.g.b.c_2).
package a.b.g.b;

import android.content.Context;

import java.util.function.BiConsumer;

public class c_2<D> {
    /** mContext: the application context */
    public Context d;
    /** mStarted */
    public boolean e;
    /** mContentChanged */
    public boolean h;
    /** mProcessingChange */
    public boolean i;
    protected boolean mAbandoned;
    protected boolean mReset = true;
    private BiConsumer<c_2<D>, D> mListener;

    public c_2(Context context) {
        Context app = context.getApplicationContext();
        d = app != null ? app : context;
    }

    /** registerListener: the loader manager's delivery hook. */
    public void registerListener(BiConsumer<c_2<D>, D> listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    /** deliverResult: hands the data to the registered listener (main thread). */
    public void a(D data) {
        if (mListener != null) mListener.accept(this, data);
    }

    /** cancelLoad */
    public boolean a() {
        return false;
    }

    /** rollbackContentChanged */
    public void b() {
        if (i) {
            i = false;
            h = true;
        }
    }

    /** forceLoad */
    public void c() {
    }

    /** onReset */
    public void d() {
    }

    /** onStartLoading */
    public void e() {
    }

    /** onStopLoading */
    public void f() {
    }

    public void startLoading() {
        e = true;
        mReset = false;
        mAbandoned = false;
        e();
    }

    public void stopLoading() {
        e = false;
        f();
    }

    public void abandon() {
        mAbandoned = true;
    }

    public void reset() {
        d();
        mReset = true;
        e = false;
        mAbandoned = false;
        h = false;
        i = false;
    }
}
