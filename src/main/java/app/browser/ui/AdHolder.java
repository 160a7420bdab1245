package app.browser.ui;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * Holds a list header ad and the views around it, so they can be released together.
 */
public class AdHolder {
    /**
     * Plain public fields with no logic; each stays null until its owner sets it.
     */
    public ViewGroup container;
    public AdView adView;
    public View rootView;
    public ViewGroup parentLayout;
}
