// Stand-in for the support library's FragmentTransaction.
package android.support.v4.app;

public abstract class FragmentTransaction {
    public abstract FragmentTransaction add(int containerViewId, Fragment fragment);

    public abstract FragmentTransaction add(int containerViewId, Fragment fragment, String tag);

    public abstract FragmentTransaction remove(Fragment fragment);

    /** Runs the operations at once, on the calling (main) thread. */
    public abstract int commit();
}
