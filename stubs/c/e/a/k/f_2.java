// Stand-in for material-intro's SlideFragment (obfuscated name c.e.a.k.f_2).
package c.e.a.k;

public class f_2 extends android.support.v4.app.Fragment {
    /** canGoForward: the intro refuses to move on while this is false. */
    public boolean b() {
        return true;
    }
}
