/*
 * Lists the browser's stored history for the manager's current private or normal mode, and opens
 * or deletes entries. Loader 1 queries the history rows, and the adapter binds each row by taking
 * the next HistoryItem and decrypting its title and URL in an AsyncTask before filling the row's
 * views. Clicking a row restarts loader 0, which fetches that single row by id and loads its URL,
 * decrypted if needed, in the current tab. A long press opens the delete dialog, and the header
 * card swaps this fragment for the bookmark list in the drawer. Between onCreate and onDestroy the
 * fragment registers itself as BrowserManager's historyFragment.
 */
package app.browser.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.BackStackRecord;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManagerImpl;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.mintbrowser.BookmarkListFragment;
import com.pelviza.mintbrowser.HistoryItem;
import com.pelviza.mintbrowser.R;
import com.pelviza.mintbrowser.SessionApplication;
import com.pelviza.mintbrowser.TabViewActivity;

import java.net.URL;

public class HistoryFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Static so that row tasks can read it through getTypeface; it is set from the bundled font in
     * each onCreate.
     */
    public static Typeface typeface;
    /**
     * Dialog labels in the order HistoryDeleteListener expects: index 0 deletes one entry, index 1
     * deletes all.
     */
    public String[] dialogOptions;

    /**
     * Reuses loader id 1 with this fragment as callbacks, so the list is requeried and a new
     * adapter is set in onLoadFinished.
     */
    public void restartLoader() {
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HistoryFragment.typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuil.ttf");
        // Id 1 is the list query; id 0 is kept for the single-item lookup made on click.
        getLoaderManager().initLoader(1, null, this);
        dialogOptions = new String[]{getActivity().getString(R.string.delete), getActivity().getString(R.string.delete_all)};
        // Set again in onResume and cleared in onDestroy.
        BrowserManager.getInstance(getActivity()).historyFragment = this;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        ListView list = (ListView) v.findViewById(android.R.id.list);
        // The host activity must be a TabViewActivity for this cast; its mode picks the private or
        // normal background.
        if (((TabViewActivity)this.getActivity()).isPrivateMode()) {
            list.setBackgroundColor(getResources().getColor(R.color.private_primary_dark));
        } else {
            list.setBackgroundColor(getResources().getColor(R.color.primary_light));
        }
        TextView header = (TextView) View.inflate(getActivity(), R.layout.bookmark_header, null);
        header.setText(R.string.view_history);

        View headerImage = View.inflate(getActivity(), R.layout.history_cardview, null);
        ((TextView) headerImage.findViewById(R.id.history_button)).setText(R.string.view_bookmarks);
        ((TextView) headerImage.findViewById(R.id.history_button)).setTypeface(typeface);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBookmarks(HistoryFragment.this);
            }
        });
        // Both headers are added as not selectable and take list positions 0 and 1. Clicks and
        // long presses therefore work from the row id, not the position, so this offset does not
        // matter.
        list.addHeaderView(header, null, false);
        list.addHeaderView(headerImage, null, false);
        list.setDivider(null);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the title as the row currently shows it, which HistoryItemTask fills in
                // only after decryption.
                TextView titleView = (TextView) view.findViewById(android.R.id.text1);
                String title = titleView.getText().toString();
                showDeleteDialog(HistoryFragment.this, title, l);
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the manager no longer points at a destroyed fragment.
        BrowserManager.getInstance(getActivity()).historyFragment = null;
        SessionApplication.instance.watchObject(this);
    }

    /**
     * Sets the title directly on the builder's parameters; the chosen index and the row id go to
     * HistoryDeleteListener.
     */
    public static void showDeleteDialog(HistoryFragment frag, String title, final long id) {
        AlertDialog.Builder da = new AlertDialog.Builder(frag.getActivity());
        da.P.mTitle = title;
        da.setItems(frag.dialogOptions, new HistoryDeleteListener(frag, id));
        da.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        BrowserManager.getInstance(getActivity()).historyFragment = this;
        // Requeries on every resume so that entries recorded while the fragment was hidden appear.
        restartLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Empties the drawer container and adds a new BookmarkListFragment to it, then removes this
     * fragment in a second transaction. Both transactions are BackStackRecords built on the
     * support FragmentManager, which must therefore be a FragmentManagerImpl.
     */
    public static void showBookmarks(HistoryFragment frag) {
        LinearLayout linearLayout = (LinearLayout) frag.getActivity().findViewById(R.id.drawer);
        // Views are removed at once, while the fragment commits that follow run asynchronously.
        linearLayout.removeAllViews();
        FragmentManager fragmentManager = frag.getActivity().getSupportFragmentManager();
        FragmentManagerImpl fragmentManagerImpl = (FragmentManagerImpl) fragmentManager;
        BackStackRecord fr = new BackStackRecord(fragmentManagerImpl);
        fr.doAddOp(R.id.drawer, new BookmarkListFragment(), "a_fragn_list", BackStackRecord.OP_ADD);
        fr.commit();
        FragmentTransaction removeTransaction = new BackStackRecord(fragmentManagerImpl);
        removeTransaction.remove(frag);
        removeTransaction.commit();
    }

    /**
     * Caches one row's two text views; newView stores it as the row's tag and bindView reads it
     * back.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView subtitle;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Bundle data = new Bundle();
        // The key must match the one HistoryLoaderCallbacks.onCreateLoader reads.
        data.putLong("HistoryListFragment.id", id);
        // restartLoader rather than initLoader, so a later click on another row starts a new
        // lookup instead of returning the earlier result.
        getLoaderManager().restartLoader(0, data, new HistoryLoaderCallbacks());
    }

    public static class HistoryCursorLoader extends CursorLoader {

        public HistoryCursorLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor buildCursor() {
            BrowserManager manager = BrowserManager.getInstance(mContext);
            // Only history of the current mode is listed, as WebFragment records it.
            return manager.database.queryHistory(manager.privateMode);
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new HistoryCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Each finished load replaces the adapter with a new one over the new cursor.
        SessionDatabase.HistoryCursor historyCursor = (SessionDatabase.HistoryCursor) data;
        setListAdapter(new HistoryCursorAdapter(getActivity(), historyCursor));
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter so the list stops using the cursor the loader is about to release.
        setListAdapter(null);
    }

    public static class HistoryItemLoader extends DataLoader {

        public long itemId;

        public HistoryItemLoader(Context context, long itemId) {
            super(context);
            this.itemId = itemId;
        }

        @Override
        public HistoryItem loadInBackground() {
            BrowserManager manager = BrowserManager.getInstance(mContext);
            Cursor cursor = manager.database.getReadableDatabase()
                    .query("history", null, "_id = ?", new String[]{String.valueOf(itemId)}, null, null, null, "1");
            SessionDatabase.HistoryCursor historyCursor = new SessionDatabase.HistoryCursor(cursor);
            historyCursor.moveToFirst();
            // On an empty result, isAfterLast is true after moveToFirst, so the method returns
            // null.
            HistoryItem item = !historyCursor.isAfterLast() ? historyCursor.nextHistoryItem() : null;
            historyCursor.close();
            return item;
        }
    }

    /**
     * Callbacks for loader 0: load one history item by id, then open its URL in the current tab of
     * the TabViewActivity.
     */
    public class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader<HistoryItem> onCreateLoader(int id, Bundle args) {
            return new HistoryItemLoader(getActivity(), args.getLong("HistoryListFragment.id"));
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            HistoryItem item = (HistoryItem) data;
            // Encrypted entries hold the URL encrypted with the manager's password, so it is
            // decrypted before loading.
            if(item.isEncrypted()) {
                String encryptedUrl = item.getUrl();
                item.setUrl(Crypto.decrypt(encryptedUrl, BrowserManager.getInstance(getActivity()).getPassword()));
            }
            ((TabViewActivity) getActivity()).loadUrlInCurrentTab(item.getUrl());
            ((TabViewActivity) getActivity()).updateNavigationButtons();
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

    }

    /**
     * Decrypts one row's title and URL off the UI thread, then fills the row's holder in
     * onPostExecute. Only the host is shown as the subtitle, and the full URL is kept in its tag.
     */
    public class HistoryItemTask extends AsyncTask<Void, Void, Void> {
        public HistoryItem item;
        public HistoryFragment.ViewHolder holder;
        public String url;
        public String title;
        public String host;


       public HistoryItemTask(HistoryFragment.ViewHolder holder, HistoryItem item) {
            super();
            this.holder = holder;
            this.item = item;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Empty defaults; a field not yet set when decryption throws stays empty.
            url = "";
            title = "";
            if(item.isEncrypted()) {
                try {
                    url = Crypto.decrypt(item.getUrl(), BrowserManager.getInstance(HistoryFragment.this.getContext()).getPassword());
                    title = Crypto.decrypt(item.getTitle(), BrowserManager.getInstance(HistoryFragment.this.getContext()).getPassword());
                } catch (Exception e) {
                    // Changes only the item's stored URL; the url and title fields shown in the
                    // row keep what was set before the exception.
                    item.setUrl("www.google.com");
                }
            } else {
                url = item.getUrl();
                title = item.getTitle();
            }
            // Defaults to the whole URL string, so anything the URL parser rejects is shown
            // unchanged; a full URL with a scheme shows only its host name.
            host = url;
            try {
                host = new URL(url).getHost();
            } catch (Exception e) {
            }

            return null;
        }

       @Override
       public void onPostExecute(Void t) {
           super.onPostExecute(t);
           // decryption is complete, so set the views
           this.holder.title.setText(title);
           this.holder.title.setTypeface(HistoryFragment.getTypeface());
           this.holder.subtitle.setText(host);
           this.holder.subtitle.setTag(url);
           this.holder.subtitle.setTypeface(HistoryFragment.getTypeface());
       }
    }

    /**
     * bindView takes each row's item from the stored HistoryCursor through nextHistoryItem, not
     * from the cursor argument.
     */
    public class HistoryCursorAdapter extends CursorAdapter {

        public SessionDatabase.HistoryCursor historyCursor;

        public HistoryCursorAdapter(Context context, SessionDatabase.HistoryCursor cursor) {
            super(context, cursor, 0);
            this.historyCursor = cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the row view itself.
            View item = inflater.inflate(R.layout.simple_list_item_2, parent,false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) item.findViewById(android.R.id.text1);
            holder.subtitle = (TextView) item.findViewById(android.R.id.text2);
            item.setTag(holder);
            return item;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            HistoryItem item = historyCursor.nextHistoryItem();
            HistoryItemTask task = new HistoryItemTask(holder, item);
            // Each bind starts its own task, so the row's text appears only after decryption
            // finishes.
            task.execute();
        }

    }

}
