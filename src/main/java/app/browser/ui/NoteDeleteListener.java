/*
 * Dialog click listener that deletes the note at the position captured at construction when the
 * first list item (index 0) is chosen. Button clicks and other indexes do nothing.
 */
package app.browser.ui;

import android.content.DialogInterface;

import com.pelviza.mintbrowser.NoteListFragment;

public class NoteDeleteListener implements DialogInterface.OnClickListener {

    public final NoteListFragment fragment;

    public final int position;



    public NoteDeleteListener(NoteListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch(i) {
            case 0:
                NoteListFragment.deleteItem(this.fragment, this.position);
                break;
            default: break;
        }
    }
}
