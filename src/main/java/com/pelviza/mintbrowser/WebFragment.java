/*
 * Runs a tabbed web browser inside one fragment. An ItemGroup holds the tabs, and the tab made
 * active by switchTab supplies the webView field shown in webViewContainer. switchTab pauses the
 * outgoing view, attaches the incoming one and runs configureWebView. That installs long-press
 * menus, WebSettings, a WebViewClient for page events, host blocking and external schemes, plus
 * the shared WebChromeClient built in onCreateView. Page titles feed history, encrypted when a
 * password applies, via HistoryRecordTask. File choosers, downloads and geolocation go out and
 * return through activity results, permission results and a snackbar, and default
 * SharedPreferences decide night mode, user agent, JavaScript, cookies, location and blocking
 * whenever settings are applied.
 */
package com.pelviza.mintbrowser;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.internal.SnackbarContentLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.browser.ui.BrowserManager;
import app.browser.ui.Crypto;
import app.browser.ui.DownloadHelper;
import app.browser.ui.HostBlocklist;
import app.browser.ui.Item;
import app.browser.ui.ItemGroup;
import app.browser.ui.SessionDatabase;
import app.browser.ui.TorManager;

import java.io.ByteArrayInputStream;

public class WebFragment extends Fragment {

    /**
     * A 4x5 ColorMatrix in row order, where each output channel is the sum of the row's four
     * weights times R, G, B, A plus the fifth offset. For example, a pixel of R=200, G=30, B=0
     * becomes R=55, G=225, B=255, and alpha passes through unchanged.
     */
    public static final float[] NIGHT_MODE_MATRIX = { -1.0f, 0, 0, 0, 255f,  // R = 255 - R
            0, -1.0f, 0, 0, 255f,  // G = 255 - G
            0, 0, -1.0f, 0, 255f,  // B = 255 - B
            0, 0, 0, 1.0f, 0           // A = A
    };

    /**
     * The WebView of the active tab, reassigned by switchTab; most handlers in this class read
     * this field rather than their own view argument.
     */
    public WebView webView;
    public FrameLayout webViewContainer = null;
    /**
     * Pending chooser result for request code 0, answered with a single Uri in onActivityResult.
     */
    public ValueCallback<Uri> fileUploadCallback;
    /**
     * Pending chooser result for request code 2, set in onShowFileChooser and answered with a Uri
     * array or null in onActivityResult.
     */
    public ValueCallback<Uri[]> fileUploadCallbacks;
    /**
     * Kept from onShowCustomView so that onHideCustomView can tell the WebView that the
     * full-screen view is gone.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Settings object of the most recently configured view; applyWebSettings writes to this field,
     * not to the settings of the view it is passed.
     */
    public WebSettings webSettings;
    public ProgressBar progressBar;
    public WebChromeClient webChromeClient;
    public String[] linkMenuItems;
    public String[] imageMenuItems;

    /**
     * Saved by onPause and read back by onActivityCreated when the fragment is recreated.
     */
    public Bundle tabState = null;

    public ItemGroup tabManager;

    public Paint nightModePaint;

    public DownloadHelper downloadHelper;

    /**
     * Must be set through setPrivateMode before onCreate runs, because onCreate hands it to
     * BrowserManager and the ItemGroup constructor.
     */
    public boolean privateMode;
    /**
     * When true, the next onReceivedTitle skips its history and search-bar work; that method
     * clears it afterwards, so one set suppresses one title.
     */
    public boolean skipTitleUpdate;
    /**
     * True between onPageStarted and onPageFinished of the configured views.
     */
    public boolean pageLoading;

    /**
     * URL waiting for the storage permission; the empty string means none is waiting.
     */
    public String pendingDownloadUrl = "";
    public String initialUrl;

    /**
     * Draws the visible part of the active view at quarter size into a canvas that the current tab
     * creates. For a 1080x1920 view the canvas is 270x480, and zoomLevel becomes 480/270, about
     * 1.78. The view must already have been laid out, because a zero width gives a zero scale and
     * the method returns before touching the tab.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void updateThumbnail() {

        if (webView == null) {
            return;
        }

        float newTextScale = webView.getWidth() / 4.0f;

        if (newTextScale <= 0) {
            return;
        }

        BrowserManager.getInstance(getActivity()).textScale = newTextScale;

        float thumbnailHeight = webView.getHeight() / 4.0f;
        BrowserManager.getInstance(getActivity()).setTextScale(thumbnailHeight);
        BrowserManager.getInstance(getActivity()).zoomLevel = thumbnailHeight / newTextScale;

        Item currentTab = getCurrentTab();
        Canvas canvas = currentTab.createCanvas((int) newTextScale, (int) thumbnailHeight);

        float scrollX = webView.getScrollX();
        float scrollY = webView.getScrollY();
        // translate followed by scale about the scroll point maps page point p to 0.25*(p -
        // scroll). A view scrolled to y=400 therefore has its visible top drawn at canvas y=0;
        // restoring the save count leaves the canvas clean for later use.
        int saveCount = canvas.save();
        canvas.translate(-scrollX, -scrollY);
        canvas.scale(0.25f, 0.25f, scrollX, scrollY);
        webView.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Returns 0 on an empty list without removing anything. Otherwise it removes the given
     * position and returns it, and an out-of-range index throws from List.remove.
     */
    public int removeTab(int index) {
        if (tabManager.items.size() == 0) {
            return 0;
        }
        tabManager.items.remove(index);
        return index;
    }

