/*
 * Drawer list of saved history items read from the local datastore, showing either the encrypted
 * or the plain set depending on private mode. HistoryAdapter binds each row and starts a
 * TitleLoadTask, which decrypts the url and title off the main thread and then writes the title,
 * the host and the full url, as a tag, into the row's ViewHolder. A click opens that url in the
 * current tab, a long press offers delete, and the history header swaps this fragment for
 * HistoryFragment.
 */
package com.pelviza.mintbrowser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.BackStackRecord;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManagerImpl;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.browser.ui.AdHolder;
import app.browser.ui.BaseListFragment;
import app.browser.ui.BookmarkDeleteListener;
import app.browser.ui.BookmarkFindCallback;
import app.browser.ui.BookmarkHistoryCallback;
import app.browser.ui.BrowserManager;
import app.browser.ui.Crypto;
import app.browser.ui.HistoryFragment;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;

import java.net.URL;

public class BookmarkListFragment extends BaseListFragment {
    /**
     * Static so the row tasks can reach it; onCreate sets it before the adapter exists, so each
     * row task reads a loaded font.
     */
    public static Typeface appTypeface;
    public HistoryAdapter historyAdapter;
    /**
     * Long-press menu with a single delete entry, so that entry has index 0.
     */
    public String[] menuOptions;

    public class HistoryAdapter extends ParseQueryAdapter {
        public ViewHolder holder;

        public HistoryAdapter(Context context, ParseQueryAdapter.QueryFactory<HistoryItem> queryFactory) {
            super(context, queryFactory);
        }

