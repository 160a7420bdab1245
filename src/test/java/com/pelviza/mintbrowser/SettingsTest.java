/*
 * Drives the browser's settings screen inside Robolectric and checks what each preference does,
 * then checks that the main screen's web view takes up saved preferences when it resumes.
 * openSettings taps the menu item and builds the activity from the intent it started, and screen
 * reads whichever fragment fills the frame. click and change call a preference's own listeners
 * directly, so the listeners' return values and side effects are what gets tested. StockBookmarks,
 * registered under the browser authority, serves two rows for the import check.
 */
package com.pelviza.mintbrowser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.browser.ui.LicenseFragment;
import app.browser.ui.MaterialLicenseFragment;
import app.browser.ui.SettingsPreferenceFragment;

import com.parse.Parse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends BrowserTest {

    /** The system browser's bookmarks, as the stock provider at content://browser serves them. */
    public static class StockBookmarks extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores every argument and returns two rows: a full bookmark, and one with no title and
         * an empty url.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"title", "url", "bookmark"});
            c.addRow(new Object[]{"Example", "http://example.com/", 1});
            c.addRow(new Object[]{null, "", 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static SettingsActivity openSettings(TabViewActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        // The settings activity is built from the intent the menu click started, not from a bare
        // one.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.settle(50);
        return settings;
    }

    static PreferenceFragment screen(SettingsActivity settings) {
        // The fragment changes as the licence screens are pushed and popped, so callers read it
        // again after each step.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    static void click(PreferenceFragment fragment, String key) {
        Preference pref = fragment.findPreference(key);
        // Calls the listener directly rather than clicking, so a preference with no click listener
        // ends in a NullPointerException.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        TestSupport.settle(50);
    }

    static boolean change(PreferenceFragment fragment, String key, Object value) {
        Preference pref = fragment.findPreference(key);
        // Returns the listener's verdict; false means the preference refuses the new value and it
        // is not saved.
        return pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
    }

    static String string(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    @Test
    public void preferencesDoWhatTheirCodeSays() throws Exception {
        // Stored as on before the screen opens, so the test can see the fragment clear it when the
        // permission is not held.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("location_access_preference", true).commit();
        SettingsActivity settings = openSettings(openMain());
        SettingsPreferenceFragment prefs = (SettingsPreferenceFragment) screen(settings);

        // Tor: refused while Orbot is missing, accepted (and Orbot asked to start) once it is installed.
        assertFalse(change(prefs, "use_tor_preference", true));
        assertEquals(string(R.string.unable_start_tor), ShadowToast.getTextOfLatestToast());
        PackageInfo orbot = new PackageInfo();
        orbot.packageName = "org.torproject.android";
        // A PackageInfo carrying only the package name is enough for the installed check to pass.
        shadowOf(settings.getPackageManager()).installPackage(orbot);
        assertTrue(change(prefs, "use_tor_preference", true));
        assertEquals("org.torproject.android.intent.action.START",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // Flash cannot be turned on without the Flash player; location was cleared without the permission.
        assertFalse(prefs.findPreference("enable_flash_preference").isEnabled());
        // Both the checkbox and the stored value are off, so the fragment wrote false back and did
        // not only change the view.
        assertFalse(((CheckBoxPreference) prefs.findPreference("location_access_preference")).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("location_access_preference", true));
        // Turning it on asks for the permission first; the grant checks it.
        assertFalse(change(prefs, "location_access_preference", true));
        assertEquals("android.permission.ACCESS_FINE_LOCATION", shadowOf(settings).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        // Request code 0 with a result of 0, which is PERMISSION_GRANTED, turns the checkbox on
        // from the result handler.
        prefs.onRequestPermissionsResult(0, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{0});
        assertTrue(((CheckBoxPreference) prefs.findPreference("location_access_preference")).isChecked());

        // Full screen needs a restart, which the toast tells the user; the second test shows it
        // applying to the next main screen.
        click(prefs, "full_screen_preference");
        assertEquals(string(R.string.please_restart), ShadowToast.getTextOfLatestToast());

        // Import of stock bookmarks: none without the browser's provider, then the rows with a url.
        click(prefs, "import_stock_bookmarks_preference");
        assertEquals(string(R.string.no_stock_bookmarks), ShadowToast.getTextOfLatestToast());
        Robolectric.setupContentProvider(StockBookmarks.class, "browser");
        click(prefs, "import_stock_bookmarks_preference");
        assertEquals(string(R.string.imported_bookmarks), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) { Parse.flushForTests(); TestSupport.settle(50); }
        bolts.Task<List<HistoryItem>> saved = HistoryItem.createQuery().fromLocalDatastore().findInBackground(null);
        Parse.flushForTests();
        // Only one item is saved: the row with no title and an empty url is dropped, and the
        // example row keeps its title and url.
        assertEquals(1, saved.getResult().size());
        assertEquals("http://example.com/", saved.getResult().get(0).getUrl());
        assertEquals("Example", saved.getResult().get(0).getTitle());

        // Licences: the list, material-intro's page, and back step by step to settings, then out.
        click(prefs, "license_preference");
        PreferenceFragment licences = screen(settings);
        assertTrue(licences instanceof LicenseFragment);
        click(licences, "materialintro_license");
        assertTrue(screen(settings) instanceof MaterialLicenseFragment);
        settings.onBackPressed();
        TestSupport.settle(50);
        assertTrue(screen(settings) instanceof LicenseFragment);
        settings.onBackPressed();
        TestSupport.settle(50);
        assertTrue(screen(settings) instanceof SettingsPreferenceFragment);
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void webViewFollowsPreferencesWhenMainScreenResumes() {
        // The controller is kept so the test can pause, stop, restart and resume the main screen
        // later.
        ActivityController<TabViewActivity> controller = open(TabViewActivity.class);
        TabViewActivity main = controller.get();
        WebSettings web = main.getCurrentWebView().getSettings();
        // Defaults before any change: JavaScript on and a hardware layer.
        assertTrue(web.getJavaScriptEnabled());
        assertEquals(View.LAYER_TYPE_HARDWARE, main.getCurrentWebView().getLayerType());

        SettingsActivity settings = openSettings(main);
        // The main screen is paused and stopped as it would be under settings, so the later
        // restart and resume is where the new values must be applied.
        controller.pause().stop();
        PreferenceFragment prefs = screen(settings);
        ((CheckBoxPreference) prefs.findPreference("javascript_enabled_preference")).setChecked(false);
        ((CheckBoxPreference) prefs.findPreference("cookies_enabled_preference")).setChecked(false);
        ((CheckBoxPreference) prefs.findPreference("night_mode_preference")).setChecked(true);
        ((CheckBoxPreference) prefs.findPreference("full_screen_preference")).setChecked(true);
        ((android.preference.ListPreference) prefs.findPreference("user_agent_preference")).setValue("1");
        settings.onBackPressed();
        // The same activity comes back; no new main screen is created, so the values must be
        // applied on resume.
        controller.restart().resume();
        TestSupport.settle(50);

        WebView webView = main.getCurrentWebView();
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().contains("Windows NT"));
        // Cookies are a process-wide CookieManager setting rather than a WebSettings one, so they
        // are checked there.
        assertFalse(CookieManager.getInstance().acceptCookie());
        // Night mode renders the page through an inverting colour filter on a hardware layer.
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());
        // The layer paint is a private field of View, so reflection reads it to reach the colour
        // filter.
        android.graphics.Paint layerPaint = org.robolectric.util.ReflectionHelpers.getField(webView, "mLayerPaint");
        assertTrue(layerPaint.getColorFilter() instanceof ColorMatrixColorFilter);
        // A new tab keeps JavaScript off, as the preference says.
        click(main, R.id.new_tab_button);
        assertFalse(main.getCurrentWebView().getSettings().getJavaScriptEnabled());
        // Full screen applies to the next screen that opens.
        TabViewActivity next = openMain();
        // Tested with a bitwise and, since other window flags may be set as well.
        assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
