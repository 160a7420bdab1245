// Stand-in for the Parse SDK's ParseACL: the default access list is only remembered (the in-process store has no access control).
package com.parse;

public class ParseACL {
    static ParseACL defaultACL;
    static boolean defaultACLWithCurrentUser;

    public ParseACL() {
    }

    public static void setDefaultACL(ParseACL acl, boolean withAccessForCurrentUser) {
        defaultACL = acl;
        defaultACLWithCurrentUser = withAccessForCurrentUser;
    }
}
