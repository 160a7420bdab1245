// Stand-in for the support library's FragmentActivity.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity {
    private final FragmentManagerImpl mFragments = new FragmentManagerImpl(this);
    // Fragments that asked for a result or a permission; request codes carry (index + 1) << 16.
    private final ArrayList<Fragment> mRequesters = new ArrayList<>();

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.dispatch(FragmentManagerImpl.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatch(FragmentManagerImpl.ACTIVITY_CREATED);
        mFragments.dispatch(FragmentManagerImpl.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.dispatch(FragmentManagerImpl.RESUMED);
    }

    @Override
    protected void onPause() {
        mFragments.dispatch(FragmentManagerImpl.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mFragments.dispatch(FragmentManagerImpl.ACTIVITY_CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mFragments.dispatch(FragmentManagerImpl.INITIALIZING);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each added fragment's state is saved under its index, but this stub never reads it back
        // or re-creates fragments on restore, unlike the support library.
        List<Fragment> fragments = mFragments.added();
        for (int n = 0; n < fragments.size(); n++) {
            Bundle state = new Bundle();
            fragments.get(n).onSaveInstanceState(state);
            outState.putBundle("android:fragment:" + n, state);
        }
    }

    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode == -1 ? -1 : encode(fragment, requestCode));
    }

    public void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        requestPermissions(permissions, encode(fragment, requestCode));
    }

    /**
     * A fragment keeps its slot for the life of the activity, whereas the support library frees
     * the slot once the result has been delivered.
     */
    private int encode(Fragment fragment, int requestCode) {
        if ((requestCode & 0xffff0000) != 0) throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        int index = mRequesters.indexOf(fragment);
        if (index < 0) {
            mRequesters.add(fragment);
            index = mRequesters.size() - 1;
        }
        return ((index + 1) << 16) + requestCode;
    }

    private Fragment requester(int requestCode) {
        int index = (requestCode >> 16) - 1;
        return index >= 0 && index < mRequesters.size() ? mRequesters.get(index) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode >> 16) != 0) {
            Fragment fragment = requester(requestCode);
            if (fragment != null) fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode >> 16) != 0) {
            Fragment fragment = requester(requestCode);
            if (fragment != null) fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
