/*
 * Sends a password reset request for the typed email and reports the outcome with a toast, closing
 * the screen only when the request succeeds.
 */
package com.pelviza.mintbrowser;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.browser.ui.FullScreenActivity;

import com.parse.NetworkUserController;
import com.parse.ParseException;
import com.parse.ParseTaskUtils;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class ForgotPasswordActivity extends FullScreenActivity {
    public TextView emailField;
    public Button resetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        this.emailField = (TextView) findViewById(R.id.email);
        this.resetButton = (Button) findViewById(R.id.reset_password);
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseUser.getCurrentUser();
                String email = ForgotPasswordActivity.this.emailField.getText().toString();
                // The request is started through the user controller, which must be a
                // NetworkUserController for the cast to work; callbackOnMainThreadAsync runs done
                // on the main thread, where the toasts and finish are allowed.
                ParseTaskUtils.callbackOnMainThreadAsync(((NetworkUserController) ParseUser.getUserController()).requestPasswordResetAsync(email), new RequestPasswordResetCallback() {
                    @Override
                    public void done(Throwable e) {
                        // The error arrives as a Throwable and is cast to ParseException; null
                        // means the request succeeded.
                        ParseException parseException = (ParseException) e;
                        // A failed request keeps the screen open so the address can be corrected.
                        if (parseException != null) {
                            Toast.makeText(ForgotPasswordActivity.this, R.string.reset_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The toast is shown before finish and stays visible after the screen
                        // closes.
                        Toast.makeText(ForgotPasswordActivity.this, R.string.reset_sent, Toast.LENGTH_LONG).show();
                        ForgotPasswordActivity.this.finish();
                    }
                });
            }
        });
    }
}
