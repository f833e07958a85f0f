/*
 * Builds the options screen with a firmware version extra and clicks its buttons by their labels.
 * Each click is checked by the next activity the screen starts. The Account button's target
 * depends on the stored preferences: the cloud-storage blocker without cloud sharing, the account
 * editor with sharing but no email, and the account screen with both. Units must pass the firmware
 * version on. Need a ride? opens the store page for the ride app, which is not installed.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.drink.Preferences;

import com.renbetec.renbetec_mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The options screen as HomeActivity's menu opens it (with the device's firmware version): its version, and each
 * of its buttons reaching its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushOptionsTest {

    OptionsActivity options;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsActivity.class);
        // The same value must reach the units screen unchanged.
        intent.putExtra("firmwareVersion", 1909190004L);
        options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Matching ignores case and accepts any view whose text contains the given text, so the
        // first found view is clicked. A label that matches nothing fails with an index error.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String next() {
        // Takes the next started activity off the queue, so each call checks a new start; it fails
        // with a null error if nothing was started.
        return shadowOf(options).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsVersionAndNoLastPushBeforeAnyMessage() {
        assertEquals("Version 2.6.95", ((TextView) options.findViewById(R.id.VersionNameTextview)).getText().toString());
        assertEquals("21031009", ((TextView) options.findViewById(R.id.BuildNumberTextview)).getText().toString());
        // The view is hidden but keeps its space while no push has arrived.
        assertEquals(View.INVISIBLE, options.findViewById(R.id.activity_options_last_push_id).getVisibility());
    }

    @Test
    public void accountButtonChoosesByStoredAccountAndCloudStorage() {
        // Cloud sharing has not been turned on yet, so Account leads to the blocker.
        click(options, "Account");
        assertEquals(CloudStorageBlockerActivity.class.getName(), next());

        Preferences.getInstance().setBoolean("CLOUD_SHARING", true);
        click(options, "Account");
        assertEquals(AccountEditActivity.class.getName(), next());

        // A stored email together with sharing leads to the account screen instead of the editor.
        Preferences.getInstance().setString("EMAIL", "reader@example.com");
        click(options, "Account");
        assertEquals(AccountActivity.class.getName(), next());
    }

    @Test
    public void storageUnitsAndRideButtons() {
        click(options, "Data storage");
        assertEquals(DataStorageActivity.class.getName(), next());

        click(options, "Units");
        Intent units = shadowOf(options).getNextStartedActivity();
        assertEquals(UnitsActivity.class.getName(), units.getComponent().getClassName());
        assertEquals(1909190004L, units.getLongExtra("firmwareVersion", 0));

        // The ride app is not installed: its store page opens.
        click(options, "Need a ride?");
        Intent store = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store details Uri for the ride app's package.
        assertEquals("market://details?id=com.ubercab", store.getDataString());
    }
}
