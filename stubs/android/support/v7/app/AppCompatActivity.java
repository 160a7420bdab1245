// Stand-in for the support library's AppCompatActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    /** The window's own action bar (theme DarkActionBar) wins when there is one. */
    public void setSupportActionBar(Toolbar toolbar) {
        // Where the window already has an action bar, AppCompat throws here; this stub drops the
        // toolbar.
        if (getActionBar() == null) setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        if (mActionBar == null) mActionBar = new ActionBar(this);
        return mActionBar;
    }
}
