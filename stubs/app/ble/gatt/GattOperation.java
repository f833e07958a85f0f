// Stand-in for the breathalyzer maker's SDK (app.ble.gatt.GattOperation): one GATT read or write, run by
// GattOperationQueue when no other operation is in flight.
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class GattOperation {

    /** Told when an operation could not be started, so its answer will never come. */
    public interface OperationListener {
        void onOperationFailed(GattOperation operation);
    }

    public final OperationListener listener;
    public final BluetoothGatt gatt;
    public final BluetoothGattCharacteristic characteristic;

    protected GattOperation(OperationListener listener, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.listener = listener;
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    /** Starts the operation; false when the platform refused it. */
    public abstract boolean execute();
}
