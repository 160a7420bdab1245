package app.browser.ui;

import com.pelviza.mintbrowser.SyncActivity;
import com.parse.FindCallback;

import java.util.List;

/**
 * Stores the fetched list as the browser's notes; a failed query leaves them as they are.
 */
public class SyncBookmarkCallback implements FindCallback {

    public final SyncActivity activity;

    public SyncBookmarkCallback(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Object objects, Throwable t) {
        if (t != null) {
            return;
        }
        List list = (List) objects;
        BrowserManager.getInstance(activity);
        BrowserManager.notes = list;
    }
}
