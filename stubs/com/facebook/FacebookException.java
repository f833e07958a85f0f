// Stand-in for the Facebook Android SDK 3's com.facebook.FacebookException: a failure of the sign-in or share
// stand-ins.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
