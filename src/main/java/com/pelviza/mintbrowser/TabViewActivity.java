/*
 * Runs the browser's main screen. It wires the address bar and toolbar, hosts one WebFragment that
 * holds the tabs, and shows or hides the bookmark and note drawers. Normal and private screens
 * share this code; isPrivateMode is true only in the PrivateTabViewActivity subclass. followMode
 * pushes that mode into the shared BrowserManager on create and on every resume, so the manager
 * follows the screen in front. Bookmarks are Parse items pinned under "session_group" and filtered
 * by the mode's encrypted flag; in private mode they are encrypted with the manager's password.
 * The private-mode password is stored as a salted hash in the session preferences.
 */
package com.pelviza.mintbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.ui.BrowserManager;
import app.browser.ui.ClearSessionCallback;
import app.browser.ui.ClearTabCallback;
import app.browser.ui.CreatePasswordDialog;
import app.browser.ui.Crypto;
import app.browser.ui.FingerprintDialogFragment;
import app.browser.ui.FingerprintHelper;
import app.browser.ui.FullScreenActivity;
import app.browser.ui.HostBlocklist;
import app.browser.ui.Item;
import app.browser.ui.SuggestionAdapter;
import app.browser.ui.UnlockPasswordDialog;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The browser's main screen: address bar, tabs, the web view and the bookmark, history and note
 * drawers. PrivateTabViewActivity is the same screen in private mode.
 */
public class TabViewActivity extends FullScreenActivity {

    // No billing service in this build, so nobody is a plus user; only tests set it.
    public static boolean plusUser;

