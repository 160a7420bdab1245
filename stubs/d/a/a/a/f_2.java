// Stand-in for Fabric (obfuscated name d.a.a.a.f_2): no crash-reporting service here, it only records the kits it is given.
package d.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class f_2 {
    public static final List<i> KITS = new ArrayList<>();

    /** with(context, kits...) */
    public static void a(Context context, i... kits) {
        KITS.addAll(Arrays.asList(kits));
    }
}
