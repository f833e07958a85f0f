// Stand-in for the Facebook Android SDK 3's com.facebook.widget.WebDialog feed dialog (a web page on Facebook's
// servers, which can't be had here). show() makes the post from the builder's parameters when the session is signed
// in and records it, then reports its post_id to the OnCompleteListener on the main looper; with nobody signed in the
// post is cancelled. The posts made so far can be read through getPostedStories() (the stand-in's own).
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Session mSession;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            mSession = session;
            mParameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mSession, new Bundle(mParameters), mListener);
        }
    }

    private static final List<Bundle> sPosted = new ArrayList<Bundle>();

    private final Session mSession;
    private final Bundle mParameters;
    private final OnCompleteListener mListener;

    private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
        mSession = session;
        mParameters = parameters;
        mListener = listener;
    }

    public static List<Bundle> getPostedStories() {
        synchronized (sPosted) {
            return Collections.unmodifiableList(new ArrayList<Bundle>(sPosted));
        }
    }

    public void show() {
        final Bundle values = new Bundle();
        final FacebookException error;
        if (mSession != null && mSession.isOpened()) {
            synchronized (sPosted) {
                sPosted.add(mParameters);
                values.putString("post_id", String.valueOf(sPosted.size()));
            }
            error = null;
        } else {
            error = new FacebookOperationCanceledException("Nobody is signed in to post with");
        }
        if (mListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.onComplete(error == null ? values : null, error);
                }
            });
        }
    }
}
