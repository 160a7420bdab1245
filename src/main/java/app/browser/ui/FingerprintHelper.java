/*
 * Wraps the platform FingerprintManager for one context. isFingerprintSupported checks for API
 * level M or above. hasFingerprintHardware returns false when no fingerprint service was obtained.
 */
package app.browser.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

public class FingerprintHelper {
    public FingerprintManager fingerprintManager;
    public Context context;

    public FingerprintHelper(Context context) {
        this.context = context;
        this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public static boolean isFingerprintSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasFingerprintHardware() {
        if (null != this.fingerprintManager) {
            return this.fingerprintManager.isHardwareDetected();
        }
        return false;
    }

}
