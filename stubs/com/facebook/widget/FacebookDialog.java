// Stand-in for the Facebook Android SDK 3's com.facebook.widget.FacebookDialog (the native share dialog of the
// Facebook app). canPresentShareDialog asks Android whether an installed app takes the Facebook platform intent;
// the builder puts the post into that intent's extras, and present() starts it for a result from the fragment (or
// the activity) and returns the call to track. The post is what that intent carries.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.FacebookException;

import java.util.UUID;

/**
 * Builds the share intent once, in build(), so each present() on the same dialog starts that one
 * intent with the same call id and request code.
 */
public class FacebookDialog {

    private static final String PLATFORM_ACTIVITY = "com.facebook.platform.PLATFORM_ACTIVITY";
    private static final String SHARE_ACTION = "com.facebook.platform.action.request.FEED_DIALOG";
    private static final int SHARE_PROTOCOL_VERSION = 20130618;
    private static final int REQUEST_CODE = 0xface;

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class PendingCall {
        private final UUID mCallId;
        private final Intent mRequestIntent;
        private final int mRequestCode;

        public PendingCall(UUID callId, Intent requestIntent, int requestCode) {
            mCallId = callId;
            mRequestIntent = requestIntent;
            mRequestCode = requestCode;
        }

        public UUID getCallId() {
            return mCallId;
        }

        public Intent getRequestIntent() {
            return mRequestIntent;
        }

        public int getRequestCode() {
            return mRequestCode;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity mActivity;
        private Fragment mFragment;
        private String mName;
        private String mCaption;
        private String mDescription;
        private String mLink;
        private String mPicture;

        public ShareDialogBuilder(Activity activity) {
            mActivity = activity;
        }

        public ShareDialogBuilder setFragment(Fragment fragment) {
            mFragment = fragment;
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            mName = name;
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            mCaption = caption;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            mLink = link;
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            mPicture = picture;
            return this;
        }

        public FacebookDialog build() {
            Intent intent = platformIntent(mActivity);
            if (intent == null) {
                throw new FacebookException("Unable to create Intent; this likely means the Facebook app is not installed.");
            }
            Bundle extras = new Bundle();
            putIfSet(extras, "com.facebook.platform.extra.TITLE", mName);
            putIfSet(extras, "com.facebook.platform.extra.SUBTITLE", mCaption);
            putIfSet(extras, "com.facebook.platform.extra.DESCRIPTION", mDescription);
            putIfSet(extras, "com.facebook.platform.extra.LINK", mLink);
            putIfSet(extras, "com.facebook.platform.extra.IMAGE", mPicture);
            extras.putBoolean("com.facebook.platform.extra.DATA_FAILURES_FATAL", false);

            UUID callId = UUID.randomUUID();
            intent.putExtras(extras)
                    .putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", SHARE_PROTOCOL_VERSION)
                    .putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", SHARE_ACTION)
                    .putExtra("com.facebook.platform.protocol.CALL_ID", callId.toString());
            return new FacebookDialog(mActivity, mFragment, new PendingCall(callId, intent, REQUEST_CODE));
        }

        private static void putIfSet(Bundle extras, String key, String value) {
            if (value != null) {
                extras.putString(key, value);
            }
        }
    }

    private final Activity mActivity;
    private final Fragment mFragment;
    private final PendingCall mAppCall;

    private FacebookDialog(Activity activity, Fragment fragment, PendingCall appCall) {
        mActivity = activity;
        mFragment = fragment;
        mAppCall = appCall;
    }

    /**
     * The features are ignored here, so any app that resolves the platform intent counts, unlike
     * the SDK, which also checks that the installed Facebook app supports each requested feature.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return platformIntent(context) != null;
    }

    public PendingCall present() {
        if (mFragment != null) {
            mFragment.startActivityForResult(mAppCall.getRequestIntent(), mAppCall.getRequestCode());
        } else {
            mActivity.startActivityForResult(mAppCall.getRequestIntent(), mAppCall.getRequestCode());
        }
        return mAppCall;
    }

    /** The platform intent aimed at the installed app that takes it, or null when none does. */
    private static Intent platformIntent(Context context) {
        Intent intent = new Intent(PLATFORM_ACTIVITY).addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return null;
        }
        return intent.setPackage(info.activityInfo.packageName);
    }
}
