/*
 * When a find succeeds, marks each returned history item as uploaded and saves it in the
 * background, with each save reporting to its own UploadFlagCallback. When the find fails, nothing
 * is changed.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.HistoryItem;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public class HistorySyncCallback implements FindCallback {
    public HistorySyncCallback(BrowserManager browserManager) {
    }

    @Override
    public void done(Object list, Throwable parseError) {
        ParseException parseException = (ParseException) parseError;
        List<HistoryItem> historyItems = (List<HistoryItem>) list;
        if (null == parseException) {
            for (HistoryItem historyItem : historyItems) {
                historyItem.setUploaded(true);
                historyItem.saveInBackground(new UploadFlagCallback(this, historyItem));
            }
        }
    }
}
