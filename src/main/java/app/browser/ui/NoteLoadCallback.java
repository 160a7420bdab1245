/*
 * Fills a NoteFragment's body view once a single-note fetch succeeds, decrypting with
 * BrowserManager's password when the note is marked encrypted. It then records the note as the
 * fragment's current note.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.Note;
import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Async callback for populating the note content once it is loaded
 */
public class NoteLoadCallback implements GetCallback {

    public final NoteFragment owner;

    public NoteLoadCallback(NoteFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void done(Object n, Throwable error) {
        Note object = (Note) n;
        ParseException e = (ParseException) error;
        if (e == null) {
            NoteFragment.getBodyView(owner).setText(object.isEncrypted() ? Crypto.decrypt(object.getNote(),
                    BrowserManager.getInstance(owner.getActivity()).getPassword()) : object.getNote());
            // Assigned only after the body is set and never on error, so a failed fetch leaves the
            // previous currentNote in place.
            owner.currentNote = object;
        }
    }
}
