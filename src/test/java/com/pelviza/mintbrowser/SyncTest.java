/*
 * Drives the sync screens through Robolectric: each helper reads the intent the previous screen
 * started, builds the next activity from it, types into fields, clicks, and then calls settleParse
 * so Parse work and the main thread finish before any assertion. Results of the sign-up and log-in
 * screens reach the sync screen only through returnResult, which copies the finished activity's
 * result code and intent into onActivityResult. The current Parse user, preferences and local
 * store carry over from step to step within a test, so the order of steps matters.
 */
package com.pelviza.mintbrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.browser.ui.BrowserManager;
import app.browser.ui.SyncBookmarkCallback;
import app.browser.ui.SyncHistoryCallback;

import com.parse.NetworkUserController;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.pelviza.mintbrowser.PrivateModeTest.await;
import static com.pelviza.mintbrowser.PrivateModeTest.find;
import static com.pelviza.mintbrowser.PrivateModeTest.holdPassword;
import static com.pelviza.mintbrowser.PrivateModeTest.signUp;
import static com.pelviza.mintbrowser.PrivateModeTest.text;
import static com.pelviza.mintbrowser.PrivateModeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sync: sign-up, log-in, forgot password, log-out and the upload of pending items.
 */
public class SyncTest extends BrowserTest {

    /**
     * Flushes Parse and runs the main looper for 100 ms twice, so work queued by callbacks of the
     * first round also runs before the caller asserts.
     */
    static void settleParse() {
        Parse.flushForTests();
        TestSupport.settle(100);
        Parse.flushForTests();
        TestSupport.settle(100);
    }

