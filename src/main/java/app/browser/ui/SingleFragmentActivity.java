/*
 * Base activity for screens that show one framework fragment under a toolbar with an up button.
 * Subclasses supply the fragment through createFragment and decide through canFinish whether the
 * home button closes the screen.
 */
package app.browser.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.pelviza.mintbrowser.R;

public abstract class SingleFragmentActivity extends FullScreenActivity {

    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme follows the private mode of the browser's current activity.
        setTheme(BrowserManager.getInstance(this).getActivity().isPrivateMode() ? R.style.Private_AppTheme : R.style.AppTheme);
        // Must come before the toolbar lookup and the fragment add, since both the toolbar and
        // R.id.fragment_frame live in this layout.
        setContentView(R.layout.activity_fragment_holder);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager()
                .beginTransaction()
                 .add(R.id.fragment_frame, createFragment())
                  .commit();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so getSupportActionBar below is not null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Called only on a first creation, not when the activity is recreated from saved state.
     */
    public abstract Fragment createFragment();

    public abstract boolean canFinish();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (canFinish()) {
                finish();
            }
            // Home is consumed even when canFinish refuses, so it then does nothing rather than
            // falling through to default handling.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
