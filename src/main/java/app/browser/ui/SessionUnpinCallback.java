/*
 * After a successful unpin, pins the sessions kept by SessionQueryCallback back under
 * session_group, and SessionRefreshCallback then reloads the list. A failed unpin ends the chain
 * here.
 */
package app.browser.ui;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public class SessionUnpinCallback implements DeleteCallback {

    public final SessionQueryCallback parent;

    public SessionUnpinCallback(SessionQueryCallback parent) {
        this.parent = parent;
    }

    @Override
    public void done(Throwable t) {
        ParseException e = (ParseException) t;
        if (e == null) {
            ParseObject.pinAllInBackground("session_group", this.parent.sessions,
                    new SessionRefreshCallback(this));
        }
    }
}
