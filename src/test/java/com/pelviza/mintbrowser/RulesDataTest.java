/*
 * Checks the data rules of the browser against a Robolectric application: host matching in the
 * blocklist, how the session database splits history and downloads by mode and deletes them, what
 * the data-binding mapper answers when it knows no layouts, and the interface check a binder
 * subclass makes before dispatching. The two cursor helpers drain a database cursor into a list
 * and close it, so the tests compare plain lists. The database tests each construct their own
 * SessionDatabase from the application context.
 */
package com.pelviza.mintbrowser;

import android.app.Application;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;

import app.browser.ui.HostBlocklist;
import app.browser.ui.SessionDatabase;

import com.google.android.gms.internal.base.zab;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RulesDataTest extends BrowserTest {

    /**
     * Context for the blocklist, the databases and the test view.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Walks from the first row until the cursor is past the last, reading one history item per
     * row, and closes the cursor before returning. The list keeps the cursor's order, which the
     * tests check as newest first. An empty result gives an empty list.
     */
    static List<String> urls(SessionDatabase.HistoryCursor cursor) {
        List<String> out = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            out.add(cursor.nextHistoryItem().getUrl());
        }
        cursor.close();
        return out;
    }

    /**
     * Same walk as urls, but it opens the download query for the given mode itself and keeps whole
     * items, so the test can check every stored field.
     */
    static List<DownloadItem> downloads(SessionDatabase db, boolean incognito) {
        List<DownloadItem> out = new ArrayList<>();
        SessionDatabase.DownloadCursor cursor = db.queryDownloads(incognito);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            out.add(cursor.nextDownload());
        }
        cursor.close();
        return out;
    }

    @Test
    public void hostBlocklistMatchesListedHostsOnly() {
        // extractHost keeps the host's case and drops scheme, port, path and query. Text that does
        // not parse as a URL comes back unchanged.
        assertEquals("Ads.Example.com", HostBlocklist.extractHost("https://Ads.Example.com:8080/a/b?c=d"));
        assertEquals("not a url", HostBlocklist.extractHost("not a url"));
        HostBlocklist list = new HostBlocklist(app());
        // Waits until a listed host reports blocked, so the later checks do not run before the
        // list answers.
        TestSupport.waitFor(() -> list.isBlocked("http://ads.doubleclick.net/"));
        // Matching ignores case in scheme and host and ignores the path. A bare host with no
        // scheme also matches.
        assertTrue(list.isBlocked("HTTPS://Ads.DoubleClick.NET/banner?id=1"));
        assertTrue(list.isBlocked("googleadservices.com"));
        // Only the exact host counts: a listed name as the prefix of another domain, or inside the
        // path, is not blocked. Empty or null input gives false rather than an exception.
        assertFalse(list.isBlocked("https://doubleclick.net.example.org/"));
        assertFalse(list.isBlocked("https://example.com/doubleclick.net"));
        assertFalse(list.isBlocked(""));
        assertFalse(list.isBlocked(null));
    }

    @Test
    public void historyQueriesKeepModesApartNewestFirst() {
        SessionDatabase db = new SessionDatabase(app());
        // The third argument marks the row as private: queries with false never return it, and
        // queries with true return only such rows.
        long a = db.insertHistory("http://a.example/", "A", false);
        db.insertHistory("enc-b", "enc-B", true);
        db.insertHistory("http://c.example/", "C", false);
        // Normal history comes newest first, c before a, with the private row left out. Both query
        // methods give the same split.
        assertEquals(List.of("http://c.example/", "http://a.example/"), urls(db.queryHistory(false)));
        assertEquals(List.of("enc-b"), urls(db.queryHistory(true)));
        assertEquals(List.of("enc-b"), urls(db.queryHistoryCursor(true)));

        // Deleting by id returns the number of rows removed, so a second delete of the same id
        // returns 0 instead of failing.
        assertEquals(1, db.deleteHistory(a));
        assertEquals(0, db.deleteHistory(a));
        assertEquals(List.of("http://c.example/"), urls(db.queryHistoryCursor(false)));
        // Clears only the private rows; the normal one is still there afterwards.
        db.deleteEncryptedHistory(true);
        assertEquals(List.of(), urls(db.queryHistory(true)));
        assertEquals(List.of("http://c.example/"), urls(db.queryHistory(false)));
    }

    @Test
    public void downloadsAreStoredByModeAndDeleted() {
        SessionDatabase db = new SessionDatabase(app());
        // 3_000_000_000 is above Integer.MAX_VALUE (2_147_483_647), so any int step on the way
        // into or out of the database would change it.
        long big = 3_000_000_000L;
        db.insertDownload(7, "movie.mkv", "Download/movie.mkv", "http://e.example/movie.mkv", false, false, big);
        // Arguments run id, title, destination, url, two flags, then size. This row sets both
        // flags and so shows up only in the private query.
        db.insertDownload(8, "enc-t", "enc-d", "enc-u", true, true, 10);
        List<DownloadItem> normal = downloads(db, false);
        assertEquals(1, normal.size());
        DownloadItem item = normal.get(0);
        assertEquals(7, item.getDownloadId());
        assertEquals("movie.mkv", item.getTitle());
        assertEquals("Download/movie.mkv", item.getDestination());
        assertEquals("http://e.example/movie.mkv", item.getUrl());
        assertFalse(item.isEncrypted());
        // Files over 2 GB keep their size.
        assertEquals(big, item.getSize());
        DownloadItem secret = downloads(db, true).get(0);
        assertEquals(8, secret.getDownloadId());
        assertTrue(secret.isEncrypted());

        // deleteDownload takes the download id, not a row id, and returns the rows removed.
        assertEquals(1, db.deleteDownload(7));
        assertEquals(0, db.deleteDownload(7));
        assertEquals(0, downloads(db, false).size());
        // With false the private row survives; only true removes it.
        db.deleteIncognitoDownloads(false);
        assertEquals(1, downloads(db, true).size());
        db.deleteIncognitoDownloads(true);
        assertEquals(0, downloads(db, true).size());
    }

    @Test
    public void dataBinderMapperAnswersForNoLayouts() {
        // The mapper has no layouts of its own: every lookup answers 0 or null, and the only id it
        // names is 0, as "_all".
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        assertEquals(0, mapper.getLayoutId("layout/activity_tab_view_0"));
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals("_all", mapper.convertBrIdToString(0));
        assertNull(mapper.convertBrIdToString(1));
        View view = new View(app());
        // A view, an array of views or an empty array all give no binder for a layout the mapper
        // does not know.
        assertNull(mapper.getDataBinder(null, view, R.layout.activity_tab_view));
        assertNull(mapper.getDataBinder(null, new View[]{view}, R.layout.activity_tab_view));
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.activity_tab_view));
        // It still reports exactly one dependency, the library's base-adapters mapper.
        assertEquals(1, mapper.collectDependencies().size());
        assertTrue(mapper.collectDependencies().get(0)
                instanceof com.android.databinding.library.baseAdapters.DataBinderMapperImpl);
    }

    @Test
    public void binderChecksTheCallersInterface() throws Exception {
        List<Integer> dispatched = new ArrayList<>();
        // The anonymous subclass records each dispatched code and the first int of its data, so
        // the test can see whether onTransact passed a call through.
        zab binder = new zab("com.example.IService") {
            @Override
            public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                dispatched.add(code);
                dispatched.add(data.readInt());
                return true;
            }
        };
        Parcel good = Parcel.obtain();
        // The interface token comes first. onTransact checks it against the descriptor given to
        // the constructor before dispatching, so the next read in dispatchTransaction finds 42.
        good.writeInterfaceToken("com.example.IService");
        good.writeInt(42);
        // Rewinds so onTransact reads from the start of what was just written.
        good.setDataPosition(0);
        assertTrue(binder.onTransact(3, good, Parcel.obtain(), 0));
        assertEquals(List.of(3, 42), dispatched);

        Parcel bad = Parcel.obtain();
        bad.writeInterfaceToken("com.example.IOther");
        bad.writeInt(1);
        bad.setDataPosition(0);
        try {
            // A token for another interface must throw SecurityException without reaching
            // dispatchTransaction; the size check below confirms nothing was recorded.
            binder.onTransact(4, bad, Parcel.obtain(), 0);
            fail("a caller of another interface reached the service");
        } catch (SecurityException expected) {
        }
        assertEquals(2, dispatched.size());

        // Framework codes go to Binder: the interface query answers the descriptor.
        Parcel reply = Parcel.obtain();
        // An empty parcel is enough: the framework code is answered without any token check, and
        // dispatchTransaction is not called, as the unchanged size of 2 shows.
        assertTrue(binder.onTransact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        reply.setDataPosition(0);
        assertEquals("com.example.IService", reply.readString());
        assertEquals(2, dispatched.size());
    }
}
