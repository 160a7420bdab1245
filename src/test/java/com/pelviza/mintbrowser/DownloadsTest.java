/*
 * Tests downloads end to end against a local HTTP server on a free port. The first test starts a
 * download through the web view's download listener. It checks the confirm dialog with its size,
 * the request enqueued with the system DownloadManager and the row stored in SessionDatabase. It
 * then checks the downloads screen with its progress, deletion by long-press, and saving an image
 * under DCIM. The second test checks a file name taken from Content-Disposition, progress on sizes
 * beyond the int range, and that polling stops while the screen is stopped. DeviceDownloadManager
 * rebuilds each query result as long columns and counts the queries the polling checks read.
 */
package com.pelviza.mintbrowser;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageInfo;
import android.database.MatrixCursor;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.browser.ui.BrowserManager;
import app.browser.ui.SessionDatabase;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the shadow below for every test in this class.
 */
@Config(shadows = DownloadsTest.DeviceDownloadManager.class)
public class DownloadsTest extends BrowserTest {

    /** Robolectric's download cursor lacks isAfterLast and int columns; the device's has them. */
    @Implements(DownloadManager.class)
    public static class DeviceDownloadManager extends ShadowDownloadManager {
        /**
         * Volatile because queries may be counted on a polling thread and read on the test thread.
         * It is never reset, so tests compare counts taken before and after.
         */
        static volatile int queries;

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            queries++;
            // The Robolectric cursor is walked once and copied. Its three columns become long
            // values in the matrix.
            Cursor fake = super.query(query);
            String[] cols = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    DownloadManager.COLUMN_TOTAL_SIZE_BYTES};
            MatrixCursor rows = new MatrixCursor(cols);
            // moveToFirst and moveToNext return false past the last row, which ends the copy
            // without isAfterLast. An empty result gives an empty matrix.
            for (boolean more = fake.moveToFirst(); more; more = fake.moveToNext()) {
                rows.addRow(new Object[]{fake.getLong(fake.getColumnIndex(cols[0])),
                        fake.getLong(fake.getColumnIndex(cols[1])), fake.getLong(fake.getColumnIndex(cols[2]))});
            }
            // The source cursor is closed once copied; the caller owns the returned matrix.
            fake.close();
            return rows;
        }
    }

    /**
     * try-with-resources closes the download cursor even if getCount throws.
     */
    static int rows(SessionDatabase db) {
        try (SessionDatabase.DownloadCursor c = db.queryDownloads(false)) {
            return c.getCount();
        }
    }

    static TextView text(ListView list, int id) {
        // Reads a text view of the first visible row; these tests expect a single row.
        return (TextView) list.getChildAt(0).findViewById(id);
    }

    @Test
    public void downloadIsConfirmedWithSizeEnqueuedListedAndDeleted() throws Exception {
        // The server sends a 2048-byte body with that Content-Length. The listener below is given
        // -1, so the size shown in the dialog has to come from the server.
        byte[] body = new byte[2048];
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf";
            TabViewActivity main = openMain();
            // The expected size text is produced by the same formatter rather than written out, so
            // it matches the current locale.
            String size = Formatter.formatFileSize(main, 2048);

            // The page starts a download: the dialog appears once the size is known.
            shadowOf(main.getCurrentWebView()).getDownloadListener()
                    .onDownloadStart(url, "Mozilla", null, "application/pdf", -1);
            // The dialog shows only once the size is known, so the test waits for it instead of
            // asserting at once.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = latestDialog();
            assertEquals("report.pdf", shadowOf(dialog).getTitle().toString());
            assertEquals(main.getString(R.string.download_file) + " report.pdf?\n\n"
                    + main.getString(R.string.size_message) + ": " + size, shadowOf(dialog).getMessage().toString());

            // Download: enqueued with the system download manager and recorded under its id.
            pressButton(dialog, DialogInterface.BUTTON_POSITIVE);
            SessionDatabase db = BrowserManager.getInstance(main).database;
            // The row is written off the main thread, hence the wait before reading the database.
            TestSupport.waitFor(() -> rows(db) == 1);
            DownloadManager dm = (DownloadManager) main.getSystemService(DownloadManager.class);
            ShadowDownloadManager shadowDm = shadowOf(dm);
            // Exactly one request reached the system download manager.
            assertEquals(1, shadowDm.getRequestCount());
            SessionDatabase.DownloadCursor rows = db.queryDownloads(false);
            rows.moveToFirst();
            DownloadItem row = rows.nextDownload();
            rows.close();
            // The stored download id is the one the download manager issued, so it finds the
            // enqueued request.
            DownloadManager.Request request = shadowDm.getRequest(row.getDownloadId());
            ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
            assertEquals(url, shadowRequest.getUri().toString());
            assertEquals("report.pdf", shadowRequest.getTitle().toString());
            assertEquals(url, row.getUrl());
            assertEquals(2048, row.getSize());
            // 512 of 2048 bytes is the state the downloads screen must later show as 25.
            shadowRequest.setTotalSize(2048);
            shadowRequest.setBytesSoFar(512);

            // Downloads screen from the menu: the file, its size and its progress.
            shadowOf(main).clickMenuItem(R.id.menu_downloads);
            // Clicking the menu item only records the started intent, so the test builds the
            // downloads activity from it.
            Intent next = shadowOf(main).getNextStartedActivity();
            DownloadListActivity downloads = Robolectric.buildActivity(DownloadListActivity.class, next).setup().get();
            ListView list = (ListView) downloads.findViewById(android.R.id.list);
            TestSupport.waitFor(() -> list.getChildCount() == 1 && "report.pdf".contentEquals(text(list, android.R.id.text1).getText()));
            assertEquals(size, text(list, android.R.id.text2).getText().toString());
            ProgressBar bar = (ProgressBar) list.getChildAt(0).findViewById(R.id.download_progress_bar);
            // 512 × 100 / 2048 = 25; the wait covers the screen's first poll.
            TestSupport.waitFor(() -> bar.getProgress() == 25);

            // Long-press, Delete: the row goes from the screen and the database.
            View item = list.getChildAt(0);
            // The long-click listener is called directly for row 0, and item 0 of its dialog is
            // chosen next to delete.
            list.getOnItemLongClickListener().onItemLongClick(list, item, 0, list.getItemIdAtPosition(0));
            assertEquals("report.pdf", shadowOf(latestDialog()).getTitle().toString());
            chooseItem(0);
            // The adapter empties asynchronously; once it has, the database row must be gone as
            // well.
            TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
            assertEquals(0, rows(db));

            // Save image from the page's image menu: recorded too, under DCIM, with its size.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Storage write permission is granted and the downloads provider package installed
            // before the image is saved.
            PackageInfo provider = new PackageInfo();
            provider.packageName = "com.android.providers.downloads";
            shadowOf(main.getPackageManager()).installPackage(provider);
            // The image URL is on the same server, and item 2 of the image menu saves it.
            main.webFragment.showImageDialog(url.replace("report.pdf", "logo.png"));
            chooseItem(2);
            TestSupport.waitFor(() -> rows(db) == 1);
            rows = db.queryDownloads(false);
            rows.moveToFirst();
            row = rows.nextDownload();
            rows.close();
            assertEquals("logo.png", row.getTitle());
            // The saved image is recorded under DCIM with its own file name.
            assertEquals(Environment.DIRECTORY_DCIM + "/logo.png", row.getDestination());
            // 2048 again, because the handler returns the same body for any path under /files/.
            assertEquals(2048, row.getSize());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverNamedDownloadShowsLargeAndFinishedProgressAndPollsOnlyWhileShown() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            // A length of 0 makes the JDK server send a chunked reply with no body, so no
            // Content-Length is given.
            exchange.sendResponseHeaders(200, 0);
            exchange.close();
        });
        server.start();
        try {
            TabViewActivity main = openMain();
            // The URL ends in "get?id=7", so the name has to come from the Content-Disposition
            // value passed to the listener.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/get?id=7";
            // The server names the file in its Content-Disposition header.
            shadowOf(main.getCurrentWebView()).getDownloadListener()
                    .onDownloadStart(url, "Mozilla", "attachment; filename=\"notes.txt\"", "text/plain", -1);
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            pressButton(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            SessionDatabase db = BrowserManager.getInstance(main).database;
            TestSupport.waitFor(() -> rows(db) == 1);
            ShadowDownloadManager shadowDm = shadowOf((DownloadManager) main.getSystemService(DownloadManager.class));
            SessionDatabase.DownloadCursor rows = db.queryDownloads(false);
            rows.moveToFirst();
            DownloadItem row = rows.nextDownload();
            rows.close();
            assertEquals("notes.txt", row.getTitle());
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowDm.getRequest(row.getDownloadId()));
            assertEquals("notes.txt", request.getTitle().toString());

            // A 4 GB download a quarter done shows 25.
            request.setTotalSize(4_000_000_000L);
            // Both values are beyond the int maximum of 2,147,483,647. The expected bar is
            // 1,000,000,000 of 4,000,000,000, which is 25.
            request.setBytesSoFar(1_000_000_000L);
            shadowOf(main).clickMenuItem(R.id.menu_downloads);
            ActivityController<DownloadListActivity> screen =
                    Robolectric.buildActivity(DownloadListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            TestSupport.waitFor(() -> list.getChildCount() == 1);
            ProgressBar bar = (ProgressBar) list.getChildAt(0).findViewById(R.id.download_progress_bar);
            TestSupport.waitFor(() -> bar.getProgress() == 25);

            // Stopped: no more polls.
            screen.pause().stop();
            // After pause and stop, 300 ms are allowed for a poll in progress to finish. The count
            // is then taken, and it must not grow over the next second.
            TestSupport.settle(300);
            int polls = DeviceDownloadManager.queries;
            TestSupport.settle(1000);
            assertEquals(polls, DeviceDownloadManager.queries);

            // Resumed after the download finished: polling again, and the bar shows 100.
            request.setBytesSoFar(4_000_000_000L);
            // restart and resume must start polling again for the bar to reach 100, now that all
            // 4,000,000,000 bytes are done.
            screen.restart().resume();
            TestSupport.waitFor(() -> list.getChildCount() == 1 && ((ProgressBar) list.getChildAt(0)
                    .findViewById(R.id.download_progress_bar)).getProgress() == 100);

            // Paused and resumed without a stop: still one poll loop, at most one poll per 200 ms.
            screen.pause().resume();
            // A pause without a stop must not leave a second poll loop running; two loops would
            // about double the count.
            polls = DeviceDownloadManager.queries;
            TestSupport.settle(1000);
            // At one poll per 200 ms, 1000 ms gives five polls, and one more is allowed for a poll
            // at the edge of the window.
            assertTrue(DeviceDownloadManager.queries - polls <= 6);
        } finally {
            server.stop(0);
        }
    }
}
