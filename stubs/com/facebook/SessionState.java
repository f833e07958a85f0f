// Stand-in for the Facebook Android SDK 3's com.facebook.SessionState: the states the stand-in Session goes through.
package com.facebook;

public enum SessionState {
    /** Made, not yet signed in. */
    CREATED,
    /** Signed in. */
    OPENED,
    /** Signed in, and permissions were granted since. */
    OPENED_TOKEN_UPDATED,
    /** Signed out; a closed session can't be opened again. */
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
