// Device stand-in: a simulated VIO breathalyzer, for runs without a Bluetooth radio (Robolectric has none). Not part of
// the maker's SDK; it stands in for the device itself, speaking the serial frames app.renveria.ble.RenveriaDevice parses.
//
// How a run uses it:
//  - inRange holds the breathalyzers a scan finds. One, named "renbeTec", is there by default; a run may add, remove or
//    replace them.
//  - RenveriaConnection.scanner.startScan() finds it and connects to it over a simulated GATT link: the device calls the
//    connection's BluetoothGattCallback as Android's GATT client would, with a BluetoothGatt that Android made for the
//    device's address (connectGatt, so the app needs BLUETOOTH_CONNECT); its disconnect() drops the simulated link.
//  - The run sets the BAC of the breath (setBac) and, if it likes, the battery voltage (setBatteryVoltage, 4.15 V at
//    first), then blows (blow), as a user who presses the device's button and blows: the device notifies its whole test
//    on the caller's thread, one frame a status: warm-up, countdown 3-2-1, start blowing, blowing, blow ended, result.
//  - Once the app listens, the device reports that it is warming up, with its battery.
//  - Its Device Information service answers a read of the firmware revision with the version a run set before the
//    device connects (setFirmwareVersion, "1909190004" at first).
//  - error(code) notifies an error frame; turnOff() drops the link.
//
// Frames: 0x10 0x02, length, body, checksum (the length XOR every body byte), 0x10 0x17.
//  - Test status, body 0x81: battery (high nibble, (volts - 3.0) / 0.012) | status (low nibble: 0 warm-up, 1 countdown,
//    2 start blowing, 3 blowing, 4 blow ended, 5 result), raw countdown (the driver reads (raw + 1) / 3 seconds),
//    BAC in ten-thousandths, low byte first.
//  - Error, body 0x82: the error code.
package renveria.scan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.renveria.ble.uuid.CharacteristicUuids;
import app.renveria.ble.uuid.ServiceUuids;

public class SimulatedBreathalyzer {

    public static final List<SimulatedBreathalyzer> inRange = new ArrayList<SimulatedBreathalyzer>();

    static {
        inRange.add(new SimulatedBreathalyzer("renbeTec", "5E:1A:00:00:00:01"));
    }

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int WARMING_UP = 0;
    private static final int COUNTDOWN = 1;
    private static final int START_BLOWING = 2;
    private static final int BLOWING = 3;
    private static final int BLOW_ENDED = 4;
    private static final int RESULT = 5;

    public final String name;
    public final String address;

    private BluetoothGattCallback link;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifying;
    private float bac = Float.NaN;
    private int batteryNibble = 0x60;
    private String firmwareVersion = "1909190004";

    public SimulatedBreathalyzer(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** BAC of the next breath blown into the device. */
    public void setBac(float bac) {
        this.bac = bac;
    }

    /** Battery voltage, 3.0 to 5.88 V, reported in steps of 0.192 V. */
    public void setBatteryVoltage(float volts) {
        batteryNibble = Math.max(0, Math.min(15, Math.round((volts - 3.0f) / 0.192f))) << 4;
    }

    /** Firmware revision the device reports once connected. */
    public void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    /** A whole test: the user presses the button, waits for the countdown and blows the breath set by setBac. */
    public void blow() {
        if (Float.isNaN(bac)) {
            throw new IllegalStateException("setBac before blowing");
        }
        int tenThousandths = Math.round(bac * 10000);
        sendStatus(WARMING_UP, 0, 0);
        for (int countdown = 8; countdown > 0; countdown -= 3) {
            sendStatus(COUNTDOWN, countdown, 0);
        }
        sendStatus(START_BLOWING, 0, 0);
        sendStatus(BLOWING, 0, 0);
        sendStatus(BLOW_ENDED, 0, 0);
        sendStatus(RESULT, 0, tenThousandths);
    }

    public void error(int code) {
        send(new byte[]{(byte) 0x82, (byte) code});
    }

    /** The device goes off: the link drops. */
    public void turnOff() {
        BluetoothGattCallback lost = link;
        link = null;
        notifying = null;
        if (lost != null) {
            lost.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    // The GATT side, used by RenveriaConnection.

    void connect(Context context, BluetoothGattCallback link) {
        this.link = link;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        gatt = manager.getAdapter().getRemoteDevice(address).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                    turnOff();
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                link.onCharacteristicRead(gatt, characteristic, status);
            }
        });
        gatt.connect();
        link.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    void discoverServices() {
        // The Device Information service with the firmware revision. Android's GATT client here is Robolectric's,
        // which discovers the services its shadow was given and answers a read with the characteristic's value.
        BluetoothGattService info = new BluetoothGattService(ServiceUuids.INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic firmware = new BluetoothGattCharacteristic(CharacteristicUuids.FIRMWARE_VERSION,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        firmware.setValue(firmwareVersion);
        info.addCharacteristic(firmware);
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, gatt);
            shadow.getClass().getMethod("addDiscoverableService", BluetoothGattService.class).invoke(shadow, info);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The simulated device needs Robolectric's GATT client", e);
        }
        gatt.discoverServices();
        link.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
    }

    /** Writes the client configuration of a characteristic; only the serial RX characteristic notifies. */
    void enableNotifications(UUID service, UUID characteristic) {
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE);
        int status = BluetoothGatt.GATT_FAILURE;
        if (service.equals(ServiceUuids.SERIAL) && characteristic.equals(CharacteristicUuids.RX)) {
            notifying = new BluetoothGattCharacteristic(characteristic, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notifying.addDescriptor(config);
            status = BluetoothGatt.GATT_SUCCESS;
        }
        link.onDescriptorWrite(gatt, config, status);
        // Switched on, the device warms its sensor up and says so, with its battery, once the app listens.
        sendStatus(WARMING_UP, 0, 0);
    }

    private void sendStatus(int status, int countdown, int tenThousandths) {
        send(new byte[]{(byte) 0x81, (byte) (batteryNibble | status), (byte) countdown,
                (byte) tenThousandths, (byte) (tenThousandths >> 8)});
    }

    /** Frames the body and notifies it; nothing goes out while notifications are off. */
    private void send(byte[] body) {
        if (link == null || notifying == null) {
            return;
        }
        byte[] frame = new byte[body.length + 6];
        frame[0] = 0x10;
        frame[1] = 0x02;
        frame[2] = (byte) body.length;
        byte checksum = (byte) body.length;
        for (int i = 0; i < body.length; i++) {
            frame[3 + i] = body[i];
            checksum ^= body[i];
        }
        frame[3 + body.length] = checksum;
        frame[4 + body.length] = 0x10;
        frame[5 + body.length] = 0x17;
        notifying.setValue(frame);
        link.onCharacteristicChanged(gatt, notifying);
    }
}
