/*
 * Stored record for one visited page: its url and title, a numeric id, the owning user, and flags
 * for whether the url and title are encrypted and whether the item has been uploaded. createQuery
 * gives typed queries over it.
 */
package com.pelviza.mintbrowser;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName("HistoryItem")
public class HistoryItem extends ParseObject {
    public HistoryItem() {
        super("_Automatic");
    }

    public static ParseQuery<HistoryItem> createQuery() {
        return new ParseQuery<>(HistoryItem.class);
    }

    /**
     * Returns 0 when no id was stored.
     */
    public long getId() {
        return getLong("id");
    }

    public void setUrl(String url) {
        put("url", url);
    }

    public String getUrl() {
        return getString("url");
    }

    /**
     * When true, the url and title hold encrypted text that readers must decrypt with the browser
     * password.
     */
    public boolean isEncrypted() {
        return getBoolean("encrypted");
    }

    /**
     * Stays false until setUploaded(true), so unset items count as not uploaded.
     */
    public boolean isUploaded() {
        return getBoolean("uploaded");
    }

    public void setId(long id) {
        put("id", Long.valueOf(id));
    }

    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setUploaded(boolean uploaded) {
        put("uploaded", Boolean.valueOf(uploaded));
    }

    public void setEncrypted(boolean encrypted) {
        put("encrypted", Boolean.valueOf(encrypted));
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }
}
