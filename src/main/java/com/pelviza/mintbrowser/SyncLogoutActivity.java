/*
 * Shows the current user's email and logs that user out on request.
 */
package com.pelviza.mintbrowser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseUser;

public class SyncLogoutActivity extends AppCompatActivity {
	public TextView emailDescription;

	public Button logoutButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logout);
		emailDescription = (TextView) findViewById(R.id.email_desc);
		ParseUser currentUser = ParseUser.getCurrentUser();
		// Relies on a current user existing, which automatic users provide.
		emailDescription.setText(currentUser.getEmail());

		logoutButton = (Button) findViewById(R.id.logout);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ParseUser.getCurrentUser();
				// Logout runs in the background, and the screen closes without waiting for it or
				// reporting errors.
				ParseUser.logOutInBackground();
				finish();
			}
		});
	}
}
