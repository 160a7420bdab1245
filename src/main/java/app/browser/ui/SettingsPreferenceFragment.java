/*
 * Builds the settings screen from the preferences XML and wires each entry to its behaviour in
 * onCreate. Entries that cannot apply are removed or disabled. Fingerprint is removed without a
 * supported API level, hardware or plus status. Flash is disabled when
 * WebFragment.isFlashInstalled is false, and ad blocking is disabled unless the manager's pending
 * flag is set. Location access is kept in step with the runtime permission: the stored value is
 * cleared when the permission is missing, and onRequestPermissionsResult sets it after a request.
 * The fragment listens for shared preference changes only between onResume and onPause.
 */
package app.browser.ui;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelviza.mintbrowser.R;
import com.pelviza.mintbrowser.SettingsActivity;
import com.pelviza.mintbrowser.WebFragment;

public class SettingsPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public PreferenceCategory generalCategory;
    public Preference importBookmarksPref;
    public Preference blockAdsPref;
    public Preference flashPref;
    public Preference torPref;
    public Preference changePasswordPref;
    public Preference fingerprintPref;
    public CheckBoxPreference locationAccessPref;
    public Preference fullScreenPref;
    public Preference licensePref;
    public Preference analyticsPref;

    /**
     * Always returns true, so a click listener can hand back its result as handled.
     */
    public static boolean showChangePasswordDialog(FragmentManager fragmentManager) {
        new ChangePasswordDialog().show(fragmentManager, "change_password");
        return true;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preferences);
        this.generalCategory = (PreferenceCategory) findPreference("preference_general");
        this.importBookmarksPref = findPreference("import_stock_bookmarks_preference");
        this.importBookmarksPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                BrowserManager.getInstance(SettingsPreferenceFragment.this.getActivity()).importBookmarks(
                        SettingsPreferenceFragment.this.getActivity());
                return true;
            }
        });
        this.blockAdsPref = findPreference("block_ads_preference");
        // Ad blocking can be changed only while the manager's pending flag is true.
        this.blockAdsPref.setEnabled(BrowserManager.getInstance(getActivity()).pending);

        boolean flashInstalled = WebFragment.isFlashInstalled(getActivity());

        this.flashPref = findPreference("enable_flash_preference");

        this.flashPref.setEnabled(flashInstalled);
        this.fingerprintPref = findPreference("use_fingerprint_preference");
        this.changePasswordPref = findPreference("change_password_preference");
        // Password change is offered only when privateMode is set and a password exists. Otherwise
        // the entry is removed from the general category.
        if (BrowserManager.getInstance(getActivity()).privateMode) {
            BrowserManager browserManagerInstance = BrowserManager.getInstance(getActivity());
            if (browserManagerInstance.getPassword().isEmpty()) {

                this.generalCategory.removePreference(changePasswordPref);

            } else {

                this.changePasswordPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        // When a real account is logged in, changing the password needs an active
                        // connection. If there is none, a toast is shown and the click is
                        // consumed.
                        if (BrowserManager.getInstance(SettingsPreferenceFragment.this.getActivity()).isLoggedIn()) {
                            // The ConnectivityManager comes from the manager's activity. A null
                            // active network, or one that is not connected, counts as offline.
                            ConnectivityManager cm = ((ConnectivityManager) BrowserManager.getInstance(SettingsPreferenceFragment.this.getActivity()).activity.getSystemService(Context.CONNECTIVITY_SERVICE));
                            boolean connected = true;
                            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

                            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                                connected = false;
                            }
                            if (!connected) {
                                Toast.makeText(SettingsPreferenceFragment.this.getActivity(), R.string.must_connect_change_password, Toast.LENGTH_LONG).show();
                                return true;
                            }
                        }
                        SettingsPreferenceFragment.showChangePasswordDialog(SettingsPreferenceFragment.this.getFragmentManager());
                        return true;
                    }
                });
            }
        } else {
            this.generalCategory.removePreference(changePasswordPref);
        }
       // The fingerprint entry is removed unless all three checks pass: API level M or above,
       // hardware detected, and a plus user. The checks short-circuit, so the hardware check runs
       // only on a supported API level.
       if (!FingerprintHelper.isFingerprintSupported() || (!BrowserManager.getInstance(getActivity()).getActivity().getFingerprintHelper().hasFingerprintHardware()) || !BrowserManager.getInstance(getActivity()).getActivity().isPlusUser()) {
            generalCategory.removePreference(this.fingerprintPref);
        }
        // With a supported API level and hardware present but no enrolled fingerprint, the entry
        // is disabled. The field still holds the preference after a removal above, so this call is
        // allowed either way.
        if (FingerprintHelper.isFingerprintSupported() && (BrowserManager.getInstance(getActivity()).getActivity().getFingerprintHelper().hasFingerprintHardware()) && (!BrowserManager.getInstance(getActivity()).getActivity().getFingerprintHelper().fingerprintManager.hasEnrolledFingerprints())) {
            this.fingerprintPref.setEnabled(false);
        }
        this.torPref = findPreference("use_tor_preference");
        this.torPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                // Returning setTorEnabled's result lets the change stand only when TorManager
                // accepts the new state.
                return TorManager.getInstance(SettingsPreferenceFragment.this.getActivity()).setTorEnabled(((Boolean) obj).booleanValue());
            }
        });
        this.locationAccessPref = (CheckBoxPreference) findPreference("location_access_preference");
        // When the screen opens without the permission, the stored flag and the checkbox are both
        // forced off.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            getPreferenceManager().getSharedPreferences().edit().putBoolean("location_access_preference", false).commit();
            this.locationAccessPref.setChecked(false);
        }
        this.locationAccessPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object obj) {
                // Turning the setting on without the permission, on API level M or above, requests
                // the permission and rejects the change for now. Turning it off, or any change
                // below M, is accepted as is.
                if (((Boolean) obj).booleanValue() && (ContextCompat.checkSelfPermission(SettingsPreferenceFragment.this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request code 0 matches case 0 in onRequestPermissionsResult, which then
                        // sets the stored value and the checkbox.
                        SettingsPreferenceFragment.this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                        return false;
                    }
                }
                return true;
            }
        });
        this.fullScreenPref = findPreference("full_screen_preference");
        this.fullScreenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Clicking only shows the restart toast and consumes the click.
                Toast.makeText(SettingsPreferenceFragment.this.getActivity(), R.string.please_restart, Toast.LENGTH_LONG).show();
                return true;
            }
        });
        this.licensePref = findPreference("license_preference");
        this.licensePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                ((SettingsActivity) SettingsPreferenceFragment.this.getActivity()).showLicenses();
                return true;
            }
        });
        this.analyticsPref = findPreference("leave_analytics_preference");
        this.analyticsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                return true;
            }
        });
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so no callbacks arrive while
        // the fragment is paused.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // An empty grantResults, which the platform passes when a request is interrupted,
                // counts as denied. commit writes the value before the checkbox is updated.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPreferenceManager().getSharedPreferences().edit().putBoolean("location_access_preference", true).commit();
                    this.locationAccessPref.setChecked(true);
                    return;
                }
                getPreferenceManager().getSharedPreferences().edit().putBoolean("location_access_preference", false).commit();
                this.locationAccessPref.setChecked(false);
                return;
            default:
                return;
        }
    }

    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {

    }
}
