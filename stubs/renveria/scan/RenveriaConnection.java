// Stand-in for the breathalyzer maker's SDK connection (renveria.scan.RenveriaConnection).
// There is no radio here: its scanner finds the simulated breathalyzers of SimulatedBreathalyzer.inRange, and it
// connects to one over that device's simulated GATT link, which calls the connection's gattCallback as Android's GATT
// client would, with the BluetoothGatt of the link (kept as gatt; its disconnect() drops the link). On connecting it builds the project's VIO driver,
// app.renveria.ble.RenveriaDevice, hands it the GATT events and relays the driver's events (app.api.BluetoothEventListener)
// to the app's RenveriaListener. Once the device is ready, it has the driver read the firmware version.
package renveria.scan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import app.api.BluetoothEventListener;
import app.ble.device.DeviceType;
import app.ble.gatt.GattOperation;
import app.ble.gatt.GattOperationQueue;
import app.renveria.ble.RenveriaDevice;
import renbeTec.scan.BaseScanner;

public class RenveriaConnection implements BluetoothEventListener, GattOperation.OperationListener {

    private static final String TAG = "RenveriaConnection";

    public DeviceType deviceType;
    /** The connected model's driver; null before the first connection. */
    public RenveriaCallback renveriaCallback;
    public final BaseScanner scanner;
    public BluetoothGatt gatt;

    public final Context context;
    public final RenveriaListener listener;
    public final GattOperationQueue queue = new GattOperationQueue();
    public SimulatedBreathalyzer device;
    public boolean connected;
    public boolean disconnectAllowed = true;

    public RenveriaConnection(Context context, RenveriaListener listener) {
        this.context = context;
        this.listener = listener;
        this.scanner = new BaseScanner(this);
    }

    public boolean isConnected() {
        return connected;
    }

    /** Steady LED one, through the driver; false when the model has no such command. */
    public boolean setLedOne(boolean on) {
        RenveriaCallback driver = renveriaCallback;
        return driver != null && driver.turnOnLedOne2(on);
    }

    public boolean pulseLedOne(boolean on) {
        RenveriaCallback driver = renveriaCallback;
        return driver != null && driver.pulseLedOne2(on);
    }

    /**
     * The app allows the link to be dropped once a reading is saved. The connection itself never drops a simulated
     * link; only the device does (SimulatedBreathalyzer.turnOff), so nothing here waits on this.
     */
    public void setDisconnectAllowed(boolean allowed) {
        disconnectAllowed = allowed;
    }

    /** The scanner found a breathalyzer: the scan stops and the connection connects to it. */
    public void onDeviceFound(SimulatedBreathalyzer found) {
        listener.a(new FoundDevice(found.name, found.address));
        try {
            scanner.stopScan();
        } catch (BaseScanner.BluetoothOffException e) {
            Log.w(TAG, "stopScan: Bluetooth is off");
        }
        device = found;
        found.connect(context, gattCallback);
    }

    /** GATT events from the link, as Android's GATT client reports them. */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = link;
                connected = true;
                // The simulated breathalyzers are VIO devices, whose driver is the project's RenveriaDevice.
                deviceType = DeviceType.RenbeTecDeviceType_VIO;
                renveriaCallback = new RenveriaDevice(context, queue, RenveriaConnection.this, gatt, RenveriaConnection.this);
                listener.b();
                listener.a(deviceType);
                listener.d(device.name);
                device.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                device = null;
                queue.clear();
                listener.g();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            RenveriaCallback driver = renveriaCallback;
            driver.onServicesDiscovered(gatt, status);
            listener.a();
            // The driver's messages arrive as notifications of its notify characteristic.
            device.enableNotifications(driver.getServiceUuid(), driver.getNotifyCharacteristicUuid());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            renveriaCallback.onDescriptorWrite(gatt, descriptor, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                listener.d();
                // Once the device is ready the SDK asks its firmware version; the driver reports it (onFirmwareVersion).
                renveriaCallback.requestFirmwareVersion();
            } else {
                listener.c();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic) {
            renveriaCallback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            renveriaCallback.onCharacteristicRead(gatt, characteristic, status);
            queue.operationCompleted();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            renveriaCallback.onCharacteristicWrite(gatt, characteristic, status);
            queue.operationCompleted();
        }
    };

    @Override
    public void onOperationFailed(GattOperation operation) {
        Log.w(TAG, "GATT operation could not start: " + operation.getClass().getSimpleName());
    }

    // The driver's events, relayed to the app.

    @Override
    public void onFirmwareVersion(String version) {
        listener.a(version);
    }

    @Override
    public void onWarmingUp() {
        // The app has no warm-up event; its reading screen shows "warming up" until the countdown.
    }

    @Override
    public void onCountdown(int seconds) {
        listener.d(seconds);
    }

    @Override
    public void onStatusUpdated() {
        // Each status has already gone out as its own event.
    }

    @Override
    public void onStartBlowing() {
        listener.h();
    }

    @Override
    public void onBlowProgress(float progress) {
        listener.b(progress);
    }

    @Override
    public void onBlowEnded() {
        listener.f();
    }

    @Override
    public void onResult(float bac) {
        listener.a(bac);
    }

    @Override
    public void onError(int errorCode) {
        listener.a(errorCode);
    }

    @Override
    public void onStatusValue(int value) {
        listener.b(value);
    }

    @Override
    public void onBatteryLevel(int level) {
        listener.c(level);
    }

    @Override
    public void onTimeout() {
        listener.e();
    }
}
