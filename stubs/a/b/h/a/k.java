// Stand-in for the support library's AlertDialog and its Builder (obfuscated names a.b.h.a.k, a.b.h.a.k.a_2).
package a.b.h.a;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertController;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class k extends android.app.AlertDialog {
    private ListView mItemsList;

    protected k(Context context) {
        super(context);
    }

    /** The items list of a dialog built with items, else the platform one. */
    @Override
    public ListView getListView() {
        return mItemsList != null ? mItemsList : super.getListView();
    }

    /** Builder */
    public static class a_2 {
        /** P: the alert params */
        public AlertController.b_2 a_5;

        public a_2(Context context) {
            a_5 = new AlertController.b_2(context);
        }

        /** setMessage(int) */
        public a_2 a(int messageId) {
            a_5.h = a_5.a.getText(messageId);
            return this;
        }

        /** setMessage(CharSequence) */
        public a_2 a(CharSequence message) {
            a_5.h = message;
            return this;
        }

        /** setTitle(int) */
        public a_2 b(int titleId) {
            a_5.f = a_5.a.getText(titleId);
            return this;
        }

        /** setPositiveButton(int, listener) */
        public a_2 a(int textId, DialogInterface.OnClickListener listener) {
            a_5.i = a_5.a.getText(textId);
            a_5.j = listener;
            return this;
        }

        /** setPositiveButton(CharSequence, listener) */
        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            a_5.i = text;
            a_5.j = listener;
            return this;
        }

        /** setItems */
        public a_2 a(CharSequence[] items, DialogInterface.OnClickListener listener) {
            a_5.mItems = items;
            a_5.mOnClickListener = listener;
            return this;
        }

        /** create */
        public k a() {
            AlertController.b_2 params = a_5;
            Context context = params.a;
            final k dialog = new k(context);
            if (params.f != null) dialog.setTitle(params.f);
            if (params.h != null) dialog.setMessage(params.h);
            if (params.c != 0) dialog.setIcon(params.c);
            if (params.i != null) dialog.setButton(BUTTON_POSITIVE, params.i, params.j);
            if (params.k != null) dialog.setButton(BUTTON_NEGATIVE, params.k, params.l);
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
            } else if (params.w != null) {
                dialog.setView(params.w);
            } else if (params.v != 0) {
                dialog.setView(LayoutInflater.from(context).inflate(params.v, null));
            }
            return dialog;
        }

        /** show */
        public k b() {
            k dialog = a();
            dialog.show();
            return dialog;
        }
    }
}
