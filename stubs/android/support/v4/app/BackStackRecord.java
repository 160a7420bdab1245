// Stand-in for the support library's BackStackRecord.
package android.support.v4.app;

import java.util.ArrayList;

public class BackStackRecord extends FragmentTransaction {
    public static final int OP_ADD = 1, OP_REMOVE = 3;

    private final FragmentManagerImpl mManager;
    private final ArrayList<Runnable> mOps = new ArrayList<>();

    public BackStackRecord(FragmentManagerImpl manager) {
        mManager = manager;
    }

    public BackStackRecord doAddOp(int containerViewId, Fragment fragment, String tag, int opcmd) {
        if (opcmd == OP_ADD) mOps.add(() -> mManager.add(fragment, containerViewId, tag));
        else if (opcmd == OP_REMOVE) mOps.add(() -> mManager.remove(fragment));
        else throw new IllegalArgumentException("Unsupported op " + opcmd);
        return this;
    }

    @Override
    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return doAddOp(containerViewId, fragment, null, OP_ADD);
    }

    @Override
    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return doAddOp(containerViewId, fragment, tag, OP_ADD);
    }

    @Override
    public FragmentTransaction remove(Fragment fragment) {
        return doAddOp(0, fragment, null, OP_REMOVE);
    }

    @Override
    public int commit() {
        ArrayList<Runnable> ops = new ArrayList<>(mOps);
        mOps.clear();
        // Runs the operations at once; the support library's commit only schedules them for the
        // main thread.
        for (Runnable op : ops) op.run();
        return -1;
    }
}
