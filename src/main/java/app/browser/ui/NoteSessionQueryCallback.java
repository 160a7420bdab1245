package app.browser.ui;

import com.pelviza.mintbrowser.NoteListFragment;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

public class NoteSessionQueryCallback implements FindCallback {

    public final NoteListFragment.NoteHistoryCallback parent;

    public final List sessions;

    public NoteSessionQueryCallback(NoteListFragment.NoteHistoryCallback noteHistoryCallback,
                                    List sessions) {
        this.parent = noteHistoryCallback;
        this.sessions = sessions;
    }

    /**
     * On success it unpins the server's objects of this class from the label (the other class and
     * items not yet uploaded stay pinned); the next step re-pins the sessions stored in this callback.
     */
    @Override
    public void done(Object sessionList, Throwable error) {
        List<ParseObject> sessions = (List<ParseObject>) sessionList;
        ParseException e = (ParseException) error;
        if (e == null) {
            ParseObject.unpinAllInBackground("session_group", sessions, new NoteSessionUnpinCallback(this));
        }
    }
}
