/*
 * Checks the browser's web callbacks without a real WebView: each test takes the WebViewClient or
 * WebChromeClient installed on the current tab through Robolectric shadows and calls its methods
 * directly with hand-built URLs, requests, prompts and activity results, then checks the intents
 * started, the views shown or the answers returned. Preferences are written before the callback
 * that reads them, and the FileChooserParams shadow below supplies the result parsing that the
 * platform WebView would do.
 */
package com.pelviza.mintbrowser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.design.internal.SnackbarContentLayout;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the parseResult shadow for every test in this class.
 */
@Config(shadows = WebFeaturesTest.DeviceFileChooserParams.class)
public class WebFeaturesTest extends BrowserTest {

    /** The device's WebView reads the picked file from the result; Robolectric has no WebView provider. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class DeviceFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Gives null for a cancelled pick, a missing intent or an intent without data;
            // otherwise an array holding only the intent's data Uri.
            return resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                    ? null : new Uri[]{data.getData()};
        }
    }

    static void setPref(String key, boolean value) {
        // commit writes synchronously, so the next callback already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, value).commit();
    }

    static WebViewClient client(TabViewActivity main) {
        return shadowOf(main.getCurrentWebView()).getWebViewClient();
    }

    static WebChromeClient chrome(TabViewActivity main) {
        return shadowOf(main.getCurrentWebView()).getWebChromeClient();
    }

    static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture and no headers, for the request-taking overloads;
        // the tests call both the String and the request form of each callback.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void listedAdHostGetsAnEmptyAnswer() throws Exception {
        // Only a paying user may switch ad blocking on in Settings.
        TabViewActivity main = openMain();
        assertFalse(SettingsTest.screen(SettingsTest.openSettings(main)).findPreference("block_ads_preference").isEnabled());
        // The activity and its settings are opened again after the static flag is set, and the
        // preference is then enabled.
        TabViewActivity.plusUser = true;
        main = openMain();
        CheckBoxPreference blockAds = (CheckBoxPreference) SettingsTest.screen(SettingsTest.openSettings(main))
                .findPreference("block_ads_preference");
        assertTrue(blockAds.isEnabled());
        blockAds.setChecked(true);
        WebView view = main.getCurrentWebView();
        WebViewClient client = client(main);
        // The list loads in the background; a listed host is answered with nothing once it is in.
        TestSupport.waitFor(() -> client.shouldInterceptRequest(view, "https://ads.doubleclick.net/banner.js") != null);
        // The host given in mixed case is still blocked; the answer is text/plain with an empty
        // body, so the first read() returns -1.
        WebResourceResponse blocked = client.shouldInterceptRequest(view, request("https://Pagead2.GoogleSyndication.com/x.js"));
        assertEquals("text/plain", blocked.getMimeType());
        assertEquals(-1, blocked.getData().read());
        // A path containing ads on an unlisted host and an ordinary page both load, so matching
        // goes by host, not path.
        assertNull(client.shouldInterceptRequest(view, "https://example.com/ads.js"));
        assertNull(client.shouldInterceptRequest(view, request("https://example.com/page")));
        // With ad blocking off the same host loads.
        setPref("block_ads_preference", false);
        assertNull(client.shouldInterceptRequest(view, "https://ads.doubleclick.net/banner.js"));
    }

    @Test
    public void geolocationPromptAsksAndAllowsThroughTheSnackbar() {
        setPref("location_access_preference", true);
        // Location is allowed in three places before the page asks: the browser preference, the
        // app permission and an enabled GPS provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TabViewActivity main = openMain();
        main.go("maps.example.com");
        String[] granted = new String[1];
        // The callback joins origin, allow and retain into one string, so a single assertion
        // checks all three.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted[0] = origin + allow + retain;
        chrome(main).onGeolocationPermissionsShowPrompt("http://maps.example.com", callback);
        // Runs the main looper so the bar is on screen before it is looked up.
        TestSupport.settle(50);
        // The bar is found through its message view, whose parent is the layout holding the
        // message and the action.
        SnackbarContentLayout bar = (SnackbarContentLayout) main.getWindow().getDecorView()
                .findViewById(android.R.id.message).getParent();
        // The message is the origin, a space, then the location_request text.
        assertEquals("http://maps.example.com " + main.getString(R.string.location_request), bar.getMessageView().getText().toString());
        assertEquals(main.getString(R.string.accept), bar.getActionView().getText().toString());
        assertNull(granted[0]);

        bar.getActionView().performClick();
        TestSupport.settle(50);
        // Both flags true: access is allowed and retained for this origin; tapping the action also
        // removes the bar.
        assertEquals("http://maps.example.comtruetrue", granted[0]);
        assertNull(main.getWindow().getDecorView().findViewById(android.R.id.message));
    }

    @Test
    public void fullScreenVideoShowsInTheHolderAndBackExits() {
        TabViewActivity main = openMain();
        View video = new View(main);
        boolean[] hidden = new boolean[1];
        // The custom view goes into videoHolder while the toolbar hides; the callback records when
        // the page is told to leave full screen.
        chrome(main).onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(shown(main, R.id.video_holder));
        assertEquals(video, main.videoHolder.getChildAt(0));
        assertFalse(shown(main, R.id.toolbar_layout));

        // Back ends full screen instead of closing the activity.
        main.onBackPressed();
        assertFalse(shown(main, R.id.video_holder));
        assertEquals(0, main.videoHolder.getChildCount());
        assertTrue(shown(main, R.id.toolbar_layout));
        assertTrue(hidden[0]);
        assertFalse(main.isFinishing());
    }

    @Test
    public void fileChooserResultReachesThePage() {
        TabViewActivity main = openMain();
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            }
        };
        // Returning true tells the page the chooser is handled; the chooser intent is started for
        // a result.
        assertTrue(chrome(main).onShowFileChooser(main.getCurrentWebView(), callback, params));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertNull(chosen[0]);

        // A cancelled pick is answered with nothing at once.
        chosen[0] = new Uri[0];
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
        // Opening the chooser again starts a new pick without calling the callback yet.
        assertTrue(chrome(main).onShowFileChooser(main.getCurrentWebView(), callback, params));
        assertNull(chosen[0]);
        started = shadowOf(main).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK intent carrying a Uri comes back through parseResult as a one-element array.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
    }

    @Test
    public void mailtoAndIntentLinksOpenTheirApps() {
        TabViewActivity main = openMain();
        WebView view = main.getCurrentWebView();
        WebViewClient client = client(main);

        // true means the browser handled the link itself, here by starting an ACTION_SENDTO intent
        // with the mailto address as data.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:someone@example.com"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:someone@example.com", mail.getDataString());

        // An intent URI naming scheme zxing, a package and a percent-encoded fallback address.
        String scan = "intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;"
                + "S.browser_fallback_url=https%3A%2F%2Fexample.com%2Fscanner;end";
        assertTrue(client.shouldOverrideUrlLoading(view, request(scan)));
        Intent app = shadowOf(main).getNextStartedActivity();
        assertEquals("zxing://scan/", app.getDataString());
        assertEquals("com.google.zxing.client.android", app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(app.getComponent());
        // Without the app installed the page's fallback address loads instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, scan));
        // The fallback address is decoded and loaded in the current tab.
        assertEquals("https://example.com/scanner", view.getUrl());
        // Without a mail app a mail link leaves the page as it is.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:someone@example.com"));
        assertTrue(client.shouldOverrideUrlLoading(view, request("mailto:someone@example.com")));
        // The URL is still the fallback one, so neither mail link changed the page.
        assertEquals("https://example.com/scanner", view.getUrl());
        // Ordinary links stay in the browser.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
    }

    @Test
    public void nightModeInvertsPageImagesWhenThePageFinishes() {
        TabViewActivity main = openMain();
        main.go("example.com");
        WebView view = main.getCurrentWebView();
        client(main).onPageFinished(view, view.getUrl());
        // With night mode off, no script runs when a page finishes.
        assertNull(shadowOf(view).getLastEvaluatedJavascript());

        setPref("night_mode_preference", true);
        client(main).onPageFinished(view, view.getUrl());
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("-webkit-filter:invert(100%)"));
    }
}
