/*
 * Handles a history-item query result. When the query succeeds, each returned item is flagged as
 * uploaded and saved in the background. Each save reports to a HistorySaveCallback, which reads
 * this object's fragment and activity.
 */
package app.browser.ui;

import android.support.v4.app.FragmentActivity;

import com.pelviza.mintbrowser.BookmarkListFragment;
import com.pelviza.mintbrowser.HistoryItem;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Query callback that marks each found history item as uploaded and saves it.
 */
public class BookmarkFindCallback implements FindCallback {

    public final BookmarkListFragment fragment;
    public final FragmentActivity activity;

    public BookmarkFindCallback(BookmarkListFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void done(Object nodeList, Throwable parseException) {
        // The untyped result is cast to a list of history items; after a failed query the list is
        // never read.
        List<HistoryItem> list = (List<HistoryItem>) nodeList;
        ParseException e = (ParseException) parseException;
        if (e == null) {
            for (HistoryItem temp: list) {
                // The flag is set before the save so that it is saved with the item;
                // HistorySaveCallback sets it back to false if the save fails.
                temp.setUploaded(true);
                temp.saveInBackground(new HistorySaveCallback(this, temp));
            }
        }
    }
}
