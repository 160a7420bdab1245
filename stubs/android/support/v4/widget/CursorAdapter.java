// Stand-in for the support library's CursorAdapter.
package android.support.v4.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CursorAdapter extends BaseAdapter {
    protected Context mContext;
    protected Cursor mCursor;
    private final int mRowIdColumn;

    /**
     * The flags are ignored, so no content observer is registered and the list does not refresh on
     * data changes as it does with FLAG_REGISTER_CONTENT_OBSERVER.
     */
    public CursorAdapter(Context context, Cursor cursor, int flags) {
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
        View v = convertView != null ? convertView : newView(mContext, mCursor, parent);
        bindView(v, mContext, mCursor);
        return v;
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);
}
