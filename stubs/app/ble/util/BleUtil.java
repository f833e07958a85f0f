// Stand-in for the breathalyzer maker's SDK (app.ble.util.BleUtil): byte helpers of its Bluetooth layer.
package app.ble.util;

public final class BleUtil {

    private BleUtil() {
    }

    /** Hex dump, two digits a byte, separated by spaces: {16, 2} gives "10 02". */
    public static String formatBytes(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }
}
