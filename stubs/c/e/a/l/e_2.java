// Stand-in for material-intro's Slide interface (obfuscated; named e_2, not e).
package c.e.a.l;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public interface e_2 {
    Fragment getFragment();

    /** Background colour resource (0 = none). */
    int getBackground();

    int getBackgroundDark();

    /** The call-to-action label, or null when the slide has no call-to-action button. */
    CharSequence getButtonCtaLabel(Context context);

    View.OnClickListener getButtonCtaClickListener();
}
