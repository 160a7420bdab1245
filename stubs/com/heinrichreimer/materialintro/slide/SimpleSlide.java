// Stand-in for material-intro's SimpleSlide and its Builder.
package com.heinrichreimer.materialintro.slide;

import com.heinrichreimer.materialintro.app.SlideFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SimpleSlide implements Slide {
    private final int mBackground, mBackgroundDark;
    private final Fragment mFragment;

    SimpleSlide(Builder builder) {
        mBackground = builder.background;
        mBackgroundDark = builder.backgroundDark;
        Bundle args = new Bundle();
        args.putInt("title", builder.mTitleRes);
        args.putInt("description", builder.mDescriptionRes);
        args.putInt("image", builder.imageRes);
        args.putBoolean("scrollable", builder.mScrollable);
        mFragment = new SimpleSlideFragment();
        mFragment.setArguments(args);
    }

    @Override
    public Fragment getFragment() {
        return mFragment;
    }

    @Override
    public int getBackground() {
        return mBackground;
    }

    @Override
    public int getBackgroundDark() {
        return mBackgroundDark;
    }

    @Override
    public CharSequence getButtonCtaLabel(Context context) {
        // Always null, so IntroActivity hides its call-to-action button on these slides;
        // material-intro's SimpleSlide.Builder can set a call-to-action label and listener.
        return null;
    }

    @Override
    public View.OnClickListener getButtonCtaClickListener() {
        return null;
    }

    public static class Builder {
        public int background;        // background colour res
        public int backgroundDark;    // dark background colour res
        public int imageRes;          // image drawable res
        private int mTitleRes, mDescriptionRes;
        private boolean mScrollable;

        public Builder title(int titleRes) {
            mTitleRes = titleRes;
            return this;
        }

        public Builder description(int descriptionRes) {
            mDescriptionRes = descriptionRes;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            mScrollable = scrollable;
            return this;
        }

        public SimpleSlide build() {
            if (background == 0) throw new IllegalArgumentException("You must set at least a background.");
            return new SimpleSlide(this);
        }
    }

    /** The slide's page: image, title and description, built in code. */
    public static class SimpleSlideFragment extends SlideFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = getActivity();
            Bundle args = getArguments();
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            int pad = (int) (24 * getResources().getDisplayMetrics().density);
            page.setPadding(pad, pad, pad, pad);
            if (args.getInt("image") != 0) {
                ImageView image = new ImageView(context);
                image.setImageResource(args.getInt("image"));
                page.addView(image);
            }
            for (String key : new String[]{"title", "description"}) {
                TextView text = new TextView(context);
                text.setTextSize(key.equals("title") ? 24 : 16);
                text.setGravity(Gravity.CENTER);
                if (args.getInt(key) != 0) text.setText(args.getInt(key));
                page.addView(text);
            }
            if (!args.getBoolean("scrollable")) return page;
            ScrollView scroll = new ScrollView(context);
            scroll.setFillViewport(true);
            scroll.addView(page);
            return scroll;
        }
    }
}
