// Stand-in for the Facebook Android SDK 3's com.facebook.UiLifecycleHelper: ties the sign-in stand-in to an activity
// or fragment's life. While resumed, its StatusCallback hears the active Session's state changes; it hands activity
// results to the active Session and forgets a tracked share-dialog call once that call's result has come back. The
// tracked call is kept across re-creation through the saved state.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

import java.util.UUID;

public class UiLifecycleHelper {

    private static final String CALL_ID_KEY = "com.facebook.UiLifecycleHelper.pendingCallId";
    private static final String CALL_INTENT_KEY = "com.facebook.UiLifecycleHelper.pendingCallIntent";
    private static final String CALL_REQUEST_CODE_KEY = "com.facebook.UiLifecycleHelper.pendingCallRequestCode";

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;
    private FacebookDialog.PendingCall mPendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(CALL_ID_KEY)) {
            mPendingCall = new FacebookDialog.PendingCall(UUID.fromString(savedInstanceState.getString(CALL_ID_KEY)),
                    (Intent) savedInstanceState.getParcelable(CALL_INTENT_KEY),
                    savedInstanceState.getInt(CALL_REQUEST_CODE_KEY));
        }
    }

    public void onResume() {
        if (mCallback != null && !Session.sActiveSessionCallbacks.contains(mCallback)) {
            Session.sActiveSessionCallbacks.add(mCallback);
        }
    }

    public void onPause() {
        Session.sActiveSessionCallbacks.remove(mCallback);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mPendingCall != null) {
            outState.putString(CALL_ID_KEY, mPendingCall.getCallId().toString());
            outState.putParcelable(CALL_INTENT_KEY, mPendingCall.getRequestIntent());
            outState.putInt(CALL_REQUEST_CODE_KEY, mPendingCall.getRequestCode());
        }
    }

    /** Its callback already left the session in onPause; a call still tracked gets no result any more. */
    public void onDestroy() {
        mPendingCall = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session.getActiveSession().onActivityResult(mActivity, requestCode, resultCode, data);
        if (mPendingCall != null && mPendingCall.getRequestCode() == requestCode) {
            mPendingCall = null;
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        mPendingCall = pendingCall;
    }
}
