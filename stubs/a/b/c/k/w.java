// Stand-in for the design library's Snackbar action click wrapper (obfuscated name a.b.c.k.w).
package a.b.c.k;

import android.support.design.widget.Snackbar;
import android.view.View;

public class w implements View.OnClickListener {
    private static final int DISMISS_EVENT_ACTION = 1;
    private final Snackbar mSnackbar;
    private final View.OnClickListener mListener;

    public w(Snackbar snackbar, View.OnClickListener listener) {
        mSnackbar = snackbar;
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mListener.onClick(v);
        mSnackbar.a(DISMISS_EVENT_ACTION);
    }
}
