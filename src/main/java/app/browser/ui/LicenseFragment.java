/*
 * Shows the licence preferences from an XML resource and hooks the material-intro entry, so a
 * click is handed to the hosting SettingsActivity, which shows the second list.
 */
package app.browser.ui;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pelviza.mintbrowser.R;
import com.pelviza.mintbrowser.SettingsActivity;

/**
 * Lists the licences of the libraries the browser uses; the material-intro entry opens its own
 * list.
 */
public class LicenseFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_licenses);
        // The cast requires the host to be SettingsActivity. Returning true marks the click as
        // handled.
        findPreference("materialintro_license").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((SettingsActivity) getActivity()).showMaterialLicenses();
                return true;
            }
        });
    }
}
