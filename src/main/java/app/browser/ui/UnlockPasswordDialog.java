package app.browser.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviza.mintbrowser.R;
import com.pelviza.mintbrowser.TabViewActivity;

public class UnlockPasswordDialog extends DialogFragment {

    // UI
    public EditText passwordView;
    public TextView fingerprintHint;

    // CURRENT DATA
    public String password;


    // Interface

    /**
     * Create the dialog with the given bundle.
     * @param savedInstanceState The previous instance state.
     * @return The created dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate the dialog view
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_private, null);
        //Store View variables
        this.passwordView = (EditText) v.findViewById(R.id.private_password_view);
        this.fingerprintHint = (TextView) v.findViewById(R.id.fingerprint_password_before_view);
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // The hint stays visible only when fingerprint use is on and no password is held yet; in
        // every other case it is hidden.
        boolean useFingerprint = preferences.getBoolean("use_fingerprint_preference", false);
        // see if fingerprint use is enabled
        if (useFingerprint) {
            if (useFingerprint) {
                //if a password is already stored, hide the hint.
                if (!BrowserManager.getInstance(getActivity()).getPassword().isEmpty()) {
                    this.fingerprintHint.setVisibility(View.GONE);
                }
            }
        // otherwise, do not display the hint
        } else {
            this.fingerprintHint.setVisibility(View.GONE);
        }
        // Initialize dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // These fields of P set the custom view and its options on the builder.
        builder.P.mView = v;
        builder.P.mViewLayoutResId = 0;
        builder.P.mViewSpacingSpecified = false;
        builder.setTitle(R.string.enter_password);
        // Add OK button with listener
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // On a correct password it is kept in BrowserManager before the private tab opens,
                // so later decryption can use it. A wrong password only shows a toast.
                password = String.valueOf(passwordView.getText());
                //check if the entered password is correct
                if (((TabViewActivity) getActivity()).verifyPassword(password)) {
                    BrowserManager.getInstance(getActivity()).setPassword(password);
                    ((TabViewActivity)getActivity()).openPrivateTab(true);
                }
                // Prompt for wrong password
                else {
                    Toast.makeText(getActivity(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                }
            }

        });
        // Create and return the dialog
        return builder.create();
    }
}
