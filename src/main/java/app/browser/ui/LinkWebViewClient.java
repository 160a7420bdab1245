/*
 * WebView client that keeps link navigation inside the stored web view. Both overloads load the
 * URL there themselves and return true, so the WebView does not also load it.
 */
package app.browser.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelviza.mintbrowser.AppIntroActivity;

/**
 * A simple web view client with the basic methods overridden for handling links.
 */
public class LinkWebViewClient extends WebViewClient {

    public final WebView webView;

    public LinkWebViewClient(AppIntroActivity activity, WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        this.webView.loadUrl(url);
        return true;
    }

    /**
     * The request-based overload exists from API 24 (N); on older releases the WebView calls the
     * String overload instead.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        this.webView.loadUrl(request.getUrl().toString());
        return true;
    }
}
