// Stand-in for the support library's LoaderManager (obfuscated name a.b.g.a.d0).
package a.b.g.a;

import a.b.g.b.c_2;

import android.os.Bundle;

public abstract class d0 {
    /** LoaderCallbacks */
    public interface a_2<D> {
        /** onCreateLoader */
        c_2<D> a(int id, Bundle args);

        /** onLoadFinished (on the main thread) */
        void a(c_2<D> loader, D data);

        /** onLoaderReset */
        void a(c_2<D> loader);
    }

    /** initLoader: reuses the loader with this id, else makes one through callbacks.a(id, args). */
    public abstract <D> c_2<D> a(int id, Bundle args, a_2<D> callbacks);

    /** restartLoader: drops the old loader with this id and makes a new one. */
    public abstract <D> c_2<D> b(int id, Bundle args, a_2<D> callbacks);
}
