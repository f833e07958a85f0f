// Stand-in for the breathalyzer maker's SDK (app.renveria.ble.uuid.CharacteristicUuids): GATT characteristics of the
// VIO model. The tree holds no values: RX and TX are made up for the stand-in, FIRMWARE_VERSION is the Bluetooth SIG
// Firmware Revision String.
package app.renveria.ble.uuid;

import java.util.UUID;

public final class CharacteristicUuids {

    /** Device to host, by notification. */
    public static final UUID RX = UUID.fromString("5e1a0002-7c3b-4f59-9e63-2b1d0c5a8e40");

    /** Host to device, by write. */
    public static final UUID TX = UUID.fromString("5e1a0003-7c3b-4f59-9e63-2b1d0c5a8e40");

    public static final UUID FIRMWARE_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    private CharacteristicUuids() {
    }
}
