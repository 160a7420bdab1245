// Stand-in for material-intro's FragmentSlide and its Builder (obfuscated names c.e.a.l.b_2, c.e.a.l.b_2.a_2).
package c.e.a.l;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public class b_2 implements e_2 {
    private final Fragment mFragment;
    private final int mBackground, mBackgroundDark, mCtaLabelRes;
    private final CharSequence mCtaLabel;
    private final View.OnClickListener mCtaListener;

    public b_2(a_2 builder) {
        mFragment = builder.a;
        mBackground = builder.b;
        mBackgroundDark = builder.c;
        mCtaLabel = builder.f;
        mCtaLabelRes = builder.g;
        mCtaListener = builder.h;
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

    /** Builder */
    public static class a_2 {
        public Fragment a;                 // fragment
        public int b;                      // background colour res
        public int c;                      // dark background colour res
        public CharSequence f;             // call-to-action label
        public int g;                      // call-to-action label res
        public View.OnClickListener h;     // call-to-action listener
    }
}
