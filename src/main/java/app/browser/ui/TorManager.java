package app.browser.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.pelviza.mintbrowser.R;

/**
 * Starts Tor through Orbot, the Tor app, when the user turns Tor on.
 */
public class TorManager {
    public static final String ORBOT_PACKAGE = "org.torproject.android";

    /**
     * Singleton; the tests reset it to null.
     */
    public static TorManager instance;

    public Context context;

    public TorManager(Context context) {
        this.context = context;
    }

    public static TorManager getInstance(Context context) {
        if (instance == null) {
            // The application context, because the singleton outlives any activity.
            instance = new TorManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Turning Tor off always succeeds. Turning it on asks Orbot to start and fails with a toast
     * when Orbot is not installed.
     */
    public boolean setTorEnabled(boolean enabled) {
        if (!enabled) {
            // Nothing is sent to Orbot when Tor is turned off.
            return true;
        }
        try {
            // Only checks that the package is installed; the returned info is not used.
            context.getPackageManager().getPackageInfo(ORBOT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, R.string.unable_start_tor, Toast.LENGTH_LONG).show();
            return false;
        }
        // Action and extra names are the package name plus a suffix; the extra tells Orbot which
        // app asked.
        Intent intent = new Intent(ORBOT_PACKAGE + ".intent.action.START");
        intent.setPackage(ORBOT_PACKAGE);
        intent.putExtra(ORBOT_PACKAGE + ".intent.extra.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
        // true means the request was sent, not that Tor is already running.
        return true;
    }
}
