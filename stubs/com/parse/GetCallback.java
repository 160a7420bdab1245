// Stand-in for the Parse SDK's GetCallback: the library calls the typed form, which forwards to the bridge form.
package com.parse;

public interface GetCallback<T extends ParseObject> {
    /**
     * The SDK leaves done abstract; here an empty implementation does nothing.
     */
    default void done(T object, ParseException e) {
        done((Object) object, (Throwable) e);
    }

    default void done(Object object, Throwable e) {
    }
}
