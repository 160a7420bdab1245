/*
 * Handles the end of a delete request by refreshing the bookmarks of the browser manager bound to
 * the task's activity, whether or not the delete reported an error.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.TabViewActivity;
import com.parse.DeleteCallback;
import com.parse.ParseException;

public class ClearSessionCallback implements DeleteCallback {

    /**
     * Supplies the activity whose manager instance is refreshed.
     */
    public final TabViewActivity.ClearSessionTask tab;

    public ClearSessionCallback(TabViewActivity.ClearSessionTask tab) {
        this.tab = tab;
    }

    @Override
    public void done(Throwable t) {
        ParseException parseException = (ParseException) t;
        try {
            BrowserManager.getInstance(tab.activity).refreshBookmarks();
        } catch (Exception e) {
            // failures are ignored
        }
    }
}
