/*
 * Handles a choice in the long-press dialog of the download list. Index 0 deletes the single
 * download this listener was built for. Index 1 deletes the incognito downloads for the manager's
 * current privateMode. After either deletion the handler restarts loader 3, which rebuilds the
 * list cursor through the fragment's loader callbacks. Any other index does nothing.
 */
package app.browser.ui;

import android.content.DialogInterface;

public class DeleteDownloadListener implements DialogInterface.OnClickListener {
    public final long downloadId;
    public final DownloadListFragment fragment;

    public DeleteDownloadListener(DownloadListFragment downloadListFragment, long downloadId) {
        this.fragment = downloadListFragment;
        this.downloadId = downloadId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int options) {
        if (options != 0) {
            if (options == 1) {
                BrowserManager instance = BrowserManager.getInstance(this.fragment.getActivity());
                instance.database.deleteIncognitoDownloads(instance.privateMode);
                DownloadListFragment downloadListFragment = this.fragment;
                downloadListFragment.getLoaderManager().restartLoader(3, null, downloadListFragment);
            }
        } else {
            // Option 0 deletes the row by its id and drops that id's entry from the fragment's
            // progress map. It then reloads the list.
            BrowserManager manager = BrowserManager.getInstance(this.fragment.getActivity());
            manager.database.deleteDownload(this.downloadId);
            if (this.fragment.progressByDownloadId.containsKey(this.downloadId)) {
                this.fragment.progressByDownloadId.remove(this.downloadId);
            }
            // restartLoader replaces the current loader 3, so the list is queried again and no
            // longer shows the deleted row.
            this.fragment.getLoaderManager().restartLoader(3, null, this.fragment);
        }
    }

}
