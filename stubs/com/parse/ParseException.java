// Stand-in for the Parse SDK's ParseException: an error with Parse's own numeric codes.
package com.parse;

public class ParseException extends Exception {
    public static final int OTHER_CAUSE = -1;
    public static final int CONNECTION_FAILED = 100;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int INVALID_EMAIL_ADDRESS = 125;
    /**
     * Package-private here, while the Parse SDK declares PASSWORD_MISSING public.
     */
    static final int PASSWORD_MISSING = 201;
    public static final int USERNAME_TAKEN = 202;
    public static final int EMAIL_TAKEN = 203;
    public static final int EMAIL_NOT_FOUND = 205;
    public static final int ACCOUNT_ALREADY_LINKED = 208;

    public int code;

    public ParseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Any failure becomes a ParseException; non-Parse errors become OTHER_CAUSE. */
    static ParseException wrap(Throwable t) {
        if (t == null) return null;
        if (t instanceof ParseException) return (ParseException) t;
        ParseException e = new ParseException(OTHER_CAUSE, String.valueOf(t.getMessage()));
        e.initCause(t);
        return e;
    }
}
