/*
 * Acts on the choice made in the history delete dialog: it removes either the one row it was built
 * for or all rows of the manager's current mode, then requeries the history list.
 */
package app.browser.ui;

import android.content.DialogInterface;

public class HistoryDeleteListener implements DialogInterface.OnClickListener {

    public final HistoryFragment fragment;
    /**
     * Row id from the long-pressed list item; used by option 0 only.
     */
    public final long historyId;

    public HistoryDeleteListener(HistoryFragment fragment, long historyId) {
        this.fragment = fragment;
        this.historyId = historyId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Option 0 deletes the one entry; option 1 deletes every entry of the current mode and then
        // starts a new session.
        if (i == 0) {
            BrowserManager manager = BrowserManager.getInstance(fragment.getActivity());
            manager.database.deleteHistory(historyId);
            // Restarting the loader requeries the database, so the removed row disappears from the
            // list.
            fragment.restartLoader();
        } else if (i == 1) {
            BrowserManager manager = BrowserManager.getInstance(fragment.getActivity());
            manager.database.deleteEncryptedHistory(manager.privateMode);
            manager.resetSession();
            fragment.restartLoader();
        }
    }

}
