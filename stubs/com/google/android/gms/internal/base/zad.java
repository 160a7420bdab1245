// Stand-in for a Google Play services internal type (com.google.android.gms.internal.base.zad), named only by zab's unused field.
package com.google.android.gms.internal.base;

public interface zad {
}
