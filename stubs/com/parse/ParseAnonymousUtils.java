// Stand-in for the Parse SDK's ParseAnonymousUtils: only isLinked.
package com.parse;

public class ParseAnonymousUtils {
    /** True only for the anonymous (automatic) user. */
    public static boolean isLinked(ParseUser user) {
        return user != null && user.isAnonymous();
    }
}