    /**
     * setRetainInstance(true) keeps this fragment object, with its tab list and WebViews, across
     * activity recreation, so its fields outlive a configuration change.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        skipTitleUpdate = false;

        // Pushes the private flag into the shared BrowserManager before the tab group is built
        // with the same flag.
        BrowserManager.getInstance(getActivity()).setPrivateMode(privateMode);

        nightModePaint = new Paint();
        tabManager = new ItemGroup(getActivity(), privateMode);
    }

    /**
     * Builds the long-press menu labels, finds the container and, when arguments are present,
     * creates the first tab and gives it content. Saved state takes precedence over the URL
     * argument. The method also sets up the shared DownloadHelper and builds the WebChromeClient
     * that configureWebView later installs on each tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_web, container, false);

        // Label order must match the case numbers in showLinkDialog: 0 opens a new tab, 1 copies
        // the link.
        linkMenuItems = new String[]{
                getActivity().getString(R.string.open_new_tab),
                getActivity().getString(R.string.copy_link_url)};

        // Label order must match the case numbers in showImageDialog: 0 new tab, 1 copy, 2 save.
        imageMenuItems = new String[]{
                getActivity().getString(R.string.open_new_tab),
                getActivity().getString(R.string.copy_image_url),
                getActivity().getString(R.string.save_image)};

        webViewContainer = (FrameLayout) rootView.findViewById(R.id.web_view_container);

        Point size = new Point();
        ((WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getSize(size);
        initialUrl = null;

        Bundle arguments = getArguments();

        // Only with arguments does a first tab get created here. switchTab(addTab(...)) creates
        // it, makes it current and configures it before anything is loaded into it.
        if (arguments != null) {
            if (webView == null) {
                switchTab(addTab(null, null, null));
            }
            String url = arguments.getString("TabViewActivity.url");
            Bundle savedState = arguments.getBundle("WebFragment.tab_state");
            if (url != null && !url.equals("")) {
                initialUrl = url;
            }
            // A fresh start with no saved state loads the URL argument; when that argument was
            // missing or empty, initialUrl is null and loadUrl falls back to the quickstart asset.
            if (savedState == null && savedInstanceState == null) {
                loadUrl(initialUrl);
            }
            // A bundle passed in the arguments wins over the fragment's own saved instance state.
            if (savedState != null) {
                webView.restoreState(savedState);
            } else if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
                webView.copyBackForwardList();
            }

            // A view that still reports no URL after the steps above is pointed at the quickstart
            // page, so a tab never stays blank.
            if (webView.getUrl() == null || webView.getUrl().isEmpty()) {
                loadUrl("file:///android_asset/quickstart.html");
            }
        }

        // One DownloadHelper is shared through its static field and created on first use;
        // configureWebView sets it as each view's download listener.
        if (DownloadHelper.instance == null) {
            DownloadHelper.instance = new DownloadHelper(getActivity());
        }
        downloadHelper = DownloadHelper.instance;

        View.OnTouchListener titleOnTouchListener = new View.OnTouchListener() {
            public float mPreviousY = -1;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                TabViewActivity tabViewActivity = (TabViewActivity) getActivity();
                if (action == MotionEvent.ACTION_DOWN) {
                    mPreviousY = motionEvent.getY();

                    if (motionEvent.getPointerCount() == 1) {
                        float mInitialX;
                        float zoom = WebFragment.this.webView.getScale();
                        mInitialX = motionEvent.getX();
                    }
                }
                else if (action == MotionEvent.ACTION_UP) {
                    if (webView.canScrollVertically(1)) {
                        webView.canScrollVertically(-1);
                    }

                    if (!webView.canScrollVertically(1) && tabViewActivity.getToolbarLayout().getTranslationY() == 0.0f) {
                        return false;
                    }

                    if (mPreviousY != -1 && (mPreviousY - motionEvent.getY()) > 25) {
                        int height = ((TabViewActivity) WebFragment.this.getActivity()).getToolbarLayout().getHeight();
                        tabViewActivity.dismissOverlays();
                        mPreviousY = -1;
                    }
                    else if (mPreviousY != -1 && (mPreviousY - motionEvent.getY()) < -25) {
                        tabViewActivity.dismissOverlays();
                        mPreviousY = -1;
                    }
                }
                return false;
            }
        };

        View.OnTouchListener scrollDetector = new View.OnTouchListener() {

            public float lastY = 0;
            public boolean scrollingDown = true;
            public float currentY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (((TabViewActivity) getActivity()).isPendingAction()) {
                    return false;
                }

                currentY = event.getY();
                if (!(lastY < currentY && !scrollingDown || lastY > currentY && scrollingDown)
                        && lastY != currentY) {
                    lastY = currentY;
                    scrollingDown = !scrollingDown;
                    return false;
                }
                lastY = currentY;

                return true;
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View.OnScrollChangeListener mOnScrollListener = new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    String message = "change in scrolling: " + (scrollY - oldScrollY);
                    TabViewActivity tabViewActivity = (TabViewActivity) getActivity();
                    tabViewActivity.onTabsUpdated();
                }
            };
        }

        // A single client instance serves every tab, because configureWebView installs this same
        // object on each view it configures.
        webChromeClient = new WebChromeClient() {

            @Override
            public Bitmap getDefaultVideoPoster() {
                // The poster is decoded from resources, which needs an attached fragment, so a
                // detached fragment returns null and lets WebView use its default.
                if (getActivity() == null) {
                    return null;
                }
                return BitmapFactory.decodeResource(getResources(),
                        android.R.drawable.spinner_background);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                return super.onConsoleMessage(consoleMessage);
            }

            // The thumbnail is captured first because switchTab below replaces the visible view.
            // The new tab's WebView is handed back through the transport message, and sending that
            // message lets WebView load the requested page into it. Returning true tells WebView
            // that the window was created.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                updateThumbnail();

                // The page's request loads into a new tab whose view has not navigated yet.
                int index = addTab(null, null, new Bundle());
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(getTab(index).webView);
                resultMsg.sendToTarget();
                switchTab(index);
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {

                // The prompt appears only when location is enabled for this fragment and the app
                // already holds fine-location permission; in every other case no snackbar is
                // shown.
                if (isLocationEnabled()) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        showLocationPrompt(webView.getUrl(), origin, callback);
                    }
                }
            }

            // Shows the bar for any progress below 100 and, at exactly 100, resets it to 0 and
            // hides it; intermediate values leave visibility alone.
            public void updateProgress(int progress) {
                if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                if (progress == 100) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }

            // Makes the page view visible again and asks the activity to leave full screen before
            // the WebView is told, through the stored callback, that the custom view is hidden.
            @Override
            public void onHideCustomView() {
                if (webView == null) {
                    return;
                }

                webView.setVisibility(View.VISIBLE);
                ((TabViewActivity) getActivity()).exitFullscreen();

                if (customViewCallback != null) {
                    customViewCallback.onCustomViewHidden();
                }
            }

            // Animates the bar to the new value over 450 ms with deceleration, and only when the
            // animation ends does updateProgress apply the show or hide rules. At 100 the bar
            // therefore reaches the end visibly before it disappears.
            @Override
            public void onProgressChanged(WebView view, final int progress) {
                Animator.AnimatorListener finishListener = new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        updateProgress(progress);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }


                    @Override
                    public void onAnimationStart(Animator animator) {

                    }
                };

                ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
                animation.setDuration(450);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.addListener(finishListener);
                animation.start();
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {

            }

            // Records a history entry for the page and refreshes the search bar. The newest
            // history row is read first so that a revisit of the same URL replaces that row
            // instead of adding a duplicate. The page's title, or an empty string when it has
            // none, is what gets stored.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (title == null || title.isEmpty()) {
                    title = "";
                }

                BrowserManager manager = BrowserManager.getInstance(getActivity());
                // Only the first row of the cursor is read; an empty cursor leaves item null and
                // the comparison URL empty.
                SessionDatabase.HistoryCursor historyCursor = manager.database.queryHistoryCursor(manager.privateMode);
                historyCursor.moveToFirst();

                HistoryItem item = null;
                if (!historyCursor.isAfterLast()) {
                    item = historyCursor.nextHistoryItem();
                }

                historyCursor.close();

                String decryptedUrl = "";

                if (item != null) {
                    decryptedUrl = item.getUrl();
                }

                BrowserManager browserManager = BrowserManager.getInstance(getActivity());
                // Stored URLs count as encrypted only when password protection is on and the
                // password is non-empty, and only then is the stored URL decrypted before
                // comparison.
                boolean isEncrypted;
                if (browserManager.passwordProtected) {
                    isEncrypted = !browserManager.getPassword().isEmpty();
                } else {
                    isEncrypted = false;
                }

                if (isEncrypted && !decryptedUrl.equals("")) {
                    decryptedUrl = Crypto.decrypt(decryptedUrl, BrowserManager.getInstance(getActivity()).getPassword());
                }

                if (!skipTitleUpdate) {
                    // In private mode without an encrypting password, no history is written and
                    // the search bar is not updated.
                    if (privateMode && !isEncrypted) {
                        return;
                    }
                    // Pages with no URL or about:blank are not recorded.
                    if (webView == null || webView.getUrl() == null || webView.getUrl().isEmpty()
                            || webView.getUrl().equals("about:blank")) {
                        return;
                    }

                    // Deleting the matching newest row before inserting means that reloading a
                    // page leaves one entry, moved to the top.
                    if (!decryptedUrl.equals("") && (webView.getUrl().equals(decryptedUrl))) {
                        BrowserManager browser = BrowserManager.getInstance(getActivity());
                        long rowId = item.getId();
                        browser.database.deleteHistory(rowId);
                    }
                    // The URL and title are copied into finals so the background task records the
                    // values seen now, not later values of the view.
                    final String url = webView.getUrl();
                    final String pageTitle = title;
                    Thread historyThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new HistoryRecordTask().execute(url, pageTitle);
                        }
                    });
                    historyThread.start();

                    TabViewActivity tabViewActivity = (TabViewActivity) getActivity();
                    // Only the tab the activity treats as current updates the search bar: empty
                    // for the quickstart page, otherwise the host of the page URL.
                    if (webView == ((TabViewActivity) getActivity()).getCurrentWebView()) {
                        if (WebFragment.this.webView.getUrl().equals("file:///android_asset/quickstart.html")) {
                            tabViewActivity.updateSearchBar("");
                        } else {
                            tabViewActivity.updateSearchBar(HostBlocklist.extractHost(webView.getUrl()));
                        }
                    }
                }
                skipTitleUpdate = false;
            }

            // Hands the full-screen view to the activity and keeps the callback that
            // onHideCustomView needs.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                TabViewActivity tabViewActivity = (TabViewActivity) getActivity();


                tabViewActivity.showVideoView(view);
                customViewCallback = callback;
            }

            // Any chooser still waiting is answered with null first, because a WebView callback
            // left unanswered blocks later file inputs. The intent is started with request code 2,
            // which onActivityResult routes to fileUploadCallbacks. If the intent cannot be
            // created or started, the callback is dropped and false tells WebView that no chooser
            // is open.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                             FileChooserParams fileChooserParams) {

                if (fileUploadCallbacks != null) {
                    fileUploadCallbacks.onReceiveValue(null);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fileUploadCallbacks = valueCallback;

                    try {
                        Intent intent = fileChooserParams.createIntent();
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        fileUploadCallbacks = null;
                        return false;
                    }
                }

                return true;
            }
        };

        return rootView;
    }

    /**
     * Completes the file chooser for whichever request code started it. Code 0 delivers a single
     * Uri and returns without answering when there is none. Code 2 always answers, with null on
     * cancel, so the page's input is released; both paths clear the callback so the next chooser
     * starts fresh.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            Uri result = resultCode != Activity.RESULT_OK && data == null ? null : data.getData();

            if (result == null) {
                return;
            }

            fileUploadCallback.onReceiveValue(result);
            fileUploadCallback = null;
        } else if (requestCode == 2) {
            // parseResult turns the result intent into an array of picked Uris, or null when
            // nothing was picked.
            Uri[] result = resultCode != Activity.RESULT_OK && data == null ? null
                    : WebChromeClient.FileChooserParams.parseResult(resultCode, data);

            if (result == null) {
                fileUploadCallbacks.onReceiveValue(null);
                fileUploadCallbacks = null;
                return;
            }

            fileUploadCallbacks.onReceiveValue(result);
            fileUploadCallbacks = null;
        }
    }

    /**
     * A hardware layer with no paint draws the page unchanged.
     */
    public void setHardwareLayer(WebView webView) {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Every pixel of the view's hardware layer passes through the inverting matrix, so page
     * colours render inverted without changing the page.
     */
    public void setNightMode(WebView webView) {
        nightModePaint.setColorFilter(new ColorMatrixColorFilter(NIGHT_MODE_MATRIX));
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, nightModePaint);
    }

