/*
 * Entry screen for account sync. The sign-up button requires a stored incognito password hash, and
 * both buttons open the sign-up or login screen for a result. After a successful login with a
 * verified email, the session's history and notes are pinned under session_group for the current
 * user, and the stored hash is passed to SyncPasswordCallback with the user's AuthInfo record. A
 * login with an unverified email is logged out again. On creation the screen also loads local
 * history and notes into their callbacks.
 */
package com.pelviza.mintbrowser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.browser.ui.BrowserManager;
import app.browser.ui.SyncBookmarkCallback;
import app.browser.ui.SyncHistoryCallback;
import app.browser.ui.SyncPasswordCallback;

import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseTaskUtils;
import com.parse.ParseUser;

/**
 * Screen for syncing history and notes with Parse.
 */
public class SyncActivity extends AppCompatActivity {
	public Intent intent;
	public Button loginButton;
	public Button signUpButton;

	/**
	 * Called on the main thread once logout completes, so the session items go to whichever user
	 * is current after logout.
	 */
	public static void onLogOutDone(SyncActivity activity) {
		activity.uploadSessionData();
	}

	public void logOutUser() {
		ParseUser currentUser = ParseUser.getCurrentUser();
		LogOutCallback logOutCallback = new LogOutCallback() {
			@Override
			public void done(ParseException e) {
				onLogOutDone(SyncActivity.this);
			}
		};
		// The logout result reaches the callback on the main thread whether or not it failed.
		ParseTaskUtils.callbackOnMainThreadAsync(ParseUser.logOutInBackground(), logOutCallback);
	}

	/**
	 * Hands the in-memory history and note objects themselves to the current user; both are
	 * pinned under "session_group" for uploadPendingNotes.
	 */
	public final void uploadSessionData() {
		for (HistoryItem item : BrowserManager.getInstance(this).historyItems) {
			item.setUser(ParseUser.getCurrentUser());
			// Pinning stores the item locally; nothing is saved to the server here.
			item.pinInBackground("session_group");
		}

		for (Note note : BrowserManager.getInstance(this).notes) {
			note.setUser(ParseUser.getCurrentUser());
			note.pinInBackground("session_group");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results from either screen are ignored.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
			// Request 0 is sign-up and only shows the registration message.
			case 0:
				Toast.makeText(SyncActivity.this, R.string.register_message, Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Request 1 is login; an unverified email gets a message and an immediate logout.
				if (!ParseUser.getCurrentUser().getBoolean("emailVerified")) {
					Toast.makeText(SyncActivity.this, R.string.verify_email, Toast.LENGTH_SHORT).show();
					logOutUser();
					return;
				}

				uploadSessionData();

				String incomingPassword = BrowserManager.getInstance(this).sessionPrefs.getString("SessionGridFragment.password", null);
				ParseQuery<AuthInfo> query = AuthInfo.createQuery();
				ParseUser user = ParseUser.getCurrentUser();
				query.whereEqualTo("user", user);
				// The callback receives null when no hash is stored, and the activity finishes
				// without waiting for the query.
				query.getFirstInBackground(new SyncPasswordCallback(SyncActivity.this, incomingPassword));
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);
		signUpButton = (Button) findViewById(R.id.sign_up);
		signUpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences sessionPrefs = BrowserManager.getInstance(SyncActivity.this).sessionPrefs;
				// A missing or empty hash means no incognito password is set, so sign-up is
				// blocked.
				String storedHash = sessionPrefs.getString("SessionGridFragment.password", "");
				if (storedHash.isEmpty()) {
					Toast.makeText(SyncActivity.this, R.string.must_configure_incognito, Toast.LENGTH_LONG).show();
					return;
				}
				intent = new Intent(SyncActivity.this, SyncSignupActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				intent = new Intent(SyncActivity.this, SyncLoginActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		// Get local datastore history
		ParseQuery<HistoryItem> historyQuery = HistoryItem.createQuery();
		historyQuery.fromLocalDatastore();
		// Local-only queries; the callbacks receive this activity and run when the queries finish.
		historyQuery.findInBackground(new SyncHistoryCallback(this));

		// Get local datastore notes
		ParseQuery<Note> noteQuery = Note.createQuery();
		noteQuery.fromLocalDatastore();
		noteQuery.findInBackground(new SyncBookmarkCallback(this));
	}

	public static void saveAuthInfo(SyncActivity activity, String incomingPassword) {
		activity.saveAuthInfo(incomingPassword);
	}

	/**
	 * Always creates a new AuthInfo record for the current user rather than updating one; the save
	 * runs in the background and its result is not checked.
	 */
	public final void saveAuthInfo(String incomingPassword) {
		AuthInfo authInfo = new AuthInfo();
		authInfo.setUser(ParseUser.getCurrentUser());
		authInfo.setIncomingPassword(incomingPassword);
		authInfo.saveInBackground();
	}
}
