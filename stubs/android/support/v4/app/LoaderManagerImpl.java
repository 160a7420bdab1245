// Stand-in for the support library's LoaderManagerImpl (one per fragment; started while the fragment is).
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@SuppressWarnings({"unchecked", "rawtypes"})
public class LoaderManagerImpl extends LoaderManager {
    private static final class Info {
        LoaderCallbacks callbacks;
        Loader loader;
        Loader prior; // the replaced loader, reset once the new one has delivered
        boolean delivered;
        Object data;
    }

    private final LinkedHashMap<Integer, Info> mInfos = new LinkedHashMap<>();
    private boolean mStarted;

    @Override
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        Info info = mInfos.get(id);
        if (info == null) return create(id, args, callbacks, null);
        info.callbacks = callbacks;
        if (info.delivered && mStarted) callbacks.onLoadFinished(info.loader, (D) info.data);
        return info.loader;
    }

    @Override
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        Info old = mInfos.remove(id);
        Loader prior = null;
        if (old != null) {
            old.loader.cancelLoad();
            old.loader.abandon();
            old.loader.unregisterListener();
            if (old.prior != null) old.prior.reset();
            if (old.delivered) prior = old.loader;
            else old.loader.reset();
        }
        return create(id, args, callbacks, prior);
    }

    private Loader create(int id, Bundle args, LoaderCallbacks callbacks, Loader prior) {
        Loader loader = callbacks.onCreateLoader(id, args);
        if (loader == null) throw new IllegalArgumentException("Object returned from onCreateLoader must not be null");
        Info info = new Info();
        info.callbacks = callbacks;
        info.loader = loader;
        info.prior = prior;
        mInfos.put(id, info);
        loader.registerListener((l, data) -> deliver(info, data));
        if (mStarted) loader.startLoading();
        return loader;
    }

    private void deliver(Info info, Object data) {
        // Data is passed on even while stopped and even when it is the same object as last time,
        // whereas the support library delivers only while started and only when the data changed.
        info.data = data;
        info.delivered = true;
        info.callbacks.onLoadFinished(info.loader, data);
        if (info.prior != null) {
            info.prior.reset();
            info.prior = null;
        }
    }

    public void doStart() {
        if (mStarted) return;
        mStarted = true;
        for (Info info : new ArrayList<>(mInfos.values())) info.loader.startLoading();
    }

    public void doStop() {
        mStarted = false;
        for (Info info : new ArrayList<>(mInfos.values())) info.loader.stopLoading();
    }

    public void doDestroy() {
        mStarted = false;
        for (Info info : new ArrayList<>(mInfos.values())) {
            info.loader.cancelLoad();
            info.loader.abandon();
            if (info.delivered) info.callbacks.onLoaderReset(info.loader);
            info.loader.unregisterListener();
            info.loader.reset();
            if (info.prior != null) info.prior.reset();
        }
        mInfos.clear();
    }
}
