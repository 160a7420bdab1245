// Stand-in for the support library's ViewPager (real name): only its page-change listener type is used.
package android.support.v4.view;

public final class ViewPager {
    private ViewPager() {
    }

    /** OnPageChangeListener */
    public interface j {
        /** onPageSelected */
        void b(int position);

        /** onPageScrollStateChanged */
        void a(int state);

        /** onPageScrolled */
        void a(int position, float positionOffset, int positionOffsetPixels);
    }
}
