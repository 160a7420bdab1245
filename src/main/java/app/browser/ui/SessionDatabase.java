package app.browser.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelviza.mintbrowser.DownloadItem;
import com.pelviza.mintbrowser.HistoryItem;

/**
 * Database used for storing and accessing browsing history, bookmarks,
 * sessions and downloads.
 */
public class SessionDatabase extends SQLiteOpenHelper {

    //Database information
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "sessions.sqlite";

    //History table keys
    private static final String TABLE_HISTORY = "history";
    private static final String KEY_HISTORY_ID = "_id";
    private static final String KEY_HISTORY_TITLE = "title";
    private static final String KEY_HISTORY_URL = "url";
    private static final String KEY_HISTORY_ENCRYPTED = "encrypted";

    // Set when the history must be reloaded, e.g. after the password changed
    public boolean needsRefresh;

    public SessionDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public long insertHistory (String url, String title, boolean e){
        ContentValues historyValues = new ContentValues();
        historyValues.put(KEY_HISTORY_URL, url);
        historyValues.put(KEY_HISTORY_TITLE, title);
        // The encrypted flag is stored as an integer, 1 or 0.
        int encrypted = e ? 1 : 0;              ////1 is true and 0 is false
        historyValues.put(KEY_HISTORY_ENCRYPTED, encrypted);
        SQLiteDatabase db = this.getReadableDatabase();
        // size is counted but not used afterwards.
        long size = DatabaseUtils.queryNumEntries(db, TABLE_HISTORY);
        db = this.getWritableDatabase();
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(TABLE_HISTORY, null, historyValues);
    }

    /**
     * Deletes the HistoryItem object from the database.
     *
     * @param id The ID of the object.
     * @return The number of items deleted.
     */
    public long deleteHistory(long id) {
        String query = KEY_HISTORY_ID;
        query += "=" + String.valueOf(id);
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, 0 when the id does not exist.
        return db.delete(TABLE_HISTORY, query, null);
    }

    /**
     * Returns a DownloadCursor pointing to the first row of the query result.
     * The result must later be closed with close().
     *
     * @param incognito Is incognito mode enabled?
     * @return A new cursor pointing to the first row of data (if any).
     */
    public DownloadCursor queryDownloads(boolean incognito) {
        // Create the base query
        String query = "SELECT * FROM " + TABLE_DOWNLOADS;
        query += " WHERE ";
        query += KEY_DOWNLOADS_INCOGNITO + " = ";
        // The incognito flag is stored as 1 or 0, so it becomes a literal here. The caller must
        // close the returned cursor.
        query += (incognito) ? "1" : "0";
        // Execute the query and return the cursor
        SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(query, null);
        return new DownloadCursor(cursor);
    }

    public HistoryCursor queryHistory(boolean encrypted) {
        String query = "SELECT * FROM " + TABLE_HISTORY;
        // The LIKE '%1%' pattern matches any value containing the digit, so it behaves like an
        // equality test only while the column holds just 0 or 1. Rows come back newest first
        // because _id autoincrements.
        query += " WHERE " + KEY_HISTORY_ENCRYPTED + " LIKE '%" + ((encrypted)?"1":"0") + "%'";
        query += " ORDER BY " +KEY_HISTORY_ID + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(query, null);
        return new HistoryCursor(cursor);
    }

