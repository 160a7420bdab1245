/*
 * Starts the chain that refreshes the bookmark list. A successful session query starts a
 * history-item query, and its sessions go to a SessionQueryCallback. That callback unpins and
 * re-pins them before the fragment's adapter reloads. A failed query ends the chain here.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.BookmarkListFragment;
import com.pelviza.mintbrowser.HistoryItem;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Callback when the bookmark list loads
 */
public class BookmarkHistoryCallback implements FindCallback {

    public final BookmarkListFragment fragment;

    public BookmarkHistoryCallback(BookmarkListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void done(Object sessionList, Throwable error) {
        List<ParseObject> sessions = (List<ParseObject>) sessionList;
        ParseException e = (ParseException) error;
        if (e == null) {
            HistoryItem.createQuery()
                    .findInBackground(new SessionQueryCallback(this, sessions));
        }
    }
}