        @Override
        public View getItemView(ParseObject object, View view, ViewGroup parent) {
            HistoryItem item = (HistoryItem) object;
            // A fresh row inflates the two-line layout and stores its holder as the view tag; a
            // recycled row gets its holder back from that tag.
            if (view == null) {
                view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.simple_list_item_2, parent, false);
                this.holder = new ViewHolder();
                this.holder.titleView = (TextView) view.findViewById(android.R.id.text1);
                this.holder.urlView = (TextView) view.findViewById(android.R.id.text2);
                view.setTag(this.holder);
            } else {
                this.holder = (ViewHolder) view.getTag();
            }
            // Each bind starts its own task, so a fast-scrolled row may be filled by an older task
            // finishing late. Until this row's task finishes it holds no url to open.
            this.holder.urlView.setTag(null);
            new TitleLoadTask(this.holder, item).execute(new Void[0]);
            return view;
        }
    }

    public class TitleLoadTask extends AsyncTask<Void, Void, Void> {
        public String host;
        public ViewHolder holder;
        public HistoryItem item;
        public String title;
        public String url;

        public TitleLoadTask(ViewHolder holder, HistoryItem item) {
            this.holder = holder;
            this.item = item;
        }

        @Override
        public Void doInBackground(Void... unused) {
            // Both start empty, so a failed decrypt shows blank text rather than null.
            this.url = "";
            this.title = "";
            if (this.item.isEncrypted()) {
                try {
                    // If the url decrypt throws, both values stay empty; if only the title decrypt
                    // throws, the row keeps the decrypted url with an empty title.
                    this.url = Crypto.decrypt(this.item.getUrl(), BrowserManager.getInstance(BookmarkListFragment.this.getContext()).getPassword());
                    this.title = Crypto.decrypt(this.item.getTitle(), BrowserManager.getInstance(BookmarkListFragment.this.getContext()).getPassword());
                } catch (Exception e) {
                }
            } else {
                this.url = this.item.getUrl();
                this.title = this.item.getTitle();
            }
            this.host = this.url;
            try {
                this.host = new URL(this.url).getHost();
            } catch (Exception e2) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the main thread, so the views can be set here; the tag is set last and holds
            // the full url that a click opens.
            this.holder.titleView.setText(this.title);
            this.holder.titleView.setTypeface(BookmarkListFragment.getAppTypeface());
            this.holder.urlView.setText(this.host);
            this.holder.urlView.setTag(this.url);
            this.holder.urlView.setTypeface(BookmarkListFragment.getAppTypeface());
        }
    }

    public static class ViewHolder {
        public TextView titleView;
        public TextView urlView;

        private ViewHolder() {
        }
    }

    public static Typeface getAppTypeface() {
        return appTypeface;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The host activity must be a TabViewActivity, or the casts below fail.
        super.onListItemClick(l, v, position, id);
        // Header rows have no text2 and are skipped here, as are rows whose url is still loading.
        if (v.findViewById(android.R.id.text2) != null && v.findViewById(android.R.id.text2).getTag() != null) {
            ((TabViewActivity) getActivity()).loadUrlInCurrentTab(v.findViewById(android.R.id.text2).getTag().toString());
            ((TabViewActivity) getActivity()).updateNavigationButtons();
        }
    }

    public final void loadPendingUploads() {
        // Does nothing unless BrowserManager reports the app as online and logged in.
        if (BrowserManager.getInstance(getActivity()).isOnlineAndLoggedIn()) {
            FragmentActivity activity = getActivity();
            ParseQuery query = HistoryItem.createQuery();
            // Pending items are those pinned under "session_group" with uploaded false;
            // BookmarkFindCallback receives them along with this fragment and the activity.
            query.builder.fromPin("session_group");
            query.builder.whereEqualTo("uploaded", Boolean.valueOf(false));
            query.findInBackground(new BookmarkFindCallback(this, activity));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setting mCalled satisfies the fragment framework's check that the superclass callback
        // ran, without running the base onActivityCreated.
        this.mCalled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.menuOptions = new String[]{getActivity().getString(R.string.delete)};
        appTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weblysleekuil.ttf");
        // Registers this fragment in BrowserManager; onResume sets it again and onDestroy clears
        // it.
        BrowserManager.getInstance(getActivity()).bookmarkFragment = this;
        // The adapter runs this factory on each loadObjects, so privateMode is read again on every
        // reload.
        ParseQueryAdapter.QueryFactory<HistoryItem> factory = new ParseQueryAdapter.QueryFactory<HistoryItem>() {
            @Override
            public ParseQuery<HistoryItem> create() {
                ParseQuery query = HistoryItem.createQuery();
                // The encrypted filter takes the privateMode value, so the list shows either
                // encrypted or plain items, never both.
                query.builder.where.put("encrypted", BrowserManager.getInstance(BookmarkListFragment.this.getActivity()).privateMode);
                query.builder.setOrder("createdAt");
                // Sorted by creation time and read only from the local datastore, with no network
                // query.
                query.fromLocalDatastore();
                return query;
            }
        };
        this.historyAdapter = new HistoryAdapter(getActivity(), factory);
        reloadItems();
        setListAdapter(this.historyAdapter);
    }

    @Override
    @TargetApi(11)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View listContainer = super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = (ListView) listContainer.findViewById(android.R.id.list);
        if (((TabViewActivity) getActivity()).isPrivateMode()) {
            listView.setBackgroundColor(getResources().getColor(R.color.private_primary_dark));
        } else {
            listView.setBackgroundColor(getResources().getColor(R.color.primary_light));
        }
        View bookmarkHeader = View.inflate(getActivity(), R.layout.bookmark_header, null);
        View historyHeader = View.inflate(getActivity(), R.layout.history_cardview, null);
        ((TextView) historyHeader.findViewById(R.id.history_button)).setTypeface(appTypeface);
        historyHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkListFragment.resetToListFragment(BookmarkListFragment.this);
            }
        });
        // Both headers are added with null data and are not selectable, so they take list
        // positions 0 and 1 and the first history item sits at position 2; getItemAtPosition
        // returns null for the headers.
        listView.addHeaderView(bookmarkHeader, null, false);
        listView.addHeaderView(historyHeader, null, false);
        listView.setDivider(null);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // WebView rows and views tagged "ad" get no menu, while other rows offer delete
                // under their title; returning true consumes the long press.
                if (!(view instanceof WebView) && !view.getTag().equals("ad")) {
                    BookmarkListFragment.showItemOptions(BookmarkListFragment.this, ((TextView) view.findViewById(android.R.id.text1)).getText().toString(), position);
                }
                return true;
            }
        });
        return listContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BrowserManager.getInstance(getActivity()).bookmarkFragment = null;
        SessionApplication.instance.watchObject(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen starts the upload of items that are not yet synced.
        loadPendingUploads();
    }

    @Override
    public void onResume() {
        super.onResume();
        BrowserManager.getInstance(getActivity()).bookmarkFragment = this;
        // With no user, or a user who is not new, the user's items are fetched in the background
        // and handed to BookmarkHistoryCallback; a new user starts pending uploads instead.
        if (ParseUser.getCurrentUser() == null || !ParseUser.getCurrentUser().isNew()) {
            ParseQuery query = HistoryItem.createQuery();
            ParseUser currentUser = ParseUser.getCurrentUser();
            query.builder.whereEqualTo("user", currentUser);
            query.findInBackground(new BookmarkHistoryCallback(this));
        } else {
            loadPendingUploads();
        }
        // Runs pending uploads again when there is no user or the user is not anonymous; for a new
        // user who is not anonymous, this is the second call during this resume.
        if (ParseUser.getCurrentUser() == null || !ParseAnonymousUtils.isLinked(ParseUser.getCurrentUser())) {
            loadPendingUploads();
        }
        reloadItems();
    }

    public void reloadItems() {
        this.historyAdapter.loadObjects();
        this.historyAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the history header click; the activity's drawer view must be a LinearLayout.
     */
    public static void resetToListFragment(BookmarkListFragment fragment) {
        // Release the native ad header before leaving the list.
        if (fragment.adHolder != null) {
            fragment.getListView().removeHeaderView(fragment.adHolder.container);
            AdHolder adHolder = fragment.adHolder;
            ViewGroup viewGroup = adHolder.container;
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            adHolder.adView.setAdListener(null);
            adHolder.adView.destroy();
            adHolder.adView = null;
            adHolder.container = null;
            adHolder.rootView = null;
            adHolder.parentLayout = null;
            fragment.adHolder = null;
        }
        ((LinearLayout) fragment.getActivity().findViewById(R.id.drawer)).removeAllViews();
        // Put the history list into the drawer and drop this fragment.
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        FragmentManagerImpl km = (FragmentManagerImpl) fm;
        BackStackRecord trans = new BackStackRecord(km);
        // Uses two separate transactions: the first adds HistoryFragment to the drawer under tag
        // "a_fragn_list" and the second removes this fragment. Neither goes on the back stack, so
        // back does not return to this list.
        trans.doAddOp(R.id.drawer, new HistoryFragment(), "a_fragn_list", BackStackRecord.OP_ADD);
        trans.commit();
        FragmentTransaction btrans = new BackStackRecord(km);
        btrans.remove(fragment);
        btrans.commit();
    }

    public static void showItemOptions(BookmarkListFragment fragment, String title, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        // The title is written straight into the builder params; the items are the one-entry
        // menuOptions, and the listener gets the list position.
        builder.P.mTitle = title;
        builder.setItems(fragment.menuOptions, new BookmarkDeleteListener(fragment, position));
        builder.show();
    }

    public static void deleteItemAt(BookmarkListFragment fragment, int position) {
        // position is the ListView position including the two headers, and getItemAtPosition uses
        // the same positions, so no offset is needed; a header position gives null and only
        // triggers a reload.
        HistoryItem historyItem = (HistoryItem) fragment.getListView().getItemAtPosition(position);
        if (historyItem != null) {
            // deleteEventually queues the delete to run when the SDK can reach the server.
            historyItem.deleteEventually();
        }
        fragment.reloadItems();
    }
}
