// Stand-in for the Parse SDK's ParseUser: sign-up, log-in, log-out and the automatic anonymous user, against the in-process server store.
package com.parse;

import bolts.Task;

import java.util.regex.Pattern;

public class ParseUser extends ParseObject {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final NetworkUserController userController = new NetworkUserController();
    private static volatile ParseUser currentUser;
    private static volatile boolean automaticUserEnabled;

    private volatile String password;
    private volatile boolean isNewUser;
    private volatile boolean anonymous;

    public ParseUser() {
        super("_User");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return getString("email");
    }

    /** True right after this user signed up in this process. */
    public boolean isNew() {
        return isNewUser;
    }

    /** True for the automatic anonymous user (what ParseAnonymousUtils.isLinked reports). */
    public boolean isAnonymous() {
        return anonymous;
    }

    void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    // ---- current user ----

    public static void enableAutomaticUser() {
        automaticUserEnabled = true;
    }

    /** With the automatic user enabled, never null: an anonymous user that is not on the server. */
    public static synchronized ParseUser getCurrentUser() {
        if (currentUser == null && automaticUserEnabled) currentUser = newAnonymous();
        return currentUser;
    }

    private static ParseUser newAnonymous() {
        ParseUser user = new ParseUser();
        user.anonymous = true;
        return user;
    }

    static ParseUser currentUserIfAny() {
        return currentUser;
    }

    static synchronized void setCurrentUser(ParseUser user) {
        currentUser = user;
    }

    /** A fresh start: no current user, automatic user off until enabled again. */
    static synchronized void resetCurrentUser() {
        currentUser = null;
        automaticUserEnabled = false;
    }

    // ---- server calls ----

    public Task<Void> signUpInBackground(SignUpCallback callback) {
        Task<Void> task = Parse.runInBackground(() -> {
            Parse.requireNetwork();
            String email = getEmail();
            if (email == null || !EMAIL.matcher(email).matches()) {
                throw new ParseException(ParseException.INVALID_EMAIL_ADDRESS, "invalid email address");
            }
            String username = getString("username");
            // A missing username becomes the e-mail in this stub, while the Parse SDK fails with
            // USERNAME_MISSING.
            if (username == null || username.isEmpty()) {
                username = email;
                put("username", email);
            }
            String pass = password;
            if (pass == null || pass.isEmpty()) {
                throw new ParseException(ParseException.PASSWORD_MISSING, "password is required");
            }
            if (getObjectId() != null) {
                throw new ParseException(ParseException.OTHER_CAUSE, "Cannot sign up a user that has already signed up.");
            }
            ServerStore.signUp(this, username, email, pass);
            password = null;
            anonymous = false;
            isNewUser = true;
            setCurrentUser(this);
            LocalDatastore.write();
            return null;
        });
        Parse.deliverOnMain(task, callback == null ? null : (r, e) -> callback.done(e));
        return task;
    }

    public static Task<ParseUser> logInInBackground(String username, String password, LogInCallback callback) {
        Task<ParseUser> task = Parse.runInBackground(() -> {
            Parse.requireNetwork();
            ParseUser user = ServerStore.logIn(username, password);
            user.isNewUser = false;
            user.anonymous = false;
            setCurrentUser(user);
            LocalDatastore.write();
            return user;
        });
        Parse.deliverOnMain(task, callback == null ? null : callback::done);
        return task;
    }

    /** Ends the session; with the automatic user enabled the next current user is a fresh anonymous one. */
    public static Task<Void> logOutInBackground() {
        return Parse.runInBackground(() -> {
            setCurrentUser(automaticUserEnabled ? newAnonymous() : null);
            LocalDatastore.write();
            return null;
        });
    }

    public static NetworkUserController getUserController() {
        return userController;
    }

    /** What the link in the verification mail does: marks the account's e-mail as verified. */
    public static void verifyEmail(String email) {
        ServerStore.markEmailVerified(email);
    }
}
