// Stand-in for the support library's FragmentTransaction (obfuscated name a.b.g.a.p).
package a.b.g.a;

import android.support.v4.app.Fragment;

public abstract class p {
    /** add(containerViewId, fragment) */
    public abstract p a(int containerViewId, Fragment fragment);

    /** add(containerViewId, fragment, tag) */
    public abstract p a(int containerViewId, Fragment fragment, String tag);

    /** remove(fragment) */
    public abstract p c(Fragment fragment);

    /** commit: runs the operations at once, on the calling (main) thread. */
    public abstract int a();
}
