/*
 * Tests the private window: creating its password and unlocking it by password or fingerprint,
 * encrypting what it stores, clearing its session, and changing the password with re-encryption of
 * stored bookmarks, notes and the account copy. The static helpers turn Bolts tasks from Parse
 * into blocking calls and drive dialogs by filling their fields and pressing the positive button.
 * Password state is checked in two places: a salted hash under PASSWORD_KEY in sessions() and the
 * password held by the BrowserManager singleton.
 */
package com.pelviza.mintbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.browser.ui.BrowserManager;
import app.browser.ui.CreatePasswordDialog;
import app.browser.ui.Crypto;
import app.browser.ui.FingerprintDialogFragment;
import app.browser.ui.NoteReencryptCallback;
import app.browser.ui.SessionDatabase;
import app.browser.ui.SettingsPreferenceFragment;
import app.browser.ui.UnlockPasswordDialog;

import bolts.Task;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Private mode and changing its password.
 */
public class PrivateModeTest extends BrowserTest {
    /**
     * Preference key of the stored password hash, checked through hashMatches.
     */
    static final String PASSWORD_KEY = "SessionGridFragment.password";

    // ---- helpers shared with SyncTest and RulesTest ----

    static <T> T await(Task<T> task) throws Exception {
        // A task unfinished after 10 seconds fails the test; a task error is rethrown as it is, so
        // callers see the original ParseException.
        assertTrue(task.waitForCompletion(10, TimeUnit.SECONDS));
        if (task.getError() != null) {
            throw task.getError();
        }
        return task.getResult();
    }

    static <T extends ParseObject> List<T> find(ParseQuery<T> query) throws Exception {
        // The callback is null because the returned Task carries the result.
        return await(query.findInBackground(null));
    }

    static ParseUser signUp(String email, String password) throws Exception {
        ParseUser user = new ParseUser();
        user.setEmail(email);
        // The email doubles as the username.
        user.setUsername(email);
        user.setPassword(password);
        await(user.signUpInBackground(null));
        return user;
    }

    /** What creating and unlocking the private-mode password leave behind. */
    static void holdPassword(String password) {
        // Saving the hash and setting the held password leave the same state as creating and then
        // unlocking the password through the dialogs.
        TabViewActivity.savePassword(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, password, false, false);
        BrowserManager.getInstance(RuntimeEnvironment.getApplication()).setPassword(password);
    }

    static boolean hashMatches(String hash, String password) throws Exception {
        // The salt is taken from the stored hash and the candidate is hashed with it, so only the
        // same password yields the same Base64 string.
        return hash.equals(Crypto.encodeBase64(Crypto.hashPasswordWithSalt(password, Crypto.extractSalt(hash))));
    }

