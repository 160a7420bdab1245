/*
 * Walks through the first-run intro and the help path that reopens it. The main screen starts the
 * intro while the EULA flag in the sessions preferences is unset, and swipeNext sends a
 * right-to-left touch to the intro frame to move one slide. On first run the last slide waits for
 * the Start button, which stores that flag and finishes; from help, the same intro finishes by
 * itself after the slides.
 */
package com.pelviza.mintbrowser;

import android.content.Intent;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;

import app.browser.ui.IntroSlideFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends BrowserTest {

    static void swipeNext(AppIntroActivity intro) {
        View frame = intro.getWindow().getDecorView().findViewWithTag("intro_frame");
        // Down at x 300 and up at x 100 on the same row, ten milliseconds apart, reads as a
        // leftward swipe to the next slide.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        TestSupport.settle(50);
    }

    @Test
    public void firstRunShowsIntroUntilStartIsTapped() {
        TabViewActivity main = Robolectric.buildActivity(TabViewActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<AppIntroActivity> controller = Robolectric.buildActivity(AppIntroActivity.class, next).setup();
        AppIntroActivity intro = controller.get();
        View cta = intro.getWindow().getDecorView().findViewWithTag("intro_cta");
        // Three swipes move from the first slide to the last.
        for (int i = 0; i < 3; i++) {
            swipeNext(intro);
        }
        // The last slide holds until Start is tapped.
        swipeNext(intro);
        assertFalse(intro.isFinishing());
        assertEquals(View.VISIBLE, cta.getVisibility());
        // The agreement's links reach this single-top intro, which shows the EULA or the policy.
        IntroSlideFragment slide = (IntroSlideFragment) intro.getSupportFragmentManager().findFragmentByTag("intro_slide");
        // descriptionView is read directly; its text is the agreement, carrying two link spans.
        Spanned agreement = (Spanned) slide.descriptionView.getText();
        URLSpan[] links = agreement.getSpans(0, agreement.length(), URLSpan.class);
        assertEquals(2, links.length);
        for (URLSpan link : links) {
            // Each click starts an intent that the package manager resolves back to the intro.
            // Delivering it through onNewIntent, as a single-top launch would, opens one dialog
            // per link.
            link.onClick(slide.descriptionView);
            Intent view = shadowOf(intro).getNextStartedActivity();
            assertEquals(AppIntroActivity.class.getName(), intro.getPackageManager().resolveActivity(view, 0).activityInfo.name);
            intro.onNewIntent(view);
        }
        // The links open the EULA first and the policy second, so the latest dialog is the policy
        // and the first one shown is the EULA.
        assertEquals(intro.getString(R.string.privacy_title), shadowOf(latestDialog()).getTitle().toString());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(intro.getString(R.string.EULA), shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getMessage().toString());

        // Back on the intro sends the app to the background instead of skipping it.
        intro.onBackPressed();
        assertFalse(intro.isFinishing());

        // Only Start finishes the intro and stores the flag; after that, a fresh main screen
        // starts nothing.
        cta.performClick();
        assertTrue(intro.isFinishing());
        assertTrue(sessions().getBoolean("SessionGridFragment.shownEula1", false));
        assertNull(shadowOf(Robolectric.buildActivity(TabViewActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void helpReopensIntroWithoutStart() {
        TabViewActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(main).getNextStartedActivity();
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, help).setup().get();
        // Help reaches the end after the same three swipes and finishes with no Start tap.
        for (int i = 0; i < 3; i++) {
            swipeNext(intro);
        }
        assertTrue(intro.isFinishing());
    }
}