    /**
     * Stops loading and captures a last thumbnail while the view can still draw, then destroys it.
     * When the active tab is the last one in the list, the stored zoom level is set to -1, and the
     * field is cleared so that handlers checking for null return early.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.stopLoading();

        Bundle state = new Bundle();
        webView.saveState(state);

        updateThumbnail();
        webView.setPictureListener(null);
        webView.destroy();

        if (getCurrentTabIndex() == getTabCount() - 1) {
            BrowserManager.getInstance(getActivity()).setZoomLevel(-1);
        }
        webView = null;
    }

    /**
     * Applies preference-driven settings: night layer, geolocation, user agent, JavaScript and
     * cookies. It writes through the webSettings field, so that field must already hold the
     * settings it means to change; configureWebView assigns it just before calling here. Detached
     * fragments return without changes.
     */
    public final void applyWebSettings(WebView webView) {
        if (getActivity() == null) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean nightMode = prefs.getBoolean("night_mode_preference", false);

        if (nightMode) {
            setNightMode(webView);
        } else {
            setHardwareLayer(webView);
        }

        webSettings.setGeolocationEnabled(isLocationEnabled());

        String userAgent;
        String userAgentName = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getString("user_agent_preference", "0");

        // The preference is stored as a string; "0" selects the Android phone agent and any other
        // number selects the Windows desktop agent, while a non-numeric value makes
        // Integer.parseInt throw.
        if (Integer.parseInt(userAgentName) == 0) {
            userAgent =
                    "Mozilla/5.0 (Linux; Android 6.0.1; SM-J700M) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.80 Mobile Safari/537.36";

        } else {
            userAgent =
                    "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.86 Safari/537.36";
        }
        webSettings.setUserAgentString(userAgent);
        TabViewActivity tabViewActivity = (TabViewActivity) getActivity();
        boolean torEnabled = PreferenceManager.getDefaultSharedPreferences(
                TorManager.getInstance(getActivity()).context).getBoolean("use_tor_preference", false);
        boolean javaScriptPref = PreferenceManager.getDefaultSharedPreferences(
                getActivity()).getBoolean("javascript_enabled_preference", true);

        // JavaScript runs only when its own preference is on and the use_tor_preference setting is
        // off; for example, Tor on with JavaScript on gives false.
        boolean javaScriptEnabled = !torEnabled && javaScriptPref;
        webSettings.setJavaScriptEnabled(javaScriptEnabled);

        // On Lollipop and later, one preference governs both first-party cookies globally and
        // third-party cookies for this view.
        if (tabViewActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean enableCookies = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("cookies_enabled_preference", true);
            CookieManager.getInstance().setAcceptCookie(enableCookies);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, enableCookies);
        }
    }

    /**
     * Stores one history row, encrypted when BrowserManager is in private mode. In private mode
     * the fragment records only for plus users. An encryption failure returns before anything is
     * written, so a row is never stored half encrypted. Runs from HistoryRecordTask off the main
     * thread.
     */
    public void recordHistory(String url, String title) {
        if (getActivity() == null) {
            return;
        }

        if (privateMode && !((TabViewActivity) getActivity()).isPlusUser()) {
            return;
        }

        BrowserManager browserManager = BrowserManager.getInstance(getActivity());
        boolean enabled = browserManager.privateMode;

        HistoryItem historyEntry = new HistoryItem();
        try {
            // URL and title are both encrypted with the same password, and the encrypted flag
            // stored with the row tells readers which form they hold.
            if (enabled) {
                url = Crypto.encrypt(url, BrowserManager.getInstance(getActivity()).getPassword());
            }
            historyEntry.setUrl(url);
            historyEntry.setTitle(enabled
                    ? Crypto.encrypt(title, BrowserManager.getInstance(getActivity()).getPassword()) : title);
        } catch (Exception e) {
            // nothing is recorded when encryption fails
            return;
        }

        historyEntry.setEncrypted(enabled);
        BrowserManager browser = BrowserManager.getInstance(getActivity());

        if (!browser.privateMode || BrowserManager.activity.isPlusUser()) {
            browser.database.insertHistory(historyEntry.getUrl(), historyEntry.getTitle(), historyEntry.isEncrypted());
        }
        // Errors from refreshing the in-memory history are ignored; the row has already been
        // written at that point.
        try {

            BrowserManager.getInstance(getActivity()).refreshHistory();
        } catch (Exception e) {

        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Background wrapper for recordHistory, taking the URL as args[0] and the title as args[1];
     * after it finishes, the activity's back and forward buttons are refreshed if the fragment is
     * still attached.
     */
    public class HistoryRecordTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... args) {
            if (privateMode) {
                BrowserManager.getInstance(getActivity()).getPassword();
            }
            recordHistory(args[0], args[1]);

            return null;
        }



        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (getActivity() != null) {
                ((TabViewActivity) getActivity()).updateNavigationButtons();
            }
        }
    }

    public int getTabCount() {
        return tabManager.items.size();
    }

    /**
     * False whenever the fragment is in private mode or the location preference is off; otherwise
     * it reports whether the GPS provider is on. Network-only location counts as disabled.
     */
    public boolean isLocationEnabled() {
        if (privateMode || !(PreferenceManager.getDefaultSharedPreferences(
                getActivity())).getBoolean("location_access_preference", false)) {
            return false;
        }

        LocationManager lm = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSEnabled;
    }

    /**
     * On Marshmallow and later without storage permission, the URL is parked in pendingDownloadUrl
     * and permission is requested with code 1, and onRequestPermissionsResult resumes from there.
     * Older versions skip the request and go on. A disabled system download provider gets a toast
     * instead of a download.
     */
    public void downloadFile(String url) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingDownloadUrl = url;
                String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissions(perm, 1);
                return;
            }
        }

        int downloadMgrState = getActivity().getPackageManager()
                .getApplicationEnabledSetting("com.android.providers.downloads");

        if (downloadMgrState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || downloadMgrState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || downloadMgrState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            Toast.makeText(getActivity(), R.string.must_enable_download,
                    Toast.LENGTH_LONG).show();
            return;
        }

        downloadHelper.startDownload(url, null);
    }

    /**
     * Restores the tab from tabState only when the fragment is being recreated. It then finds the
     * progress bar in the activity's layout and tints it with the accent colour, so
     * onProgressChanged can animate it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mCalled = true;
        if (savedInstanceState != null && tabState != null) {
            webView.restoreState(tabState);
        }

        progressBar = (ProgressBar) getActivity().findViewById(R.id.progress_bar);
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Saves the active view's state into tabState so that onActivityCreated can restore it after
     * recreation.
     */
    @Override
    public void onPause() {
        mCalled = true;
        tabState = new Bundle();
        webView.saveState(tabState);
    }

    /**
     * Code 1 matches the request made in downloadFile. A grant retries the parked URL; a denial
     * drops it. Either way the pending URL is cleared, so a later grant does not start an old
     * download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!pendingDownloadUrl.isEmpty()) {
                    downloadFile(pendingDownloadUrl);
                }
            }
            pendingDownloadUrl = "";
        }
    }

    /**
     * Re-applies the preference-driven settings to the active tab, picking up any preference
     * changed while the fragment was paused; with no active tab it does nothing.
     */
    @Override
    public void onResume() {
        mCalled = true;
        Item tab = getCurrentTab();
        if (tab == null) {
            return;
        }
        applyWebSettings(tab.webView);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        webView.saveState(outState);
    }

    /**
     * clearCache(true) also deletes the cache files on disk, so every stop removes cached page
     * resources.
     */
    @Override
    public void onStop() {
        mCalled = true;
        webView.clearCache(true);

    }

    /**
     * Handles intent: URLs by launching a matching app. It falls back to the intent's
     * browser_fallback_url extra and then to its data URI inside the current view, returning true
     * when either path handled the URL. A URL that cannot be parsed returns false straight away.
     */
    public final boolean openIntentUrl(String url) {
        Intent intent = null;

        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
        }

        if (intent == null) {
            return false;
        }

        // The browsable category plus a null component and selector leave resolution to normal
        // intent matching among apps that accept browsable links, rather than to any component
        // named in the URL.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }

        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");

            if (fallbackUrl != null && !fallbackUrl.isEmpty()) {
                webView.loadUrl(fallbackUrl);
                return true;
            }

            String dataUrl = intent.getData().toString();

            if (dataUrl != null && !dataUrl.isEmpty()) {
                webView.loadUrl(dataUrl);
                return true;
            }

        }
        return false;
    }

    /**
     * Appends a tab and returns its index, always the last position; with two tabs open the new
     * one is index 2. The activity's tab counter is updated on the way.
     */
    public int addTab(TabViewActivity tabViewActivity, String url, Bitmap icon, Bundle tabState) {
        tabManager.addItem(tabViewActivity, tabState, url, icon);
        tabViewActivity.setTabCount(getTabCount());
        return getTabCount() - 1;
    }

    public Item getCurrentTab() {
        return tabManager.getActiveItem();
    }

    public Item getTab(int index) {
        return tabManager.items.get(index);
    }

    /**
     * The search bar is refreshed from the URL the view holds before this load starts. A null URL
     * loads the quickstart page, and any exception from the activity cast or the load is
     * swallowed.
     */
    public void loadUrl(String url) {
        try {
            if (webView == ((TabViewActivity) getActivity()).getCurrentWebView()) {
                ((TabViewActivity) getActivity()).updateSearchBar(HostBlocklist.extractHost(webView.getUrl()));
            }

            if (url != null) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl("file:///android_asset/quickstart.html");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pauses and marks the current tab suspended, then makes the tab at index the one shown. Its
     * view replaces everything in the container, it is resumed only if it had been suspended, and
     * it is reconfigured. An index outside the list returns false before the container is touched.
     */
    public boolean switchTab(int index) {
        Item activeItem;
        Item currentTab = getCurrentTab();
        if (currentTab != null) {
            currentTab.webView.onPause();
            currentTab.suspended = true;
        }

        try {
            activeItem = tabManager.items.get(index);
        } catch (Exception e) {
            return false;
        }
        // The field, the container's single child and the group's activeId are changed together,
        // so that getCurrentTab, the on-screen view and the webView field name the same tab.
        webView = activeItem.webView;
        webViewContainer.removeAllViews();
        webViewContainer.addView(webView);
        tabManager.activeId = activeItem.id;

        if (activeItem.suspended) {
            activeItem.webView.onResume();
            activeItem.suspended = false;
        }
        configureWebView(activeItem.webView);
        ((TabViewActivity) getActivity()).setCurrentTabIndex(getCurrentTabIndex());
        return true;
    }

    public int addTab(String url, Bitmap icon, Bundle tabState) {
        return addTab((TabViewActivity) getActivity(), url, icon, tabState);
    }

    /**
     * Position of the active item in the tab list, or -1 when there is no active item.
     */
    public int getCurrentTabIndex() {
        ItemGroup itemGroup = this.tabManager;
        int listIndex;

        if (itemGroup.getActiveItem() != null) {
            Item tabItem = itemGroup.getActiveItem();
            listIndex = itemGroup.items.indexOf(tabItem);
        } else {
            listIndex = -1;
        }
        return listIndex;
    }

    /**
     * Installs per-view behaviour: the JavaScript bridge, long-press menus, WebSettings, the
     * download listener, a WebViewClient and the shared chrome client. Each call creates a new
     * WebViewClient bound to this fragment. Private mode turns off DOM storage, databases, the app
     * cache and cache reads.
     */
    public void configureWebView(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded in this view can call JavascriptBridge methods through the global name
            // given here.
            webView.addJavascriptInterface(new JavascriptBridge(getActivity()), "AndroidPaLoa");
        }
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // The quickstart page keeps the default long-press behaviour and gets no custom
                // menu.
                if ("file:///android_asset/quickstart.html".equals(webView.getUrl())) {
                    return false;
                }

                WebView webView = (WebView) view;
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    showLinkDialog(result.getExtra());
                } else if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // Image hits need the link and source URLs, which requestFocusNodeHref
                    // delivers asynchronously in the message's data under "url" and "src". The
                    // handler prefers the link and uses the image source only when there is no
                    // link.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message message) {

                            String url = (String) message.getData().get("url");
                            String src = (String) message.getData().get("src");

                            if (url == null && src != null) {
                                url = src;
                            }

                            if (url != null) {
                                showImageDialog(url);
                            }
                        }
                    };

                    Message msg = handler.obtainMessage();
                    msg.setTarget(handler);
                    WebFragment.this.webView.requestFocusNodeHref(msg);
                }
                // Returning false keeps the WebView's own long-press handling running alongside
                // the dialogs.
                return false;
            }
        });

        // The field is assigned before applyWebSettings, which writes through it to this view's
        // settings.
        webSettings = webView.getSettings();

        applyWebSettings(webView);

        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(true);

        webView.setScrollbarFadingEnabled(true);

        webSettings.setMediaPlaybackRequiresUserGesture(true);

        if (!privateMode) {
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);

            // The app cache lives in the app's private data directory, derived from the package
            // name.
            String cachePath = "/data/data/" + getActivity().getPackageName() + "/cache";

            webSettings.setAppCachePath(cachePath);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setAppCacheEnabled(false);
            webSettings.setDomStorageEnabled(false);
            webSettings.setDatabaseEnabled(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setDownloadListener(downloadHelper);

        // Only the pageLoading flag, the refresh or cancel icon, the tab title and the search bar
        // are tied to page load events here; requests are filtered by host, and mailto and intent
        // links are sent to other apps.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                if (webView == null || getActivity() == null) {
                    return;
                }

                pageLoading = false;
                try {
                    ImageButton clearButton = ((TabViewActivity) getActivity()).getClearButton();
                    // The button only switches icons while its tag is tag_refresh, and the
                    // private-mode variant of each drawable is chosen from the activity's mode.
                    if (clearButton != null && clearButton.getTag().equals("tag_refresh")) {
                        if (((TabViewActivity) getActivity()).isPrivateMode()) {
                            clearButton.setImageResource(R.drawable.private_refresh_shape);
                        } else {
                            clearButton.setImageResource(R.drawable.refresh_shape);
                        }
                    }

                } catch (Exception e) {
                }
                ((TabViewActivity) getActivity()).updateNavigationButtons();
                // Only the active view renames the current tab: its title becomes the URL's host,
                // or the homepage string when no host can be extracted.
                if (view == WebFragment.this.webView) {
                    getCurrentTab().title = HostBlocklist.extractHost(url) != null ? HostBlocklist.extractHost(url)
                            : getString(R.string.homepage);
                    ((TabViewActivity) getActivity()).updateSearchBar(HostBlocklist.extractHost(webView.getUrl()));
                }

                if (webView.getUrl() != null && webView.getUrl().equals("file:///android_asset/quickstart.html")) {
                    TabViewActivity tabViewActivity = (TabViewActivity) getActivity();
                    // Passes the search engine URL, its index and the private flag to the
                    // quickstart page's init function. For an index of 1 outside private mode the
                    // call ends in "', 1, false);".
                    String initScript = "javascript:init('" + tabViewActivity.getSearchEngineUrl()
                            + "', " + tabViewActivity.getSearchEngineIndex() + ", "
                            + privateMode + ");";
                    webView.loadUrl(initScript);
                }

                boolean enabled = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("night_mode_preference", false);
                if (webView.getUrl() != null && enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The layer matrix inverts the whole page, images included; applying a CSS
                    // invert to each img inverts those images a second time, so they show in their
                    // true colours.
                    String js = "var imgElements = document.getElementsByTagName('img');\n" +
                            "    for (var i = 0; i < imgElements.length; i++) {" +
                            "imgElements[i].style=\"-webkit-filter:invert(100%)\";}";
                    webView.evaluateJavascript(js, null);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (getActivity() == null) {
                    return;
                }

                pageLoading = true;

                ImageButton clearButton = ((TabViewActivity) getActivity()).getClearButton();
                if (clearButton != null && clearButton.getTag().equals("tag_refresh")) {
                    if (((TabViewActivity) getActivity()).isPrivateMode()) {
                        clearButton.setImageResource(R.drawable.private_ic_action_cancel);
                    } else {
                        clearButton.setImageResource(R.drawable.ic_action_cancel);
                    }
                }
            }

            // A proxy authentication failure is reported with the unable_start_tor toast; any
            // other error keeps the default handling.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);

                if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                    Toast.makeText(getActivity(), R.string.unable_start_tor,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {

                super.onReceivedSslError(view, handler, error);
            }

            // With blocking on, a blocked URL gets an empty text/plain response, so the page
            // receives nothing for it, while other URLs take the default path. The host list is
            // created lazily with the application context so it does not hold this activity.
            @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (getActivity() != null && PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).getBoolean("block_ads_preference", false)) {

                    Context context = getActivity();
                    if (HostBlocklist.instance == null) {
                        HostBlocklist.instance = new HostBlocklist(context.getApplicationContext());
                    }
                    if (HostBlocklist.instance.isBlocked(url)) {
                        try {
                            byte[] empty = "".getBytes();
                            WebResourceResponse emptyResponse = new WebResourceResponse("text/plain", "UTF-8",
                                    new ByteArrayInputStream(empty));
                            return emptyResponse;
                        } catch (Exception e) {
                        }
                    }
                    return super.shouldInterceptRequest(view, url);
                }
                return super.shouldInterceptRequest(view, url);
            }

            // mailto links go to a SENDTO intent and are always consumed. intent: links are
            // consumed only when openIntentUrl handled them. Returning false in every other case
            // lets the WebView load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || url.isEmpty()) {
                    return false;
                }

                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No mail app: the page stays as it is.
                    }
                    return true;
                }

                if (url.startsWith("intent://")) {
                    if (openIntentUrl(url)) {
                        return true;
                    }
                    return false;
                }

                return false;
            }

            // Newer overload of the error callback with the same proxy-failure toast.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (error.getErrorCode() == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                    Toast.makeText(getActivity(), R.string.unable_start_tor, Toast.LENGTH_LONG).show();
                }
            }

            // Request-based overload with the same routing as the string version; a request whose
            // URL cannot be read is left to the WebView.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String url = null;
                try {
                    url = request.getUrl().toString();
                } catch (Exception e) {
                    return false;
                }

                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        WebFragment.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No mail app: the page stays as it is.
                    }
                    return true;
                }

                if (url.startsWith("intent://")) {
                    if (openIntentUrl(url)) {
                        return true;
                    }
                    return false;
                }

                return false;
            }

            // Request-based overload of the host blocking, with the same empty response for
            // blocked URLs.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (getActivity() == null || !PreferenceManager.getDefaultSharedPreferences(
                        getActivity()).getBoolean("block_ads_preference", false)) {

                    return super.shouldInterceptRequest(view, request);
                }
                String url = request.getUrl().toString();
                Context context = getActivity();
                if (HostBlocklist.instance == null) {
                    HostBlocklist.instance = new HostBlocklist(context.getApplicationContext());
                }
                if (HostBlocklist.instance.isBlocked(url)) {
                    try {
                        byte[] empty = "".getBytes();
                        WebResourceResponse emptyResponse = new WebResourceResponse("text/plain", "UTF-8",
                                new ByteArrayInputStream(empty));
                        return emptyResponse;
                    } catch (Exception e) {
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        });
        webView.setWebChromeClient(webChromeClient);
    }

    /**
     * Puts the URL on the clipboard as both the plain and the HTML text of the clip, labelled with
     * the link_url string.
     */
    public void copyLink(String url) {
        ClipboardManager manager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipboardData = ClipData.newHtmlText(getResources().getString(R.string.link_url), url, url);
        manager.setPrimaryClip(clipboardData);
    }

    public void setPrivateMode(boolean privateMode) {
        this.privateMode = privateMode;
    }

    /**
     * Only the list is emptied; neither the views in it nor the group's active id are touched
     * here.
     */
    public void clearTabs() {
        tabManager.items.clear();
    }

    /**
     * True when the package manager finds the named package; a lookup failure returns false.
     */
    public static boolean isFlashInstalled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0);
            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Shows the link URL as the title over the labels built in onCreateView. Opening a new tab
     * captures the current tab's thumbnail first and then switches to the new tab, which addTab
     * always puts last.
     */
    public void showLinkDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.P.mTitle = url;
        builder.setItems(linkMenuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {

                    case 0: // open in new tab
                        updateThumbnail();
                        WebFragment.this.addTab(url, null, null);
                        switchTab(getTabCount() - 1);
                        break;

                    case 1: // copy link url
                        copyLink(url);
                        break;

                    default:
                        break;
                }
            }
        });
        builder.show();

    }

    /**
     * Same flow as showLinkDialog, with a third entry that saves the image through downloadFile,
     * so the storage permission flow applies.
     */
    public void showImageDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.P.mTitle = url;
        builder.setItems(imageMenuItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int index) {
                switch (index) {
                    case 0: // open in new tab
                        updateThumbnail();
                        WebFragment.this.addTab(url, null, null);
                        switchTab(getTabCount() - 1);
                        break;

                    case 1: // copy image url
                        copyLink(url);
                        break;

                    case 2: // save image

                        downloadFile(url);
                        break;

                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Shows a snackbar naming the page and asking for location. Page URLs longer than 30
     * characters are cut: a 45-character URL keeps its first 30 characters followed by "...". The
     * quickstart page is shown as the homepage string, and accepting grants the origin.
     */
    public void showLocationPrompt(String initialUrl, final String originUrl,
                                   final GeolocationPermissions.Callback callback) {
        String url = initialUrl;
        if (url.equals("file:///android_asset/quickstart.html")) {
            url = getString(R.string.homepage);
        }
        if (url.length() > 30) {
            url = url.substring(0, 30) + "...";
        }
        url += " " + getString(R.string.location_request);

        Snackbar snackbar = Snackbar.make(getView(), url, Snackbar.LENGTH_LONG);

        View view = snackbar.mView;
        view.setBackgroundColor(getResources().getColor(R.color.accent));

        ((SnackbarContentLayout) snackbar.mView.getChildAt(0)).getActionView().setTextColor(Color.WHITE);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // allow is true, and retain is true only outside private mode, so permission
                // granted in private mode is not remembered by WebView.
                callback.invoke(originUrl, true,
                        !privateMode);
                snackbar.dispatchDismiss(Snackbar.Callback.DISMISS_EVENT_MANUAL);
            }
        };

        // The action button is filled in by hand with the accept text and a click listener; an
        // empty text hides the button instead.
        CharSequence text = snackbar.mContext.getText(R.string.accept);
        SnackbarContentLayout content = (SnackbarContentLayout)
                snackbar.mView.getChildAt(0);
        TextView actionView = content.getActionView();
        if (!TextUtils.isEmpty(text)) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(text);
            actionView.setOnClickListener(new Snackbar.ActionClickListener(snackbar, onClickListener));
        } else {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        }

        // Queues the snackbar with the manager using its own duration and callback.
        SnackbarManager.getInstance().show(snackbar.mDuration, snackbar.mManagerCallback);
    }

    /**
     * Object exposed to page JavaScript by configureWebView; the constructor ignores its context,
     * and processPassword returns false for any input.
     */
    public class JavascriptBridge {

        public JavascriptBridge(Context context) {

        }

        @JavascriptInterface
        public boolean processPassword(String password) {
            return false;

        }
    }

}
