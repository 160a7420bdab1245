package app.browser.ui;

import android.content.DialogInterface;

public class DeleteDownloadListener implements DialogInterface.OnClickListener {
    public final long downloadId;
    public final DownloadListFragment fragment;

    public DeleteDownloadListener(DownloadListFragment downloadListFragment, long j) {
        this.fragment = downloadListFragment;
        this.downloadId = j;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int options) {
        // Option 0 deletes this download and drops its progress entry. Option 1 deletes incognito
        // downloads. Both then restart loader 3 so the list reloads.
        if (options != 0) {
            // The menu built in showDeleteDialog has only one label, so only option 0 can come
            // from that dialog.
            if (options == 1) {
                BrowserManager instance = BrowserManager.getInstance(this.fragment.getActivity());
                instance.database.deleteIncognitoDownloads(instance.privateMode);
                DownloadListFragment downloadListFragment = this.fragment;
                downloadListFragment.getLoaderManager().restartLoader(3, null, downloadListFragment);
            }
        } else {
            BrowserManager instance2 = BrowserManager.getInstance(this.fragment.getActivity());
            instance2.database.deleteDownload(this.downloadId);
            if (this.fragment.progressByDownloadId.containsKey(this.downloadId)) {
                this.fragment.progressByDownloadId.remove(this.downloadId);
            }
            DownloadListFragment downloadListFragment2 = this.fragment;
            downloadListFragment2.getLoaderManager().restartLoader(3, null, downloadListFragment2);
        }
    }

}
