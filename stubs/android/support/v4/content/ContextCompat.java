// Stand-in for the support library's ContextCompat.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) throw new IllegalArgumentException("permission is null");
        // Needs Context.checkSelfPermission from API 23, while the library calls checkPermission
        // with this process's pid and uid.
        return context.checkSelfPermission(permission);
    }
}
