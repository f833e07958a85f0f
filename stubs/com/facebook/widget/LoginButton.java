// Stand-in for the Facebook Android SDK 3's com.facebook.widget.LoginButton: a button that signs in with the active
// Session stand-in when nobody is signed in (a closed session is replaced by a new one first) and signs out when
// somebody is. Its label says which it will do.
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

    private Fragment mFragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    if (session.isClosed()) {
                        session = new Session(getContext());
                        Session.setActiveSession(session);
                    }
                    session.openForRead(new Session.OpenRequest(mFragment));
                }
                updateLabel();
            }
        });
        updateLabel();
    }

    /** The fragment that starts the sign-in. */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    private void updateLabel() {
        setText(Session.getActiveSession().isOpened() ? "Log out" : "Log in with Facebook");
    }
}
