/*
 * Holds a list of items that share one encryption flag. Each new item gets a random UUID and that
 * flag, and the active item is found by matching ids against activeId.
 */
package app.browser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A group of items, one of which can be marked as active.
 */
public class ItemGroup {

    public boolean encrypted;

    public ArrayList<Item> items;

    public UUID activeId;

    public ItemGroup(Context context, boolean encrypted) {
        this.encrypted = encrypted;
        this.items = new ArrayList<Item>();

    }

    /**
     * Linear scan that returns null when activeId is unset or matches no item, because
     * UUID.equals(null) is false.
     */
    public Item getActiveItem() {
        for (Item item : this.items) {
            if (item.id.equals(this.activeId)) {
                return item;
            }
        }
        return null;
    }

    public Item addItem(Context context, Bundle startBundle, String url, Bitmap icon) {
        // Adding an item leaves activeId unchanged, so the new item becomes active only when a
        // caller sets its id.
        Item item = new Item(context, UUID.randomUUID(), this.encrypted, startBundle, url, icon);
        this.items.add(item);
        return item;
    }

    public int count() {
        return this.items.size();
    }

}