    /**
     * Taps the sync menu item and builds the screen from the very intent it started, so its extras
     * reach it; the assertion fails if the menu led elsewhere, such as to the log-out screen when
     * a user is signed in.
     */
    static SyncActivity openSync(TabViewActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_sync);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before settleParse lets any
        // work it started finish.
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
        settleParse();
        return sync;
    }

    static SyncLoginActivity openLogin(TabViewActivity main) {
        SyncActivity sync = openSync(main);
        click(sync, R.id.login);
        return next(sync, SyncLoginActivity.class);
    }

    /**
     * Works for any screen: takes the next started intent, checks its target class and builds that
     * activity with it; if nothing was started the intent is null and the call fails with a
     * NullPointerException.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills email, password and confirmation in that order, submits, and settles so the toast or
     * result is in place for the caller's check.
     */
    static void signUpOn(SyncSignupActivity screen, String email, String password, String confirm) {
        type(screen, R.id.email, email);
        type(screen, R.id.password, password);
        type(screen, R.id.confirm_password, confirm);
        click(screen, R.id.sign_up);
        settleParse();
    }

    /**
     * Like signUpOn, but the third field is the incognito password that the log-in screen compares
     * with the saved one.
     */
    static void logInOn(SyncLoginActivity screen, String email, String password, String incognito) {
        type(screen, R.id.email, email);
        type(screen, R.id.password, password);
        type(screen, R.id.incognito_password, incognito);
        click(screen, R.id.login);
        settleParse();
    }

    /** Hands the finished screen's result back to the sync screen, as the system does. */
    static void returnResult(SyncActivity sync, int requestCode, Activity finished) {
        // A screen that has not finished has sent no result, so the test stops here instead of
        // feeding onActivityResult a result it never delivered.
        assertTrue(finished.isFinishing());
        sync.onActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settleParse();
    }

    @Test
    public void signUpValidatesPasswordsAndReportsTakenEmailAndMissingConnection() {
        TabViewActivity main = openMain();
        SyncActivity sync = openSync(main);
        // With no incognito password set, the sign-up button only shows a toast and starts no
        // screen.
        click(sync, R.id.sign_up);
        assertEquals(text(R.string.must_configure_incognito), toast());
        assertNull(shadowOf(sync).getNextStartedActivity());

        holdPassword("secret1");
        click(sync, R.id.sign_up);
        SyncSignupActivity signup = next(sync, SyncSignupActivity.class);
        // The three rejections show the order of checks: short/short fails on length, but
        // short/other reports a mismatch, so matching is checked before length; long-password
        // against long-passw0rd differs in one character and is still a mismatch.
        signUpOn(signup, "ann@example.com", "short", "short");
        assertEquals(text(R.string.password_short), toast());
        signUpOn(signup, "ann@example.com", "short", "other");
        assertEquals(text(R.string.unmatch_password), toast());
        signUpOn(signup, "ann@example.com", "long-password", "long-passw0rd");
        assertEquals(text(R.string.unmatch_password), toast());

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the sign-up stops with a toast, the button stays enabled and the
        // screen stays open; the saved NetworkInfo is put back for the real sign-up.
        shadowOf(cm).setActiveNetworkInfo(null);
        signUpOn(signup, "ann@example.com", "long-password", "long-password");
        assertEquals(text(R.string.no_connection_signup), toast());
        assertTrue(signup.signUpButton.isEnabled());
        assertFalse(signup.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(network);

        signUpOn(signup, "ann@example.com", "long-password", "long-password");
        assertEquals("ann@example.com", ParseUser.getCurrentUser().getEmail());
        // Request code 0 is the sign-up screen's; code 1 further down is the log-in screen's.
        returnResult(sync, 0, signup);
        assertEquals(text(R.string.register_message), toast());

        SyncSignupActivity again = Robolectric.buildActivity(SyncSignupActivity.class).setup().get();
        // The address differs from the first only in letter case and is still reported as taken.
        signUpOn(again, "ANN@example.com", "other-password", "other-password");
        assertEquals(text(R.string.email_taken), toast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void logInChecksIncognitoPasswordAndVerifiedEmailThenUploadsSessionAndCreatesAuthInfo() throws Exception {
        // The account is created and then logged out, so the app opens with no signed-in user.
        ParseUser account = signUp("bob@example.com", "account-pw");
        await(ParseUser.logOutInBackground());
        TabViewActivity main = openMain();
        SyncLoginActivity login = openLogin(main);
        // No incognito password yet: nothing to check the typed one against.
        logInOn(login, "bob@example.com", "account-pw", "secret1");
        assertEquals(text(R.string.wrong_password), toast());

        // Saves secret1 as the incognito password and bookmarks example.com; the hash this stores
        // is kept to compare with the AuthInfo made at log-in.
        TabViewActivity.savePassword(main, Activity.RESULT_OK, "secret1", false, false);
        main.go("example.com");
        click(main, R.id.favorite_button);
        settleParse();
        String hash = sessions().getString(PrivateModeTest.PASSWORD_KEY, "");

        SyncActivity sync = openSync(main);
        // A failed local query keeps the lists that the log-in hands to the account.
        ParseException failure = new ParseException(ParseException.OTHER_CAUSE, "failed");
        new SyncHistoryCallback(sync).done(null, failure);
        new SyncBookmarkCallback(sync).done(null, failure);
        click(sync, R.id.login);
        login = next(sync, SyncLoginActivity.class);
        // The right account password with the wrong incognito password is refused, and the screen
        // stays open.
        logInOn(login, "bob@example.com", "account-pw", "secret2");
        assertEquals(text(R.string.wrong_password), toast());
        assertFalse(login.isFinishing());
        // A wrong account password gives invalid_login and leaves the log-in button enabled for
        // another try.
        logInOn(login, "bob@example.com", "wrong-pw", "secret1");
        assertEquals(text(R.string.invalid_login), toast());
        assertTrue(login.loginButton.isEnabled());
        // With both passwords right, the typed incognito password is held in BrowserManager until
        // the sync screen handles the result.
        logInOn(login, "bob@example.com", "account-pw", "secret1");
        assertEquals("secret1", BrowserManager.getInstance(main).getPassword());
        returnResult(sync, 1, login);
        // Not verified yet: logged out again.
        assertEquals(text(R.string.verify_email), toast());
        assertTrue(ParseUser.getCurrentUser().isAnonymous());
        assertTrue(find(AuthInfo.createQuery()).isEmpty());

        // After verification the same log-in goes through and the sync screen finishes.
        ParseUser.verifyEmail("bob@example.com");
        sync = openSync(main);
        click(sync, R.id.login);
        login = next(sync, SyncLoginActivity.class);
        logInOn(login, "bob@example.com", "account-pw", "secret1");
        returnResult(sync, 1, login);
        assertTrue(sync.isFinishing());
        assertEquals(account.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        List<AuthInfo> infos = find(AuthInfo.createQuery());
        assertEquals(1, infos.size());
        // The AuthInfo carries the stored hash, and the password BrowserManager held is cleared to
        // an empty string.
        assertEquals(hash, infos.get(0).getIncomingPassword());
        assertEquals("", BrowserManager.getInstance(main).getPassword());
        // The bookmark made before log-in is pinned under session_group for the account, and the
        // local store still holds only that one item.
        List<HistoryItem> bookmarks = find(HistoryItem.createQuery().fromPin("session_group")
                .whereEqualTo("user", ParseUser.getCurrentUser()));
        assertEquals(1, bookmarks.size());
        assertEquals(1, find(HistoryItem.createQuery().fromLocalDatastore()).size());
        assertEquals("http://example.com", bookmarks.get(0).getUrl());
    }

    @Test
    public void forgotPasswordSendsResetAndLogOutEndsTheSession() throws Exception {
        signUp("cat@example.com", "account-pw");
        TabViewActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.menu_sync);
        // With a user signed in, the sync menu opens the log-out screen, which shows that user's
        // email.
        SyncLogoutActivity logout = next(main, SyncLogoutActivity.class);
        assertEquals("cat@example.com", ((android.widget.TextView) logout.findViewById(R.id.email_desc)).getText().toString());
        click(logout, R.id.logout);
        settleParse();
        assertTrue(logout.isFinishing());
        assertTrue(ParseUser.getCurrentUser().isAnonymous());

        SyncLoginActivity login = openLogin(main);
        click(login, R.id.forgot_password);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        // An address with no account gives reset_failed and keeps the screen open.
        type(forgot, R.id.email, "cap@example.com");
        click(forgot, R.id.reset_password);
        settleParse();
        assertEquals(text(R.string.reset_failed), toast());
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.email, "cat@example.com");
        click(forgot, R.id.reset_password);
        settleParse();
        // Only the second, known address appears among the recorded reset requests.
        assertEquals(List.of("cat@example.com"), NetworkUserController.passwordResetRequests);
        assertEquals(text(R.string.reset_sent), toast());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void pendingBookmarksAndNotesAreUploadedWhenTheListsPause() throws Exception {
        signUp("dan@example.com", "account-pw");
        ActivityController<TabViewActivity> controller = open(TabViewActivity.class);
        TabViewActivity main = controller.get();
        // Both lists are opened before anything is saved; the pause further down is what uploads
        // the items added while they are open.
        click(main, R.id.bookmarks_button);
        click(main, R.id.notes_button);
        settleParse();
        main.go("example.com");
        click(main, R.id.favorite_button);
        click(main, R.id.create_note_button);
        type(main, R.id.note_body, "Shopping list");
        click(main, R.id.save_note_button);
        settleParse();
        List<HistoryItem> before = find(HistoryItem.createQuery());
        assertTrue(before.isEmpty());

        // Pausing the activity uploads the bookmark and the note, each then marked as uploaded.
        controller.pause();
        settleParse();
        List<HistoryItem> bookmarks = find(HistoryItem.createQuery());
        assertEquals(1, bookmarks.size());
        assertEquals("http://example.com", bookmarks.get(0).getUrl());
        assertTrue(bookmarks.get(0).isUploaded());
        List<Note> notes = find(Note.createQuery());
        assertEquals(1, notes.size());
        assertEquals("Shopping list", notes.get(0).getNote());
        assertTrue(notes.get(0).getBoolean("uploaded"));
    }
}
