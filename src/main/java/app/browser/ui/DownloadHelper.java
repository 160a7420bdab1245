/*
 * Handles WebView download requests in two steps. onDownloadStart prepares a confirmation dialog
 * titled with the URL's last path segment and starts a FileSizeTask, which reads the
 * Content-Length off the main thread and then shows the dialog with the size. The positive button
 * runs a DownloadTask, which reads the length again, enqueues the file with the system
 * DownloadManager and records it in the session database. fileName and dialogBuilder are shared
 * fields: FileSizeTask relies on onDownloadStart having set them, and each new request replaces
 * them.
 */
package app.browser.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.pelviza.mintbrowser.R;

import java.net.URL;
import java.net.URLConnection;

public class DownloadHelper implements DownloadListener {
    public Context context;
    public String fileName;
    public AlertDialog.Builder dialogBuilder;

    public static DownloadHelper instance;

    public DownloadHelper(Context context) {
        this.context = context;
    }

    /**
     * url and contentLength are filled in doInBackground and read by the subclasses' onPostExecute
     * on the main thread.
     */
    public static class ContentLengthTask extends AsyncTask<String, String, Void> {

        public String url;
        public long contentLength;


        @Override
        protected Void doInBackground(String... params) {
            url = params[0];
            contentLength = fetchContentLength(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

    }

    // Opens a network connection; call from an AsyncTask
    public static long fetchContentLength(String url) {
        // Any failure yields 0, including a missing content-length header, since parseLong(null)
        // throws. The dialog then reports a size of zero.
        try {
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();
            long contentLen = Long.parseLong(connection
                    .getHeaderField("content-length"));
            return contentLen;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Enqueues the fetched url and records it with its contentLength in the download table.
     */
    public class DownloadTask extends ContentLengthTask {
        public String contentDisposition;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String downloadUrl = url;
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request;
            try {
                // A URL the request rejects, such as one with an unsupported scheme, ends the task
                // with no message.
                request = new DownloadManager.Request(Uri.parse(downloadUrl));
            } catch (Exception ex) {
                return;
            }

            // The name is guessed from the Content-Disposition, if any, and the URL, so it
            // overwrites the name FileSizeTask put in the dialog.
            fileName = URLUtil.guessFileName(downloadUrl, contentDisposition, MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
            String extension = MimeTypeMap.getFileExtensionFromUrl(downloadUrl);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // The folder follows the MIME type from the extension. For example, ".mp3" maps to an
            // audio type and goes to Music, an image type goes to DCIM, and anything else or
            // unknown goes to Downloads.
            String directory = Environment.DIRECTORY_DOWNLOADS;
            if (type != null) {
                if (type.startsWith("audio")) {
                    directory = Environment.DIRECTORY_MUSIC;
                } else if (type.startsWith("image")) {
                    directory = Environment.DIRECTORY_DCIM;
                }
            }
            request.setTitle(fileName);
            // For example, "pdf" gives the description "PDF file".
            request.setDescription(extension.toUpperCase() + " file");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            try {
                request.setDestinationInExternalPublicDir(directory, fileName);
            } catch (Exception ex) {
                // If the Music or DCIM destination throws, Downloads is tried once. If that fails
                // too, the request keeps the DownloadManager's default destination.
                if (!directory.equals(Environment.DIRECTORY_DOWNLOADS)) {
                    try {
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    } catch (Exception ex2) {
                    }
                }
            }
            long downloadId;
            try {
                // An enqueue failure shows the enable-download message and records nothing in the
                // database.
                downloadId = downloadManager.enqueue(request);
            } catch (Exception ex) {
                Toast.makeText(BrowserManager.getInstance(context).getActivity(), R.string.must_enable_download, Toast.LENGTH_LONG).show();
                return;
            }
            // Recorded under the download manager's id, encrypted in private mode as history is.
            BrowserManager manager = BrowserManager.getInstance(context);
            boolean encrypted = manager.privateMode;
            String password = manager.getPassword();
            String destination = directory + "/" + fileName;
            // The privateMode flag is passed for both boolean arguments. When set, name, path and
            // URL are each encrypted separately with the current password.
            manager.database.insertDownload(downloadId,
                    encrypted ? Crypto.encrypt(fileName, password) : fileName,
                    encrypted ? Crypto.encrypt(destination, password) : destination,
                    encrypted ? Crypto.encrypt(downloadUrl, password) : downloadUrl,
                    encrypted, encrypted, contentLength);

            return;
        }
    }

    /**
     * Runs after the length is known and replaces the dialog message with one that adds the
     * formatted size, then shows the dialog.
     */
    public class FileSizeTask extends ContentLengthTask {
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String size = context.getString(R.string.size_message) +
                    ": " + Formatter.formatFileSize(context, contentLength);

            AlertDialog.Builder db;
            db = dialogBuilder;
            db.setMessage(context.getResources().getString(R.string.download_file) + " " + fileName + "?" + "\n\n" + size);
            db.show();

        }
    }

    /**
     * Called from the dialog's positive button; the Content-Disposition is kept so DownloadTask
     * can guess the final file name.
     */
    public void startDownload(String url, String contentDisposition) {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.contentDisposition = contentDisposition;
        downloadTask.execute(url);
    }

    @Override
    public void onDownloadStart(final String url, String userAgent, final String contentDisposition,
                                String mimetype, long contentLength) {
        // The name shown first is only the URL's last path segment. It may be null for a URL
        // without a path.
        fileName = Uri.parse(url).getLastPathSegment();
        dialogBuilder = new AlertDialog.Builder(BrowserManager.getInstance(context).getActivity());
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startDownload(url, contentDisposition);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // The title, message and negative button are set directly on the builder's AlertParams.
        // The dialog is not shown here.
        dialogBuilder.P.mTitle = fileName;
        dialogBuilder.P.mMessage = context.getResources().getString(R.string.download_file) + " " + fileName + "?";
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.download), dialogClickListener);
        AlertController.AlertParams params = dialogBuilder.P;
        params.mNegativeButtonText = context.getResources().getString(R.string.cancel);
        params.mNegativeButtonListener = dialogClickListener;

        // The dialog appears only when this task finishes, so a slow size lookup delays the
        // prompt.
        FileSizeTask fileSizeTask = new FileSizeTask();
        fileSizeTask.execute(url);
    }
}
