// Stand-in for the support library's FragmentManager.
package android.support.v4.app;

public abstract class FragmentManager {
    public abstract FragmentTransaction beginTransaction();

    /** The most recently added fragment with this tag, or null. */
    public abstract Fragment findFragmentByTag(String tag);
}
