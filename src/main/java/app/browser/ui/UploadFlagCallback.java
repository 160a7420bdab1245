/*
 * Marks the history item as not uploaded when its save reports an error; a successful save leaves
 * the item as it is.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.HistoryItem;
import com.parse.ParseException;
import com.parse.SaveCallback;

public class UploadFlagCallback implements SaveCallback {
    public final HistoryItem item;

    public UploadFlagCallback(HistorySyncCallback callback, HistoryItem item) {
        this.item = item;
    }

    @Override
    public void done(ParseException e) {
        if (e != null) {
            item.setUploaded(false);
        }
    }
}
