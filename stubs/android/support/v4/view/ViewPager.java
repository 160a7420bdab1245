// Stand-in for the support library's ViewPager: only its page-change listener type is used.
package android.support.v4.view;

public final class ViewPager {
    private ViewPager() {
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }
}
