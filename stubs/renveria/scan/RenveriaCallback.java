// Stand-in for the breathalyzer maker's SDK (renveria.scan.RenveriaCallback): the per-model device driver that the
// connection holds as renveriaCallback. The app calls startCapture, stopCapture and applySettings on it; the
// connection hands it the GATT events and the LED calls. app.renveria.ble.RenveriaDevice is the VIO model's driver.
package renveria.scan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

import sdk.model.DeviceUnit;

public interface RenveriaCallback {

    boolean startCapture();

    boolean stopCapture();

    /** Sends the unit the device shows its result in. */
    boolean applySettings(DeviceUnit units);

    UUID getServiceUuid();

    /** The characteristic whose notifications carry the device's messages. */
    UUID getNotifyCharacteristicUuid();

    UUID getDeviceInfoUuid();

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    boolean setLedOneIntensity2(int mulitple100usec);

    boolean pulseLedOne2(boolean isOn);

    boolean turnOnLedOne2(boolean isOn);

    boolean requestFirmwareVersion();

    boolean sendVersionCommand();

    boolean resetBacTimeout();

    boolean reportBatteryStatus();
}
