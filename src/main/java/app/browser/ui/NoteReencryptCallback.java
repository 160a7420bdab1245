/*
 * Re-encrypts each note a Note query returns from the old password to the new one, rewriting note
 * text and title. It then re-pins each note under "session_group" and asks the manager to refresh
 * the note list.
 */
package app.browser.ui;

import com.pelviza.mintbrowser.Note;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

public class NoteReencryptCallback implements FindCallback<Note> {
    public final String oldPassword;
    public final String newPassword;
    public final BrowserManager manager;

    public NoteReencryptCallback(BrowserManager manager,
                          String oldPassword, String newPassword) {
        this.manager = manager;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void done(List<Note> objects, ParseException e) {
        // A failed query passes a null list, so the notes are left as they are.
        if (e != null) {
            return;
        }
        for (Note note : objects) {
            // Each field is decrypted with oldPassword and encrypted with newPassword, getting a
            // new random salt and IV.
            note.setNote(Crypto.encrypt(Crypto.decrypt(
                    note.getNote(), oldPassword), newPassword));
            note.setTitle(Crypto.encrypt(Crypto.decrypt(
                    note.getTitle(), oldPassword), newPassword));
            note.pinInBackground("session_group");
        }
        manager.refreshNotes();
    }
}
