package app.browser.ui;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * A callback that unpins the session group once the query has finished
 */
public class SessionQueryCallback implements FindCallback {

    public final BookmarkHistoryCallback parent;

    public final List sessions;

    public SessionQueryCallback(BookmarkHistoryCallback bookmarkHistoryCallback,
                                List sessions) {
        this.parent = bookmarkHistoryCallback;
        this.sessions = sessions;
    }

    /**
     * On success it unpins the server's objects of this class from the label (the other class and
     * items not yet uploaded stay pinned); the next step re-pins the sessions stored in this callback.
     */
    @Override
    public void done(Object sessionList, Throwable parseE0) {
        List<ParseObject> sessions = (List<ParseObject>) sessionList;
        ParseException e = (ParseException) parseE0;
        if (e == null) {
            ParseObject.unpinAllInBackground("session_group", sessions, new SessionUnpinCallback(this));
        }
    }
}
