package app.browser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.UUID;

/**
 * One browser tab: its web view, title and thumbnail.
 */
public class Item {

    public UUID id;
    public boolean encrypted;
    public WebView webView;
    public String title;
    public Bitmap icon;
    public Bitmap thumbnail;
    public boolean suspended;

    /**
     * Restores the tab from startBundle when given, else loads url (the home page when null).
     */
    public Item(Context context, UUID id, boolean encrypted, Bundle startBundle, String url, Bitmap icon) {
        this.id = id;
        this.encrypted = encrypted;
        this.icon = icon;
        this.webView = new WebView(context);
        // A saved state wins: url is ignored whenever startBundle is given.
        if (startBundle != null) {
            webView.restoreState(startBundle);
        } else {
            webView.loadUrl(url != null ? url : "file:///android_asset/quickstart.html");
        }
    }

    /**
     * Makes a new thumbnail bitmap of the given size and returns a canvas that draws on it.
     */
    public Canvas createCanvas(int width, int height) {
        // Each call replaces thumbnail with a new bitmap at 4 bytes per pixel; 200 by 150 takes
        // 120,000 bytes.
        thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return new Canvas(thumbnail);
    }
}
