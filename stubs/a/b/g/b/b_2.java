// Stand-in for the support library's ContextCompat (obfuscated name a.b.g.b.b_2).
package a.b.g.b;

import android.content.Context;

public class b_2 {
    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        if (permission == null) throw new IllegalArgumentException("permission is null");
        return context.checkSelfPermission(permission);
    }
}
