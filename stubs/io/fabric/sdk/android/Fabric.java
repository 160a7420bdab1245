// Stand-in for Fabric: no crash-reporting service here, it only records the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    public static final List<Kit> KITS = new ArrayList<>();

    /**
     * Real Fabric.with starts the kits and returns a Fabric; this only appends them to KITS, again
     * on each call.
     */
    public static void with(Context context, Kit... kits) {
        KITS.addAll(Arrays.asList(kits));
    }
}
