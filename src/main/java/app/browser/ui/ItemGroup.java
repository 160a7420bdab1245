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

    public ArrayList<GroupItem> items;

    public UUID activeId;

    public ItemGroup(Context context, boolean encrypted) {
        this.encrypted = encrypted;
        this.items = new ArrayList<GroupItem>();

    }

    /**
     * Returns null when no item's id equals activeId, including when activeId is still null
     * because nothing has been marked active.
     */
    public GroupItem getActiveItem() {
        for (GroupItem item : this.items) {
            if (item.id.equals(this.activeId)) {
                return item;
            }
        }
        return null;
    }

    public GroupItem addItem(Context context, Bundle startBundle, String url, Bitmap icon) {
        // Every new item takes the group's encrypted flag and a fresh random UUID, so ids are
        // unique within the group.
        GroupItem item = new GroupItem(context, UUID.randomUUID(), this.encrypted, startBundle, url, icon);
        this.items.add(item);
        this.count();
        return item;
    }

    public int count() {
        return this.items.size();
    }

}
