// Stand-in for the support library's LoaderManager implementation (one per fragment; started while the fragment is).
package a.b.g.a;

import a.b.g.b.c_2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@SuppressWarnings({"unchecked", "rawtypes"})
public class LoaderManagerImpl extends d0 {
    private static final class Info {
        a_2 callbacks;
        c_2 loader;
        c_2 prior; // the replaced loader, reset once the new one has delivered
        boolean delivered;
        Object data;
    }

    private final LinkedHashMap<Integer, Info> mInfos = new LinkedHashMap<>();
    private boolean mStarted;

    @Override
    public <D> c_2<D> a(int id, Bundle args, a_2<D> callbacks) {
        Info info = mInfos.get(id);
        if (info == null) return create(id, args, callbacks, null);
        info.callbacks = callbacks;
        if (info.delivered && mStarted) callbacks.a(info.loader, (D) info.data);
        return info.loader;
    }

    @Override
    public <D> c_2<D> b(int id, Bundle args, a_2<D> callbacks) {
        Info old = mInfos.remove(id);
        c_2 prior = null;
        if (old != null) {
            old.loader.a();
            old.loader.abandon();
            old.loader.unregisterListener();
            if (old.prior != null) old.prior.reset();
            if (old.delivered) prior = old.loader;
            else old.loader.reset();
        }
        return create(id, args, callbacks, prior);
    }

    private c_2 create(int id, Bundle args, a_2 callbacks, c_2 prior) {
        c_2 loader = callbacks.a(id, args);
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
        info.data = data;
        info.delivered = true;
        info.callbacks.a(info.loader, data);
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
            info.loader.a();
            info.loader.abandon();
            if (info.delivered) info.callbacks.a(info.loader);
            info.loader.unregisterListener();
            info.loader.reset();
            if (info.prior != null) info.prior.reset();
        }
        mInfos.clear();
    }
}
