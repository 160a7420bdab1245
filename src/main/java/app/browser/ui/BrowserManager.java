/*
 * Holds browser-wide state in a lazily created singleton. This state covers the password, the
 * private-mode and display settings, the current session id kept in the "sessions" preferences,
 * and the bookmark, history and note fragments it asks to refresh. Bookmarks and history entries
 * are HistoryItem objects in Parse's local datastore, pinned under "session_group". Importing,
 * re-encrypting and favorite lookups query that datastore in the background and act in the
 * callbacks. The TabViewActivity sits in a static field set by setActivity, which must run before
 * selectHistoryItemByUrl or DownloadHelper call getActivity.
 */
package app.browser.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;

import com.pelviza.mintbrowser.BookmarkListFragment;
import com.pelviza.mintbrowser.HistoryItem;
import com.pelviza.mintbrowser.Note;
import com.pelviza.mintbrowser.NoteListFragment;
import com.pelviza.mintbrowser.R;
import com.pelviza.mintbrowser.TabViewActivity;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class BrowserManager {
    /**
     * The constructor builds plainStore with false and secureStore with true.
     */
    public SessionSnapshot plainStore;
    public SessionSnapshot secureStore;
    public SessionDatabase database;

    public static List<HistoryItem> historyItems;
    public static List<Note> notes;
    public BookmarkListFragment bookmarkFragment;
    public HistoryFragment historyFragment;
    public NoteListFragment noteFragment;

    public float textScale;
    public float zoomLevel;
    public boolean encryptionEnabled;
    public boolean privateMode;
    public boolean passwordProtected;
    /**
     * Holds -1 when the preferences have no stored id, otherwise the millisecond time written by
     * resetSession.
     */
    public long currentSessionId;
    public boolean pending;
    /**
     * Set to true by every setPendingRefresh call, whatever value pending gets.
     */
    public boolean dirty;
    public SharedPreferences sessionPrefs;

    /**
     * Kept as a char array so setPassword can overwrite the characters when clearing. Null means
     * no password, and getPassword then returns "".
     */
    public char[] password;

    public Context context;
    public static BrowserManager instance;
    /**
     * Static so it is shared through getInstance; it stays null until setActivity runs.
     */
    public static TabViewActivity activity;


    /**
     * Content provider that importBookmarks reads, asking for the title, url and bookmark columns.
     */
    public static final Uri bookmarksUri = Uri.parse(
            "content://browser/bookmarks");

    public boolean isLoggedIn() {
        // True for a real account, false for the automatic anonymous user.
        return !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser());
    }

    public boolean isOnlineAndLoggedIn() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only with a connected network and a real account logged in.
        return networkInfo != null && networkInfo.isConnected() && isLoggedIn();
    }

    /**
     * Reloads only while the fragment is attached (getActivity non-null), so a detached fragment
     * is left alone.
     */
    public void refreshBookmarks() {
        if (bookmarkFragment != null && bookmarkFragment.getActivity() != null) {
            bookmarkFragment.reloadItems();
        }
    }

    public void refreshHistory() {
        if (historyFragment != null && historyFragment.getActivity() != null) {
            historyFragment.restartLoader();
        }
    }

    /**
     * Unlike the two methods above, this checks only for null, not whether the fragment is
     * attached.
     */
    public void refreshNotes() {
        if (noteFragment != null) {
            noteFragment.refreshList();
        }
    }

    /**
     * Null and "" both clear the password, so getPassword afterwards returns "".
     */
    public void setPassword(String password) {
        if (password == null || password.isEmpty()) {
            if (this.password != null) {
                // Overwrites the held characters before dropping the reference.
                Arrays.fill(this.password, 'a');
                this.password = null;
            }
        } else {
            this.password = password.toCharArray();
        }
    }

    public String getPassword() {
        if (password == null) {
            return "";
        }
        return new String(password);
    }

    /**
     * Looks for an exact url match in the local datastore. A match selects the favorite button,
     * and any error, including no match, deselects it.
     */
    public void selectHistoryItemByUrl(final String url) {
        ParseQuery<HistoryItem> select = HistoryItem.createQuery();
        select.fromLocalDatastore();
        select.whereEqualTo("url", url);
        select.getFirstInBackground(new GetCallback<HistoryItem>() {
            @Override
            public void done(HistoryItem object, ParseException e) {
                if (e == null) {
                    getActivity().getFavoriteButton().setSelected(true);
                } else {
                    getActivity().getFavoriteButton().setSelected(false);
                }
            }
        });
    }

    /**
     * Also caches the activity's encryption setting in encryptionEnabled.
     */
    public void setActivity(TabViewActivity activity) {
        BrowserManager.activity = activity;
        encryptionEnabled = activity.isEncryptionEnabled();
    }

    public TabViewActivity getActivity() {
        return activity;
    }

    /**
     * Only items flagged encrypted are touched. If the query fails, nothing changes.
     */
    public void reencryptHistory(final String oldPassword, final String newPassword) {
        ParseQuery<HistoryItem> encryptedItems = HistoryItem.createQuery();
        encryptedItems.fromLocalDatastore();
        encryptedItems.whereEqualTo("encrypted", true);
        encryptedItems.findInBackground(new FindCallback<HistoryItem>() {
            @Override
            public void done(List<HistoryItem> objects, ParseException e) {
                if (e == null) {
                    for (HistoryItem item : objects) {
                        // Each field is decrypted with the old password and encrypted again with
                        // the new one, getting a fresh salt and IV.
                        item.setUrl(Crypto.encrypt(Crypto.decrypt(item.getUrl(), oldPassword), newPassword));
                        item.setTitle(Crypto.encrypt(Crypto.decrypt(item.getTitle(), oldPassword), newPassword));
                        item.pinInBackground("session_group");
                    }
                    // Runs once the loop has queued every pin; the pins themselves finish in the
                    // background.
                    refreshBookmarks();
                }
            }
        });
    }

    public BrowserManager(Context context) {
        this.context = context;
        database = new SessionDatabase(context);
        sessionPrefs = context.getSharedPreferences("sessions", Context.MODE_PRIVATE);
        // Restores the session id across restarts, with -1 when none was saved.
        currentSessionId = sessionPrefs.getLong("SessionManager.currentSessionId", -1L);
        plainStore = new SessionSnapshot(false);
        secureStore = new SessionSnapshot(true);
    }

    /**
     * Created on first use with the application context, so the singleton never keeps an
     * activity's context.
     */
    public static BrowserManager getInstance(Context context) {
        if (instance == null)
            instance = new BrowserManager(context.getApplicationContext());
        return instance;
    }

    public void importBookmarks(Context context) {
        String[] columnnames = new String[]{"title", "url", "bookmark"};
        Cursor cursor = null;
        try {
            // A failed query is swallowed, so a missing provider ends in the no-bookmarks toast
            // below.
            cursor = this.context.getContentResolver().
                    query(bookmarksUri, columnnames, null, null, null);
        } catch (Exception e) {
        }
        if (cursor == null) {
            Toast.makeText(context, R.string.no_stock_bookmarks, Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty result closes the cursor and returns without any toast.
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        do {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            final String url = cursor.getString(cursor.getColumnIndex("url"));

            // Skip entries without a URL
            if (url == null || url.isEmpty()) {
                // Inside do-while, continue still reaches the while test, so the loop moves on to
                // the next row.
                continue;
            }

            if (title == null || title.isEmpty()) {
                // A missing title falls back to the value HostBlocklist.extractHost gives for the
                // URL.
                title = HostBlocklist.extractHost(url);
            }

            final HistoryItem item = new HistoryItem();
            item.setTitle(title);
            item.setUrl(url);
            item.setEncrypted(false);
            item.setUploaded(false);
            item.setUser(ParseUser.getCurrentUser());
            ParseQuery<HistoryItem> select = HistoryItem.createQuery();
            select.fromLocalDatastore();
            // Pattern.quote makes the regex match the URL literally. In "a.com/?q=1", for example,
            // the dot and the question mark are not treated as regex operators.
            String escapedUrl = Pattern.quote(url);
            select.whereMatches("url", escapedUrl);
            select.getFirstInBackground(new GetCallback<HistoryItem>() {
                @Override
                public void done(HistoryItem object, ParseException e) {
                    // The item is pinned only when the lookup reports OBJECT_NOT_FOUND. An
                    // existing match or any other error skips it, so re-importing does not
                    // duplicate entries.
                    if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        item.pinInBackground("session_group");
                    }
                }
            });

        } while (cursor.moveToNext());
        cursor.close();
        // Shown once every row's lookup has been started; the pins may still be running.
        Toast.makeText(this.context, R.string.imported_bookmarks, Toast.LENGTH_SHORT).show();
        // Only when online with a real account are the pinned items with uploaded false passed to
        // HistorySyncCallback.
        if (isOnlineAndLoggedIn()) {
            ParseQuery<HistoryItem> pendingSync = HistoryItem.createQuery();
            pendingSync.fromPin("session_group");
            pendingSync.whereEqualTo("uploaded", false);
            pendingSync.findInBackground(new HistorySyncCallback(this));
        }
    }

    /**
     * Base64 without line breaks, through Crypto.encodeBase64.
     */
    public static String toBase64(byte[] input) {
        return Crypto.encodeBase64(input);
    }

    public void setPendingRefresh(boolean pending) {
        this.pending = pending;
        this.dirty = true;
    }

    /**
     * Scales by the display density and rounds. For example, 16 dp at density 1.5 gives 24 px, and
     * 10 dp at 1.33 gives 13.3, rounded to 13.
     */
    public int dpToPx(int densityPixels) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                densityPixels, context.getResources().getDisplayMetrics()));
    }

    public void saveNote(Note note) {
        // The note list refreshes only after a successful pin, and only if a note fragment is set.
        note.pinInBackground("session_group", new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null && BrowserManager.this.noteFragment != null) {
                    BrowserManager.this.noteFragment.refreshList();
                }
            }
        });
    }

    /**
     * Starts a new session id and keeps it in the session preferences.
     */
    public void resetSession() {
        // The current time in milliseconds serves as the new id and is saved at once, so the next
        // constructor reads it back.
        currentSessionId = System.currentTimeMillis();
        sessionPrefs.edit().putLong("SessionManager.currentSessionId", currentSessionId).apply();
    }

    public void setPrivateMode(boolean enabled) {
        privateMode = enabled;
        onPrivateModeChanged(enabled);
    }

    public void setTextScale(float scale) {
        textScale = scale;
        onTextScaleChanged(scale);
    }

    public void setZoomLevel(int zoom) {
        // The int zoom is stored in a float field.
        zoomLevel = zoom;
        onTextZoomChanged(zoom);
    }

    /**
     * These hooks are empty here; each setter calls its hook after storing the new value.
     */
    public void onTextScaleChanged(float scale) {}

    public void onTextZoomChanged(int zoom) {}

    public void onPrivateModeChanged(boolean enabled) {}

}
