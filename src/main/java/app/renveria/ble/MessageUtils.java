/*
 * Frame helpers for the device code: an XOR checksum seeded with the body length, body extraction
 * from a received frame, and a shared Handler slot that the device code fills on first use.
 */
package app.renveria.ble;

import android.os.Handler;

import java.util.Arrays;

public class MessageUtils {
    
    public static Handler mainHandler;
    
    public static byte computeChecksum(byte[] data) {
        // Example: body {0x81, 0x50} gives 2 ^ 0x81 ^ 0x50 = 0xD3.
        byte checksum = (byte) data.length;

        for (int i = 0; i < data.length; ++i) {
            byte datum = data[i];
            checksum = (byte) (checksum ^ datum);
        }

        return checksum;
    }

    public static byte[] extractBody(byte[] frame) {
        byte[] body = new byte[0];
        // Input is [length, body..., checksum]; a frame of three bytes or fewer (one-byte body)
        // yields an empty body.
        if (frame.length > 3) {
            body = Arrays.copyOfRange(frame, 1, frame.length - 1);
        }

        return body;
    }
    
}