    static void fill(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static List<HistoryItem> historyRows(boolean encrypted) {
        List<HistoryItem> rows = new ArrayList<>();
        // The flag picks encrypted or plain rows; the cursor is read to its end and then closed.
        SessionDatabase.HistoryCursor cursor = BrowserManager.getInstance(RuntimeEnvironment.getApplication())
                .database.queryHistory(encrypted);
        while (cursor.moveToNext()) {
            rows.add(cursor.nextHistoryItem());
        }
        cursor.close();
        return rows;
    }

    static AlertDialog privateDialog(TabViewActivity main) {
        // Which dialog appears depends on state: create when no hash is stored, unlock once one
        // is, fingerprint when that preference is on.
        shadowOf(main).clickMenuItem(R.id.menu_private);
        TestSupport.settle(100);
        return latestDialog();
    }

    static void unlock(TabViewActivity main, String password) {
        AlertDialog dialog = privateDialog(main);
        fill(dialog, R.id.private_password_view, password);
        pressButton(dialog, BUTTON_POSITIVE);
    }

    // ---- private mode ----

    @Test
    public void privateButtonCreatesPasswordThenUnlocksWithPasswordOrFingerprint() throws Exception {
        TabViewActivity main = openMain();
        AlertDialog create = privateDialog(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("create_password") instanceof CreatePasswordDialog);
        pressButton(create, BUTTON_POSITIVE);
        assertEquals(text(R.string.empty_password), toast());
        create = privateDialog(main);
        fill(create, R.id.first_password_view, "secret1");
        fill(create, R.id.second_password_view, "secret2");
        pressButton(create, BUTTON_POSITIVE);
        assertEquals(text(R.string.unmatch_password), toast());
        // A rejected create stores nothing, so the key still reads as the empty default.
        assertEquals("", sessions().getString(PASSWORD_KEY, ""));

        create = privateDialog(main);
        fill(create, R.id.first_password_view, "secret1");
        fill(create, R.id.second_password_view, "secret1");
        pressButton(create, BUTTON_POSITIVE);
        assertTrue(hashMatches(sessions().getString(PASSWORD_KEY, ""), "secret1"));
        // Creating the password does not itself open the private window.
        assertNull(shadowOf(main).getNextStartedActivity());

        privateDialog(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("enter_password") instanceof UnlockPasswordDialog);
        // Dismissed so that unlock finds the dialog it opens as the latest one.
        latestDialog().dismiss();
        unlock(main, "secret2");
        assertEquals(text(R.string.wrong_password), toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        unlock(main, "secret1");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivateTabViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("secret1", BrowserManager.getInstance(main).getPassword());

        // commit writes synchronously, so the next menu click already sees the preference.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("use_fingerprint_preference", true).commit();
        AlertDialog fingerprint = privateDialog(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fingerprint") instanceof FingerprintDialogFragment);
        // The fingerprint dialog's positive button falls back to the password dialog.
        pressButton(fingerprint, BUTTON_POSITIVE);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("enter_password") instanceof UnlockPasswordDialog);
        fill(latestDialog(), R.id.private_password_view, "secret1");
        pressButton(latestDialog(), BUTTON_POSITIVE);
        assertEquals(PrivateTabViewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With the permission and a sensor, falling back to the password ends the fingerprint
        // wait; a later touch opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.USE_FINGERPRINT");
        ShadowFingerprintManager sensor = Shadow.extract(main.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        pressButton(privateDialog(main), BUTTON_POSITIVE);
        // The shadow refuses a success while no authentication is pending, which shows the wait
        // has ended.
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        latestDialog().dismiss();
        privateDialog(main);
        // With a fresh fingerprint dialog waiting, a successful touch opens the private window
        // without any password.
        sensor.authenticationSucceeds();
        TestSupport.settle(100);
        assertEquals(PrivateTabViewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A device without the fingerprint service still shows the dialog with its password button.
        main.getFingerprintHelper().fingerprintManager = null;
        pressButton(privateDialog(main), BUTTON_POSITIVE);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("enter_password") instanceof UnlockPasswordDialog);
    }

    @Test
    public void privateWindowEncryptsHistoryBookmarksAndNotesAndClearSessionRemovesThem() throws Exception {
        holdPassword("secret1");
        TabViewActivity.plusUser = true;
        BrowserManager manager = BrowserManager.getInstance(RuntimeEnvironment.getApplication());
        // A plain row written before the window opens lets the clear at the end show that plain
        // history is kept.
        manager.database.insertHistory("http://plain.example/", "Plain", false);
        PrivateTabViewActivity window = open(PrivateTabViewActivity.class).get();

        window.go("example.com");
        // The title event is what stores the visit, encrypted, so the test waits for one encrypted
        // row.
        window.webFragment.webChromeClient.onReceivedTitle(window.getCurrentWebView(), "Example");
        TestSupport.waitFor(() -> historyRows(true).size() == 1);
        HistoryItem row = historyRows(true).get(0);
        // The stored URL differs from the visited one yet decrypts to it with the password.
        assertNotEquals("http://example.com", row.getUrl());
        assertEquals("http://example.com", Crypto.decrypt(row.getUrl(), "secret1"));
        assertEquals("Example", Crypto.decrypt(row.getTitle(), "secret1"));

        click(window, R.id.favorite_button);
        TestSupport.waitFor(() -> !findQuietly(HistoryItem.createQuery().fromLocalDatastore()).isEmpty());
        HistoryItem bookmark = find(HistoryItem.createQuery().fromLocalDatastore()).get(0);
        assertTrue(bookmark.isEncrypted());
        assertEquals("http://example.com", Crypto.decrypt(bookmark.getUrl(), "secret1"));
        String title = window.getCurrentWebView().getTitle();
        // The shadow WebView may report no title; the bookmark then uses the host.
        assertEquals(title == null ? "example.com" : title, Crypto.decrypt(bookmark.getTitle(), "secret1"));

        click(window, R.id.notes_button);
        click(window, R.id.create_note_button);
        ((TextView) window.findViewById(R.id.note_body)).setText("Private plan\nstep two");
        click(window, R.id.save_note_button);
        TestSupport.waitFor(() -> !findQuietly(Note.createQuery().fromLocalDatastore()).isEmpty());
        Note note = find(Note.createQuery().fromLocalDatastore()).get(0);
        assertTrue(note.isEncrypted());
        assertEquals("Private plan\nstep two", Crypto.decrypt(note.getNote(), "secret1"));
        // The note's title is the body's first line, encrypted on its own.
        assertEquals("Private plan", Crypto.decrypt(note.getTitle(), "secret1"));
        // A value too short to hold the salt and IV reads as corrupt, not as a crash.
        assertEquals("Error Decrypting", Crypto.decrypt("AAAA", "secret1"));

        shadowOf(window).clickMenuItem(R.id.menu_clear_session);
        TestSupport.waitFor(() -> findQuietly(HistoryItem.createQuery().fromLocalDatastore()).isEmpty());
        // Clearing removes encrypted history and the bookmark but keeps the plain row and the
        // note.
        assertTrue(historyRows(true).isEmpty());
        assertEquals(1, historyRows(false).size());
        assertEquals(1, find(Note.createQuery().fromLocalDatastore()).size());
    }

    static <T extends ParseObject> List<T> findQuietly(ParseQuery<T> query) {
        // Wraps checked exceptions so the query can run inside a waitFor lambda; a failure shows
        // up as an AssertionError.
        try {
            return find(query);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ---- change password ----

    static void changePassword(SettingsPreferenceFragment settings, String old, String first, String second) {
        Preference preference = settings.findPreference("change_password_preference");
        // Calls the preference's click listener directly to open the change dialog, then fills
        // current, new and repeated passwords.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        TestSupport.settle(100);
        AlertDialog dialog = latestDialog();
        fill(dialog, R.id.current_password_view, old);
        fill(dialog, R.id.first_password_view, first);
        fill(dialog, R.id.second_password_view, second);
        pressButton(dialog, BUTTON_POSITIVE);
    }

    static SettingsPreferenceFragment openSettings(TabViewActivity window) {
        shadowOf(window).clickMenuItem(R.id.menu_settings);
        // The menu click only records the intent; building SettingsActivity from it runs the real
        // settings screen, whose fragment sits in the framework FragmentManager under
        // fragment_frame.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(window).getNextStartedActivity()).setup().get();
        TestSupport.settle(100);
        return (SettingsPreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    @Test
    public void changePasswordChecksTheOldOneAndReencryptsBookmarksNotesAndAccountCopy() throws Exception {
        ParseUser user = signUp("ann@example.com", "account-pw");
        holdPassword("secret1");
        AuthInfo info = new AuthInfo();
        info.setUser(user);
        // The account copy holds the same salted hash as the local preference.
        info.setIncomingPassword(sessions().getString(PASSWORD_KEY, ""));
        await(info.saveInBackground());
        HistoryItem bookmark = new HistoryItem();
        bookmark.setEncrypted(true);
        bookmark.setUrl(Crypto.encrypt("http://example.com/", "secret1"));
        bookmark.setTitle(Crypto.encrypt("Example", "secret1"));
        // Both the bookmark and the note are pinned under session_group, encrypted with the old
        // password.
        await(bookmark.pinInBackground("session_group"));
        Note note = new Note();
        note.generateId();
        note.setEncrypted(true);
        note.setNote(Crypto.encrypt("Plan\nmore", "secret1"));
        note.setTitle(Crypto.encrypt("Plan", "secret1"));
        await(note.pinInBackground("session_group"));

        // Outside the private window there is nothing to change.
        assertNull(openSettings(openMain()).findPreference("change_password_preference"));
        SettingsPreferenceFragment settings = openSettings(open(PrivateTabViewActivity.class).get());
        BrowserManager manager = BrowserManager.getInstance(RuntimeEnvironment.getApplication());

        // Rejections come in this order: mismatch, empty, wrong old password, same as the old one,
        // and too short at three characters; each leaves the held password and stored hash on
        // secret1.
        changePassword(settings, "secret1", "newpass1", "newpass2");
        assertEquals(text(R.string.unmatch_password), toast());
        changePassword(settings, "secret1", "", "");
        assertEquals(text(R.string.empty_password), toast());
        changePassword(settings, "wrong1", "newpass1", "newpass1");
        assertEquals(text(R.string.old_password_wrong), toast());
        assertEquals("secret1", manager.getPassword());
        changePassword(settings, "secret1", "secret1", "secret1");
        assertEquals(text(R.string.password_same), toast());
        changePassword(settings, "secret1", "abc", "abc");
        assertEquals(text(R.string.password_short), toast());
        assertTrue(hashMatches(sessions().getString(PASSWORD_KEY, ""), "secret1"));

        changePassword(settings, "secret1", "newpass1", "newpass1");
        assertEquals(text(R.string.changed_password), toast());
        // Re-encryption finishes in the background, so the test polls the very objects it pinned
        // until they decrypt with the new password.
        TestSupport.waitFor(() -> Crypto.decrypt(note.getNote(), "newpass1").equals("Plan\nmore")
                && Crypto.decrypt(bookmark.getUrl(), "newpass1").equals("http://example.com/"));
        // The account copy's hash is updated as well, so the test waits until it matches newpass1.
        TestSupport.waitFor(() -> hashMatchesQuietly(findQuietly(AuthInfo.createQuery()).get(0).getIncomingPassword()));
        assertTrue(hashMatches(sessions().getString(PASSWORD_KEY, ""), "newpass1"));
        assertEquals("newpass1", manager.getPassword());
        HistoryItem storedBookmark = find(HistoryItem.createQuery().fromLocalDatastore()).get(0);
        assertEquals("Example", Crypto.decrypt(storedBookmark.getTitle(), "newpass1"));
        Note storedNote = find(Note.createQuery().fromLocalDatastore()).get(0);
        assertEquals("Plan", Crypto.decrypt(storedNote.getTitle(), "newpass1"));
        // Still one account copy: the existing one is updated, not a second added.
        assertEquals(1, find(AuthInfo.createQuery()).size());

        // Without an account copy to fetch, the local change still goes through.
        await(find(AuthInfo.createQuery()).get(0).deleteEventually());
        // The change goes through with only the local hash and held password updated.
        changePassword(settings, "newpass1", "newpass2", "newpass2");
        assertEquals(text(R.string.changed_password), toast());
        assertEquals("newpass2", manager.getPassword());
        // A failed note query leaves the notes as they are.
        new NoteReencryptCallback(manager, "newpass2", "newpass3").done(null,
                new ParseException(ParseException.OTHER_CAUSE, "failed"));
        TestSupport.waitFor(() -> Crypto.decrypt(note.getNote(), "newpass2").equals("Plan\nmore"));
    }

    static boolean hashMatchesQuietly(String hash) {
        try {
            // An exception reads as false, so the polled condition is simply not met yet; the
            // password checked is fixed at newpass1.
            return hashMatches(hash, "newpass1");
        } catch (Exception e) {
            return false;
        }
    }
}
