// Stand-in for the Parse SDK's NetworkUserController: records password-reset requests for known e-mails.
package com.parse;

import bolts.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkUserController {
    /** E-mails a reset was requested for, oldest first (what the server would have mailed). */
    public static final List<String> passwordResetRequests = Collections.synchronizedList(new ArrayList<>());

    public Task<Void> requestPasswordResetAsync(String email) {
        return Parse.runInBackground(() -> {
            Parse.requireNetwork();
            if (email == null || !ServerStore.hasUserWithEmail(email)) {
                throw new ParseException(ParseException.EMAIL_NOT_FOUND, "no user found with email " + email);
            }
            passwordResetRequests.add(email);
            return null;
        });
    }
}
