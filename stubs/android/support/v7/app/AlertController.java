// Stand-in for the support library's AlertController; only its params holder is used.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertController {
    private AlertController() {
    }

    /** Read by AlertDialog.Builder.create(). */
    public static class AlertParams {
        public Context mContext;
        public int mIconId;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public CharSequence mPositiveButtonText;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public CharSequence mNegativeButtonText;
        public DialogInterface.OnClickListener mNegativeButtonListener;
        public int mViewLayoutResId;
        public View mView;
        public boolean mViewSpacingSpecified;
        public CharSequence[] mItems;
        public DialogInterface.OnClickListener mOnClickListener;

        public AlertParams(Context context) {
            mContext = context;
        }
    }
}
