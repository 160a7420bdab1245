/*
 * Hosts the settings preference screens and two license screens in one frame, and sends Back from
 * a license screen to the screen before it. It also carries out a password change: it stores the
 * new password, re-encrypts local history and encrypted notes from the old password to the new
 * one, and refreshes history. For a logged-in user it first sends a new salted hash to the server.
 */
package com.pelviza.mintbrowser;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import app.browser.ui.BrowserManager;
import app.browser.ui.Crypto;
import app.browser.ui.LicenseFragment;
import app.browser.ui.MaterialLicenseFragment;
import app.browser.ui.AuthInfoSaveCallback;
import app.browser.ui.NoteReencryptCallback;
import app.browser.ui.SessionDatabase;
import app.browser.ui.SettingsPreferenceFragment;
import app.browser.ui.SingleFragmentActivity;

import com.parse.ParseQuery;
import com.parse.ParseUser;

/**
 * Settings screen.
 */
public class SettingsActivity extends SingleFragmentActivity {
	public void changePassword(int resultCode, String newPassword) {
		// A cancelled result makes the whole change a no-op.
		if (resultCode == RESULT_CANCELED) return;

		// For a logged-in user the new salted hash is saved to the server's AuthInfo record first;
		// a hashing failure aborts before anything local is changed.
		if (BrowserManager.getInstance(this).isLoggedIn()) {
			try {
				// The salted hash is Base64 encoded before AuthInfoSaveCallback receives it along
				// with the user's first AuthInfo record. The server update finishes in the
				// background and does not hold up the local steps below.
				String newRootPassword = Crypto.encodeBase64(Crypto.hashPasswordWithSalt(newPassword, null));
				ParseQuery<AuthInfo> query = AuthInfo.createQuery();
				ParseUser user = ParseUser.getCurrentUser();
				query.whereEqualTo("user", user);
				query.getFirstInBackground(new AuthInfoSaveCallback(this, newRootPassword));
			} catch (Exception e) {
				Toast.makeText(this, R.string.unable_change_password, Toast.LENGTH_LONG).show();
				return;
			}
		}

		Context appContext = getApplication();
		// Read before any local change, so history and notes are re-encrypted from the key used
		// until now.
		String oldPassword = BrowserManager.getInstance(appContext).getPassword();
		BrowserManager manager = BrowserManager.getInstance(this);

		// Save the new password
		TabViewActivity.savePassword(this, resultCode, newPassword, false, false);

		// Reencrypt history
		manager.reencryptHistory(oldPassword, newPassword);

		// Reencrypt notes
		ParseQuery<Note> query = Note.createQuery();
		// Only encrypted notes in the local datastore are re-encrypted; the callback gets the
		// manager and both passwords.
		query.fromLocalDatastore();
		query.whereEqualTo("encrypted", true);
		query.findInBackground(new NoteReencryptCallback(manager, oldPassword, newPassword));

		SessionDatabase db = manager.database;
		// Marks the history database as needing a refresh before refreshHistory runs; a failed
		// refresh is ignored and the change still completes.
		db.setNeedsRefresh(true);
		try {
			manager.refreshHistory();
		} catch (Exception e) {
			// Do nothing
		}
		// The manager switches to the new password only after history re-encryption and the note
		// query have been started.
		manager.setPassword(newPassword);

		// Show toast
		Toast.makeText(this, R.string.changed_password, Toast.LENGTH_SHORT).show();
	}

	@Override
	public Fragment createFragment() {
		return new SettingsPreferenceFragment();
	}

	@Override
	public boolean canFinish() {
		// Finishing is refused when Back was used to leave a license screen.
		return !handleLicenseBack();
	}

	// Show settings
	public void showSettingsFragment() {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_frame, new SettingsPreferenceFragment()).commit();
	}

	public boolean handleLicenseBack() {
		// Go back to the previous settings fragment, or finish if not on a license screen
		if (getFragmentManager().findFragmentByTag("License_Fragment") != null) {
			// The top-level license list goes back to settings.
			showSettingsFragment();
			return true;
		} else if (getFragmentManager().findFragmentByTag("Material_License_Fragment") != null) {
			// A material license page goes back to the license list.
			showLicenses();
			return true;
		}
		return false;
	}

	public void showLicenses() {
		// With readAgain false, the license preference defaults are applied only the first time.
		PreferenceManager.setDefaultValues(this, R.xml.preference_licenses, false);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		LicenseFragment fragment = new LicenseFragment();
		// Tagged so handleLicenseBack can find it.
		ft.replace(R.id.fragment_frame, fragment, "License_Fragment").commit();
	}

	public void showMaterialLicenses() {
		PreferenceManager.setDefaultValues(this, R.xml.preference_materialintro_licenses, false);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		MaterialLicenseFragment fragment = new MaterialLicenseFragment();
		// Tagged for handleLicenseBack, which returns from here to the license list.
		ft.replace(R.id.fragment_frame, fragment, "Material_License_Fragment").commit();
	}

	@Override
	public void onBackPressed() {
		if (!handleLicenseBack()) super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Defaults are applied once before the settings screen is shown.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		showSettingsFragment();
	}
}
