/*
 * Stored record that ties an incoming password string to a user, saved under the AuthInfo class
 * and found through createQuery.
 */
package com.pelviza.mintbrowser;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

@ParseClassName("AuthInfo")
public class AuthInfo extends ParseObject {
    public AuthInfo() {
        // "_Automatic" makes the Parse SDK take the class name from the @ParseClassName
        // annotation.
        super("_Automatic");
    }

    public static ParseQuery<AuthInfo> createQuery() {
        return new ParseQuery<>(AuthInfo.class);
    }

    public String getIncomingPassword() {
        return getString("inc_pass");
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    public void setIncomingPassword(String password) {
        put("inc_pass", password);
    }
}
