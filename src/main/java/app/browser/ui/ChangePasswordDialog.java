package app.browser.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelviza.mintbrowser.R;
import com.pelviza.mintbrowser.SettingsActivity;

public class ChangePasswordDialog extends DialogFragment {

    public EditText currentPasswordView, firstPasswordView, secondPasswordView; //password views

    public String currentPassword, newPassword, confirmPassword; //password field

    // INTERFACE METHODS

    /**
     * Applies the password to the parent.
     *
     * @param resultCode The activity result code.
     */
    public final void applyPassword(int resultCode) {
        String password = null;
        if (newPassword != null) {
            password = this.newPassword;
        }
        if (resultCode == Activity.RESULT_OK) {
            BrowserManager.getInstance(getActivity()).setPassword(currentPassword);
        }
        // Return the results
        SettingsActivity parent = (SettingsActivity) getActivity();
        parent.changePassword(resultCode, password);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate the dialog view
        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_change_password, null);
        //Store the view variables
        this.currentPasswordView =
                (EditText) v.findViewById(R.id.current_password_view);
        this.firstPasswordView =
                (EditText) v.findViewById(R.id.first_password_view);
        this.secondPasswordView =
                (EditText) v.findViewById(R.id.second_password_view);
        // Initialize the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.P.mView = v;
        builder.P.mViewLayoutResId = 0;
        builder.P.mViewSpacingSpecified = false;
        builder.setTitle(R.string.view_password);
        // Add OK button with a listener
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                currentPassword = String.valueOf(currentPasswordView.getText());
                SharedPreferences prefs = getActivity().getSharedPreferences("sessions",
                        Context.MODE_PRIVATE);
                // The stored value is a Base64 hash that carries its salt. The entered password is
                // hashed with that same salt and compared as Base64.
                String hashedPassword = prefs.getString("SessionGridFragment.password", null);
                String temp = "";
                // If there is no stored hash or hashing fails, temp stays "" and so never matches,
                // and the change is rejected.
                try {
                    temp = BrowserManager.toBase64(Crypto.hashPasswordWithSalt(currentPassword,
                            Crypto.extractSalt(hashedPassword)));
                } catch (Exception e) {
                }
                newPassword = String.valueOf(firstPasswordView.getText());
                confirmPassword = String.valueOf(secondPasswordView.getText());
                // Check the first field
                if ((temp.equals(hashedPassword)) && newPassword.equals(confirmPassword) &&
                        !newPassword.isEmpty() && !currentPassword.equals(newPassword) && newPassword.length() > 3) {                ////check if current password entered is correct, if new passwords match, and they're not empty
                    applyPassword(Activity.RESULT_OK);                                                    ////and if the new password entered is different from the old password
                } else {

                    // Only the first failing check gets a toast, checked in this order: mismatch,
                    // empty, wrong old password, same password, too short.
                    if (!newPassword.equals(confirmPassword)) {                                     //////if they dont match
                        Toast.makeText(getActivity(), R.string.unmatch_password, Toast.LENGTH_SHORT).show(); ///output toast
                    } else if (newPassword.isEmpty()) {                                             //////if it is empty
                        Toast.makeText(getActivity(), R.string.empty_password, Toast.LENGTH_SHORT).show();
                    } else if (!temp.equals(hashedPassword)) {                                          //////if the old password is wrong
                        Toast.makeText(getActivity(), R.string.old_password_wrong, Toast.LENGTH_SHORT).show();
                    }else {
                        if (currentPassword.equals(newPassword)) {                                      //////if the old and new passwords match
                            Toast.makeText(getActivity(), R.string.password_same, Toast.LENGTH_SHORT).show();
                        }else if(newPassword.length() < 4){

                            Toast.makeText(getActivity(), R.string.password_short, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Every rejected attempt still reports RESULT_CANCELED to the parent activity.
                    applyPassword(Activity.RESULT_CANCELED);                                            //cancel the dialog
                }
            }
        });
        // Create and return the dialog
        return builder.create();
    }
}
