package app.browser.ui;

import com.pelviza.mintbrowser.SyncActivity;
import com.parse.FindCallback;

import java.util.List;

/**
 * Stores the fetched list as the browser's history items; a failed query leaves them as they are.
 */
public class SyncHistoryCallback implements FindCallback {

    public final SyncActivity activity;

    public SyncHistoryCallback(SyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(Object objects, Throwable t) {
        if (t != null) {
            return;
        }
        List list = (List) objects;
        BrowserManager.getInstance(activity);
        BrowserManager.historyItems = list;
    }
}
