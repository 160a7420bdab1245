/*
 * Shows the browser's download list and keeps each row's progress bar current. Loader 3 builds a
 * cursor from the session database. The adapter binds each row through ItemDetailsTask, which
 * works out the title and size off the main thread, decrypts them when the item is encrypted, and
 * tags the row's bar with its download id. ProgressTask polls the system DownloadManager, writes
 * percentages into progressByDownloadId and sets every bar it finds by tag. It then schedules
 * itself again through progressHandler. onResume starts this polling and onStop ends it. The
 * handler, current task, download manager and typeface are static, so every instance shares them.
 */
package app.browser.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelviza.mintbrowser.DownloadItem;
import com.pelviza.mintbrowser.R;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as the loader callbacks for the list cursor under loader id 3. Long-press deletion and item
 * clicks go through the nested listeners and loaders.
 */
public class DownloadListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Loads the download list cursor for the list adapter, scoped by the manager's privateMode
     * flag.
     */
    public static class DownloadCursorLoader extends CursorLoader {

        public DownloadCursorLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor buildCursor() {
            BrowserManager instance = BrowserManager.getInstance(mContext);
            return instance.database.queryDownloads(instance.privateMode);
        }
    }

    /**
     * Loads one download row by its _id for loader 2. It returns null when no row matches, because
     * the cursor is then after its last row.
     */
    public static class DownloadItemLoader extends DataLoader {
        public long downloadId;

        public DownloadItemLoader(Context context, long downloadId) {
            super(context);
            this.downloadId = downloadId;
        }

        @Override
        public Object loadInBackground() {
            BrowserManager instance = BrowserManager.getInstance(mContext);
            // The limit "1" caps the result at one row. The id is passed as a selection argument
            // rather than built into the SQL text.
            Cursor query = instance.database.getReadableDatabase().query("download", null, "_id = ?", new String[]{String.valueOf(this.downloadId)}, null, null, null, "1");
            final SessionDatabase.DownloadCursor downloadCursor = new SessionDatabase.DownloadCursor(query);
            downloadCursor.moveToFirst();
            // The item is built before the cursor is closed, so only the DownloadItem leaves this
            // method.
            DownloadItem nextDownload = !downloadCursor.isAfterLast() ? downloadCursor.nextDownload() : null;
            downloadCursor.close();
            return nextDownload;
        }
    }

    public class DownloadListAdapter extends CursorAdapter {
        public SessionDatabase.DownloadCursor downloadCursor;

        public DownloadListAdapter(Context context, SessionDatabase.DownloadCursor downloadCursor) {
            super(context, downloadCursor, 0);
            this.downloadCursor = downloadCursor;
        }

        @Override
        // calls to itemdetailstask to set views afterwards
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // The row's item comes from the held DownloadCursor's nextDownload, not from the
            // cursor argument. The text is set later by ItemDetailsTask, so a reused row shows its
            // old text until that task posts.
            new ItemDetailsTask(viewHolder, this.downloadCursor.nextDownload()).execute();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View itemView = ((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_download_list_item_2, viewGroup, false);
            // Caching the three child views in the row's tag lets bindView reach them without
            // another findViewById.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) itemView.findViewById(android.R.id.text1);
            viewHolder.subtitleView = (TextView) itemView.findViewById(android.R.id.text2);
            viewHolder.progressBar = (ProgressBar) itemView.findViewById(R.id.download_progress_bar);
            itemView.setTag(viewHolder);
            return itemView;
        }
    }

    /**
     * Computes a row's display values in doInBackground and applies them in onPostExecute. The
     * fields carry the values between the two threads.
     */
    public class ItemDetailsTask extends AsyncTask<Void, Void, Void> {
        public long downloadId;
        public ViewHolder holder;
        public DownloadItem item;
        public String sizeText;
        public String titleText;
        public String url;


        public ItemDetailsTask(ViewHolder viewHolder, DownloadItem downloadItem) {
            this.holder = viewHolder;
            this.item = downloadItem;
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            this.url = "";
            this.titleText = "";
            // Encrypted items are decrypted with the manager's current password. If either
            // decryption throws, the task returns at once. onPostExecute then gets an empty
            // titleText, a null sizeText and downloadId 0.
            if (this.item.isEncrypted()) {
                try {
                    this.url = Crypto.decrypt(this.item.getUrl(), BrowserManager.getInstance(getContext()).getPassword());
                    this.titleText = Crypto.decrypt(this.item.getTitle(), BrowserManager.getInstance(getContext()).getPassword());
                } catch (Exception e) {
                    return null;
                }
            } else {
                this.url = this.item.getUrl();
                this.titleText = this.item.getTitle();
            }
            this.downloadId = this.item.getDownloadId();
            // The byte count is formatted with the platform's size units for the activity's
            // locale.
            this.sizeText = Formatter.formatFileSize(getActivity(), this.item.getSize());
            String _host = this.url;
            try {
                new URL(_host).getHost();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }

        public void onPostExecute(Void result) {
            super.onPostExecute(null);
            TextView textView = this.holder.titleView;
            textView.setText(this.titleText);
            textView.setTypeface(getTypeface());
            TextView textView2 = this.holder.subtitleView;
            textView2.setText(this.sizeText);
            ProgressBar progressBar = this.holder.progressBar;
            // Tagging the bar with the boxed id lets ProgressTask find it with findViewWithTag. A
            // recycled row is retagged here with its new id.
            progressBar.setTag(Long.valueOf(this.downloadId));
            // Registering the id at 0 puts it in the poll's key set. put overwrites any stored
            // percentage, so the bar reads 0 until the next poll writes a value.
            DownloadListFragment.this.progressByDownloadId.put(Long.valueOf(this.downloadId), 0);
            textView2.setTypeface(getTypeface());
        }
    }

    /**
     * Callbacks for loader 2. onListItemClick starts that loader with the clicked row id under the
     * key DownloadListFragment.id.
     */
    public class ItemLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        public ItemLoaderCallbacks() {
        }
        @Override
        public Loader<DownloadItem> onCreateLoader(int i, Bundle bundle) {
            return new DownloadItemLoader(getActivity(), bundle.getLong("DownloadListFragment.id"));
        }

        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            DownloadItem downloadItem = (DownloadItem) obj;
            // Only encrypted items have their URL replaced by the decrypted form, using the
            // manager's current password.
            if (downloadItem.isEncrypted()) {
                downloadItem.setUrl(Crypto.decrypt(downloadItem.getUrl(), BrowserManager.getInstance(getActivity()).getPassword()));
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    /**
     * Holds the list and the map through weak references, so a pending poll does not keep a
     * finished fragment's views alive. Each stage checks both references before it does any work.
     */
    public static class ProgressTask extends AsyncTask<Void, Void, Void> {
        public long[] downloadIds;
        public WeakReference<ListView> listViewRef;
        public WeakReference<Map<Long, Integer>> progressMapRef;

        public ProgressTask(ListView listView, Map<Long, Integer> map) {
            this.listViewRef = new WeakReference<>(listView);
            this.progressMapRef = new WeakReference<>(map);
        }

        @Override
        public Void doInBackground(Void... params) {
            if (this.listViewRef.get() == null || this.progressMapRef.get() == null) {
                return null;
            }
            DownloadManager.Query query = new DownloadManager.Query();

            // Takes a snapshot of the keys. The map passed in from onResume is a
            // ConcurrentHashMap, so taking the snapshot tolerates puts from the main thread.
            Long[] idsNonPrimitive = (Long[]) this.progressMapRef.get().keySet().toArray(new Long[progressMapRef.get().keySet().size()]);

            // The map can change after onPreExecute sized the array, so only the ids both hold are
            // copied.
            for (int i = 0; i < Math.min(downloadIds.length, idsNonPrimitive.length); i++) {
                downloadIds[i] = idsNonPrimitive[i];
            }

            // The query sets no id filter, so the cursor covers every download the query can see.
            // downloadManager is set in onCreate, which has to run before any poll.
            Cursor progressDownloadCursor = downloadManager.query(query);
            progressDownloadCursor.moveToFirst();
            while (!progressDownloadCursor.isAfterLast()) {
                long itemId = progressDownloadCursor.getInt(progressDownloadCursor.getColumnIndex(DownloadManager.COLUMN_ID));
                double progressReported = progressDownloadCursor.getLong(progressDownloadCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                double totalSize = progressDownloadCursor.getLong(progressDownloadCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Gives a percentage, for example 512 of 2048 bytes gives 25. A total of 0 or -1
                // (unknown) gives 0.
                int retrievedProgress = totalSize > 0 ? (int) ((progressReported / totalSize) * 100.0d) : 0;
                // Finished downloads stay in the map at 100, so their bars show them complete.
                progressMapRef.get().put(itemId, retrievedProgress);
                progressDownloadCursor.moveToNext();
            }
            progressDownloadCursor.close();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(null);
            if (this.listViewRef.get() != null && this.progressMapRef.get() != null) {
                // Each id in a key snapshot is checked. Ids with no tagged bar in the window, such
                // as rows scrolled off screen, are skipped, and their value stays in the map.
                for (long singleId : this.progressMapRef.get().keySet().toArray(new Long[progressMapRef.get().keySet().size()])) {
                    // The search starts at the root view, so any view in the window whose tag
                    // equals this Long matches.
                    ProgressBar progressBar = (ProgressBar) this.listViewRef.get().getRootView().findViewWithTag(Long.valueOf(singleId));
                    int retrievedProgress = progressMapRef.get().get(singleId);
                    if (progressBar != null) {
                        progressBar.setProgress(retrievedProgress);
                    }
                }
                // Reschedules after 200 ms. The loop stops only when a reference is cleared or
                // onStop stops it.
                startProgressUpdates(true, this.listViewRef.get(), this.progressMapRef.get());
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (this.listViewRef.get() != null && this.progressMapRef.get() != null) {
                // The array is sized from the key count before doInBackground runs. doInBackground
                // then copies at most that many ids into it.
                this.downloadIds = new long[this.progressMapRef.get().keySet().size()];
            }
        }
    }

    /**
     * Holds a row's three child views and is stored as the row view's tag.
     */
    public static class ViewHolder {
        public ProgressBar progressBar;
        public TextView subtitleView;
        public TextView titleView;

        public ViewHolder() { }
    }

    /**
     * Set in onCreate. ProgressTask reads it from its background thread.
     */
    public static DownloadManager downloadManager;
    public static Typeface typeface;
    /**
     * The current poll task, shared by all instances. onResume starts polling only while this is
     * null, and onStop cancels and clears it.
     */
    public static ProgressTask progressTask;
    /**
     * Runs the scheduled polls on the main thread, so that onStop can drop a poll not yet started.
     */
    public static Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Items for the long-press dialog. The chosen index goes to DeleteDownloadListener, where
     * index 0 deletes the single download.
     */
    public String[] mMenuLabels;
    //     Progress needs to be set when user scrolls UI up and down;
//    For each ID and Integer inside this map, the corresponding
//    ListView view must be set to the correct value.
    public Map<Long, Integer> progressByDownloadId = new ConcurrentHashMap<>();

    public static Typeface getTypeface() {
        return typeface;
    }

    public static void showDeleteDialog(DownloadListFragment downloadListFragment, String title, long downloadId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(downloadListFragment.getActivity());
        // The title is written straight into the builder's params rather than through setTitle.
        builder.P.mTitle = title;
        builder.setItems(downloadListFragment.mMenuLabels, new DeleteDownloadListener(downloadListFragment, downloadId));
        builder.show();
    }

    /**
     * Posts on progressHandler, so the task starts on the main thread. With hasDelay the task
     * starts 200 ms later, otherwise it starts at once.
     */
    public static void startProgressUpdates(final boolean hasDelay, final ListView listView, final Map map) {
        progressHandler.postDelayed(new Runnable() {
            public void run() {
                progressTask = new ProgressTask(listView, map);
                progressTask.execute();
            }
        }, hasDelay ? 200 : 0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new DownloadCursorLoader(getActivity());
    }

    public void onListItemClick(ListView listView, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putLong("DownloadListFragment.id", id);
        // restartLoader discards any earlier loader 2, so each click loads the id that was just
        // clicked.
        getLoaderManager().restartLoader(2, bundle, new ItemLoaderCallbacks());
    }

    @Override
    public void onLoadFinished(Loader loader, Object obj) {
        // Each finished load installs a new adapter over the new DownloadCursor, for example after
        // a delete restarts loader 3.
        setListAdapter(new DownloadListAdapter(getActivity(), (SessionDatabase.DownloadCursor) obj));
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Detaches the list from the adapter and its cursor when the loader is reset.
        setListAdapter(null);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // initLoader reuses loader 3 if it already exists. Otherwise it creates the loader through
        // onCreateLoader.
        getLoaderManager().initLoader(3, null, this);
        this.mMenuLabels = new String[]{getActivity().getString(R.string.delete)};
        // Both values are static, so the last fragment created supplies them for every instance.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuil.ttf");
        downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        ListView listView = (ListView) onCreateView.findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // The id is the adapter's row id, which CursorAdapter takes from the cursor's _id
            // column. It becomes the id that option 0 of the dialog deletes. Returning true
            // consumes the long press.
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog shows the title as displayed in the row's title view.
                showDeleteDialog(DownloadListFragment.this, ((TextView) view.findViewById(android.R.id.text1)).getText().toString(), id);
                return true;
            }
        });
        return onCreateView;
    }

    public void onResume() {
        super.onResume();
        ensureList();

        // Starts polling with no delay when the fragment resumes, unless it still polls from before
        // a pause without a stop.
        if (progressTask == null) {
            startProgressUpdates(false, listView, this.progressByDownloadId);
        }
    }

    public void onStop() {
        // Sets mCalled directly instead of calling super.onStop. This satisfies the framework's
        // check that the superclass method ran.
        this.mCalled = true;
        // Drops a run already posted to the Handler and cancels the current task, so polling
        // stops until onResume.
        progressHandler.removeCallbacksAndMessages(null);
        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
        }
    }
}
