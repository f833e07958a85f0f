/*
 * Checks HomeActivity's device connection under Robolectric, using the shared static list of
 * simulated breathalyzers that are in range. The @Before method marks onboarding done and clears
 * the shared connection flag. The @After method restores the in-range list from the copy taken
 * when the test object was built, because tests clear that list. Each test grants the scan
 * permissions (through start or grantScanPermissions) before building the activity, then idles the
 * main looper so that the scan and connect work runs. The tests then check the spinner and battery
 * views, the mode chooser, the menu intents, the idle-reset task and the connection handover on
 * recreate.
 */
package com.renbetec.renbetec_mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.drink.ConnectionState;
import app.drink.Preferences;
import app.home.DisconnectTask;
import app.reading.capture.TakeReadingFragment;
import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.InfoActivity;
import com.renbetec.renbetec_mobile.activities.OptionsActivity;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsProviderActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import renveria.scan.SimulatedBreathalyzer;

@RunWith(RobolectricTestRunner.class)
public class HomeConnectionTest {

    /**
     * Holds the same device objects as the static list, so changes made to a device, such as its
     * battery voltage, survive the restore and must be undone by the test that makes them.
     */
    private final List<SimulatedBreathalyzer> inRange = new ArrayList<SimulatedBreathalyzer>(SimulatedBreathalyzer.inRange);

    @Before
    public void onboardingDone() {
        // Marks the legal screen accepted and a welcome email given, so HomeActivity skips
        // onboarding; HomeOnboardingTest starts without these values and gets the legal fragment.
        Preferences.getInstance().setBoolean(String.valueOf(R.string.legal_shared_preferences_key), true);
        Preferences.getInstance().setString("WELCOME_EMAIL", "reader@example.com");
        // ConnectionState is a singleton that outlives each test, so a connection left by an
        // earlier test is cleared here.
        ConnectionState.getInstance().connected = false;
    }

    @After
    public void deviceBack() {
        SimulatedBreathalyzer.inRange.clear();
        SimulatedBreathalyzer.inRange.addAll(inRange);
    }

    /** The Bluetooth and location permissions the scan needs, granted at an earlier start. */
    public static void grantScanPermissions() {
        // Also used by HomeOnboardingTest, so that the onboarding there can finish with the
        // permissions already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    private HomeActivity start() {
        grantScanPermissions();
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aFirstStartScansOnceThePermissionsAreGranted() {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        // On a first start without the permissions, the activity asks for them; the same array is
        // answered twice with request code 1, first all denied and then all granted.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] answers = new int[asked.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(1, asked, answers);
        assertFalse(activity.renveria.isConnected());

        // The grant must also be recorded on the application, since the callback's answers alone
        // are not what this run relies on.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(1, asked, answers);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.renveria.isConnected());
    }

    @Test
    public void scansUntilADeviceIsInRange() {
        SimulatedBreathalyzer.inRange.clear();
        HomeActivity activity = start();
        // While no device is found, the spinner shows and the battery view is hidden but keeps its
        // space.
        assertEquals(View.VISIBLE, activity.bluetoothSpinner.getVisibility());
        assertEquals(View.INVISIBLE, activity.batteryLevelView.getVisibility());
        assertFalse(ConnectionState.getInstance().connected);
        // A tap on the chooser starts nothing without a device.
        activity.modeClickListener.onClick(activity.modePager);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(TakeReadingFragment.TAG));
    }

    @Test
    public void connectedShowsTheBatteryThenDisconnectedScansAgain() {
        SimulatedBreathalyzer device = SimulatedBreathalyzer.inRange.get(0);
        // A 3.2 V battery shows as level 0 on the battery view.
        device.setBatteryVoltage(3.2f);
        HomeActivity activity = start();
        assertTrue(ConnectionState.getInstance().connected);
        assertEquals(View.GONE, activity.bluetoothSpinner.getVisibility());
        assertEquals(View.VISIBLE, activity.batteryLevelView.getVisibility());
        assertEquals(0, activity.batteryLevelView.batteryLevel);
        assertEquals(device.name, ConnectionState.getInstance().getConnectedDeviceName());

        // Clearing the list before turnOff keeps the device from being found again by the renewed
        // scan.
        SimulatedBreathalyzer.inRange.clear();
        device.turnOff();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConnectionState.getInstance().connected);
        assertEquals(View.VISIBLE, activity.bluetoothSpinner.getVisibility());
        assertEquals(View.INVISIBLE, activity.batteryLevelView.getVisibility());
        // Puts the shared device back at 4.15 V, because the @After restore reuses this same
        // object.
        device.setBatteryVoltage(4.15f);
    }

    @Test
    public void theModeChooserStartsAReadingWithTheDeviceName() {
        HomeActivity activity = start();
        // Tapping the chooser at page 501 starts a reading fragment; the argument asserted below
        // carries the device name.
        activity.modePager.setCurrentItem(501);
        activity.modeClickListener.onClick(activity.modePager);
        shadowOf(Looper.getMainLooper()).idle();
        TakeReadingFragment reading = (TakeReadingFragment) activity.getFragmentManager().findFragmentByTag(TakeReadingFragment.TAG);
        assertNotNull(reading);
        assertEquals("renbeTec", reading.getArguments().getString("backtrack.device_name"));
        assertTrue(activity.inResults);
        assertTrue(ConnectionState.getInstance().guestMode);

        // Back ends the reading and the chooser is free again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.inResults);
    }

    @Test
    public void theMenuOpensResultsOptionsAndInfo() {
        // The firmware string set here comes back as a long extra in the Options intent, as
        // 1909190005L.
        SimulatedBreathalyzer.inRange.get(0).setFirmwareVersion("1909190005");
        HomeActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.home_results_item));
        assertEquals(ResultsProviderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.home_options_item));
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), options.getComponent().getClassName());
        assertEquals(1909190005L, options.getLongExtra("firmwareVersion", 0));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.home_info_item));
        assertEquals(InfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anIdleResetLetsTheDeviceGoAndScansAgain() throws Exception {
        HomeActivity activity = start();
        SimulatedBreathalyzer.inRange.clear();
        // Runs the disconnect task by hand instead of waiting for the timer. Afterwards the device
        // is let go, scanning resumes and the activity's task field is null.
        activity.idleTimerTask = new app.home.DisconnectTask(activity);
        activity.idleTimerTask.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.renveria.isConnected());
        assertFalse(ConnectionState.getInstance().connected);
        assertEquals(View.VISIBLE, activity.bluetoothSpinner.getVisibility());
        assertEquals(null, activity.idleTimerTask);
    }

    @Test
    public void aRecreatedHomeEndsTheOldConnectionAndConnectsAgain() {
        // Grants the permissions itself because this test builds the activity through a controller
        // and not through start().
        grantScanPermissions();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity old = controller.get();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.renveria.isConnected());
        assertTrue(controller.get().renveria.isConnected());
        // Its idle-reset timer went with it.
        assertThrows(IllegalStateException.class, () -> old.idleTimer.schedule(new DisconnectTask(old), 0));
    }
}
