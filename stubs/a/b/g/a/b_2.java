// Stand-in for the support library's BackStackRecord (obfuscated name a.b.g.a.b_2).
package a.b.g.a;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class b_2 extends p {
    private final k mManager;
    private final ArrayList<Runnable> mOps = new ArrayList<>();

    public b_2(k manager) {
        mManager = manager;
    }

    /** doAddOp: opcmd 1 = add, 3 = remove. */
    public b_2 a(int containerViewId, Fragment fragment, String tag, int opcmd) {
        if (opcmd == 1) mOps.add(() -> mManager.add(fragment, containerViewId, tag));
        else if (opcmd == 3) mOps.add(() -> mManager.remove(fragment));
        else throw new IllegalArgumentException("Unsupported op " + opcmd);
        return this;
    }

    @Override
    public p a(int containerViewId, Fragment fragment) {
        return a(containerViewId, fragment, null, 1);
    }

    @Override
    public p a(int containerViewId, Fragment fragment, String tag) {
        return a(containerViewId, fragment, tag, 1);
    }

    @Override
    public p c(Fragment fragment) {
        return a(0, fragment, null, 3);
    }

    @Override
    public int a() {
        ArrayList<Runnable> ops = new ArrayList<>(mOps);
        mOps.clear();
        for (Runnable op : ops) op.run();
        return -1;
    }
}
