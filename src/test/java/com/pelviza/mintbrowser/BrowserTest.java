/*
 * Gives the Robolectric tests a common base. Before each test, resetApp clears the static
 * singletons and flags the app keeps across activities, so no state carries from one test into the
 * next. It also resets Parse for tests with an automatic user. The helpers open the main screen
 * with the intro already marked as accepted, click views, dialog items and dialog buttons, and
 * read visibility. Each action helper calls TestSupport.settle(100) before returning.
 */
package com.pelviza.mintbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.browser.ui.BrowserManager;
import app.browser.ui.DownloadHelper;
import app.browser.ui.DownloadListFragment;
import app.browser.ui.HostBlocklist;
import app.browser.ui.TorManager;

import com.parse.Parse;
import com.parse.ParseUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests: a fresh app state, and the main screen as a returning user sees it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BrowserTest {

    @Before
    public void resetApp() {
        // Both BrowserManager statics are cleared, so the next getInstance builds a fresh manager
        // bound to the new activity.
        BrowserManager.instance = null;
        BrowserManager.activity = null;
        DownloadHelper.instance = null;
        DownloadListFragment.progressTask = null;
        HostBlocklist.instance = null;
        TorManager.instance = null;
        TabViewActivity.plusUser = false;
        Parse.resetServerForTests();
        ParseUser.enableAutomaticUser();
    }

    static SharedPreferences sessions() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sessions", 0);
    }

    /** Opens the main screen after the intro was accepted. */
    static <T extends TabViewActivity> ActivityController<T> open(Class<T> type) {
        // Setting the accepted flag first stops onCreate from opening AppIntroActivity over the
        // main screen.
        sessions().edit().putBoolean("SessionGridFragment.shownEula1", true).commit();
        // setup drives the activity through create, start and resume, so followMode and the first
        // tab have already run.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        TestSupport.settle(100);
        return controller;
    }

    static TabViewActivity openMain() {
        return open(TabViewActivity.class).get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.settle(100);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks an item of the latest list dialog. */
    static void chooseItem(int position) {
        // The row is clicked by position with a null view, and the position also serves as the id.
        latestDialog().getListView().performItemClick(null, position, position);
        TestSupport.settle(100);
    }

    static void pressButton(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        TestSupport.settle(100);
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
