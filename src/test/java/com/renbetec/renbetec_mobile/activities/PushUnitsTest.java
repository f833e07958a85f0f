/*
 * Opens the units screen from Options and checks that the chosen unit is stored and used. The
 * chosen row gets the highlight color, and a results row shows a BAC of 0.085 in that unit.
 * Options shows a matching icon on its units button. With the bluetooth service connected, a
 * choice brings no dialog, and on a C8 device, permille by mass brings a notice that survives
 * recreation. With no bluetooth service at all, a choice is still stored but brings an error
 * dialog.
 */
package com.renbetec.renbetec_mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import app.ble.device.DeviceType;
import app.drink.ConnectionState;
import app.drink.Preferences;
import app.drink.Reading;
import app.results.list.ResultsItemView;

import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.main.HomeActivity;
import com.renbetec.renbetec_mobile.main.HomeConnectionTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The units screen reached from Options: the current unit marked, a choice stored and shown by the results list
 * and by the Options' units button.
 */
@RunWith(RobolectricTestRunner.class)
public class PushUnitsTest {

    /**
     * Clicks Units in Options and builds the units screen from the intent Options started, the
     * firmware extra included.
     */
    static UnitsActivity openUnits(OptionsActivity options) {
        PushOptionsTest.click(options, "Units");
        UnitsActivity units = Robolectric.buildActivity(UnitsActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return units;
    }

    /**
     * A row counts as marked only if its background is a ColorDrawable in the highlight color. A
     * row with no background is unmarked, and any other drawable fails the cast.
     */
    static boolean marked(UnitsActivity units, int row) {
        ColorDrawable background = (ColorDrawable) units.listView.getChildAt(row).getBackground();
        return background != null && background.getColor() == units.getResources().getColor(R.color.BACSky);
    }

    @Test
    public void choiceWithTheDeviceConnectedIsMarkedAndShownInTheResults() {
        // With these preferences set and scan permissions granted, setting up HomeActivity
        // connects the bluetooth service that the units screen relies on.
        Preferences.getInstance().setBoolean(String.valueOf(R.string.legal_shared_preferences_key), true);
        Preferences.getInstance().setString("WELCOME_EMAIL", "a@b.example");
        HomeConnectionTest.grantScanPermissions();
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ConnectionState.getInstance().bluetoothService.isConnected());

        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
        UnitsActivity units = openUnits(controller.get());
        ListView list = units.listView;
        // Five units are offered, and row 0 is marked before any choice.
        assertEquals(5, list.getCount());
        assertTrue(marked(units, 0));

        // Row 2 gives the format checked below, where 0.085 shows as "0.8" with "5" as a separate
        // digit, i.e. 0.85.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        // While connected, choosing a unit brings up no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(marked(units, 2));
        assertTrue(!marked(units, 0));

        Reading reading = new Reading();
        reading.bac = 0.085f;
        ResultsItemView row = new ResultsItemView(RuntimeEnvironment.getApplication());
        row.setItemData(reading);
        assertEquals("0.8", row.bacView.getText().toString());
        assertEquals("5", row.bacDigitView.getText().toString());

        // Back in Options, its units button shows the permille icon.
        controller.pause().stop().restart().start().resume();
        assertEquals(R.drawable.icn_unit_permille, shadowOf(controller.get().findViewById(R.id.units_button_id)
                .getBackground()).getCreatedFromResId());

        // On a C8, permille by mass brings a notice that the device can't show it alone, kept
        // over a rotation.
        ConnectionState.getInstance().bluetoothService.deviceType = DeviceType.RenbeTecDeviceType_C8;
        // A fresh units screen, built from the same intent, now sees the C8 device type.
        ActivityController<UnitsActivity> again = Robolectric.buildActivity(UnitsActivity.class, units.getIntent()).setup();
        shadowOf(again.get().listView).performItemClick(3);
        // The notice is checked only after recreation, so it must still be the latest dialog on
        // the rebuilt screen.
        again.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Permille by mass "));
    }

    @Test
    public void choiceWithoutTheConnectionIsKeptWithAnError() {
        // The app started on another screen than the main one, which makes the connection.
        ConnectionState.getInstance().bluetoothService = null;
        UnitsActivity units = openUnits(Robolectric.buildActivity(OptionsActivity.class).setup().get());

        shadowOf(units.listView).performItemClick(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Both bluetooth and GPS need to be turned on to select unit measurement.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Reading reading = new Reading();
        reading.bac = 0.085f;
        ResultsItemView row = new ResultsItemView(RuntimeEnvironment.getApplication());
        row.setItemData(reading);
        // Row 4's choice was stored despite the error, so the same 0.085 now shows as "85".
        assertEquals("85", row.bacView.getText().toString());
    }
}