    public HistoryCursor queryHistoryCursor(boolean incognito) {
        String query = "SELECT * FROM " + TABLE_HISTORY;
        query += " WHERE " + KEY_HISTORY_ENCRYPTED + " LIKE '%" + ((incognito)?"1":"0") + "%'";
        query += " ORDER BY " +KEY_HISTORY_ID + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.rawQuery(query, null);
        return new HistoryCursor(cursor);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // URL and title columns allow 2083 characters. The history table links to the session
        // table by session_id.
        final String CREATE_HISTORY_TABLE = "create table " + TABLE_HISTORY
                + " (" + KEY_HISTORY_ID + " integer primary key autoincrement, " +
                "session_id integer references session(_id), "
                + KEY_HISTORY_URL + " varchar(2083), " + KEY_HISTORY_TITLE
                + " varchar(2083), " + KEY_HISTORY_ENCRYPTED + " integer)";
        db.execSQL(CREATE_HISTORY_TABLE);
        final String CREATE_BOOKMARK_TABLE = "create table " + TABLE_BOOKMARK
                + " (_id integer primary key autoincrement, bookmark_url varchar(2083), "
                + "bookmark_title varchar(2083), bookmark_session_id integer references session(session_id), "
                + "encrypted integer)";
        db.execSQL(CREATE_BOOKMARK_TABLE);
        final String CREATE_SESSION_TABLE = "create table " + TABLE_SESSION
                + " (_id integer primary key autoincrement, session_title varchar(2083), "
                + "session_encrypted integer)";
        db.execSQL(CREATE_SESSION_TABLE);
        // A download row's id is the id the system DownloadManager gave it.
        db.execSQL("create table " + TABLE_DOWNLOADS + " (" + KEY_DOWNLOADS_ID + " integer primary key, "
                + KEY_DOWNLOADS_TITLE + " varchar(2083), " + KEY_DOWNLOADS_DESTINATION + " varchar(2083), "
                + KEY_DOWNLOADS_URL + " varchar(2083), " + KEY_DOWNLOADS_INCOGNITO + " integer, "
                + KEY_DOWNLOADS_ENCRYPTED + " integer, " + KEY_DOWNLOADS_SIZE + " integer)");
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public long insertDownload(long id, String title, String destination, String url,
                               boolean incognito, boolean encrypted, long size) {
        ContentValues values = new ContentValues();
        values.put(KEY_DOWNLOADS_ID, id);
        values.put(KEY_DOWNLOADS_TITLE, title);
        values.put(KEY_DOWNLOADS_DESTINATION, destination);
        values.put(KEY_DOWNLOADS_URL, url);
        values.put(KEY_DOWNLOADS_INCOGNITO, incognito ? 1 : 0);
        values.put(KEY_DOWNLOADS_ENCRYPTED, encrypted ? 1 : 0);
        values.put(KEY_DOWNLOADS_SIZE, size);
        return getWritableDatabase().insert(TABLE_DOWNLOADS, null, values);
    }

    /**
     * Every version change drops all three tables and their data, then rebuilds them; the download
     * table is not touched here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKMARK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
        onCreate(db);
    }

    public void deleteEncryptedHistory(boolean encrypted) {

        // Uses the same LIKE match as queryHistory, so it deletes every row in the chosen mode.
        String query = KEY_HISTORY_ENCRYPTED + " LIKE '%" + ((encrypted)?"1":"0") + "%'";
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HISTORY, query, null);
    }


    //Downloads table keys
    private static final String TABLE_DOWNLOADS = "download";
    private static final String KEY_DOWNLOADS_TITLE = "title";
    private static final String KEY_DOWNLOADS_DESTINATION = "destination";
    private static final String KEY_DOWNLOADS_URL = "url";
    private static final String KEY_DOWNLOADS_INCOGNITO = "incognito";
    private static final String KEY_DOWNLOADS_ENCRYPTED = "encrypted";
    private static final String KEY_DOWNLOADS_SIZE = "size";

    /**
     * Deletes the DownloadItem object from the database.
     *
     * @param id The ID of the object.
     * @return The number of items deleted.
     */
    public int deleteDownload(long id) {
        // KEY_HISTORY_ID and the download id are both "_id", so the clause matches the download
        // row id.
        String query = KEY_HISTORY_ID;
        query += "=" + String.valueOf(id);
        // Execute the delete
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(TABLE_DOWNLOADS, query, null);
    }

    /**
     * A downloads cursor class for iterating through downloads.
     */
    public static class DownloadCursor extends CursorWrapper {

        /**
         * Create a new cursor.
         *
         * @param cursor The base cursor to wrap.
         */
        public DownloadCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Get the current downloads item.
         *
         * @return The downloads item.
         */
        public DownloadItem nextDownload() {
            // Returns null when the cursor is not on a row; the caller must move it first.
            if (this.isBeforeFirst() || this.isAfterLast()) {
                return null;
            }
            DownloadItem item = new DownloadItem();
            item.setDownloadId(this.getInt(this.getColumnIndex(KEY_DOWNLOADS_ID)));
            String title = (this.getString(this.getColumnIndex(KEY_DOWNLOADS_TITLE)));
            item.setTitle(title);
            item.setUrl(this.getString(this.getColumnIndex(KEY_DOWNLOADS_URL)));
            item.setDestination(this.getString(this.getColumnIndex(KEY_DOWNLOADS_DESTINATION)));
            item.setSize(this.getLong(this.getColumnIndex(KEY_DOWNLOADS_SIZE)));
            boolean inc = this.getInt(this.getColumnIndex(KEY_DOWNLOADS_INCOGNITO)) == 1;
            item.setIncognito(inc);
            boolean e = this.getInt(this.getColumnIndex(KEY_DOWNLOADS_ENCRYPTED)) == 1;
            item.setEncrypted(e);
            // Column 0 is read as the id, which relies on _id being the first column of SELECT *.
            item.setId(this.getLong(0));
            return item;
        }
    }

    /**
     * A history cursor class for iterating through history.
     */
    public static class HistoryCursor extends CursorWrapper {

        /**
         * Create a new cursor.
         *
         * @param cursor The base cursor to wrap.
         */
        public HistoryCursor(Cursor cursor) {
            super(cursor);
        }
        /**
         * Get the current history item.
         *
         * @return The history item.
         */
        public HistoryItem nextHistoryItem() {
            // Returns null unless the cursor is on a row. The id comes from column 0, which is _id
            // in this schema.
            if (this.isBeforeFirst() || this.isAfterLast()) {
                return null;
            }
            HistoryItem item = new HistoryItem();
            item.setTitle(this.getString(this.getColumnIndex(KEY_HISTORY_TITLE)));
            item.setUrl(this.getString(this.getColumnIndex(KEY_HISTORY_URL)));
            boolean encrypted = this.getInt(this.getColumnIndex(KEY_HISTORY_ENCRYPTED)) == 1;
            item.setEncrypted(encrypted);
            item.setId(this.getLong(0));
            return item;
        }
    }

    //Bookmark and session tables, download id key
    private static final String TABLE_BOOKMARK = "bookmark";
    private static final String TABLE_SESSION = "session";
    private static final String KEY_DOWNLOADS_ID = "_id";

    public void deleteIncognitoDownloads(boolean incognito) {
        // The flag is bound as 1 or 0, as it is stored.
        String query = KEY_DOWNLOADS_INCOGNITO + " = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_DOWNLOADS, query, new String[]{incognito ? "1" : "0"});
    }


}
