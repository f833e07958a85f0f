// Stand-in for the breathalyzer maker's SDK (app.ble.gatt.ReadCharacteristicOperation): a characteristic read; its value
// comes back through BluetoothGattCallback.onCharacteristicRead.
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class ReadCharacteristicOperation extends GattOperation {

    public ReadCharacteristicOperation(OperationListener listener, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super(listener, gatt, characteristic);
    }

    @Override
    public boolean execute() {
        return gatt.readCharacteristic(characteristic);
    }
}
