package app.browser.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class DataLoader<D> extends AsyncTaskLoader<D> {
    public D data;

    public DataLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D newData) {
        data = newData;
        if (mStarted) {
            super.deliverResult(newData);
        }
    }

    /**
     * Delivers cached data right away; fetches through forceLoad() only when there is none.
     */
    @Override
    public void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }
}
