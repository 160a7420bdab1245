/*
 * Drives the app under Robolectric the way a launcher would: it resolves this package's launcher
 * activity, builds and sets it up, prints its visible view tree, then follows whatever that
 * activity started and does the same once more. The loop covers at most two screens and ends early
 * when a screen starts nothing. print walks the hierarchy depth-first and writes one indented line
 * for each visible view that has a named id or some text.
 */
package com.pelviza.mintbrowser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start: does the host's part. Resolves the launcher activity from the manifest, runs it in
 * the real application, prints what its screen shows and what it started next, then runs that.
 * Not part of the test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // setPackage keeps resolution inside this app, so another installed launcher activity
        // cannot be picked.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // setClassName changes main and returns it, so intent and main are one object; its
        // explicit component is what the loop reads.
        Intent intent = main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        for (int i = 0; i < 2 && intent != null; i++) {
            // The class is loaded by name from the intent; asSubclass fails at once if it is not
            // an Activity, and setup() takes it through create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            TestSupport.settle(500);
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
            print(activity.getWindow().getDecorView(), activity, "  ");
            // getNextStartedActivity hands each recorded intent back once; a null ends the loop.
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            System.out.println("started next: " + (intent == null ? "nothing" : intent.getComponent().getShortClassName()));
        }
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree, because the recursion
     * below is never reached.
     */
    static void print(View view, Activity activity, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // Only ids with a nonzero top byte are looked up, as resource ids carry their package
            // there (0x7f0a0012 >>> 24 is 0x7f); ids generated in code have zero there.
            id = (view.getId() >>> 24) != 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
        } catch (Exception e) {
            // an id made in code has no name
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText()
                : view instanceof WebView ? ((WebView) view).getUrl() : view.getContentDescription();
        // A view with neither an id name nor text is not printed but is still walked, so its
        // children are printed one indent deeper than it.
        if (!id.isEmpty() || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity, indent + "  ");
            }
        }
    }
}
