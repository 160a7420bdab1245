package app.browser.ui;

import android.widget.Toast;

import com.pelviza.mintbrowser.AuthInfo;
import com.pelviza.mintbrowser.R;
import com.pelviza.mintbrowser.SyncActivity;
import com.parse.GetCallback;
import com.parse.ParseException;

public class SyncPasswordCallback implements GetCallback {

    public final SyncActivity activity;
    public final String password;

    public SyncPasswordCallback(SyncActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    /**
     * The error is taken to be a ParseException; with no error the lookup result is expected to be
     * non-null.
     */
    @Override
    public void done(Object authInfo, Throwable t) {
        /* Called after querying the AuthInfo obj for the passcode. If it exists, its stored pass is compared with the
           entered password hashed with the stored salt, and the user is logged out when they differ. If it does not
           exist and a password was passed in, the AuthInfo is created with that password.
         */

        AuthInfo authInfo1 = (AuthInfo) authInfo;
        ParseException parseException = (ParseException) t;
        if (parseException == null) {
            final String inputPass = BrowserManager.getInstance(activity).getPassword();
            String authInfoPass = authInfo1.getIncomingPassword();
            // The salt comes from the stored value, so the entered password is hashed the same way
            // for comparison.
            byte[] salt = Crypto.extractSalt(authInfoPass);
            String calculatedPassString = "";
            try {
                byte[] calculatedPass = Crypto.hashPasswordWithSalt(inputPass, salt);
                calculatedPassString = Crypto.encodeBase64(calculatedPass);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If hashing failed, the computed string stays empty and the comparison fails, which
            // logs the user out.
            if (!authInfoPass.equals(calculatedPassString)) {
                // the authInfoPass from the parse server and our locally calculated pass don't match, so logout now
                Toast.makeText(activity, R.string.sync_bad_password, Toast.LENGTH_LONG).show();
                activity.logOutUser();
            }
            // The held password is cleared on every path once the check is done.
            BrowserManager.getInstance(activity).setPassword(null);
        } else {
            // Only a missing record creates new auth info, and only when a password was given.
            if (parseException.code == ParseException.OBJECT_NOT_FOUND) {
                if (password != null) {
                    SyncActivity.saveAuthInfo(activity, password);
                }
            }
            BrowserManager.getInstance(activity).setPassword(null);
        }
    }

}
