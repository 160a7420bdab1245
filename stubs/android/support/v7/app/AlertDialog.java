// Stand-in for the support library's AlertDialog (real name); its Builder is the obfuscated builder a.b.h.a.k.a_2.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    private AlertDialog() {
    }

    public static class Builder extends a.b.h.a.k.a_2 {
        public Builder(Context context) {
            super(context);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            a(items, listener);
            return this;
        }
    }
}
