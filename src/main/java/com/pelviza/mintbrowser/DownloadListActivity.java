/*
 * Screen that hosts DownloadListFragment in its frame under a toolbar whose up arrow closes the
 * screen.
 */
package com.pelviza.mintbrowser;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.browser.ui.BrowserManager;
import app.browser.ui.DownloadListFragment;
import app.browser.ui.FullScreenActivity;

public class DownloadListActivity extends FullScreenActivity {
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme follows the browser activity's private mode and is set before setContentView,
        // so the inflated layout uses it; BrowserManager must already hold that activity.
        setTheme(BrowserManager.getInstance(this).getActivity().isPrivateMode() ? R.style.Private_AppTheme : R.style.AppTheme);
        setContentView(R.layout.activity_fragment_holder);
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(R.id.fragment_frame, new DownloadListFragment());
        fm.commit();
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this screen, returning to whatever screen is below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
