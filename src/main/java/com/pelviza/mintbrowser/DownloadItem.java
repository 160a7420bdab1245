/*
 * Stored record of one download: the source url and title, the destination path, the size, the
 * download id, and the encrypted and incognito flags, each kept under a fixed key.
 */
package com.pelviza.mintbrowser;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("DownloadItem")
public class DownloadItem extends ParseObject {
    public DownloadItem() {
        // "_Automatic" lets the Parse SDK take the class name from the annotation.
        super("_Automatic");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getUrl() {
        return getString("url");
    }

    /**
     * Returns false when the key was never set.
     */
    public boolean isEncrypted() {
        return getBoolean("encrypted");
    }

    public void setDestination(String path) {
        put("destination", path);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setSize(long size) {
        put("size", Long.valueOf(size));
    }

    public void setEncrypted(boolean encrypted) {
        put("encrypted", Boolean.valueOf(encrypted));
    }

    public void setIncognito(boolean incognito) {
        put("incognito", Boolean.valueOf(incognito));
    }

    public void setId(long id) {
        put("id", Long.valueOf(id));
    }

    public void setUrl(String text) {
        put("url", text);
    }

    public String getDestination() {
        return getString("destination");
    }

    public void setDownloadId(long id) {
        put("download_id", Long.valueOf(id));
    }

    /**
     * getLong gives 0 for a missing key, so an unset size or download id reads as 0.
     */
    public long getSize() {
        return getLong("size");
    }

    public long getDownloadId() {
        return getLong("download_id");
    }
}
