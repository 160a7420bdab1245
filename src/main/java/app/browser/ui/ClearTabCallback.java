/*
 * Handles the end of a delete request by refreshing bookmarks and then the navigation buttons of
 * the task's activity; the error argument is never tested.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.TabViewActivity;
import com.parse.DeleteCallback;
import com.parse.ParseException;

public class ClearTabCallback implements DeleteCallback {

    public final TabViewActivity.HistoryMatchTask tab;

    public ClearTabCallback(TabViewActivity.HistoryMatchTask tab) {
        this.tab = tab;
    }

    @Override
    public void done(Throwable t) {
        ParseException parseException = (ParseException) t;
        try {
            BrowserManager.getInstance(tab.activity).refreshBookmarks();
            // Skipped when the bookmark refresh throws, because both calls share one try block.
            tab.activity.updateNavigationButtons();
        } catch (Exception e) {
            // failures are ignored
        }
    }
}
