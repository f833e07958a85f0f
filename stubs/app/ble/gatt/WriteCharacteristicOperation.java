// Stand-in for the breathalyzer maker's SDK (app.ble.gatt.WriteCharacteristicOperation): writes the value already set on
// the characteristic; done when BluetoothGattCallback.onCharacteristicWrite arrives.
package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class WriteCharacteristicOperation extends GattOperation {

    public WriteCharacteristicOperation(OperationListener listener, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super(listener, gatt, characteristic);
    }

    @Override
    public boolean execute() {
        return gatt.writeCharacteristic(characteristic);
    }
}
