// Stand-in for the design library's SnackbarManager: one bar at a time, dismissed after its duration.
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;

public class SnackbarManager {
    private static SnackbarManager sInstance;
    private Callback mCurrent;

    public interface Callback {
        void show();

        void dismiss(int event);
    }

    public static SnackbarManager getInstance() {
        if (sInstance == null) sInstance = new SnackbarManager();
        return sInstance;
    }

    /** LENGTH_LONG = 2750 ms, LENGTH_SHORT = 1500 ms, LENGTH_INDEFINITE stays. */
    public void show(int duration, final Callback callback) {
        // Here the new bar shows at once; the design library waits for the old one's dismissal
        // before showing the next.
        if (mCurrent != null && mCurrent != callback) mCurrent.dismiss(Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE);
        mCurrent = callback;
        callback.show();
        long millis = duration == Snackbar.LENGTH_LONG ? 2750 : duration == Snackbar.LENGTH_SHORT ? 1500 : duration;
        if (duration == Snackbar.LENGTH_INDEFINITE || millis <= 0) return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mCurrent == callback) callback.dismiss(Snackbar.Callback.DISMISS_EVENT_TIMEOUT);
        }, millis);
    }

    public void onDismissed(Callback callback) {
        if (mCurrent == callback) mCurrent = null;
    }
}
