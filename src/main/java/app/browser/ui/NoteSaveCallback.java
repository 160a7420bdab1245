/*
 * Completes one note's background save. On success, unless the activity is finishing, it notifies
 * the list adapter and fetches the user's notes again. On failure it clears the note's uploaded
 * flag.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.Note;
import com.pelviza.mintbrowser.NoteListFragment;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Called after a saved note has been pushed to the backend
 */
public class NoteSaveCallback implements SaveCallback {

    public final NoteFindCallback parent;
    public final Note note;

    public NoteSaveCallback(NoteFindCallback findCallback, Note note) {
        this.parent = findCallback;
        this.note = note;
    }

    @Override
    public void done(Throwable t) {
        ParseException e = (ParseException) t;
        if (e == null) {
            if (!parent.activity.isFinishing()) {
                // The adapter redraws its current data before fetchUserNotes is called.
                NoteListFragment.getAdapter(parent.fragment).notifyDataSetChanged();
                parent.fragment.fetchUserNotes();
            }
        } else {
            note.setUploaded(false);
        }
    }
}
