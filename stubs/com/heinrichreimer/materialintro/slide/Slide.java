// Stand-in for material-intro's Slide interface.
package com.heinrichreimer.materialintro.slide;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public interface Slide {
    Fragment getFragment();

    /** Background colour resource (0 = none). */
    int getBackground();

    int getBackgroundDark();

    /** The call-to-action label, or null when the slide has no call-to-action button. */
    CharSequence getButtonCtaLabel(Context context);

    View.OnClickListener getButtonCtaClickListener();
}
