/*
 * Completes one history item's background save. On success it reloads the fragment's items, unless
 * the activity is finishing. On failure it clears the uploaded flag that was set before the save.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.HistoryItem;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Called after a saved history item has been pushed to the backend.
 */
public class HistorySaveCallback implements SaveCallback {

    public final BookmarkFindCallback parent;
    public final HistoryItem item;

    public HistorySaveCallback(BookmarkFindCallback findCallback, HistoryItem temp) {
        this.parent = findCallback;
        this.item = temp;
    }

    @Override
    public void done(Throwable t) {
        ParseException e = (ParseException) t;
        if (e == null) {
            if ((!parent.activity.isFinishing())) {
                parent.fragment.reloadItems();
            }
        } else {
            // Reverting the flag makes the item read as not uploaded again locally.
            item.setUploaded(false);
        }
    }
}
