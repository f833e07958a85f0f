package com.renbetec.renbetec_mobile.models;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a delivered push message (the GCM RECEIVE broadcast declared for it in the manifest) and hands it to
 * GcmIntentService, holding a wake lock until the service has shown it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service gets the broadcast's own intent, whose extras carry the message.
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
    }
}
