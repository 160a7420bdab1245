/*
 * Shows a dialog that asks for a fingerprint. When the device allows it, creating the dialog also
 * starts a fingerprint authentication. A successful scan goes through dispatchResult to
 * handleResult with -1, which opens a private tab if a password is set and then dismisses the
 * dialog. The positive button opens UnlockPasswordDialog as the fallback.
 */
package app.browser.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.pelviza.mintbrowser.R;
import com.pelviza.mintbrowser.TabViewActivity;

public class FingerprintDialogFragment extends DialogFragment {
    public FingerprintManager.AuthenticationCallback authCallback;
    public CancellationSignal cancellationSignal;

    // Callbacks
    public static void dispatchResult(FingerprintDialogFragment fingerprintDialogFragment, int i) {
        fingerprintDialogFragment.handleResult(i);
    }


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public Dialog onCreateDialog(Bundle bundle) {

        // Authentication starts only on API level M or above with fingerprint hardware present.
        // Otherwise the dialog still appears, with only the password button and Cancel.
        if (FingerprintHelper.isFingerprintSupported()
                && ((TabViewActivity) getActivity()).getFingerprintHelper().hasFingerprintHardware()) {
            // Error, failure and help events only call the superclass, so a failed scan leaves the
            // dialog open. Only success reports a result.
            this.authCallback = new FingerprintManager.AuthenticationCallback() {
                public void onAuthenticationError(int i, CharSequence charSequence) {
                    super.onAuthenticationError(i, charSequence);
                }

                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }

                public void onAuthenticationHelp(int i, CharSequence charSequence) {
                    super.onAuthenticationHelp(i, charSequence);
                }


                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
                    dispatchResult(FingerprintDialogFragment.this, -1);
                }
            };
            FingerprintHelper fingerprintHelper = ((TabViewActivity) getActivity()).getFingerprintHelper();
            if (fingerprintHelper.context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                // The CancellationSignal is kept so that onDestroy ends this authentication.
                this.cancellationSignal = new CancellationSignal();
                // A null crypto object means the call only checks the fingerprint. Flags 0 and a
                // null handler deliver the callbacks on the main thread.
                fingerprintHelper.fingerprintManager.authenticate(null, this.cancellationSignal, 0, this.authCallback, null);
            } else {
                Toast.makeText(fingerprintHelper.context, R.string.permission_fingerprint_needed, Toast.LENGTH_LONG).show();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.enter_fingerprint_title);
        AlertController.AlertParams alertControllerAlertParams = builder.P;
        alertControllerAlertParams.mMessage = alertControllerAlertParams.mContext.getText(R.string.enter_fingerprint);
        builder.P.mIconId = R.drawable.ic_fp_40px;
        builder.P.mNegativeButtonText = builder.P.mContext.getText(R.string.cancel);

        // A null listener makes Cancel just dismiss the dialog.
        builder.P.mNegativeButtonListener = null;
        builder.setPositiveButton(R.string.fingerprint_password, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The password dialog goes on the activity's support FragmentManager, so it stays
                // after this dialog closes on the button click.
                new UnlockPasswordDialog().show(FingerprintDialogFragment.this.getActivity().getSupportFragmentManager(), "enter_password");
            }
        });
        return builder.create();
    }

    @Override
    public void onDestroy() {
        if (this.cancellationSignal != null) {
            this.cancellationSignal.cancel();
        }
        super.onDestroy();
    }

    /**
     * Any result other than -1 is ignored. On -1 the private tab opens only when the manager holds
     * a non-empty password, and the dialog is dismissed even when the activity is gone.
     */
    public final void handleResult(int result) {
        if (result != -1) {
            return;
        }
        if (getActivity() != null) {
            if (!BrowserManager.getInstance(getActivity()).getPassword().isEmpty()) {
                ((TabViewActivity) getActivity()).openPrivateTab(true);
            }

        }
        mDialog.dismiss();
    }
}
