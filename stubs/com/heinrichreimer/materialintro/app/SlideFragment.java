// Stand-in for material-intro's SlideFragment.
package com.heinrichreimer.materialintro.app;

public class SlideFragment extends android.support.v4.app.Fragment {
    /** The intro refuses to move on while this is false. */
    public boolean canGoForward() {
        return true;
    }
}
