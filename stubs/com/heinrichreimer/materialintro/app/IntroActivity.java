// Stand-in for material-intro's IntroActivity: one slide at a time, with back/next/call-to-action buttons and swipes.
package com.heinrichreimer.materialintro.app;

import com.heinrichreimer.materialintro.slide.Slide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    /** Tag of the shown slide's fragment (find it with getSupportFragmentManager().findFragmentByTag(SLIDE_TAG)). */
    public static final String SLIDE_TAG = "intro_slide";

    private final List<Slide> mSlides = new ArrayList<>();
    private final List<ViewPager.OnPageChangeListener> mPageListeners = new ArrayList<>();
    private boolean mBackVisible = true, mNextVisible = true;
    private int mButtonBackFunction;
    private long mScrollDuration;
    private int mPosition = -1;
    private float mDownX;
    private FrameLayout mSlideFrame;
    private Button mBackButton, mNextButton, mCtaButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The slide frame also takes horizontal swipes, as the real ViewPager does.
        mSlideFrame = new FrameLayout(this) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                onSwipeEvent(ev);
                super.dispatchTouchEvent(ev);
                return true;
            }
        };
        mSlideFrame.setId(View.generateViewId());
        mSlideFrame.setTag("intro_frame");
        root.addView(mSlideFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout bar = new LinearLayout(this);
        // The back button always steps to the previous slide, whatever setButtonBackFunction
        // stored; in material-intro that setting chooses between going back and skipping ahead.
        mBackButton = button("Back", "intro_back", v -> previous());
        mCtaButton = button("", "intro_cta", null);
        mNextButton = button("Next", "intro_next", v -> nextSlide());
        bar.addView(mBackButton);
        bar.addView(mCtaButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(mNextButton);
        mCtaButton.setVisibility(View.INVISIBLE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Button button(String text, String tag, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPosition < 0 && !mSlides.isEmpty()) showSlide(0);
    }

    @Override
    public void onBackPressed() {
        if (mPosition > 0) {
            previous();
        } else {
            super.onBackPressed();
        }
    }

    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void setButtonBackVisible(boolean visible) {
        mBackVisible = visible;
        updateButtons();
    }

    public void setButtonNextVisible(boolean visible) {
        mNextVisible = visible;
        updateButtons();
    }

    /** Kept only. */
    public void setButtonBackFunction(int function) {
        mButtonBackFunction = function;
    }

    /** onPageSelected(position) is called when the shown slide changes. */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageListeners.add(listener);
    }

    /** Kept only. */
    public void setPageScrollDuration(long duration) {
        mScrollDuration = duration;
    }

    public boolean addSlide(Slide slide) {
        return mSlides.add(slide);
    }

    /** Refused while the slide's fragment says it cannot go forward; past the last slide it finishes. */
    public void nextSlide() {
        if (mPosition < 0) return;
        Fragment current = mSlides.get(mPosition).getFragment();
        if (current instanceof SlideFragment && !((SlideFragment) current).canGoForward()) return;
        if (mPosition >= mSlides.size() - 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            showSlide(mPosition + 1);
        }
    }

    private void previous() {
        if (mPosition > 0) showSlide(mPosition - 1);
    }

    private void onSwipeEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // A swipe is judged only on release, by raw pixels, not by ViewPager's drag and fling:
            // down at x=300 and up at x=220 gives dx=-80, past -50, so nextSlide runs, while a
            // 40-pixel move does nothing.
            float dx = ev.getX() - mDownX;
            if (dx < -50) nextSlide();
            else if (dx > 50) previous();
        }
    }

    private void showSlide(int position) {
        Slide slide = mSlides.get(position);
        Fragment shown = getSupportFragmentManager().findFragmentByTag(SLIDE_TAG);
        if (shown != slide.getFragment()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (shown != null) transaction.remove(shown);
            transaction.add(mSlideFrame.getId(), slide.getFragment(), SLIDE_TAG);
            transaction.commit();
        }
        mPosition = position;
        // The colour changes at once and getBackgroundDark is never read, whereas material-intro
        // blends the backgrounds while paging and uses the dark colour for the status bar.
        if (slide.getBackground() != 0) mSlideFrame.setBackgroundColor(getResources().getColor(slide.getBackground(), getTheme()));
        CharSequence cta = slide.getButtonCtaLabel(this);
        mCtaButton.setText(cta);
        mCtaButton.setOnClickListener(slide.getButtonCtaClickListener());
        mCtaButton.setVisibility(cta != null ? View.VISIBLE : View.INVISIBLE);
        updateButtons();
        for (ViewPager.OnPageChangeListener listener : new ArrayList<>(mPageListeners)) listener.onPageSelected(position);
    }

    private void updateButtons() {
        if (mBackButton == null) return;
        mBackButton.setVisibility(mBackVisible ? View.VISIBLE : View.GONE);
        mNextButton.setVisibility(mNextVisible ? View.VISIBLE : View.GONE);
    }
}
