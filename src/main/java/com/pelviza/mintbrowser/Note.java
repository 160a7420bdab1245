/*
 * Stored note with its text, title, owning user, encrypted and uploaded flags, and a random UUID
 * id kept as a string field.
 */
package com.pelviza.mintbrowser;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.UUID;

@ParseClassName("Note")
public class Note extends ParseObject {
    public Note() {
        super("_Automatic");
    }

    public static ParseQuery<Note> createQuery() {
        return new ParseQuery<>(Note.class);
    }

    public void setNote(String text) {
        put("note", text);
    }

    public String getNote() {
        return getString("note");
    }

    public String getTitle() {
        return getString("title");
    }

    public boolean isEncrypted() {
        return getBoolean("encrypted");
    }

    public UUID getId() {
        // With no stored id this returns null; a stored string that is not a UUID makes fromString
        // throw IllegalArgumentException.
        if (getString("id") == null) {
            return null;
        }
        return UUID.fromString(getString("id"));
    }

    public void generateId() {
        // Each call replaces any earlier id with a fresh random one, so call it once per note.
        put("id", UUID.randomUUID().toString());
    }

    public void setEncrypted(boolean encrypted) {
        put("encrypted", Boolean.valueOf(encrypted));
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    public void setUploaded(boolean uploaded) {
        put("uploaded", Boolean.valueOf(uploaded));
    }
}
