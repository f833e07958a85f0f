package app.renveria.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.renveria.ble.uuid.CharacteristicUuids;

import renveria.scan.RenveriaConnection;
import renveria.scan.RenveriaListener;
import renveria.scan.SimulatedBreathalyzer;

/**
 * A run scans, connects to the simulated breathalyzer and blows into it; its frames go through the project's VIO driver
 * (RenveriaDevice) and reach the app's event interface.
 */
@RunWith(RobolectricTestRunner.class)
public class BleBreathalyzerTest {

    private final List<String> events = new ArrayList<String>();
    private SimulatedBreathalyzer device;
    private RenveriaConnection connection;

    @Before
    public void connect() throws Exception {
        MessageUtils.mainHandler = null;
        // Records each event as name(parameter type) and its argument.
        RenveriaListener app = (RenveriaListener) Proxy.newProxyInstance(RenveriaListener.class.getClassLoader(),
                new Class<?>[]{RenveriaListener.class}, (proxy, method, args) -> {
                    Class<?>[] types = method.getParameterTypes();
                    events.add(method.getName() + (types.length == 0 ? "()" : "(" + types[0].getSimpleName() + ") " + args[0]));
                    return null;
                });
        connection = new RenveriaConnection(RuntimeEnvironment.getApplication(), app);
        device = SimulatedBreathalyzer.inRange.get(0);
        connection.scanner.startScan();
        assertTrue(connection.isConnected());
        assertTrue(connection.renveriaCallback instanceof RenveriaDevice);
        assertTrue(events.contains("d()"));
        events.clear();
    }

    @Test
    public void aWholeBlowReachesTheAppWithTheBacBlownAndTheBattery() {
        device.setBatteryVoltage(3.96f);
        device.setBac(0.05f);
        device.blow();
        // Every status frame also reports the battery band. The device said 4.15 V (band 3) when it connected; a new
        // band is taken only once two readings in a row agree, so 3.96 V shows as band 2 from the second frame on.
        assertEquals(Arrays.asList(
                "c(int) 3",
                "d(int) 3", "c(int) 2",
                "d(int) 2", "c(int) 2",
                "d(int) 1", "c(int) 2",
                "h()", "c(int) 2",
                "b(float) 0.0", "c(int) 2",
                "f()", "c(int) 2",
                "f()", "a(float) 0.05", "c(int) 2"), events);

        events.clear();
        device.setBac(0.123f);
        device.blow();
        assertTrue(events.contains("a(float) 0.123"));

        // The result cleared the driver's pending timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(!events.contains("e()"));
    }

    @Test
    public void anErrorFrameReachesTheApp() {
        device.error(3);
        assertEquals(Arrays.asList("a(int) 3"), events);
    }

    @Test
    public void framesAfterAStrayDleOrStxStillReachTheApp() {
        // A stray DLE, then the error frame 10 02 02 82 03 83 10 17, its trailer in the next notification.
        notifyRx(0x10, 0x10, 0x02, 0x02, 0x82, 0x03);
        notifyRx(0x83, 0x10, 0x17);
        // A frame with a bad trailer (its length is a stray STX), then error 4's frame, which comes out with the next.
        notifyRx(0x10, 0x02, 0x02, 0x82, 0x09, 0x89, 0x00, 0x00, 0x10, 0x02, 0x02, 0x82, 0x04, 0x84, 0x10, 0x17);
        notifyRx(0x10, 0x02, 0x02, 0x82, 0x05, 0x85, 0x10, 0x17);
        assertEquals(Arrays.asList("a(int) 3", "a(int) 4", "a(int) 5"), events);
    }

    @Test
    public void theVersionCommandFailsWhileTheGattClientHasNoSerialService() {
        // The simulated device offers its serial service to no GATT client, as a device before service discovery.
        assertFalse(connection.renveriaCallback.sendVersionCommand());
    }

    private void notifyRx(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(CharacteristicUuids.RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        rx.setValue(value);
        connection.gattCallback.onCharacteristicChanged(connection.gatt, rx);
    }
}
