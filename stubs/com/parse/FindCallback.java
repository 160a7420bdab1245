// Stand-in for the Parse SDK's FindCallback: the library calls the typed form, which forwards to the bridge form.
package com.parse;

import java.util.List;

public interface FindCallback<T extends ParseObject> {
    /**
     * The SDK leaves done abstract; here an empty implementation compiles and does nothing.
     */
    default void done(List<T> objects, ParseException e) {
        done((Object) objects, (Throwable) e);
    }

    default void done(Object objects, Throwable e) {
    }
}
