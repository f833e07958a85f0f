/*
 * JSON response handler for the signup POST; the fragment argument is not kept, so responses get
 * JsonHttpResponseHandler's default handling.
 */
package app.home.onboarding;

import com.loopj.android.http.JsonHttpResponseHandler;

public class SignupCallback extends JsonHttpResponseHandler {

    public SignupCallback(WelcomeFragment fragment) {
    }

}
