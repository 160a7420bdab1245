// Stand-in for the Parse SDK's SaveCallback: accepts both the typed and the bridge done(...) form.
package com.parse;

public interface SaveCallback {
    default void done(ParseException e) {
        done((Throwable) e);
    }

    /**
     * Does nothing here, while the SDK's done is abstract.
     */
    default void done(Throwable e) {
    }
}
