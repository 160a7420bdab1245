// Stand-in for the Parse SDK's LogOutCallback.
package com.parse;

public interface LogOutCallback {
    void done(ParseException e);
}
