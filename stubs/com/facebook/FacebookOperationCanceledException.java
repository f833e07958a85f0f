// Stand-in for the Facebook Android SDK 3's com.facebook.FacebookOperationCanceledException: a share that was not
// made, as WebDialog reports it when nobody is signed in.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
