/*
 * Last step of the bookmark session chain: when the re-pin succeeds, it reloads the fragment's
 * history adapter.
 */
package app.browser.ui;

import com.parse.ParseException;
import com.parse.SaveCallback;

public class SessionRefreshCallback implements SaveCallback {

    public final SessionUnpinCallback parent;

    public SessionRefreshCallback(SessionUnpinCallback unpin) {
        this.parent = unpin;
    }

    @Override
    public void done(Throwable t) {
        ParseException e = (ParseException) t;
        // getActivity() returns null once the fragment is detached, so it is checked before
        // isFinishing.
        if (e == null && parent.parent.parent.fragment.getActivity() != null
                && !parent.parent.parent.fragment.getActivity().isFinishing()) {
            parent.parent.parent.fragment.historyAdapter.loadObjects();
        }
    }
}
