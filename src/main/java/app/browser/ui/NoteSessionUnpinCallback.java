/*
 * Runs after the note sessions are unpinned. On success it pins the query callback's sessions back
 * under session_group, and NoteSessionRefreshCallback then reloads the list.
 */
package app.browser.ui;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public class NoteSessionUnpinCallback implements DeleteCallback {

    public final NoteSessionQueryCallback parent;

    public NoteSessionUnpinCallback(NoteSessionQueryCallback parent) {
        this.parent = parent;
    }

    @Override
    public void done(Throwable t) {
        ParseException e = (ParseException) t;
        if (e == null) {
            ParseObject.pinAllInBackground("session_group", this.parent.sessions,
                    new NoteSessionRefreshCallback(this));
        }
    }
}
