// Stand-in for the Parse SDK's SignUpCallback.
package com.parse;

public interface SignUpCallback {
    void done(ParseException e);
}
