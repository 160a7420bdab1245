package app.browser.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pelviza.mintbrowser.R;
import com.pelviza.mintbrowser.TabViewActivity;

public class CreatePasswordDialog extends DialogFragment {

    // UI
    public EditText firstPasswordView, secondPasswordView;
    public CheckBox fingerprintCheck;

    // CURRENT DATA
    public String password, confirmPassword;
    public boolean fingerprintAvailable, storePassword, keepSession;


    //methods to create dialog to enter and set password and adjust fingerprint settings

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //Inflate the dialog view and store variables
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_make_password, null);
        this.firstPasswordView = (EditText) v.findViewById(R.id.first_password_view);
        this.secondPasswordView = (EditText) v.findViewById(R.id.second_password_view);
        // see if the fingerprint service is functional
        this.fingerprintAvailable = FingerprintHelper.isFingerprintSupported()
                && ((TabViewActivity) getActivity()).getFingerprintHelper().hasFingerprintHardware()
                && (((TabViewActivity) getActivity()).getFingerprintHelper()).fingerprintManager.hasEnrolledFingerprints();
        this.fingerprintCheck = (CheckBox) v.findViewById(R.id.fingerprint_use_view);
        if (!this.fingerprintAvailable) {
            this.fingerprintCheck.setVisibility(View.GONE);
        }
        // Initialize the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.P.mView = v;
        builder.P.mViewLayoutResId = 0;
        builder.P.mViewSpacingSpecified = false;
        builder.setTitle(R.string.setup_password);
        // Add OK button with listener
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TabViewActivity.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
                password = String.valueOf(firstPasswordView.getText());
                confirmPassword = String.valueOf(secondPasswordView.getText());
                // Check the first field
                if (password.equals(confirmPassword) && !password.isEmpty()) {
                    savePassword(CreatePasswordDialog.this, Activity.RESULT_OK);
                } else {
                    //output toast if passwords don't match or are left empty
                    if (password.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_password, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.unmatch_password, Toast.LENGTH_SHORT).show();
                    }
                    savePassword(CreatePasswordDialog.this, Activity.RESULT_CANCELED);
                }
            }
        });
        // Create and return the dialog
        return builder.create();
    }

    /**
     * Stores the fingerprint preference and passes the password to the activity.
     * @param p the currently open password dialog.
     * @param resultCode The activity result code.
     */
    public static void savePassword(CreatePasswordDialog p, int resultCode)
    {
        /// store the fingerprint preference into SharedPreferences
        SharedPreferences data = PreferenceManager
                .getDefaultSharedPreferences(p.getActivity());
        data.edit().putBoolean("use_fingerprint_preference", p.fingerprintCheck.isChecked())
        .commit();
        TabViewActivity parent = (TabViewActivity) p.getActivity();
        // Return the results
        parent.savePassword(p.getActivity(), resultCode, p.password, p.keepSession, p.storePassword);
        // When storing is requested, the password is kept in BrowserManager, and it is set again
        // once verification passes, before the private tab opens.
        if (p.storePassword) {
            BrowserManager.getInstance(p.getActivity()).setPassword(p.password);
            if (((TabViewActivity) p.getActivity()).verifyPassword(p.password)) {
                BrowserManager.getInstance(p.getActivity()).setPassword(p.password);
                ((TabViewActivity) p.getActivity()).openPrivateTab(true);
            }
        }

    }

}
