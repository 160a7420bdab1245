package app.browser.ui;

import android.content.Context;

public abstract class DataLoader<D> extends a.b.g.b.a_2<D> {
    public D data;

    public DataLoader(Context context) {
        super(context);
    }

    @Override
    public void a(D newData) {
        data = newData;
        if (e) {
            super.a(newData);
        }
    }

    /**
     * Delivers cached data right away; fetches through c() only when there is none.
     */
    @Override
    public void e() {
        if (data != null) {
            a(data);
        } else {
            c();
        }
    }
}
