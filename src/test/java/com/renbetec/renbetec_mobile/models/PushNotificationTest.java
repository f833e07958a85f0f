/*
 * Follows one push message from delivery to display. A RECEIVE broadcast is sent to the receiver
 * the manifest declares for it, which starts GcmIntentService. Handling the intent directly then
 * posts a notification on its own channel, with an immutable content intent aimed at HomeActivity.
 * HomeActivity is started with the tap intent, and an OptionsActivity built afterwards shows a
 * last-push row that opens the message's URL in a WebViewFragment. The @Before method marks
 * onboarding done so that HomeActivity can start without its onboarding screens.
 */
package com.renbetec.renbetec_mobile.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.drink.Preferences;
import app.torvinor.WebViewFragment;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.OptionsActivity;
import com.renbetec.renbetec_mobile.main.HomeActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message delivered to the app, as GCM delivers it: the receiver hands it to GcmIntentService, which posts
 * the notification; its tap opens HomeActivity with the message's URL, and Options then shows that page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * The URL that travels from the message extras to the page loaded at the end, so one constant
     * ties the two ends together.
     */
    static final String URL = "https://news.example/pages/weekend.html";

    Application app;

    @Before
    public void onboardingDone() {
        app = RuntimeEnvironment.getApplication();
        Preferences.getInstance().setBoolean(String.valueOf(R.string.legal_shared_preferences_key), true);
        Preferences.getInstance().setString("WELCOME_EMAIL", "a@b.example");
    }

    @Test
    public void deliveredMessageEndsAsNotificationWhoseTapOptionsShows() throws Exception {
        Intent delivered = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The app's package name is added as the category so that the manifest's intent filter
        // matches the broadcast.
        delivered.addCategory(app.getPackageName());
        delivered.putExtra("message", "Plan your ride home tonight.");
        delivered.putExtra("url", URL);
        // The manifest's receiver for GCM's broadcast gets it, as the system would hand it over.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(delivered, 0);
        // Exactly one receiver must match, otherwise the lookup by name below would be ambiguous.
        assertEquals(1, receivers.size());
        // The receiver is created by reflection from the resolved class name, as the system would
        // create it.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(app, delivered);

        // The receiver only starts the service, and the shadow records that start instead of
        // running it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        // onHandleIntent is called directly, so the notification is posted synchronously before
        // the checks below.
        service.onHandleIntent(started);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("RenbeTec", shadowOf(notification).getContentTitle().toString());
        assertEquals("Plan your ride home tonight.", shadowOf(notification).getContentText().toString());
        // A notification must name a channel that exists for it to be shown on Android 8.0 and
        // later.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // Android 12 and later refuse a PendingIntent without its mutability.
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent is started as HomeActivity's launch intent, which is where the message's
        // URL has to be taken up.
        Robolectric.buildActivity(HomeActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // OptionsActivity is built separately, with no extras, so the URL reaches it only through
        // state left behind by the Home start.
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        View lastPush = options.findViewById(R.id.activity_options_last_push_id);
        assertEquals(View.VISIBLE, lastPush.getVisibility());
        ((android.view.ViewGroup) lastPush).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebViewFragment page = (WebViewFragment) options.getFragmentManager()
                .findFragmentById(R.id.activity_options_root_frame_id);
        WebView webView = (WebView) page.getView().findViewById(R.id.webView);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }
}
