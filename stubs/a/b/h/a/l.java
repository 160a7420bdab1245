// Stand-in for the support library's AppCompatActivity (obfuscated name a.b.h.a.l).
package a.b.h.a;

import android.support.v7.widget.Toolbar;

public class l extends android.support.v4.app.FragmentActivity {
    private a_2 mActionBar;

    /** setSupportActionBar: the window's own action bar (theme DarkActionBar) wins when there is one. */
    public void a(Toolbar toolbar) {
        if (getActionBar() == null) setActionBar(toolbar);
    }

    /** getSupportActionBar */
    public a_2 c() {
        if (mActionBar == null) mActionBar = new a_2(this);
        return mActionBar;
    }
}
