/*
 * Sign-up form that checks the two password fields and creates a Parse user that uses the email as
 * both email and username. It finishes with RESULT_OK and a TYPE extra of REQUEST_SIGNUP when
 * registration succeeds; known errors show a message and keep the form open.
 */
package com.pelviza.mintbrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

public class SyncSignupActivity extends AppCompatActivity {
	public EditText emailField;
	public EditText passwordField;
	public Button signUpButton;
	public EditText confirmPasswordField;

	public final void signUp(String email, String password) {
		ParseUser user = new ParseUser();
		user.setEmail(email);
		user.setUsername(email);
		user.setPassword(password);
		// Blocks repeated taps until the callback enables the button again.
		signUpButton.setEnabled(false);
		user.signUpInBackground(new SignUpCallback() {
			public void done(ParseException e) {
				signUpButton.setEnabled(true);
				if (e == null) {
					finishWithResult(Activity.RESULT_OK);
				} else {
					// Email, username and linked-account conflicts share one message; any other
					// error code shows nothing.
					switch (e.code) {
						case ParseException.EMAIL_TAKEN:
						case ParseException.USERNAME_TAKEN:
						case ParseException.ACCOUNT_ALREADY_LINKED:
							Toast.makeText(SyncSignupActivity.this, R.string.email_taken, Toast.LENGTH_SHORT).show();
							break;
						case ParseException.CONNECTION_FAILED:
							Toast.makeText(SyncSignupActivity.this, R.string.no_connection_signup, Toast.LENGTH_SHORT).show();
							break;
						case ParseException.INVALID_EMAIL_ADDRESS:
							Toast.makeText(SyncSignupActivity.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
							break;
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		emailField = (EditText) findViewById(R.id.email);
		passwordField = (EditText) findViewById(R.id.password);
		confirmPasswordField = (EditText) findViewById(R.id.confirm_password);
		signUpButton = (Button) findViewById(R.id.sign_up);
		signUpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!emailField.getText().toString().isEmpty() && passwordField.getText().length() < 8) {
					if (passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
						Toast.makeText(SyncSignupActivity.this, R.string.password_short, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Mismatched fields stop here; an empty email with matching short passwords still
				// reaches signUp.
				if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
					Toast.makeText(SyncSignupActivity.this, R.string.unmatch_password, Toast.LENGTH_SHORT).show();
					return;
				}
				signUp(emailField.getText().toString(), passwordField.getText().toString());
			}
		});
	}

	public final void finishWithResult(int resultCode) {
		Intent intent = new Intent();
		intent.putExtra("TYPE", "REQUEST_SIGNUP");
		setResult(resultCode, intent);
		finish();
	}
}
