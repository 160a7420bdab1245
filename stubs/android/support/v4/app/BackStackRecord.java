// Stand-in for the support library's BackStackRecord.
package android.support.v4.app;

import java.util.ArrayList;

public class BackStackRecord extends FragmentTransaction {
    private final FragmentManagerImpl mManager;
    private final ArrayList<Runnable> mOps = new ArrayList<>();

    public BackStackRecord(FragmentManagerImpl manager) {
        mManager = manager;
    }

    /** opcmd 1 = add, 3 = remove. */
    public BackStackRecord doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        if (opcmd == 1) mOps.add(() -> mManager.add(fragment, containerViewId, tag));
        else if (opcmd == 3) mOps.add(() -> mManager.remove(fragment));
        else throw new IllegalArgumentException("Unsupported op " + opcmd);
        return this;
    }

    @Override
    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return doAddOp(containerViewId, fragment, null, 1);
    }

    @Override
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return doAddOp(containerViewId, fragment, tag, 1);
    }

    @Override
    public FragmentTransaction remove(Fragment fragment) {
        return doAddOp(0, fragment, null, 3);
    }

    @Override
    public int commit() {
        ArrayList<Runnable> ops = new ArrayList<>(mOps);
        mOps.clear();
        for (Runnable op : ops) op.run();
        return -1;
    }
}
