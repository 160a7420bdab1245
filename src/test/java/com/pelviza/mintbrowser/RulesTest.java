/*
 * Tests Crypto's encryption and salted hashes, how the suggestion filter trims parsed XML and
 * publishes results, and how the sync password callback compares an incoming hash with the entered
 * password. The sync test signs up an account, opens SyncActivity and lets Parse work settle after
 * each callback before checking the current user, the manager's stored password and any toast.
 */
package com.pelviza.mintbrowser;

import android.widget.Filter;

import app.browser.ui.BrowserManager;
import app.browser.ui.Crypto;
import app.browser.ui.SuggestionAdapter;
import app.browser.ui.SyncPasswordCallback;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelviza.mintbrowser.PrivateModeTest.find;
import static com.pelviza.mintbrowser.PrivateModeTest.signUp;
import static com.pelviza.mintbrowser.PrivateModeTest.text;
import static com.pelviza.mintbrowser.PrivateModeTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Rules behind the password, sync and suggestion code.
 */
public class RulesTest extends BrowserTest {

    /** "Example page" encrypted with "secret1"; "secret2" fails its padding check. */
    static final String SEALED = "faTTHpywoVbIEf/dveEhsH5sjvpnzTXW7R3Zr7Qw7p6d4VilDlqvjA==";

    @Test
    public void cryptoRoundTripsAndReturnsStringsForWrongPasswordsAndBadInput() throws Exception {
        // Two encryptions of the same text and password differ, yet each decrypts back, non-ASCII
        // characters included.
        String sealed = Crypto.encrypt("Ünïcode page", "secret1");
        assertNotEquals(sealed, Crypto.encrypt("Ünïcode page", "secret1"));
        assertEquals("Ünïcode page", Crypto.decrypt(sealed, "secret1"));
        assertEquals("Example page", Crypto.decrypt(SEALED, "secret1"));
        // Decrypt does not throw here. A wrong password yields the fixed text "Error Decrypting",
        // and input that is not Base64 yields an empty string, so callers have to compare against
        // these values.
        assertEquals("Error Decrypting", Crypto.decrypt(SEALED, "secret2"));
        assertEquals("", Crypto.decrypt("not base64!", "secret1"));

        // With a null salt a fresh one is made. The 24-byte result starts with the 8-byte salt,
        // which extractSalt recovers from the Base64 form, so hashing again with that salt
        // reproduces the hash.
        byte[] hash = Crypto.hashPasswordWithSalt("secret1", null);
        assertEquals(24, hash.length);
        byte[] salt = Crypto.extractSalt(Crypto.encodeBase64(hash));
        assertArrayEquals(Arrays.copyOf(hash, 8), salt);
        assertArrayEquals(hash, Crypto.hashPasswordWithSalt("secret1", salt));
        // The same salt with another password, or a new salt with the same password, gives a
        // different hash.
        assertFalse(Arrays.equals(hash, Crypto.hashPasswordWithSalt("secret2", salt)));
        assertFalse(Arrays.equals(hash, Crypto.hashPasswordWithSalt("secret1", null)));
    }

    @Test
    public void suggestionsKeepTheFirstFiveAndAnEmptyAnswerLeavesTheList() throws Exception {
        // Seeded with one item so the test can see that an empty answer leaves the list as it was.
        SuggestionAdapter adapter = new SuggestionAdapter(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_dropdown_item_1line);
        adapter.add("kept");
        SuggestionAdapter.SuggestionFilter filter = (SuggestionAdapter.SuggestionFilter) adapter.getFilter();
        // Seven suggestions in the shape the parser reads: each CompleteSuggestion holds a
        // suggestion element whose data attribute is the text.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
        for (int i = 1; i <= 7; i++) {
            xml.append("<CompleteSuggestion><suggestion data=\"term ").append(i).append("\"/></CompleteSuggestion>");
        }
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml.append("</toplevel>").toString()));
        ArrayList<String> found = new ArrayList<>();
        // Appends into the given list and stops after five, dropping terms 6 and 7.
        filter.parseSuggestions(found, parser);
        assertEquals(List.of("term 1", "term 2", "term 3", "term 4", "term 5"), found);

        // Null values with count 0 leave the adapter's current item in place, so an empty answer
        // does not clear what is shown.
        filter.publishResults("term", Results.of(null));
        assertEquals(1, adapter.getCount());
        assertEquals("kept", adapter.getItem(0));
        // A non-empty answer replaces the list: "kept" is gone and the five terms take its place.
        filter.publishResults("term", Results.of(found));
        assertEquals(5, adapter.getCount());
        assertEquals("term 1", adapter.getItem(0));
    }

    /** Makes the filter's results, a type only filters may create. */
    static class Results extends Filter {
        static FilterResults of(ArrayList<String> values) {
            FilterResults results = new FilterResults();
            results.values = values;
            // The count follows the list's size, with null treated as zero.
            results.count = values == null ? 0 : values.size();
            return results;
        }

        /**
         * Both overrides are empty because the test only calls of() and never filters through this
         * class.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        }
    }

    @Test
    public void syncPasswordCallbackKeepsAMatchingAccountAndLogsOutAMismatch() throws Exception {
        // This account must remain the current user when the password matches.
        ParseUser account = signUp("eve@example.com", "account-pw");
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        SyncTest.settleParse();
        BrowserManager manager = BrowserManager.getInstance(sync);
        AuthInfo info = new AuthInfo();
        // The incoming password is a fresh salted hash of "secret1"; the callback checks it
        // against the password the manager holds.
        info.setIncomingPassword(Crypto.encodeBase64(Crypto.hashPasswordWithSalt("secret1", null)));

        manager.setPassword("secret1");
        // On a match the user stays signed in, the manager's password is cleared and no toast is
        // shown.
        new SyncPasswordCallback(sync, "stored-hash").done(info, null);
        SyncTest.settleParse();
        assertSame(account, ParseUser.getCurrentUser());
        assertEquals("", manager.getPassword());
        assertEquals(0, ShadowToast.shownToastCount());

        // A connection failure with no info: afterwards the query finds no AuthInfo, so a failed
        // lookup leaves nothing stored.
        new SyncPasswordCallback(sync, "stored-hash").done(null,
                new ParseException(ParseException.CONNECTION_FAILED, "offline"));
        SyncTest.settleParse();
        assertTrue(find(AuthInfo.createQuery()).isEmpty());

        // With a wrong password the bad-password toast appears at once. After Parse settles, the
        // user is replaced by an anonymous one and the password is still cleared.
        manager.setPassword("secret2");
        new SyncPasswordCallback(sync, "stored-hash").done(info, null);
        assertEquals(text(R.string.sync_bad_password), toast());
        SyncTest.settleParse();
        assertTrue(ParseUser.getCurrentUser().isAnonymous());
        assertEquals("", manager.getPassword());
    }
}
