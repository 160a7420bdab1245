/*
 * On a successful note query, flags each returned note as uploaded and starts its background save.
 * Each save gets a NoteSaveCallback, which uses this object's fragment and activity to refresh the
 * list.
 */
package app.browser.ui;

import android.support.v4.app.FragmentActivity;

import com.pelviza.mintbrowser.Note;
import com.pelviza.mintbrowser.NoteListFragment;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Query callback that marks each found note as uploaded and saves it.
 */
public class NoteFindCallback implements FindCallback {

    public final NoteListFragment fragment;
    public final FragmentActivity activity;

    public NoteFindCallback(NoteListFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void done(Object notes, Throwable e) {
        List<Note> list = (List<Note>) notes;
        ParseException ex = (ParseException) e;
        if (ex == null) {
            for (Note note: list) {
                // The flag is set before saving so that it is saved with the note;
                // NoteSaveCallback sets it back to false if the save fails.
                note.setUploaded(true);
                note.saveInBackground(new NoteSaveCallback(this, note));
            }
        }
    }
}
