/*
 * Tests the main browsing screen by working its views and by calling, by hand, the WebViewClient
 * and WebChromeClient the activity installed, which stand in for page events. Text goes in through
 * the search bar, and buttons are pressed by id. The drawer lists fill in the background, so
 * rows() polls through TestSupport.waitFor, calling Parse.flushForTests each time, until the
 * expected rows are laid out and filled. restart() reruns the application's onCreate and clears
 * the BrowserManager singleton, so the bookmark and note tests can check what survives.
 */
package com.pelviza.mintbrowser;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import app.browser.ui.BrowserManager;
import app.browser.ui.HistoryFragment;

import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: browse, tabs, history, bookmarks and notes.
 */
public class MainScreenTest extends BrowserTest {

    /**
     * Sets the text and fires IME_ACTION_GO, as the keyboard's Go key would, so the bar's
     * editor-action handling runs.
     */
    static void enter(TabViewActivity activity, String text) {
        AutoCompleteTextView bar = activity.findViewById(R.id.search_bar);
        bar.setText(text);
        bar.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    /** What the engine does when a page has loaded. */
    static void finishPage(TabViewActivity activity, String title) {
        // The finished event comes before the title, in the order an engine sends them; the short
        // settle lets posted UI updates run.
        WebView webView = activity.getCurrentWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        TestSupport.settle(100);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ListView list(TabViewActivity activity, int drawer) {
        // The list is looked up inside the given drawer, so the lists of the two drawers are never
        // confused.
        return (ListView) activity.findViewById(drawer).findViewById(android.R.id.list);
    }

    /** Waits for the list's rows (after its headers) to show and be filled, each on its own. */
    static ListView rows(TabViewActivity activity, int drawer, int headers, int count) {
        TestSupport.waitFor(() -> {
            Parse.flushForTests();
            ListView list = list(activity, drawer);
            // getCount counts adapter items and getChildCount counts laid-out views; both must
            // reach headers plus count, so with 2 headers and 2 entries both must be 4.
            if (list == null || list.getCount() != headers + count || list.getChildCount() < headers + count) {
                return false;
            }
            for (int i = headers; i < headers + count; i++) {
                // A row can be laid out before its text is bound, so each data row's text1 must be
                // non-empty; with 2 headers, children 2 and 3 are checked.
                if (text(list.getChildAt(i), android.R.id.text1).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        // Looks the list up again instead of keeping the one seen inside the wait.
        return list(activity, drawer);
    }

    @Test
    public void browse() {
        TabViewActivity activity = openMain();
        WebView webView = activity.getCurrentWebView();
        assertEquals("file:///android_asset/quickstart.html", webView.getUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        // Once the quickstart page finishes, the activity loads a javascript: URL that calls init
        // with the search prefix, and getUrl reports that URL.
        assertEquals("javascript:init('https://www.google.com/search?q=', 0, false);", webView.getUrl());

        enter(activity, "example.com/page");
        assertEquals("http://example.com/page", webView.getUrl());
        finishPage(activity, "Example");
        // After the page finishes, the bar shows only the host, not the full URL.
        assertEquals("example.com", ((TextView) activity.findViewById(R.id.search_bar)).getText().toString());

        enter(activity, "web browser");
        // Text with a space is searched instead: it is appended to the search prefix, with the
        // space encoded as +.
        assertEquals("https://www.google.com/search?q=web+browser", webView.getUrl());

        // The shadow reports no back history until told otherwise, and the back button only goes
        // back when there is some.
        shadowOf(webView).setCanGoBack(true);
        click(activity, R.id.back_button);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        click(activity, R.id.clear_button);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // With a load started, the clear button no longer reloads, so the count stays at the 1
        // from the idle press.
        client.onPageStarted(webView, webView.getUrl(), null);
        click(activity, R.id.clear_button);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void tabs() {
        TabViewActivity activity = openMain();
        WebView first = activity.getCurrentWebView();
        click(activity, R.id.new_tab_button);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tab_count_button)).getText().toString());
        assertNotSame(first, activity.getCurrentWebView());
        // Tapping the tab count switches to the first tab; closing it then leaves one tab, showing
        // the other WebView.
        click(activity, R.id.tab_count_button);
        assertSame(first, activity.getCurrentWebView());
        click(activity, R.id.close_tab_button);
        assertEquals("1", ((TextView) activity.findViewById(R.id.tab_count_button)).getText().toString());
        assertNotSame(first, activity.getCurrentWebView());

        WebView webView = activity.getCurrentWebView();
        enter(activity, "example.com");
        // A faked anchor hit test stands in for a long press on a link; item 1 of the menu copies
        // the link, and item 0 opens it in a new tab.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/link"));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        chooseItem(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.com/link", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        chooseItem(0);
        assertEquals("2", ((TextView) activity.findViewById(R.id.tab_count_button)).getText().toString());
        assertEquals("http://example.com/link", activity.getCurrentWebView().getUrl());

        // A window the page opens gets a new tab, handed to the page's request.
        WebView opener = activity.getCurrentWebView();
        // onCreateWindow must put the new WebView into the message's transport and return true to
        // take the request.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message window = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, false, window));
        assertEquals("3", ((TextView) activity.findViewById(R.id.tab_count_button)).getText().toString());
        assertSame(activity.getCurrentWebView(), transport.getWebView());
    }

    @Test
    public void history() {
        TabViewActivity activity = openMain();
        enter(activity, "example.com");
        finishPage(activity, "Example");
        enter(activity, "example.org");
        finishPage(activity, "Org");
        click(activity, R.id.bookmarks_button);
        ListView bookmarks = list(activity, R.id.drawer);
        // The drawer opens on bookmarks with two header rows: a plain text row and a row holding
        // the history button.
        assertEquals("View bookmarks", ((TextView) bookmarks.getChildAt(0)).getText().toString());
        assertEquals("View history", text(bookmarks.getChildAt(1), R.id.history_button));
        bookmarks.getChildAt(1).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("a_fragn_list") instanceof HistoryFragment);

        // Newest visit first: Org sits at position 2 and example.com at 3.
        ListView list = rows(activity, R.id.drawer, 2, 2);
        assertEquals("Org", text(list.getChildAt(2), android.R.id.text1));
        assertEquals("example.com", text(list.getChildAt(3), android.R.id.text2));
        // Clicking a history row loads its URL and closes the drawer.
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        TestSupport.waitFor(() -> "http://example.com".equals(activity.getCurrentWebView().getUrl()));
        assertFalse(shown(activity, R.id.drawer));

        click(activity, R.id.bookmarks_button);
        // Long-pressing row 2 and choosing item 0 removes that entry, leaving Example; choosing
        // item 1 on that row then leaves no rows.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        chooseItem(0);
        list = rows(activity, R.id.drawer, 2, 1);
        assertEquals("Example", text(list.getChildAt(2), android.R.id.text1));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        chooseItem(1);
        rows(activity, R.id.drawer, 2, 0);
    }

    /** The app process starts again: the application, its datastore and the main screen. */
    static TabViewActivity restart() {
        // The application's onCreate runs again, and with the singleton cleared the next
        // getInstance builds a fresh manager.
        Parse.flushForTests();
        RuntimeEnvironment.getApplication().onCreate();
        BrowserManager.instance = null;
        return openMain();
    }

    @Test
    public void bookmarks() {
        TabViewActivity first = openMain();
        enter(first, "example.com");
        finishPage(first, "Example");
        click(first, R.id.favorite_button);
        // The button turns selected only once the bookmark has been saved, so the test waits for
        // it.
        TestSupport.waitFor(() -> first.findViewById(R.id.favorite_button).isSelected());

        // The bookmark is listed again after a restart.
        TabViewActivity activity = restart();
        click(activity, R.id.bookmarks_button);
        ListView list = rows(activity, R.id.drawer, 2, 1);
        assertEquals("example.com", text(list.getChildAt(2), android.R.id.text2));
        enter(activity, "example.org");
        click(activity, R.id.bookmarks_button);
        // A row whose url is still loading opens nothing.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getItemIdAtPosition(2));
        assertEquals("http://example.org", activity.getCurrentWebView().getUrl());
        // Only the laid-out row, whose URL has been filled, opens its page.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertEquals("http://example.com", activity.getCurrentWebView().getUrl());

        // The favourite button takes the bookmark off again.
        click(activity, R.id.favorite_button);
        TestSupport.waitFor(() -> {
            Parse.flushForTests();
            // Both the button state and the local datastore must show the bookmark gone.
            return !activity.findViewById(R.id.favorite_button).isSelected() && savedBookmarks().isEmpty();
        });
        click(activity, R.id.favorite_button);
        click(activity, R.id.bookmarks_button);
        list = rows(activity, R.id.drawer, 2, 1);
        // Deleting from the long-press menu empties both the list and the datastore.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 0);
        chooseItem(0);
        rows(activity, R.id.drawer, 2, 0);
        assertTrue(savedBookmarks().isEmpty());
    }

    static List<HistoryItem> savedBookmarks() {
        // The callback's result is put into a list so the lambda can see it; the wait ends once
        // the callback has run.
        List<List<HistoryItem>> found = new ArrayList<>();
        ParseQuery<HistoryItem> query = HistoryItem.createQuery();
        // The query reads every HistoryItem pinned locally, not a server copy.
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<HistoryItem>() {
            @Override
            public void done(List<HistoryItem> items, ParseException e) {
                found.add(items);
            }
        });
        TestSupport.waitFor(() -> !found.isEmpty());
        return found.get(0);
    }

    @Test
    public void notes() {
        TabViewActivity activity = openMain();
        click(activity, R.id.notes_button);
        click(activity, R.id.create_note_button);
        type(activity, R.id.note_body, "Shopping\nmilk");
        click(activity, R.id.save_note_button);
        ListView list = rows(activity, R.id.drawer2, 0, 1);
        // The row shows the whole body, line break included.
        assertEquals("Shopping\nmilk", text(list.getChildAt(0), android.R.id.text1));
        // The note is listed again after a restart.
        TabViewActivity again = restart();
        click(again, R.id.notes_button);
        list = rows(again, R.id.drawer2, 0, 1);

        // Clicking the row opens the saved note in the editor; saving the edit replaces the row,
        // so the count stays 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.waitFor(() -> {
            Parse.flushForTests();
            return "Shopping\nmilk".equals(((TextView) again.findViewById(R.id.note_body)).getText().toString());
        });
        type(again, R.id.note_body, "Shopping\nbread");
        click(again, R.id.save_note_button);
        list = rows(again, R.id.drawer2, 0, 1);
        assertEquals("Shopping\nbread", text(list.getChildAt(0), android.R.id.text1));

        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        chooseItem(0);
        rows(again, R.id.drawer2, 0, 0);
    }
}
