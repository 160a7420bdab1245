// Stand-in for the support library's FragmentManager (obfuscated name a.b.g.a.j).
package a.b.g.a;

import android.support.v4.app.Fragment;

public abstract class j {
    /** beginTransaction */
    public abstract p a();

    /** findFragmentByTag: the most recently added fragment with this tag, or null. */
    public abstract Fragment a(String tag);
}
