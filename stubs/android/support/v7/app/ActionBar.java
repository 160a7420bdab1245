// Stand-in for the support library's ActionBar: hands on to the activity's platform action bar.
package android.support.v7.app;

import android.app.Activity;

public class ActionBar {
    private final Activity mActivity;

    public ActionBar(Activity activity) {
        mActivity = activity;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) bar.setHomeButtonEnabled(enabled);
    }
}
