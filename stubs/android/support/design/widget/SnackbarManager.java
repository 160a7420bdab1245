// Stand-in for the design library's SnackbarManager: one bar at a time, dismissed after its duration.
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;

public class SnackbarManager {
    private static final int DISMISS_EVENT_TIMEOUT = 2, DISMISS_EVENT_CONSECUTIVE = 4;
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

    /** LENGTH_LONG (0) = 2750 ms, LENGTH_SHORT (-1) = 1500 ms, LENGTH_INDEFINITE (-2) stays. */
    public void show(int duration, final Callback callback) {
        if (mCurrent != null && mCurrent != callback) mCurrent.dismiss(DISMISS_EVENT_CONSECUTIVE);
        mCurrent = callback;
        callback.show();
        long millis = duration == 0 ? 2750 : duration == -1 ? 1500 : duration;
        if (duration == -2 || millis <= 0) return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mCurrent == callback) callback.dismiss(DISMISS_EVENT_TIMEOUT);
        }, millis);
    }

    public void onDismissed(Callback callback) {
        if (mCurrent == callback) mCurrent = null;
    }
}
