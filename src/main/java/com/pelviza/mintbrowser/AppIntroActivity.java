/*
 * Shows an intro pager of three feature slides and, on first run, a fourth slide whose start
 * button records the user's agreement before moving on. The same screen serves as help when
 * launched with the is_help extra; help mode drops the fourth slide and lets back close the
 * screen. Later intents with an EULA or PRIVACY host open a dialog with the matching text over the
 * intro.
 */
package com.pelviza.mintbrowser;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.heinrichreimer.materialintro.app.IntroActivity;
import com.heinrichreimer.materialintro.slide.FragmentSlide;
import com.heinrichreimer.materialintro.slide.SimpleSlide;

public class AppIntroActivity extends IntroActivity {
    /**
     * Set once in onCreate; it decides both whether the agreement slide is added and how back
     * behaves.
     */
    public boolean helpMode;

    @Override
    public void onBackPressed() {
        if (this.helpMode) {
            super.onBackPressed();
        } else {
            // Outside help mode, back sends the whole task to the background instead of finishing,
            // so back cannot skip the intro.
            moveTaskToBack(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to the rotation it has now.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Follows the user's full screen preference, read through isFullScreen.
        setFullscreen(isFullScreen());
        Intent intent = getIntent();
        // Help mode needs all three: an intent, an extras bundle, and the is_help extra set to
        // true; if any is missing the first-run flow is used.
        if (!(intent == null || intent.getExtras() == null || !intent.getBooleanExtra("AppIntroActivity.is_help", false))) {
            this.helpMode = true;
        }
        setButtonBackVisible(false);
        setButtonNextVisible(false);
        setButtonBackFunction(1);
        // Every callback of this listener is empty, so page changes have no side effect here.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        setPageScrollDuration(500L);
        // Each feature slide gets a title, a description, an image, and light and dark background
        // colors.
        SimpleSlide.Builder slideBuilder = new SimpleSlide.Builder();
        slideBuilder.title(R.string.intro_view_browsing_data);
        slideBuilder.description(R.string.intro_view_browsing_data_desc);
        slideBuilder.imageRes = R.drawable.intro_bookmarks;
        slideBuilder.scrollable(true);
        slideBuilder.background = R.color.intro_slide_bookmarks;
        slideBuilder.backgroundDark = R.color.intro_slide_dark_bookmarks;
        addSlide(slideBuilder.build());
        SimpleSlide.Builder slideBuilder2 = new SimpleSlide.Builder();
        slideBuilder2.title(R.string.intro_take_notes);
        slideBuilder2.description(R.string.intro_take_notes_desc);
        slideBuilder2.imageRes = R.drawable.intro_notes;
        slideBuilder2.scrollable(true);
        slideBuilder2.background = R.color.intro_slide_notes;
        slideBuilder2.backgroundDark = R.color.intro_slide_dark_notes;
        addSlide(slideBuilder2.build());
        SimpleSlide.Builder slideBuilder3 = new SimpleSlide.Builder();
        slideBuilder3.title(R.string.intro_perfect_privacy);
        slideBuilder3.description(R.string.intro_perfect_privacy_desc);
        slideBuilder3.imageRes = R.drawable.intro_incognito;
        slideBuilder3.scrollable(true);
        slideBuilder3.background = R.color.intro_slide_incognito;
        slideBuilder3.backgroundDark = R.color.intro_slide_dark_incognito;
        addSlide(slideBuilder3.build());
        // Only the first-run flow adds the agreement slide; in help mode the pager ends after the
        // third slide.
        if (!this.helpMode) {
            final IntroSlideFragment slide4 = new IntroSlideFragment();
            FragmentSlide.Builder fragmentSlideBuilder = new FragmentSlide.Builder();
            fragmentSlideBuilder.background = R.color.cardview_light_background;
            fragmentSlideBuilder.backgroundDark = R.color.accent_dark;
            fragmentSlideBuilder.fragment = slide4;
            fragmentSlideBuilder.buttonCtaLabelRes = R.string.start;
            fragmentSlideBuilder.buttonCtaLabel = null;
            fragmentSlideBuilder.buttonCtaClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slide4.nextEnabled = true;
                    // commit writes the flag synchronously, so it is stored before nextSlide
                    // changes the page.
                    BrowserManager.getInstance(AppIntroActivity.this).sessionPrefs.edit().putBoolean("SessionGridFragment.shownEula1", true).commit();
                    AppIntroActivity.this.nextSlide();
                }
            };
            // Both values are set just above, so this guard rejects only a zero background id or a
            // missing fragment.
            if (fragmentSlideBuilder.background == 0 || fragmentSlideBuilder.fragment == null) {
                throw new IllegalArgumentException("You must set at least a fragment and background.");
            }
            addSlide(new FragmentSlide(fragmentSlideBuilder));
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
            // The case constants are the String hashCode values of the hosts; the equals check in
            // each case keeps another host with the same hash from matching.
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
            // which stays -1 for any other host, and the default branch returns without showing
            // anything.
            switch (which) {
                case 0: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.EULA);
                    builder.setTitle(R.string.EULA_title);
                    // A null listener means OK only closes the dialog.
                    builder.setPositiveButton(getResources().getString(R.string.ok), null);
                    builder.show();
                    break;
                }
                case 1: {
                    // The policy page loads in a WebView with JavaScript enabled, and the view is
                    // given a LinkWebViewClient built from this activity and the view.
                    WebView webView = new WebView(this);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new LinkWebViewClient(this, webView));
                    webView.loadUrl("http://www.example-browser.example/privacy-policy/index.html");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.privacy_title);
                    // Writes the builder's params directly to make the WebView the dialog's
                    // content; a zero layout id leaves no layout resource to inflate in its place.
                    AlertController.AlertParams params = builder.P;
                    params.mView = webView;
                    params.mViewLayoutResId = 0;
                    params.mViewSpacingSpecified = false;
                    builder.setPositiveButton(getResources().getString(R.string.ok), null);
                    builder.show();
                    break;
                }
                default:
                    return;
            }
        }
    }

    /**
     * Reads the default preferences on every call, so a changed setting takes effect the next time
     * onCreate runs; it returns false when the key was never stored.
     */
    public boolean isFullScreen() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("full_screen_preference", false);
    }
}
