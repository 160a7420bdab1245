// Stand-in for the support library's AlertDialog and its Builder.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Extends the platform AlertDialog, while the support library's AlertDialog extends
 * AppCompatDialog, so platform dialog methods exist here that the real class lacks.
 */
public class AlertDialog extends android.app.AlertDialog {
    private ListView mItemsList;

    protected AlertDialog(Context context) {
        super(context);
    }

    /** The items list of a dialog built with items, else the platform one. */
    @Override
    public ListView getListView() {
        return mItemsList != null ? mItemsList : super.getListView();
    }

    public static class Builder {
        public AlertController.AlertParams P;

        public Builder(Context context) {
            P = new AlertController.AlertParams(context);
        }

        public Builder setMessage(int messageId) {
            return setMessage(P.mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            P.mMessage = message;
            return this;
        }

        public Builder setTitle(int titleId) {
            P.mTitle = P.mContext.getText(titleId);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(P.mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            P.mItems = items;
            P.mOnClickListener = listener;
            return this;
        }

        public AlertDialog create() {
            AlertController.AlertParams params = P;
            Context context = params.mContext;
            final AlertDialog dialog = new AlertDialog(context);
            if (params.mTitle != null) dialog.setTitle(params.mTitle);
            if (params.mMessage != null) dialog.setMessage(params.mMessage);
            if (params.mIconId != 0) dialog.setIcon(params.mIconId);
            if (params.mPositiveButtonText != null) dialog.setButton(BUTTON_POSITIVE, params.mPositiveButtonText, params.mPositiveButtonListener);
            if (params.mNegativeButtonText != null) dialog.setButton(BUTTON_NEGATIVE, params.mNegativeButtonText, params.mNegativeButtonListener);
            if (params.mItems != null) {
                final DialogInterface.OnClickListener listener = params.mOnClickListener;
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, params.mItems));
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (listener != null) listener.onClick(dialog, position);
                    dialog.dismiss();
                });
                dialog.mItemsList = list;
                dialog.setView(list);
            } else if (params.mView != null) {
                dialog.setView(params.mView);
            } else if (params.mViewLayoutResId != 0) {
                dialog.setView(LayoutInflater.from(context).inflate(params.mViewLayoutResId, null));
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
