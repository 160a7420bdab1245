package app.browser.ui;

import com.pelviza.mintbrowser.AuthInfo;
import com.pelviza.mintbrowser.SettingsActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

/**
 * Sets the incoming password on the fetched AuthInfo and saves it in the background; a failed or
 * empty fetch leaves the stored AuthInfo as it is.
 */
public class AuthInfoSaveCallback implements GetCallback {

    public final String password;

    public AuthInfoSaveCallback(SettingsActivity settingsActivity, String pass) {
        this.password = pass;
    }
    @Override
    public void done(Object object, Throwable error) {
        ParseException parseError = (ParseException) error;
        if (parseError != null) {
            return;
        }
        AuthInfo authInfo = (AuthInfo) object;
        authInfo.setIncomingPassword(this.password);
        authInfo.saveInBackground();
    }
}
