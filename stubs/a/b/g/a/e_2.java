// Stand-in for the support library's DialogFragment (obfuscated name a.b.g.a.e_2).
package a.b.g.a;

import android.app.Dialog;
import android.support.v4.app.Fragment;

public class e_2 extends Fragment {
    /** mDialog: made by a(Bundle) when the fragment starts. */
    public Dialog f;

    /** onCreateDialog */
    public Dialog a(android.os.Bundle savedInstanceState) {
        return null;
    }

    /** show(manager, tag): adds this fragment with the tag and no container. */
    public void a(j manager, String tag) {
        p transaction = manager.a();
        transaction.a(0, this, tag);
        transaction.a();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (f == null) {
            final Dialog dialog = a(null);
            if (dialog == null) return;
            f = dialog;
            dialog.setOwnerActivity(getActivity());
            // Dismissing the dialog removes this fragment, as the real DialogFragment does.
            dialog.setOnDismissListener(d -> {
                if (f == dialog && isAdded()) {
                    p transaction = getActivity().getSupportFragmentManager().a();
                    transaction.c(this);
                    transaction.a();
                }
            });
        }
        if (!f.isShowing()) f.show();
    }

    @Override
    public void onDestroyView() {
        if (f != null) {
            Dialog dialog = f;
            f = null;
            dialog.dismiss();
        }
        super.onDestroyView();
    }
}
