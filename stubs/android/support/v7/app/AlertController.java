// Stand-in for the support library's AlertController (real name); only its params holder is used.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertController {
    private AlertController() {
    }

    /** AlertParams, read by a.b.h.a.k.a_2.a() (create). */
    public static class b_2 {
        public Context a;                                   // mContext
        public int c;                                       // mIconId
        public CharSequence f;                              // mTitle
        public CharSequence h;                              // mMessage
        public CharSequence i;                              // mPositiveButtonText
        public DialogInterface.OnClickListener j;           // mPositiveButtonListener
        public CharSequence k;                              // mNegativeButtonText
        public DialogInterface.OnClickListener l;           // mNegativeButtonListener
        public int v;                                       // mViewLayoutResId
        public View w;                                      // mView
        public boolean B;                                   // mViewSpacingSpecified
        public CharSequence[] mItems;
        public DialogInterface.OnClickListener mOnClickListener;

        public b_2(Context context) {
            a = context;
        }
    }
}
