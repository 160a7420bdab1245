package app.browser.ui;

import android.content.Context;
import android.database.Cursor;

/**
 * Keeps the latest cursor and closes the one it replaces, so only one cursor stays open at a time.
 */
public abstract class CursorLoader
        extends a.b.g.b.a_2<Cursor> {
    public Cursor cursor;

    public CursorLoader(Context context) {
        super(context);
    }

    @Override
    public void a(Cursor cursor) {
        Cursor oldCursor = this.cursor;
        this.cursor = cursor;
        // Only delivered while e is set; the cursor is kept either way, for later delivery.
        if (e) {
            super.a(cursor);
        }
        // An old cursor that is also the new one stays open, to avoid closing live data.
        if (oldCursor != null && oldCursor.isClosed() == false && oldCursor != cursor) {
            oldCursor.close();
        }
    }

    public abstract Cursor buildCursor();

    @Override
    public Cursor h() {
        Cursor cursor = buildCursor();
        if (cursor != null) {
            // getCount forces the query to run on the loading thread instead of the UI thread.
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void b(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        b();
    }

    @Override
    public void d() {
        super.d();
        f();

        if (this.cursor != null && this.cursor.isClosed() == false) {
            this.cursor.close();
        }
        this.cursor = null;
    }

    @Override
    public void e() {
        if (this.cursor != null) {
            a(this.cursor);
        }
        boolean configChange = h;
        h = false;
        i |= configChange;
        // Reloads when h was set or there is no cached cursor; h is cleared and recorded into i.
        if (configChange || this.cursor == null) {
            c();
        }
    }

    @Override
    public void f() {
        a();
    }
}
