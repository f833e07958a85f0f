// Stand-in for the breathalyzer maker's SDK (app.renveria.ble.uuid.DeviceInfoUuids): the Bluetooth SIG Device
// Information service, which the driver names as its device-info UUID.
package app.renveria.ble.uuid;

import java.util.UUID;

public final class DeviceInfoUuids {

    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    private DeviceInfoUuids() {
    }
}
