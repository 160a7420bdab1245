// Stand-in for Google Mobile Ads' AdView: no ad service here, so it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        // Stored only and never called here; the real view calls it on ad events.
        mAdListener = listener;
    }

    public void destroy() {
        mAdListener = null;
        removeAllViews();
    }
}
