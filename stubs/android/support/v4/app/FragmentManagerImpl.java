// Stand-in for the support library's FragmentManagerImpl.
package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class FragmentManagerImpl extends FragmentManager {
    public static final int INITIALIZING = 0, CREATED = 1, ACTIVITY_CREATED = 2, STARTED = 3, RESUMED = 4;

    private final FragmentActivity mHost;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private int mCurState = INITIALIZING;

    FragmentManagerImpl(FragmentActivity host) {
        mHost = host;
    }

    @Override
    public FragmentTransaction beginTransaction() {
        return new BackStackRecord(this);
    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        // Only added fragments are searched, while the support library also finds active fragments
        // that are no longer added.
        for (int n = mAdded.size() - 1; n >= 0; n--) {
            Fragment f = mAdded.get(n);
            if (tag != null && tag.equals(f.mTag)) return f;
        }
        return null;
    }

    List<Fragment> added() {
        return new ArrayList<>(mAdded);
    }

    void add(Fragment f, int containerId, String tag) {
        if (f.mAdded) throw new IllegalStateException("Fragment already added: " + f);
        f.mHost = mHost;
        f.mContainerId = containerId;
        if (tag != null) f.mTag = tag;
        f.mAdded = true;
        mAdded.add(f);
        int target = mCurState;
        // While the activity is only created, a fragment whose container is already there gets its view at once.
        if (target == CREATED && containerId != 0 && mHost.getWindow().peekDecorView() != null
                && mHost.findViewById(containerId) != null) {
            target = ACTIVITY_CREATED;
        }
        moveTo(f, target);
    }

    void remove(Fragment f) {
        if (!mAdded.remove(f)) return;
        f.mAdded = false;
        moveTo(f, INITIALIZING);
    }

    void dispatch(int state) {
        mCurState = state;
        for (Fragment f : added()) {
            if (f.mAdded) moveTo(f, state);
        }
    }

    private void moveTo(Fragment f, int target) {
        // In this stub every lifecycle callback gets a null saved state, since fragment state is
        // never restored.
        if (f.mState < CREATED && target >= CREATED) {
            f.onAttach(mHost);
            f.onCreate(null);
            f.mState = CREATED;
        }
        if (f.mState < ACTIVITY_CREATED && target >= ACTIVITY_CREATED) {
            ViewGroup container = null;
            if (f.mContainerId != 0) {
                container = (ViewGroup) mHost.findViewById(f.mContainerId);
                if (container == null) {
                    throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                }
            }
            View view = f.onCreateView(mHost.getLayoutInflater(), container, null);
            f.mView = view;
            if (view != null) {
                if (container != null) container.addView(view);
                f.onViewCreated(view, null);
            }
            f.onActivityCreated(null);
            f.mState = ACTIVITY_CREATED;
        }
        if (f.mState < STARTED && target >= STARTED) {
            f.onStart();
            f.mState = STARTED;
            if (f.mLoaderManager != null) f.mLoaderManager.doStart();
        }
        if (f.mState < RESUMED && target >= RESUMED) {
            f.onResume();
            f.mState = RESUMED;
        }
        if (f.mState > STARTED && target < RESUMED) {
            f.onPause();
            f.mState = STARTED;
        }
        if (f.mState > ACTIVITY_CREATED && target < STARTED) {
            if (f.mLoaderManager != null) f.mLoaderManager.doStop();
            f.onStop();
            f.mState = ACTIVITY_CREATED;
        }
        if (f.mState > CREATED && target < ACTIVITY_CREATED) {
            f.onDestroyView();
            if (f.mView != null) {
                ViewParent parent = f.mView.getParent();
                if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(f.mView);
            }
            f.mView = null;
            f.mState = CREATED;
        }
        if (f.mState > INITIALIZING && target < CREATED) {
            f.onDestroy();
            if (f.mLoaderManager != null) f.mLoaderManager.doDestroy();
            f.mLoaderManager = null;
            f.onDetach();
            f.mHost = null;
            f.mState = INITIALIZING;
        }
    }
}
