// Stand-in for the Facebook Android SDK 3's com.facebook.Session (Facebook's SDK 3 login and publish permissions are
// no longer served). A plain sign-in: a session opens as soon as it is asked to, grants the permissions it is asked
// for, and closes when signed out; each change of the active session's state reaches the StatusCallbacks of the
// resumed UiLifecycleHelpers on the main looper. There is no login screen, so no activity result is ever its own.
// Unlike the SDK, whose getActiveSession() is null until one is set, the stand-in makes a new, not yet opened
// session the active one on first use (MetadataPageFragment hands every activity result to it unchecked).
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    // The fragment of a request is where the SDK's login screen would report; the stand-in has no login screen.

    public static final class OpenRequest {
        public OpenRequest(Fragment fragment) {
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            mPermissions = permissions;
        }
    }

    private static Session sActiveSession;
    /** The callbacks of resumed UiLifecycleHelpers; they follow whichever session is active. */
    static final List<StatusCallback> sActiveSessionCallbacks = new ArrayList<StatusCallback>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;

    /** The stand-in keeps no token cache, so it needs nothing from the context. */
    public Session(Context currentContext) {
    }

    public static synchronized Session getActiveSession() {
        if (sActiveSession == null) {
            sActiveSession = new Session(null);
        }
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public final SessionState getState() {
        return mState;
    }

    public final boolean isOpened() {
        return mState.isOpened();
    }

    public final boolean isClosed() {
        return mState.isClosed();
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    /** Signs in at once; a session already opened or closed stays as it is. */
    public final void openForRead(OpenRequest openRequest) {
        if (mState == SessionState.CREATED) {
            setState(SessionState.OPENED);
        }
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        for (String permission : newPermissionsRequest.mPermissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public final void closeAndClearTokenInformation() {
        mPermissions.clear();
        setState(SessionState.CLOSED);
    }

    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void setState(final SessionState state) {
        mState = state;
        if (this != sActiveSession) {
            return;
        }
        for (final StatusCallback callback : new ArrayList<StatusCallback>(sActiveSessionCallbacks)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, state, null);
                }
            });
        }
    }
}
