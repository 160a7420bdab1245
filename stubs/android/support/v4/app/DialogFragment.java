// Stand-in for the support library's DialogFragment.
package android.support.v4.app;

import android.app.Dialog;

public class DialogFragment extends Fragment {
    /** Made by onCreateDialog(Bundle) when the fragment starts. */
    public Dialog mDialog;

    /**
     * Returns null here, unlike the real class, which builds a plain Dialog on the activity.
     */
    public Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
        return null;
    }

    /** Adds this fragment with the tag and no container. */
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(0, this, tag);
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog == null) {
            final Dialog dialog = onCreateDialog(null);
            if (dialog == null) return;
            mDialog = dialog;
            dialog.setOwnerActivity(getActivity());
            // Dismissing the dialog removes this fragment, as the real DialogFragment does.
            dialog.setOnDismissListener(d -> {
                if (mDialog == dialog && isAdded()) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(this);
                    transaction.commit();
                }
            });
        }
        if (!mDialog.isShowing()) mDialog.show();
    }

    @Override
    public void onDestroyView() {
        if (mDialog != null) {
            Dialog dialog = mDialog;
            mDialog = null;
            dialog.dismiss();
        }
        super.onDestroyView();
    }
}
