package com.google.android.gms.internal.base;

import a.b.g.h.g;

import android.graphics.drawable.Drawable;

/**
 * Cache keyed by Object holding Drawables, with a capacity of 10 entries.
 */
public final class zak extends g<Object, Drawable> {
    public zak() {
        super(10);
    }
}
