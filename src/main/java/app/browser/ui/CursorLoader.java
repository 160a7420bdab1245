/*
 * Base AsyncTaskLoader for cursors. Subclasses build the cursor in buildCursor on the loader's
 * background thread. This class caches the last cursor, redelivers it on start, and closes each
 * cursor once it is replaced, canceled or reset.
 */
package app.browser.ui;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public abstract class CursorLoader
        extends AsyncTaskLoader<Cursor> {
    public Cursor cursor;

    public CursorLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(Cursor cursor) {
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        // Only delivered while mStarted is set; the cursor is kept either way, for later delivery.
        if (mStarted) {
            super.deliverResult(cursor);
        }
        // The old cursor closes only after the new one is delivered. It is skipped when
        // onStartLoading redelivers the same cursor.
        if (oldCursor != null && oldCursor.isClosed() == false && oldCursor != cursor) {
            oldCursor.close();
        }
    }

    public abstract Cursor buildCursor();

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = buildCursor();
        if (cursor != null) {
            // getCount forces the query to run on the background thread rather than on first
            // access in the UI.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Rolling back lets a content change seen during the canceled load trigger another load
        // later.
        rollbackContentChanged();
    }

    @Override
    public void onReset() {
        super.onReset();
        onStopLoading();

        if (this.cursor != null && this.cursor.isClosed() == false) {
            this.cursor.close();
        }
        this.cursor = null;
    }

    @Override
    public void onStartLoading() {
        if (this.cursor != null) {
            deliverResult(this.cursor);
        }
        boolean contentChanged = mContentChanged;
        mContentChanged = false;
        mProcessingChange |= contentChanged;
        // Reloads when mContentChanged was set or there is no cached cursor; mContentChanged is
        // cleared and recorded into mProcessingChange.
        if (contentChanged || this.cursor == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }
}