    public WebFragment webFragment;
    public FingerprintHelper fingerprintHelper;
    public View toolbarLayout;
    public AutoCompleteTextView searchBar;
    public ImageButton clearButton;
    public ImageButton favoriteButton;
    public Button backButton;
    public Button forwardButton;
    public Button tabCountButton;
    public LinearLayout bookmarkDrawer;
    public LinearLayout noteDrawer;
    public FrameLayout videoHolder;
    /**
     * Only stored by setCurrentTabIndex; the toolbar reads the tab index from webFragment instead.
     */
    public int currentTabIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_view);
        // Runs first, so the manager is bound to this activity and its mode before the views and
        // the web fragment are set up.
        followMode();
        fingerprintHelper = new FingerprintHelper(this);

        toolbarLayout = findViewById(R.id.toolbar_layout);
        bookmarkDrawer = (LinearLayout) findViewById(R.id.drawer);
        noteDrawer = (LinearLayout) findViewById(R.id.drawer2);
        videoHolder = (FrameLayout) findViewById(R.id.video_holder);
        searchBar = (AutoCompleteTextView) findViewById(R.id.search_bar);
        searchBar.setAdapter(new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line));
        // Fires for any editor action, so go receives whatever text is in the bar.
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                go(v.getText().toString());
                return true;
            }
        });
        searchBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A picked suggestion goes through go like typed text, so it gets the same
                // URL-or-search handling.
                go(parent.getItemAtPosition(position).toString());
            }
        });
        clearButton = (ImageButton) findViewById(R.id.clear_button);
        favoriteButton = (ImageButton) findViewById(R.id.favorite_button);
        backButton = (Button) findViewById(R.id.back_button);
        forwardButton = (Button) findViewById(R.id.forward_button);
        tabCountButton = (Button) findViewById(R.id.tab_count_button);
        // One listener serves all nine buttons, and onToolbarClick dispatches on the view id.
        View.OnClickListener toolbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarClick(v.getId());
            }
        };
        for (int id : new int[]{R.id.clear_button, R.id.favorite_button, R.id.back_button, R.id.forward_button,
                R.id.new_tab_button, R.id.tab_count_button, R.id.close_tab_button, R.id.bookmarks_button,
                R.id.notes_button}) {
            findViewById(id).setOnClickListener(toolbarClickListener);
        }

        webFragment = new WebFragment();
        // The mode is set on the fragment before it is added, so it is in place when the fragment
        // starts.
        webFragment.setPrivateMode(isPrivateMode());
        // commit schedules the add for a later pass of the main thread rather than running it
        // here.
        getSupportFragmentManager().beginTransaction().add(R.id.web_frame, webFragment, "web").commit();
        // Every screen starts with one tab that is given no bundle, url or icon; it becomes index
        // 0.
        webFragment.addTab(null, null, null);
        webFragment.switchTab(0);

        // The intro opens over this screen until the session preferences record that it was
        // accepted. The tests set that flag before opening the screen.
        if (!BrowserManager.getInstance(this).sessionPrefs.getBoolean("SessionGridFragment.shownEula1", false)) {
            startActivity(new Intent(this, AppIntroActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-run on every resume because the manager is shared. When the private screen closes,
        // the normal one takes the mode, password flag and refresh setting back.
        followMode();
    }

    /**
     * The manager follows the window in front, normal or private.
     */
    public void followMode() {
        BrowserManager manager = BrowserManager.getInstance(this);
        manager.setActivity(this);
        // passwordProtected is tied to the mode: only the private screen turns it on.
        manager.setPrivateMode(isPrivateMode());
        manager.passwordProtected = isPrivateMode();
        // plusUser is false unless a test sets it, so the pending refresh is normally off.
        manager.setPendingRefresh(isPlusUser());
    }

    public void onToolbarClick(int id) {
        WebView webView = getCurrentWebView();
        // The clear button doubles as stop while a page is loading and as reload otherwise.
        if (id == R.id.clear_button) {
            if (webFragment.pageLoading) {
                webView.stopLoading();
            } else {
                webView.reload();
            }
        } else if (id == R.id.favorite_button) {
            // Returns early because the bookmark toggle finishes in the background. The
            // new-bookmark path refreshes the buttons from its own save callback.
            new HistoryMatchTask(this, webView.getUrl(), webView.getTitle()).execute();
            return;
        } else if (id == R.id.back_button && webView.canGoBack()) {
            webView.goBack();
        } else if (id == R.id.forward_button && webView.canGoForward()) {
            webView.goForward();
        } else if (id == R.id.new_tab_button) {
            webFragment.addTab(null, null, null);
            webFragment.switchTab(webFragment.getTabCount() - 1);
        } else if (id == R.id.tab_count_button) {
            // Cycles to the next tab and wraps after the last one. With 3 tabs, index 2 goes to
            // (2+1)%3 = 0.
            webFragment.switchTab((webFragment.getCurrentTabIndex() + 1) % webFragment.getTabCount());
        } else if (id == R.id.close_tab_button && webFragment.getTabCount() > 1) {
            int index = webFragment.getCurrentTabIndex();
            // The item is taken before removal, so its WebView can still be destroyed once it has
            // left the tab list.
            Item closed = webFragment.getTab(index);
            webFragment.removeTab(index);
            closed.webView.destroy();
            // The previous tab becomes current. Closing index 0 keeps index 0, which is now the
            // former second tab.
            webFragment.switchTab(Math.max(0, index - 1));
            setTabCount(webFragment.getTabCount());
        } else if (id == R.id.bookmarks_button) {
            toggleDrawer(bookmarkDrawer, new BookmarkListFragment());
        } else if (id == R.id.notes_button) {
            toggleDrawer(noteDrawer, new NoteListFragment());
        }
        // Runs after every branch except the bookmark one, so back and forward follow any
        // navigation or tab change.
        updateNavigationButtons();
    }

    /**
     * Shows a hidden drawer, filling it with the list when it is empty, or hides a shown one.
     */
    public void toggleDrawer(LinearLayout layout, android.support.v4.app.Fragment list) {
        // A shown drawer is simply hidden, and the fragment passed in is not used.
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
            return;
        }
        // Both drawers are hidden before this one is shown, so toggling never leaves two drawers
        // open.
        dismissOverlays();
        // The list fragment is added only once. Later opens reuse the views already in the layout,
        // and the newly built list argument is dropped.
        if (layout.getChildCount() == 0) {
            // Only the bookmark list gets a tag, "a_fragn_list"; the note list has none.
            getSupportFragmentManager().beginTransaction().add(layout.getId(), list, layout == bookmarkDrawer ? "a_fragn_list" : null).commit();
        }
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads typed text as a URL when it looks like one, else searches for it.
     */
    public void go(String text) {
        text = text.trim();
        // Blank or whitespace-only input does nothing.
        if (text.isEmpty()) {
            return;
        }
        String url;
        // Text with a scheme, or an about: page, is loaded as typed.
        if (text.contains("://") || text.startsWith("about:")) {
            url = text;
        } else if (text.contains(".") && !text.contains(" ")) {
            url = "http://" + text;
        } else {
            try {
                // The query is URL-encoded before being appended, so "cat pics" becomes
                // "cat+pics".
                url = getSearchEngineUrl() + URLEncoder.encode(text, "UTF-8");
            } catch (Exception e) {
                // If encoding throws, nothing is loaded and the keyboard stays up.
                return;
            }
        }
        loadUrlInCurrentTab(url);
        hideKeyboard(this, searchBar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tab_view, menu);
        // The item that opens a private window is hidden on the private screen itself.
        menu.findItem(R.id.menu_private).setVisible(!isPrivateMode());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.menu_downloads) {
            startActivity(new Intent(this, DownloadListActivity.class));
        } else if (id == R.id.menu_sync) {
            // A logged-in user gets the logout screen; anyone else gets the sync login screen.
            boolean loggedIn = BrowserManager.getInstance(this).isLoggedIn();
            startActivity(new Intent(this, loggedIn ? SyncLogoutActivity.class : SyncActivity.class));
        } else if (id == R.id.menu_help) {
            // The same intro activity opens in help mode when this extra is set.
            startActivity(new Intent(this, AppIntroActivity.class).putExtra("AppIntroActivity.is_help", true));
        } else if (id == R.id.menu_private) {
            showPrivateDialog();
        } else if (id == R.id.menu_clear_session) {
            // Clears the current mode's history and bookmarks; see ClearSessionTask.
            new ClearSessionTask(this).execute();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Asks for a new password when none is stored, else for the fingerprint or the password.
     */
    public void showPrivateDialog() {
        String hash = BrowserManager.getInstance(this).sessionPrefs.getString("SessionGridFragment.password", "");
        // An empty stored hash means no private password has been set yet, so one is created
        // first.
        if (hash.isEmpty()) {
            new CreatePasswordDialog().show(getSupportFragmentManager(), "create_password");
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_fingerprint_preference", false)) {
            new FingerprintDialogFragment().show(getSupportFragmentManager(), "fingerprint");
        } else {
            new UnlockPasswordDialog().show(getSupportFragmentManager(), "enter_password");
        }
    }

    @Override
    public void onBackPressed() {
        WebView webView = getCurrentWebView();
        // Back is used up in this order: leave a full-screen video, then close an open drawer,
        // then step back in the tab's history. Only after that does it leave the screen.
        if (videoHolder.getVisibility() == View.VISIBLE) {
            webFragment.webChromeClient.onHideCustomView();
        } else if (isPendingAction()) {
            dismissOverlays();
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Compares the password, hashed with the stored salt, with the stored hash.
     */
    public boolean verifyPassword(String password) {
        String stored = BrowserManager.getInstance(this).sessionPrefs.getString("SessionGridFragment.password", "");
        try {
            // An empty stored value fails at once, so no password verifies before one is saved.
            // The salt is read back out of the stored string. Hashing the candidate with that salt
            // and encoding it reproduces the string only for the same password.
            return !stored.isEmpty() && stored.equals(
                    Crypto.encodeBase64(Crypto.hashPasswordWithSalt(password, Crypto.extractSalt(stored))));
        } catch (Exception e) {
            // Any failure while extracting the salt or hashing counts as a wrong password.
            return false;
        }
    }

    /**
     * Stores the salted hash of the new private-mode password when the result is RESULT_OK.
     */
    public static void savePassword(Context context, int resultCode, String password, boolean keepSession,
                                    boolean storePassword) {
        // A cancelled dialog or a null password leaves the stored hash as it is.
        if (resultCode != RESULT_OK || password == null) {
            return;
        }
        try {
            // Hashed with a null salt argument; verifyPassword later recovers the salt from this
            // stored string with extractSalt.
            String hash = Crypto.encodeBase64(Crypto.hashPasswordWithSalt(password, null));
            // commit writes synchronously, so the hash is stored before this method returns.
            BrowserManager.getInstance(context).sessionPrefs.edit()
                    .putString("SessionGridFragment.password", hash).commit();
        } catch (Exception e) {
            // the old password stays
        }
    }

    public void openPrivateTab(boolean newWindow) {
        startActivity(new Intent(this, PrivateTabViewActivity.class));
    }

    public static void hideKeyboard(Context context, View view) {
        // A null view is ignored. The keyboard is hidden through the view's window token.
        if (view != null) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public FingerprintHelper getFingerprintHelper() {
        return fingerprintHelper;
    }

    public boolean isPrivateMode() {
        // The mode depends only on the runtime class, so the private subclass needs no flag of its
        // own.
        return this instanceof PrivateTabViewActivity;
    }

    public boolean isPlusUser() {
        return plusUser;
    }

    public boolean isEncryptionEnabled() {
        return isPrivateMode();
    }

    public View getFavoriteButton() {
        return favoriteButton;
    }

    public ImageButton getClearButton() {
        return clearButton;
    }

    public View getToolbarLayout() {
        return toolbarLayout;
    }

    public WebView getCurrentWebView() {
        // Null before onCreate creates the fragment; after that, whatever web view the fragment
        // currently holds.
        return webFragment == null ? null : webFragment.webView;
    }

    public void loadUrlInCurrentTab(String url) {
        // Loading a URL first closes any open drawer.
        dismissOverlays();
        webFragment.loadUrl(url);
    }

    /**
     * Enables back and forward as the current tab allows and marks a bookmarked page.
     */
    public void updateNavigationButtons() {
        WebView webView = getCurrentWebView();
        if (webView == null) {
            return;
        }
        backButton.setEnabled(webView.canGoBack());
        forwardButton.setEnabled(webView.canGoForward());
        // A tab with no URL yet skips the bookmark lookup.
        if (webView.getUrl() != null) {
            BrowserManager.getInstance(this).selectHistoryItemByUrl(webView.getUrl());
        }
    }

    public void updateSearchBar(String text) {
        searchBar.setText(text, false);
    }

    public void dismissOverlays() {
        bookmarkDrawer.setVisibility(View.GONE);
        noteDrawer.setVisibility(View.GONE);
    }

    public boolean isPendingAction() {
        // True while either drawer is open. onBackPressed then closes the drawers instead of
        // navigating.
        return bookmarkDrawer.getVisibility() == View.VISIBLE || noteDrawer.getVisibility() == View.VISIBLE;
    }

    public void onTabsUpdated() {
        setTabCount(webFragment.getTabCount());
    }

    public void setTabCount(int count) {
        tabCountButton.setText(String.valueOf(count));
    }

    public void setCurrentTabIndex(int index) {
        currentTabIndex = index;
        WebView webView = getCurrentWebView();
        // The bar shows the host that HostBlocklist.extractHost takes from the URL. It is blank
        // for local file: pages, such as the start page, and before any URL is set.
        updateSearchBar(webView.getUrl() == null || webView.getUrl().startsWith("file:") ? ""
                : HostBlocklist.extractHost(webView.getUrl()));
    }

    public void showVideoView(View view) {
        // The custom video view covers the page and the toolbar is hidden. exitFullscreen reverses
        // both and drops the view.
        videoHolder.addView(view);
        videoHolder.setVisibility(View.VISIBLE);
        toolbarLayout.setVisibility(View.GONE);
    }

    public void exitFullscreen() {
        videoHolder.removeAllViews();
        videoHolder.setVisibility(View.GONE);
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    public CookieManager getCookieManager() {
        return CookieManager.getInstance();
    }

    public String getSearchEngineUrl() {
        // go appends the encoded query directly after "q=".
        return "https://www.google.com/search?q=";
    }

    public int getSearchEngineIndex() {
        return 0;
    }

    /**
     * The saved bookmarks of the current mode, normal or private.
     */
    public static ParseQuery<HistoryItem> modeItems(Context context) {
        // Reads only the local datastore, not the server.
        ParseQuery<HistoryItem> query = HistoryItem.createQuery();
        query.fromLocalDatastore();
        // The encrypted column selects private items while the manager is private, and normal ones
        // otherwise.
        query.whereEqualTo("encrypted", BrowserManager.getInstance(context).privateMode);
        return query;
    }

    /**
     * Toggles the bookmark of a page: removes the saved item with this url of the current mode,
     * or saves a new one.
     */
    public static class HistoryMatchTask implements FindCallback<HistoryItem> {
        public final TabViewActivity activity;
        public final String url;
        public final String title;

        public HistoryMatchTask(TabViewActivity activity, String url, String title) {
            this.activity = activity;
            this.url = url;
            // A missing or empty title falls back to the page's host.
            this.title = title == null || title.isEmpty() ? HostBlocklist.extractHost(url) : title;
        }

        public void execute() {
            // The query runs off the main thread, and done receives the result.
            modeItems(activity).findInBackground(this);
        }

        @Override
        public void done(List<HistoryItem> items, ParseException e) {
            // A failed query does nothing, and so does a page without a URL.
            if (e != null || url == null) {
                return;
            }
            final BrowserManager manager = BrowserManager.getInstance(activity);
            String password = manager.getPassword();
            List<HistoryItem> matches = new ArrayList<>();
            for (HistoryItem item : items) {
                // Private items hold the URL encrypted, so each one is decrypted with the current
                // password before it is compared with the plain page URL.
                if (url.equals(item.isEncrypted() ? Crypto.decrypt(item.getUrl(), password) : item.getUrl())) {
                    matches.add(item);
                }
            }
            // Any match means the page is already bookmarked. All matches, duplicates included,
            // are unpinned and nothing new is saved.
            if (!matches.isEmpty()) {
                ParseObject.unpinAllInBackground("session_group", matches, new ClearTabCallback(this));
                return;
            }
            HistoryItem item = new HistoryItem();
            item.setEncrypted(manager.privateMode);
            // In private mode the URL and title are encrypted with the manager's password,
            // mirroring the decryption in the match loop.
            item.setUrl(manager.privateMode ? Crypto.encrypt(url, password) : url);
            item.setTitle(manager.privateMode ? Crypto.encrypt(title, password) : title);
            item.setUploaded(false);
            item.setUser(ParseUser.getCurrentUser());
            // Pinned under the same "session_group" label that removal and ClearSessionTask unpin
            // from.
            item.pinInBackground("session_group", new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // Runs whatever the outcome of the pin, refreshing the bookmark list and then
                    // the button state.
                    manager.refreshBookmarks();
                    activity.updateNavigationButtons();
                }
            });
        }
    }

    /**
     * Clears the current mode's session: its history rows and its saved bookmarks.
     */
    public static class ClearSessionTask implements FindCallback<HistoryItem> {
        public final TabViewActivity activity;

        public ClearSessionTask(TabViewActivity activity) {
            this.activity = activity;
        }

        public void execute() {
            BrowserManager manager = BrowserManager.getInstance(activity);
            // This mode's history rows are deleted and the history view refreshed first. The
            // bookmarks follow through the background query.
            manager.database.deleteEncryptedHistory(manager.privateMode);
            manager.refreshHistory();
            modeItems(activity).findInBackground(this);
        }

        @Override
        public void done(List<HistoryItem> items, ParseException e) {
            // If the query fails, the bookmarks are left pinned.
            if (e == null) {
                ParseObject.unpinAllInBackground("session_group", items, new ClearSessionCallback(this));
            }
        }
    }
}
