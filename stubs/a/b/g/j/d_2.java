// Stand-in for the support library's CursorAdapter (obfuscated name a.b.g.j.d_2).
package a.b.g.j;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class d_2 extends BaseAdapter {
    protected Context mContext;
    protected Cursor mCursor;
    private final int mRowIdColumn;

    public d_2(Context context, Cursor cursor, int flags) {
        mContext = context;
        mCursor = cursor;
        mRowIdColumn = cursor != null ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

    @Override
    public int getCount() {
        return mCursor != null && !mCursor.isClosed() ? mCursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (mCursor == null) return null;
        mCursor.moveToPosition(position);
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        if (mCursor != null && mCursor.moveToPosition(position)) return mCursor.getLong(mRowIdColumn);
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mCursor == null) throw new IllegalStateException("this should only be called when the cursor is valid");
        if (!mCursor.moveToPosition(position)) throw new IllegalStateException("couldn't move cursor to position " + position);
        View v = convertView != null ? convertView : b(mContext, mCursor, parent);
        a(v, mContext, mCursor);
        return v;
    }

    /** newView */
    public abstract View b(Context context, Cursor cursor, ViewGroup parent);

    /** bindView */
    public abstract void a(View view, Context context, Cursor cursor);
}
