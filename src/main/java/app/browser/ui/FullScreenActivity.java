/*
 * Base activity that, on creation, reads the default shared preference full_screen_preference
 * (false when absent) and sets or clears the window's full-screen flag to match.
 */
package app.browser.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public abstract class FullScreenActivity extends AppCompatActivity {

    public boolean isFullScreen() {
        // Read again on every call, so a changed preference applies to the next activity created.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("full_screen_preference", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean fullScreen = isFullScreen();
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
