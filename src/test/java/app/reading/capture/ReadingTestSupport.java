package app.reading.capture;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.Callable;

import app.drink.ConnectionState;
import app.drink.Preferences;
import app.metadata.ReadingDetailFragment;
import app.renveria.ble.MessageUtils;
import app.renveria.ble.uuid.CharacteristicUuids;
import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import renveria.scan.SimulatedBreathalyzer;
import stubserver.StubServer;

/**
 * The reading tests start where a user does: HomeActivity past its onboarding, connected to the simulated
 * breathalyzer, a reading started by tapping the mode page shown. The phone knows where it is (a GPS fix), and
 * the user has answered the offer of the location settings before.
 */
public abstract class ReadingTestSupport {

    public static final double LATITUDE = 47.6097, LONGITUDE = -122.3331;

    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;
    protected SimulatedBreathalyzer device;

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Timer tasks run on their own threads: waits the given time, then runs what they posted. */
    public static void waitAndIdle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        idle();
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Preferences.getInstance().setString("SERVER_URL", server.url());
    }

    @Before
    public void startHome() {
        MessageUtils.mainHandler = null;
        ConnectionState.getInstance().reading = null;
        Preferences.getInstance().setBoolean(String.valueOf(R.string.legal_shared_preferences_key), true);
        Preferences.getInstance().setString("WELCOME_EMAIL", "a@b.example");
        Preferences.getInstance().setBoolean(String.valueOf(R.string.location_services_shared_preferences_key), true);

        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LATITUDE);
        here.setLongitude(LONGITUDE);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle();
        // The permissions it asks at start.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        device = SimulatedBreathalyzer.inRange.get(0);
    }

    @After
    public void leaveHome() {
        // A test may have left Home already.
        if (!home.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle();
        server.stop();
    }

    /** The user taps the mode page shown; the reading screen comes up. */
    protected TakeReadingFragment startReading() {
        Fragment page = (Fragment) home.modePager.getAdapter().instantiateItem(home.modePager, home.modePager.getCurrentItem());
        page.getView().performClick();
        idle();
        TakeReadingFragment reading = (TakeReadingFragment) home.getFragmentManager().findFragmentByTag(TakeReadingFragment.TAG);
        assertNotNull(reading);
        return reading;
    }

    /** A whole reading of the given BAC on the simulated device, up to its result; OK opens the detail. */
    protected ReadingDetailFragment takeReading(float bac) throws Exception {
        final TakeReadingFragment reading = startReading();
        device.setBac(bac);
        device.blow();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reading.resultShown;
            }
        });
        reading.getView().findViewById(R.id.take_reading_ok_button).performClick();
        idle();
        ReadingDetailFragment detail = (ReadingDetailFragment) home.getFragmentManager().findFragmentByTag("ReadingDetailFragment");
        assertNotNull(detail);
        return detail;
    }

    /** The device notifies one message (a frame around the body), as it does during a test. */
    protected void deviceSends(int... body) {
        byte[] frame = new byte[body.length + 6];
        frame[0] = 0x10;
        frame[1] = 0x02;
        frame[2] = (byte) body.length;
        byte checksum = (byte) body.length;
        for (int i = 0; i < body.length; i++) {
            frame[3 + i] = (byte) body[i];
            checksum ^= (byte) body[i];
        }
        frame[3 + body.length] = checksum;
        frame[4 + body.length] = 0x10;
        frame[5 + body.length] = 0x17;
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(CharacteristicUuids.RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        rx.setValue(frame);
        home.renveria.gattCallback.onCharacteristicChanged(home.renveria.gatt, rx);
    }

    /** A test status message: battery 4.15 V, the status, the raw countdown and the BAC in ten-thousandths. */
    protected void deviceStatus(int status, int countdown, int tenThousandths) {
        deviceSends(0x81, 0x60 | status, countdown, tenThousandths & 0xFF, tenThousandths >> 8);
    }
}
