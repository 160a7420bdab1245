/*
 * Login form for sync. It first checks the entered incognito password against the salted hash
 * stored in the sessions preferences, then logs in to Parse with the email and password. On
 * success the manager takes the incognito password, and the activity finishes with RESULT_OK and a
 * TYPE extra of REQUEST_LOGIN. Failures show a message and leave the form open.
 */
package com.pelviza.mintbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.browser.ui.BrowserManager;
import app.browser.ui.Crypto;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class SyncLoginActivity extends AppCompatActivity {
	public EditText emailField;
	public EditText passwordField;
	public Button forgotPasswordButton;
	public EditText incognitoPasswordField;
	public Button loginButton;

	public static EditText getIncognitoPasswordField(SyncLoginActivity loginActivity) {
		return loginActivity.incognitoPasswordField;
	}

	public static Button getLoginButton(SyncLoginActivity loginActivity) {
		return loginActivity.loginButton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		emailField = (EditText) findViewById(R.id.email);
		passwordField = (EditText) findViewById(R.id.password);
		incognitoPasswordField = (EditText) findViewById(R.id.incognito_password);
		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String incognitoPassword = incognitoPasswordField.getText().toString();
				SharedPreferences prefs = getSharedPreferences("sessions", Context.MODE_PRIVATE);
				String enteredHash = "";
				String storedHash = prefs.getString("SessionGridFragment.password", "");
				try {
					// The salt is taken from the stored hash itself, so hashing the entry with
					// that salt and Base64 encoding it gives the stored string for the right
					// password; a failure is printed and leaves the hash empty.
					enteredHash = BrowserManager.toBase64(Crypto.hashPasswordWithSalt(incognitoPassword, Crypto.extractSalt(storedHash)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				boolean passOk = false;
				try {
					// Both values empty does not pass: an empty result never matches, and a hash
					// must equal what was stored.
					passOk = !enteredHash.isEmpty() && enteredHash.equals(storedHash);
				} catch (Exception e) {
					passOk = false;
				}
				if (!passOk) {
					// Wrong password
					Toast.makeText(SyncLoginActivity.this, R.string.wrong_password, Toast.LENGTH_SHORT).show();
					return;
				}

				// Disabled while the request runs so repeated taps cannot start a second login;
				// the callback enables it again.
				loginButton.setEnabled(false);
				logIn(emailField.getText().toString(), passwordField.getText().toString());
			}
		});
		forgotPasswordButton = (Button) findViewById(R.id.forgot_password);
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SyncLoginActivity.this, ForgotPasswordActivity.class);
				startActivity(intent);
			}
		});
	}

	public final void logIn(String email, String password) {
		ParseUser.logInInBackground(email, password, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				// Read when the login finishes, not when the button was pressed.
				String incognitoPassword = SyncLoginActivity.this.getIncognitoPasswordField(SyncLoginActivity.this).getText().toString();
				loginButton.setEnabled(true);
				if (user != null && e == null) {
					// The plain incognito password, not its hash, becomes the manager's password.
					BrowserManager.getInstance(SyncLoginActivity.this).setPassword(incognitoPassword);
					finishWithResult(Activity.RESULT_OK);
				} else if (e.code == ParseException.CONNECTION_FAILED) {
					Toast.makeText(SyncLoginActivity.this, R.string.no_connection_login,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SyncLoginActivity.this, R.string.invalid_login,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public final void finishWithResult(int resultCode) {
		Intent intent = new Intent();
		// SyncActivity acts only on the result code; the TYPE extra labels which screen produced
		// it.
		intent.putExtra("TYPE", "REQUEST_LOGIN");
		setResult(resultCode, intent);
		finish();
	}
}
