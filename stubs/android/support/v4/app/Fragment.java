// Stand-in for the support library's Fragment. Driven by the stand-in FragmentManagerImpl.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /**
     * The base callbacks set this flag, but nothing in this stub checks it, whereas the support
     * library throws SuperNotCalledException when an override skips super.
     */
    protected boolean mCalled;

    // Framework state, set by the fragment manager (FragmentManagerImpl).
    public FragmentActivity mHost;
    public int mState = FragmentManagerImpl.INITIALIZING;
    public boolean mAdded;
    public int mContainerId;
    public String mTag;
    public View mView;
    public LoaderManagerImpl mLoaderManager;
    private Bundle mArguments;
    private boolean mRetainInstance;

    public void onAttach(Context context) { mCalled = true; }
    public void onCreate(Bundle savedInstanceState) { mCalled = true; }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void onViewCreated(View view, Bundle savedInstanceState) { }
    public void onActivityCreated(Bundle savedInstanceState) { mCalled = true; }
    public void onStart() { mCalled = true; }
    public void onResume() { mCalled = true; }
    public void onSaveInstanceState(Bundle outState) { }
    public void onPause() { mCalled = true; }
    public void onStop() { mCalled = true; }
    public void onDestroyView() { mCalled = true; }
    public void onDestroy() { mCalled = true; }
    public void onDetach() { mCalled = true; }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    public FragmentActivity getActivity() { return mHost; }
    public Context getContext() { return mHost; }

    public Resources getResources() {
        if (mHost == null) throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        return mHost.getResources();
    }

    public String getString(int resId) { return getResources().getString(resId); }
    public Bundle getArguments() { return mArguments; }
    public void setArguments(Bundle args) { mArguments = args; }
    /**
     * The flag is stored but never read in this stub, so a fragment is not kept across
     * configuration changes as the support library keeps it.
     */
    public void setRetainInstance(boolean retain) { mRetainInstance = retain; }
    public View getView() { return mView; }
    public boolean isAdded() { return mHost != null && mAdded; }
    public String getTag() { return mTag; }

    public LoaderManager getLoaderManager() {
        if (mLoaderManager == null) {
            mLoaderManager = new LoaderManagerImpl();
            if (mState >= FragmentManagerImpl.STARTED) mLoaderManager.doStart();
        }
        return mLoaderManager;
    }

    public void startActivity(Intent intent) { attachedHost().startActivity(intent); }

    /** The result comes back to this fragment's onActivityResult through the activity's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        attachedHost().startActivityFromFragment(this, intent, requestCode);
    }

    /** The result comes back to this fragment's onRequestPermissionsResult through the activity. */
    public void requestPermissions(String[] permissions, int requestCode) {
        attachedHost().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    private FragmentActivity attachedHost() {
        if (mHost == null) throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        return mHost;
    }
}
