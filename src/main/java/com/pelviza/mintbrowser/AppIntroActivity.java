package com.pelviza.mintbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertController;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import app.browser.ui.BrowserManager;
import app.browser.ui.IntroSlideFragment;
import app.browser.ui.LinkWebViewClient;

/**
 * Onboarding slides; also reused as a help screen when launched with AppIntroActivity.is_help.
 */
public class AppIntroActivity extends c.e.a.k.b_2 {
    public boolean helpMode;

    @Override
    public void onBackPressed() {
        // Outside help mode the intro cannot be backed out of; the task is sent to the background
        // instead.
        if (this.helpMode) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(14);
        c(isFullScreen());
        Intent intent = getIntent();
        // Help mode needs extras present and the flag true; a missing intent or missing extras
        // leaves it false.
        if (!(intent == null || intent.getExtras() == null || !intent.getBooleanExtra("AppIntroActivity.is_help", false))) {
            this.helpMode = true;
        }
        a(false);
        b(false);
        e(1);
        a(new ViewPager.j() {
            @Override
            public void b(int position) {
                // The built string is discarded, so page changes have no visible effect.
                new StringBuilder().append("position is: ").append(position).toString();
            }

            @Override
            public void a(int state) {
            }

            @Override
            public void a(int arg0, float arg1, int arg2) {
            }
        });
        a(500L);
        c.e.a.l.d_2.b_2 slideBuilder = new c.e.a.l.d_2.b_2();
        slideBuilder.b(R.string.intro_view_browsing_data);
        slideBuilder.a(R.string.intro_view_browsing_data_desc);
        slideBuilder.g_3 = R.drawable.intro_bookmarks;
        slideBuilder.a(true);
        slideBuilder.a = R.color.intro_slide_bookmarks;
        slideBuilder.b = R.color.intro_slide_dark_bookmarks;
        a(slideBuilder.a());
        c.e.a.l.d_2.b_2 slideBuilder2 = new c.e.a.l.d_2.b_2();
        slideBuilder2.b(R.string.intro_take_notes);
        slideBuilder2.a(R.string.intro_take_notes_desc);
        slideBuilder2.g_3 = R.drawable.intro_notes;
        slideBuilder2.a(true);
        slideBuilder2.a = R.color.intro_slide_notes;
        slideBuilder2.b = R.color.intro_slide_dark_notes;
        a(slideBuilder2.a());
        c.e.a.l.d_2.b_2 slideBuilder3 = new c.e.a.l.d_2.b_2();
        slideBuilder3.b(R.string.intro_perfect_privacy);
        slideBuilder3.a(R.string.intro_perfect_privacy_desc);
        slideBuilder3.g_3 = R.drawable.intro_incognito;
        slideBuilder3.a(true);
        slideBuilder3.a = R.color.intro_slide_incognito;
        slideBuilder3.b = R.color.intro_slide_dark_incognito;
        a(slideBuilder3.a());
        // The final Start slide only appears on first run, not in help mode, since it records
        // acceptance of the EULA.
        if (!this.helpMode) {
            final IntroSlideFragment slide4 = new IntroSlideFragment();
            c.e.a.l.b_2.a_2 fragmentSlideBuilder = new c.e.a.l.b_2.a_2();
            fragmentSlideBuilder.b = R.color.cardview_light_background;
            fragmentSlideBuilder.c = R.color.accent_dark;
            fragmentSlideBuilder.a = slide4;
            fragmentSlideBuilder.g = R.string.start;
            fragmentSlideBuilder.f = null;
            fragmentSlideBuilder.h = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlocks moving past the last slide only once the user has tapped Start.
                    slide4.nextEnabled = true;
                    // commit is synchronous so the acceptance flag is on disk before the intro
                    // closes.
                    BrowserManager.getInstance(AppIntroActivity.this).sessionPrefs.edit().putBoolean("SessionGridFragment.shownEula1", true).commit();
                    AppIntroActivity.this.m();
                }
            };
            // Same rule the fragment slide requires: a background and a fragment must both be set
            // before building.
            if (fragmentSlideBuilder.b == 0 || fragmentSlideBuilder.a == null) {
                throw new IllegalArgumentException("You must set at least a fragment and background.");
            }
            a(new c.e.a.l.b_2(fragmentSlideBuilder));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Deep links into this activity select which legal text to show by the URI host.
        // A URI with no host selects nothing.
        if (intent.getData() != null && intent.getData().getHost() != null) {
            String host = intent.getData().getHost();
            int which = -1;
            // Switch on hashCode then equals, so a different host with a colliding hash still
            // falls through to -1.
            switch (host.hashCode()) {
                case 2139685:
                    if (host.equals("EULA")) {
                        which = 0;
                    }
                    break;
                case 403484520:
                    if (host.equals("PRIVACY")) {
                        which = 1;
                    }
                    break;
            }
            switch (which) {
                case 0: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.EULA);
                    builder.setTitle(R.string.EULA_title);
                    builder.setPositiveButton(getResources().getString(R.string.ok), null);
                    builder.show();
                    break;
                }
                case 1: {
                    WebView webView = new WebView(this);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new LinkWebViewClient(this, webView));
                    // JavaScript is on for this page and link handling goes through
                    // LinkWebViewClient.
                    webView.loadUrl("http://www.example-browser.example/privacy-policy/index.html");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.privacy_title);
                    AlertController.AlertParams params = builder.P;
                    // The WebView becomes the dialog's custom body in place of a text message.
                    params.mView = webView;
                    params.mViewLayoutResId = 0;
                    params.mViewSpacingSpecified = false;
                    builder.setPositiveButton(getResources().getString(R.string.ok), null);
                    builder.show();
                    break;
                }
                default:
                    // Any host other than EULA or PRIVACY is ignored.
                    return;
            }
        }
    }

    /**
     * Read on each call, so a preference change applies the next time the intro is created.
     */
    public boolean isFullScreen() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("full_screen_preference", false);
    }
}
