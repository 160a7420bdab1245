// Stand-in for the support library's Loader.
package android.support.v4.content;

import android.content.Context;

import java.util.function.BiConsumer;

public class Loader<D> {
    /** The application context */
    public Context mContext;
    public boolean mStarted;
    public boolean mContentChanged;
    public boolean mProcessingChange;
    protected boolean mAbandoned;
    protected boolean mReset = true;
    private BiConsumer<Loader<D>, D> mListener;

    public Loader(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    /** The loader manager's delivery hook. */
    public void registerListener(BiConsumer<Loader<D>, D> listener) {
        // Overwrites any earlier listener, where the library throws IllegalStateException if one
        // is already registered.
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    /** Hands the data to the registered listener (main thread). */
    public void deliverResult(D data) {
        if (mListener != null) mListener.accept(this, data);
    }

    public boolean cancelLoad() {
        return false;
    }

    public void rollbackContentChanged() {
        if (mProcessingChange) {
            mProcessingChange = false;
            mContentChanged = true;
        }
    }

    /**
     * Does nothing here, while the library's forceLoad calls onForceLoad.
     */
    public void forceLoad() {
    }

    public void onReset() {
    }

    public void onStartLoading() {
    }

    public void onStopLoading() {
    }

    public void startLoading() {
        mStarted = true;
        mReset = false;
        mAbandoned = false;
        onStartLoading();
    }

    public void stopLoading() {
        mStarted = false;
        onStopLoading();
    }

    public void abandon() {
        mAbandoned = true;
    }

    public void reset() {
        onReset();
        mReset = true;
        mStarted = false;
        mAbandoned = false;
        mContentChanged = false;
        mProcessingChange = false;
    }
}
