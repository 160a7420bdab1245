// Stand-in for the design library's Snackbar (real name): a bar added at the bottom of the screen's content frame.
package android.support.design.widget;

import a.b.c.k.x;

import android.content.Context;
import android.graphics.Color;
import android.support.design.internal.SnackbarContentLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class Snackbar {
    /** mContext */
    public Context b;
    /** mView: a frame holding one SnackbarContentLayout */
    public ViewGroup c;
    /** mDuration */
    public int e;
    /** mManagerCallback */
    public x.b_2 h;
    private final ViewGroup mTargetParent;

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        mTargetParent = parent;
        b = parent.getContext();
        SnackbarContentLayout content = new SnackbarContentLayout(b);
        content.getMessageView().setText(text);
        FrameLayout frame = new FrameLayout(b);
        frame.setBackgroundColor(Color.DKGRAY);
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        c = frame;
        e = duration;
        h = new x.b_2() {
            @Override
            public void show() {
                if (c.getParent() != null) return;
                if (mTargetParent instanceof FrameLayout) {
                    mTargetParent.addView(c, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                } else {
                    mTargetParent.addView(c);
                }
            }

            @Override
            public void dismiss(int event) {
                a(event);
            }
        };
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        return new Snackbar(parent, text, duration);
    }

    /** dispatchDismiss(event): takes the bar off the screen. */
    public void a(int event) {
        ViewParent parent = c.getParent();
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(c);
        x.b().onDismissed(h);
    }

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
}
