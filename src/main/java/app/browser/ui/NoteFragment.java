/*
 * Edits one note inside the second drawer. onCreateView inflates the editor. When arguments are
 * present, it looks the note up by id in the local Parse datastore, in the background, and hands
 * the result to NoteLoadCallback together with this fragment. saveNote builds a new note when none
 * is held and stores the body, with its first line as title, encrypting both for encrypted notes.
 * It saves through BrowserManager and then swaps the drawer back to the note list.
 */
package app.browser.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.parse.ParseUser;
import com.pelviza.mintbrowser.Note;
import com.pelviza.mintbrowser.NoteListFragment;
import com.pelviza.mintbrowser.R;

/**
 * Note editor shown in the notes drawer; opens the note whose id it is given, or a new one.
 */
public class NoteFragment extends Fragment {
    public Note currentNote;
    public EditText bodyView;

    /**
     * Static access to the body field; it is null until onCreateView has run.
     */
    public static TextView getBodyView(NoteFragment fragment) {
        return fragment.bodyView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        bodyView = (EditText) view.findViewById(R.id.note_body);
        view.findViewById(R.id.save_note_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
            }
        });
        Bundle args = getArguments();
        // Without arguments the editor starts empty, so the next save builds a new note.
        if (args != null) {
            com.parse.ParseQuery<Note> query = Note.createQuery();
            query.fromLocalDatastore();
            query.whereEqualTo("id", args.getString("mintbrowser.id"));
            // The lookup runs off the main thread. Until currentNote is set, saving creates a new
            // note rather than updating one.
            query.getFirstInBackground(new NoteLoadCallback(this));
        }
        return view;
    }

    /**
     * Saves the body, its first line as the title, encrypted with the held password when the
     * note is, then goes back to the note list.
     */
    public void saveNote() {
        BrowserManager manager = BrowserManager.getInstance(getActivity());
        Note note = currentNote;
        if (note == null) {
            note = new Note();
            note.generateId();
            note.setUser(ParseUser.getCurrentUser());
            note.setEncrypted(manager.privateMode);
        }
        String body = bodyView.getText().toString();
        // With limit 2 the split gives the text up to the first newline, so "Shop\nmilk" gives the
        // title "Shop". An empty body gives an empty title.
        String title = body.split("\n", 2)[0];
        // Encryption follows the note's own flag. A loaded note therefore keeps its mode even if
        // the manager has switched since. A new note is encrypted exactly when the manager is
        // private.
        if (note.isEncrypted()) {
            body = Crypto.encrypt(body, manager.getPassword());
            title = Crypto.encrypt(title, manager.getPassword());
        }
        note.setNote(body);
        note.setTitle(title);
        note.setUploaded(false);
        manager.saveNote(note);

        ((LinearLayout) getActivity().findViewById(R.id.drawer2)).removeAllViews();
        // The drawer's old views are dropped and a fresh note list is added. This editor is then
        // removed in a separate transaction. Both commits are scheduled to run later, not run at
        // once.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.drawer2, new NoteListFragment()).commit();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
