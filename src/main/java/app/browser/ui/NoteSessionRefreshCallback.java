/*
 * Last step of the note session chain. After the sessions are pinned again, it reloads the note
 * list adapter, but only if the pin succeeded and the fragment's activity exists and is not
 * finishing.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.NoteListFragment;
import com.parse.ParseException;
import com.parse.SaveCallback;

public class NoteSessionRefreshCallback implements SaveCallback {

    public final NoteSessionUnpinCallback parent;

    public NoteSessionRefreshCallback(NoteSessionUnpinCallback unpin) {
        this.parent = unpin;
    }

    @Override
    public void done(Throwable t) {
        ParseException e = (ParseException) t;
        // parent.parent.parent goes through the unpin callback, the query callback and the history
        // callback to reach the fragment.
        if (e == null && parent.parent.parent.fragment.getActivity() != null
                && !parent.parent.parent.fragment.getActivity().isFinishing()) {
            NoteListFragment.getAdapter(this.parent.parent.parent.fragment).loadObjects();
        }
    }
}
