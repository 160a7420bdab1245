// Stand-in for the support library's ActionBar (obfuscated; named a_2, not a): hands on to the activity's platform action bar.
package a.b.h.a;

import android.app.ActionBar;
import android.app.Activity;

public class a_2 {
    private final Activity mActivity;

    public a_2(Activity activity) {
        mActivity = activity;
    }

    /** setDisplayHomeAsUpEnabled */
    public void c(boolean showHomeAsUp) {
        ActionBar bar = mActivity.getActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setHomeButtonEnabled */
    public void e(boolean enabled) {
        ActionBar bar = mActivity.getActionBar();
        if (bar != null) bar.setHomeButtonEnabled(enabled);
    }
}
