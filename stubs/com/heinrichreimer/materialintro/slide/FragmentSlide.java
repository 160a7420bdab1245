// Stand-in for material-intro's FragmentSlide and its Builder.
package com.heinrichreimer.materialintro.slide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public class FragmentSlide implements Slide {
    private final Fragment mFragment;
    private final int mBackground, mBackgroundDark, mCtaLabelRes;
    private final CharSequence mCtaLabel;
    private final View.OnClickListener mCtaListener;

    /**
     * Nothing here checks that a fragment and a background were set; material-intro's
     * Builder.build() refuses a slide without them.
     */
    public FragmentSlide(Builder builder) {
        mFragment = builder.fragment;
        mBackground = builder.background;
        mBackgroundDark = builder.backgroundDark;
        mCtaLabel = builder.buttonCtaLabel;
        mCtaLabelRes = builder.buttonCtaLabelRes;
        mCtaListener = builder.buttonCtaClickListener;
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public int getBackground() {
        return mBackground;
    }

    @Override
    public int getBackgroundDark() {
        return mBackgroundDark;
    }

    @Override
    public CharSequence getButtonCtaLabel(Context context) {
        if (mCtaLabel != null) return mCtaLabel;
        return mCtaLabelRes != 0 ? context.getText(mCtaLabelRes) : null;
    }

    @Override
    public View.OnClickListener getButtonCtaClickListener() {
        return mCtaListener;
    }

    public static class Builder {
        public Fragment fragment;
        public int background;                                // background colour res
        public int backgroundDark;                            // dark background colour res
        public CharSequence buttonCtaLabel;                   // call-to-action label
        public int buttonCtaLabelRes;                         // call-to-action label res
        public View.OnClickListener buttonCtaClickListener;   // call-to-action listener
    }
}
