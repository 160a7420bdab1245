// Stand-in for the design library's SnackbarContentLayout: a message and an action button in a row.
package android.support.design.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SnackbarContentLayout extends LinearLayout {
    private final TextView mMessageView;
    private final Button mActionView;

    public SnackbarContentLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mMessageView = new TextView(context);
        // The message gets android.R.id.message in this stub; the design library's layout gives it
        // its own snackbar_text id.
        mMessageView.setId(android.R.id.message);
        mMessageView.setTextColor(Color.WHITE);
        addView(mMessageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mActionView = new Button(context);
        mActionView.setId(android.R.id.button1);
        mActionView.setVisibility(View.GONE);
        addView(mActionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public TextView getMessageView() {
        return mMessageView;
    }

    public Button getActionView() {
        return mActionView;
    }
}
