/*
 * Holder for parallel lists of bundles and bitmaps with a current index; the constructor ignores
 * its flag.
 */
package app.browser.ui;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;

public class SessionSnapshot {

    public ArrayList<Bundle> bundles = new ArrayList<Bundle>();
    public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public int index = 0;

    public SessionSnapshot(boolean flag) {
    }

}
