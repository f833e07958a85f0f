// Stand-in for the breathalyzer maker's SDK (app.renveria.ble.uuid.ServiceUuids): GATT services of the VIO model.
// The tree holds no values: SERIAL is made up for the stand-in, INFO is the Bluetooth SIG Device Information service.
package app.renveria.ble.uuid;

import java.util.UUID;

public final class ServiceUuids {

    /** Serial link: commands written to TX, answers notified on RX. */
    public static final UUID SERIAL = UUID.fromString("5e1a0001-7c3b-4f59-9e63-2b1d0c5a8e40");

    public static final UUID INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

    private ServiceUuids() {
    }
}
