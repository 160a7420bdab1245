// Stand-in for the support library's Toolbar: the platform Toolbar does the work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's Toolbar extends ViewGroup, not the platform Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
