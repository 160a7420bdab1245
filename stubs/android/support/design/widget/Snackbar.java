// Stand-in for the design library's Snackbar: a bar added at the bottom of the screen's content frame.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.design.internal.SnackbarContentLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2, LENGTH_SHORT = -1, LENGTH_LONG = 0;

    public Context mContext;
    /** A frame holding one SnackbarContentLayout */
    public ViewGroup mView;
    public int mDuration;
    public SnackbarManager.Callback mManagerCallback;
    private final ViewGroup mTargetParent;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mTargetParent = parent;
        mContext = parent.getContext();
        SnackbarContentLayout content = new SnackbarContentLayout(mContext);
        content.getMessageView().setText(text);
        FrameLayout frame = new FrameLayout(mContext);
        frame.setBackgroundColor(Color.DKGRAY);
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mView = frame;
        mDuration = duration;
        mManagerCallback = new SnackbarManager.Callback() {
            @Override
            public void show() {
                if (mView.getParent() != null) return;
                // The bar is added at once, with no slide-in animation as the design library runs.
                if (mTargetParent instanceof FrameLayout) {
                    mTargetParent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                } else {
                    mTargetParent.addView(mView);
                }
            }

            @Override
            public void dismiss(int event) {
                dispatchDismiss(event);
            }
        };
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        return new Snackbar(parent, text, duration);
    }

    /** Takes the bar off the screen. */
    public void dispatchDismiss(int event) {
        ViewParent parent = mView.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(mView);
        SnackbarManager.getInstance().onDismissed(mManagerCallback);
    }

    /**
     * Unlike the design library, which prefers a CoordinatorLayout, this stub only picks the
     * content frame or else the outermost FrameLayout.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) return (ViewGroup) view;
                fallback = (ViewGroup) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    /** Holds the dismiss events that the bar reports. */
    public static class Callback {
        /**
         * The design library also defines DISMISS_EVENT_SWIPE as 0, which this stub lacks.
         */
        public static final int DISMISS_EVENT_ACTION = 1, DISMISS_EVENT_TIMEOUT = 2, DISMISS_EVENT_MANUAL = 3,
                DISMISS_EVENT_CONSECUTIVE = 4;
    }

    /** The action's click listener: runs the given listener, then dismisses the bar. */
    public static class ActionClickListener implements View.OnClickListener {
        private final Snackbar mSnackbar;
        private final View.OnClickListener mListener;

        public ActionClickListener(Snackbar snackbar, View.OnClickListener listener) {
            mSnackbar = snackbar;
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
            mSnackbar.dispatchDismiss(Callback.DISMISS_EVENT_ACTION);
        }
    }
}
