// Stand-in for the design library's SnackbarManager (obfuscated name a.b.c.k.x): one bar at a time, dismissed after its duration.
package a.b.c.k;

import android.os.Handler;
import android.os.Looper;

public class x {
    private static final int DISMISS_EVENT_TIMEOUT = 2, DISMISS_EVENT_CONSECUTIVE = 4;
    private static x sInstance;
    private b_2 mCurrent;

    /** SnackbarManager.Callback */
    public interface b_2 {
        void show();

        void dismiss(int event);
    }

    /** getInstance */
    public static x b() {
        if (sInstance == null) sInstance = new x();
        return sInstance;
    }

    /** show(duration, callback): LENGTH_LONG (0) = 2750 ms, LENGTH_SHORT (-1) = 1500 ms, LENGTH_INDEFINITE (-2) stays. */
    public void a(int duration, final b_2 callback) {
        if (mCurrent != null && mCurrent != callback) mCurrent.dismiss(DISMISS_EVENT_CONSECUTIVE);
        mCurrent = callback;
        callback.show();
        long millis = duration == 0 ? 2750 : duration == -1 ? 1500 : duration;
        if (duration == -2 || millis <= 0) return;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (mCurrent == callback) callback.dismiss(DISMISS_EVENT_TIMEOUT);
        }, millis);
    }

    public void onDismissed(b_2 callback) {
        if (mCurrent == callback) mCurrent = null;
    }
}
