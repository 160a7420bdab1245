/*
 * Fills a preference screen from the material-intro licence XML resource and adds no click
 * handling of its own.
 */
package app.browser.ui;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.pelviza.mintbrowser.R;

/**
 * Lists the licences of material-intro and its parts.
 */
public class MaterialLicenseFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_materialintro_licenses);
    }
}
