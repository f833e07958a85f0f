/*
 * Drives one connected device over GATT. Bytes notified on the RX characteristic are buffered in
 * pendingBytes and cut into DLE STX ... DLE ETX frames by extractFrame. Each frame is checked by
 * length byte, checksum and minimum body size, then dispatched by command byte to the
 * BluetoothEventListener. Status messages also carry a battery nibble, turned into a voltage and a
 * debounced level, and they arm or cancel onTimeout tasks on the shared main-looper Handler in
 * MessageUtils. Outgoing work is queued on the GattOperationQueue, so a true return means only
 * that the operation was queued; onServicesDiscovered must run before requestFirmwareVersion can
 * succeed.
 */
package app.renveria.ble;

import app.ble.gatt.GattOperation;
import app.ble.gatt.GattOperationQueue;
import app.ble.gatt.ReadCharacteristicOperation;
import app.ble.gatt.WriteCharacteristicOperation;
import sdk.model.DeviceUnit;
import app.renveria.ble.uuid.CharacteristicUuids;
import app.renveria.ble.uuid.DeviceInfoUuids;
import app.renveria.ble.uuid.ServiceUuids;
import app.api.BluetoothEventListener;
import renveria.scan.RenveriaCallback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class RenveriaDevice implements RenveriaCallback {

    @Override
    public UUID getServiceUuid() {
        return ServiceUuids.SERIAL;
    }

    /**
     * RX is the characteristic whose notifications onCharacteristicChanged parses.
     */
    @Override
    public UUID getNotifyCharacteristicUuid() {
        return CharacteristicUuids.RX;
    }

    @Override
    public UUID getDeviceInfoUuid() {
        return DeviceInfoUuids.DEVICE_INFO;
    }
    /**
     * Runs the read and write operations this class builds; callbacks is handed to each operation.
     */
    public final GattOperationQueue queue;
    public final GattOperation.OperationListener callbacks;
    /**
     * Receives every parsed event and is also wrapped in each timeout task.
     */
    public final BluetoothEventListener listener;
    public BluetoothGatt gatt;
    /**
     * Starts true; requestFirmwareVersion refuses to queue a read while it is false.
     */
    public boolean connected;
    /**
     * Set by onServicesDiscovered whatever its status says; requestFirmwareVersion refuses to
     * queue until it is set.
     */
    public boolean servicesDiscovered;
    /**
     * Notification bytes not yet consumed as a frame, kept across onCharacteristicChanged calls so
     * a frame split over several notifications is still assembled.
     */
    public List<Byte> pendingBytes;
    /**
     * Last battery nibble from a status message, upper four bits still in place (for example
     * 0x50); -1 until the first one arrives, and reported as is by reportBatteryStatus.
     */
    public byte batteryStatus;
    /**
     * lastVoltage holds the previous reading for the two-in-a-row check; voltageLevel is the
     * reported level 0 to 4, with -1 meaning no reading yet, so the first one is classified
     * directly.
     */
    public float lastVoltage;
    public int voltageLevel;

    public RenveriaDevice(Context context, GattOperationQueue queue, GattOperation.OperationListener callbacks, BluetoothGatt gatt, BluetoothEventListener listener) {
        this.batteryStatus = -1;
        this.pendingBytes = new LinkedList();
        this.queue = queue;
        this.callbacks = callbacks;
        this.listener = listener;
        this.gatt = gatt;
        this.connected = true;
        this.lastVoltage = -1.0F;
        this.voltageLevel = -1;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        this.servicesDiscovered = true;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        byte[] data = characteristic.getValue();
        if(data == null) {
            Log.e("RenbeTecAPI_VIO", String.format("valueRead is null, cannot process value for characteristic %s", new Object[]{uuid}));
        } else {
            // Only the firmware version is handled: its bytes are decoded with the platform
            // default charset and passed to onFirmwareVersion, completing a read queued by
            // requestFirmwareVersion; status is not checked.
            if(uuid.equals(CharacteristicUuids.FIRMWARE_VERSION)) {
                String firmware = new String(data);
                this.listener.onFirmwareVersion(firmware);
            }
        }

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        byte[] valueRead = characteristic.getValue();
        if(valueRead == null) {
            Log.e("RenbeTecAPI_VIO", String.format("valueRead is null, cannot process value for characteristic %s", new Object[]{uuid}));
        } else if(uuid.equals(CharacteristicUuids.RX)) {
            byte[] frame = new byte[0];

            // The first pass appends this notification to pendingBytes; later passes feed an empty
            // array so only buffered bytes are parsed, draining every complete frame before the
            // loop ends on an empty result.
            for(; (frame = this.extractFrame(valueRead)).length > 0; valueRead = new byte[0]) {
                // frame is [length, body..., checksum] with the DLE ETX trailer already removed.
                byte[] body = MessageUtils.extractBody(frame);
                boolean isValid = false;
                // Checks run in order and any failure drops the frame without a log; the
                // minimum-length check keeps the fixed indexes read below inside the body.
                if(body.length == 0) {
                    // no body
                } else if(body.length != frame[0]) {
                    // the length byte does not match the body
                } else if(MessageUtils.computeChecksum(body) != frame[frame.length - 1]) {
                    // bad checksum
                } else if(body.length < minimumBodyLength(body[0])) {
                    // too short for its command
                } else {
                    isValid = true;
                }

                if(isValid) {
                    byte[] messageBody = MessageUtils.extractBody(frame);
                    byte command = messageBody[0];
                    // 15 marks messages that carry no battery data
                    byte batteryNibble;
                    // Command bytes are signed: -127, -126 and -125 are 0x81, 0x82 and 0x83.
                    switch(command) {
                        case -127: {
                            // Example: body[1] = 0x53 gives nibble 0x50 and status 3. Masking with
                            // 0xf0 means the nibble can never equal the sentinel 15, so every
                            // status message updates the battery below.
                            batteryNibble = (byte) (messageBody[1] & 0xf0);
                            byte status = (byte) (messageBody[1] & 0xf);
                            byte countdown = messageBody[2];
                            byte[] bacBytes = Arrays.copyOfRange(messageBody, 3, 5);
                            // Created on first use and bound to the main looper, so timeout tasks
                            // run onTimeout on the main thread; the static slot is shared by every
                            // instance.
                            if(MessageUtils.mainHandler == null) {
                                MessageUtils.mainHandler = new Handler(Looper.getMainLooper());
                            }
                            Handler handler = MessageUtils.mainHandler;
                            PendingCommandTask timeoutTask = new PendingCommandTask(this.listener);
                            // Each removeCallbacksAndMessages(null) drops everything pending on
                            // the shared Handler, cancelling any earlier timeout. Statuses 0, 3
                            // and 4 then arm a new one, which fires unless a later status 0, 1, 3,
                            // 4 or 5 clears it first; status 2 leaves it running.
                            switch(status) {
                                case 0:
                                    handler.removeCallbacksAndMessages(null);
                                    this.listener.onWarmingUp();
                                    handler.postDelayed(timeoutTask, 5000L);
                                    break;
                                case 1:
                                    handler.removeCallbacksAndMessages(null);
                                    // Integer division: countdown 8 gives (8 + 1) / 3 = 3, and
                                    // countdown 1 gives 0.
                                    this.listener.onCountdown((countdown + 1) / 3);
                                    this.listener.onStatusUpdated();
                                    break;
                                case 2:
                                    this.listener.onStartBlowing();
                                    this.listener.onStatusUpdated();
                                    break;
                                case 3:
                                    this.listener.onBlowProgress(0.0F);
                                    this.listener.onStatusUpdated();
                                    handler.removeCallbacksAndMessages(null);
                                    handler.postDelayed(timeoutTask, 10000L);
                                    break;
                                case 4:
                                    this.listener.onBlowEnded();
                                    this.listener.onStatusUpdated();
                                    handler.removeCallbacksAndMessages(null);
                                    handler.postDelayed(timeoutTask, 10000L);
                                    break;
                                case 5:
                                    // Example: bacBytes {0x2C, 0x01} gives 0x01 * 256 + 0x2C =
                                    // 300, reported as 0.03.
                                    handler.removeCallbacksAndMessages(null);
                                    this.listener.onBlowEnded();
                                    // little-endian result in ten-thousandths
                                    this.listener.onResult(((bacBytes[1] & 0xff) * 256 + (bacBytes[0] & 0xff)) / 10000.0F);
                                    this.listener.onStatusUpdated();
                                    handler.removeCallbacksAndMessages(null);
                                    break;
                                // Status values 6 to 15 are only logged; the battery nibble is
                                // still applied below.
                                default:
                                    Log.e("Messaging_VIO", "Unknown status response!");
                                    break;
                            }
                            break;
                        }
                        case -126:
                            // The error code is the signed second byte, so 0xFF arrives as -1.
                            this.listener.onError((int) messageBody[1]);
                            batteryNibble = 15;
                            break;
                        case -125: {
                            byte valueType = messageBody[1];
                            // Type 1 carries a big-endian 16-bit value in body[3..4], so 0x01,
                            // 0x2C gives 300, unlike the little-endian status result. Type 16
                            // carries one signed byte in body[3]. Other types, or bodies too short
                            // for their type, report nothing.
                            if(valueType == 1 && messageBody.length >= 5) {
                                this.listener.onStatusValue((messageBody[3] & 0xff) * 256 + (messageBody[4] & 0xff));
                            } else if(valueType == 16 && messageBody.length >= 4) {
                                this.listener.onStatusValue(messageBody[3]);
                            }
                            batteryNibble = 15;
                            break;
                        }
                        default:
                            batteryNibble = 15;
                            break;
                    }

                    if(batteryNibble != 15) {
                        this.batteryStatus = batteryNibble;
                        // Nibbles step by 16, so voltages rise from 3.0 in steps of about 0.192:
                        // 0x40 gives 3.768 (level 1), 0x50 gives 3.96 (level 2), and 0xF0 gives
                        // 5.88 (level 3).
                        float voltage = (batteryNibble & 0xff) * 0.01F * 1.1999998F + 3.0F;
                        // First reading: classify straight from the thresholds.
                        if(this.voltageLevel < 0) {
                            if(voltage < 3.7F) {
                                this.voltageLevel = 0;
                            } else if(voltage < 3.8F) {
                                this.voltageLevel = 1;
                            } else if(voltage < 4.0F) {
                                this.voltageLevel = 2;
                            } else if(voltage < 5.9F) {
                                this.voltageLevel = 3;
                            } else {
                                this.voltageLevel = 4;
                            }
                        } else if(voltage <= 3.7F) {
                            this.voltageLevel = 0;
                        } else if(voltage > 3.7F && this.lastVoltage > 3.7F && voltage <= 3.8F && this.lastVoltage <= 3.8F) {
                            // a new level is only taken when two readings in a row agree on it
                            this.voltageLevel = 1;
                        } else if(voltage > 3.8F && this.lastVoltage > 3.8F && voltage <= 4.0F && this.lastVoltage <= 4.0F) {
                            this.voltageLevel = 2;
                        } else if(voltage > 4.0F && this.lastVoltage > 4.0F && voltage <= 5.9F && this.lastVoltage <= 5.9F) {
                            this.voltageLevel = 3;
                        } else if(voltage > 5.9F && this.lastVoltage > 5.9F) {
                            this.voltageLevel = 4;
                        }
                        // Stored after the comparison so the next reading is checked against this
                        // one; the level is reported on every status message, even when unchanged.
                        this.lastVoltage = voltage;
                        this.listener.onBatteryLevel(this.voltageLevel);
                    }
                }
            }
        }

    }

    /**
     * Smallest body each handler can index without overrun: 0x81 reads up to body[4], 0x82
     * body[1], 0x83 body[2] (a reserved byte after the value type, which is not read).
     */
    private static int minimumBodyLength(byte command) {
        switch(command) {
            case -127:
                return 5;
            case -126:
                return 2;
            case -125:
                return 3;
            default:
                return 1;
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    /**
     * The LED and capture calls below are unsupported: each logs a warning and returns false.
     */
    @Override
    public boolean setLedOneIntensity2(int mulitple100usec) {
        Log.w("RenbeTecAPI_VIO", "Calling unsupported function: setLedOneIntensity()");
        return false;
    }

    @Override
    public boolean pulseLedOne2(boolean isOn) {
        Log.w("RenbeTecAPI_VIO", "Calling unsupported function: pulseLedOne()");
        return false;
    }

    @Override
    public boolean turnOnLedOne2(boolean isOn) {
        Log.w("RenbeTecAPI_VIO", "Calling unsupported function: turnOnLedOne()");
        return false;
    }

    /**
     * Unit settings are refused with false and, unlike the unsupported calls, nothing is logged.
     */
    @Override
    public boolean applySettings(DeviceUnit units) {
        return false;
    }

    @Override
    public boolean requestFirmwareVersion() {
        UUID serviceUuid = ServiceUuids.INFO;
        UUID characteristicUuid = CharacteristicUuids.FIRMWARE_VERSION;
        String reason = null;
        // Preconditions are checked in order and the first failure becomes the logged reason; true
        // means the read was queued, and the value arrives later through onCharacteristicRead.
        if(!this.connected) {
            reason = "Cannot request characteristic read: mRenveriaIsConnected is false";
        } else if(!this.servicesDiscovered) {
            reason = "Cannot request characteristic read: mServicesDiscovered is false";
        } else {
            BluetoothGattService infoService = gatt.getService(serviceUuid);
            if(infoService == null) {
                reason = "Cannot request characteristic read: service is null";
            } else {
                BluetoothGattCharacteristic characteristic = infoService.getCharacteristic(characteristicUuid);
                if(characteristic != null) {
                    ReadCharacteristicOperation firmwareVersionReadOperation = new ReadCharacteristicOperation(this.callbacks, this.gatt, characteristic);
                    this.queue.enqueue(firmwareVersionReadOperation);
                    return true;
                }

                reason = "Cannot request characteristic read: characteristic is null";
            }
        }

        Log.e("RenbeTecAPI_VIO", reason);
        return false;
    }

    @Override
    public boolean sendVersionCommand() {
        byte[] cmd = new byte[]{118, 0};
        // The whole 20-byte array is written, so the 8-byte frame is followed by 12 zero bytes.
        byte[] valueToWrite = new byte[20];

        ByteBuffer byteBuffer = ByteBuffer.wrap(valueToWrite);
        String reason;
        // DLE STX, length, command, checksum, DLE ETX
        byteBuffer.put((byte) 16);
        byteBuffer.put((byte) 2);
        byteBuffer.put((byte)cmd.length);
        byteBuffer.put(cmd);
        // computeChecksum({118, 0}) is 2 ^ 118 ^ 0 = 116, so the frame is 16, 2, 2, 118, 0, 116,
        // 16, 23, the same layout extractFrame expects on receive.
        byteBuffer.put(MessageUtils.computeChecksum(cmd));
        byteBuffer.put((byte) 16);
        byteBuffer.put((byte) 23);
        valueToWrite = byteBuffer.array();
        UUID serviceUuid = ServiceUuids.SERIAL;
        UUID characteristicUuid = CharacteristicUuids.TX;
        reason = null;
        // Before service discovery the serial service is not known yet.
        BluetoothGattService serialService = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic txCharacteristic = serialService == null ? null : serialService.getCharacteristic(characteristicUuid);
        // Unlike requestFirmwareVersion, this does not consult the connected and
        // servicesDiscovered flags; the null checks on the service and characteristic are the only
        // guard.
        if(serialService == null) {
            reason = String.format("Service (UUID: %s) is null", new Object[]{serviceUuid});
        } else if(txCharacteristic == null) {
            reason = String.format("Characteristic (UUID: %s) is null", new Object[]{characteristicUuid});
        } else if(!txCharacteristic.setValue(valueToWrite)) {
            reason = String.format("Could not set local value of characteristic (UUID: %s)", new Object[]{characteristicUuid});
        } else {
            WriteCharacteristicOperation writeOperation = new WriteCharacteristicOperation(this.callbacks, this.gatt, txCharacteristic);
            // true means queued only; write completion is not reported here.
            this.queue.enqueue(writeOperation);
            return true;
        }

        Log.e("RenbeTecAPI_VIO", reason);
        return false;
    }

    @Override
    public boolean startCapture() {
        Log.w("RenbeTecAPI_VIO", "Calling unsupported function: startCapture()");
        return false;
    }

    @Override
    public boolean stopCapture() {
        Log.w("RenbeTecAPI_VIO", "Calling unsupported function: stopCapture()");
        return false;
    }

    @Override
    public boolean resetBacTimeout() {
        Log.w("RenbeTecAPI_VIO", "Calling unsupported function: resetBACTimeout()");
        return false;
    }

    @Override
    public boolean reportBatteryStatus() {
        // Reports the stored nibble sign-extended, so 0x50 arrives as 80 and 0x90 as -112, not the
        // voltage level; -1 before any status message.
        this.listener.onStatusValue(this.batteryStatus);
        return true;
    }

    /**
     * Appends next to pendingBytes, then returns the first complete frame as [length, body...,
     * checksum] with both markers stripped, or an empty array when none is ready. A returned frame
     * and any bytes before it are consumed; otherwise the buffer is trimmed of bytes that cannot
     * start a frame.
     */
    public final byte[] extractFrame(byte[] next) {
        for(byte b : next) {
            this.pendingBytes.add(Byte.valueOf(b));
        }

        List<Byte> frameAsList = new LinkedList<>();

        // look for the DLE STX start marker
        boolean foundStart = false;
        int indexOfStart;
        // The bound leaves room for the length byte after DLE STX; with only 16, 2 buffered no
        // start is found yet, and the trim below keeps both bytes.
        for(indexOfStart = 0; indexOfStart < this.pendingBytes.size() - 2; ++indexOfStart) {
            if(this.pendingBytes.get(indexOfStart).byteValue() == 16 && this.pendingBytes.get(indexOfStart + 1).byteValue() == 2) {
                // indexOfStart now points at the length byte.
                indexOfStart += 2;
                foundStart = true;
                break;
            }
        }

        int indexOfEnd;
        boolean complete = false;
        if(foundStart) {
            byte frameLen = this.pendingBytes.get(indexOfStart).byteValue();
            frameAsList.add(Byte.valueOf(frameLen));
            indexOfEnd = indexOfStart + 1;
            // body, checksum and the DLE ETX trailer follow the length byte
            int frameEnd = (byte) (frameLen + 4) + indexOfStart;
            // With fewer bytes buffered the rest is still to arrive, so the frame stays in
            // pendingBytes and nothing is returned.
            if(frameEnd <= this.pendingBytes.size()) {
                for(; indexOfEnd < frameEnd; ++indexOfEnd) {
                    frameAsList.add(Byte.valueOf(this.pendingBytes.get(indexOfEnd).byteValue()));
                }

                byte[] frame = new byte[frameAsList.size()];
                int frameIndex = 0;
                for(Iterator<Byte> iterator = frameAsList.iterator(); iterator.hasNext(); ++frameIndex) {
                    frame[frameIndex] = iterator.next();
                }

                byte dle = frame.length >= 2 ? frame[frame.length - 2] : 0;
                byte etx = frame[frame.length - 1];
                // Only the trailer is removed from the returned frame. A wrong trailer drops the
                // DLE STX and any bytes before it, so the scan below resyncs on the next marker.
                if(dle == 16 && etx == 23) {
                    frameAsList.subList(frameAsList.size() - 2, frameAsList.size()).clear();
                    complete = true;
                } else {
                    this.pendingBytes.subList(0, indexOfStart).clear();
                }
            }
        } else {
            indexOfEnd = indexOfStart;
        }

        if(complete) {
            // indexOfEnd equals frameEnd here, so this removes the returned frame and any bytes
            // before its start marker.
            this.pendingBytes.subList(0, indexOfEnd).clear();
        } else {
            // No frame this time: discard bytes that cannot begin one.
            frameAsList.clear();

            do {
                int indexOfDle = this.pendingBytes.indexOf(Byte.valueOf((byte)16));
                int indexOfStx = this.pendingBytes.indexOf(Byte.valueOf((byte)2));
                // Without a DLE no start marker can follow, so everything is dropped.
                if(indexOfDle < 0) {
                    this.pendingBytes.clear();
                    break;
                }

                int start = indexOfDle + 1;
                // The byte after the DLE is read itself: the first STX may be a stray one before it.
                if((start < this.pendingBytes.size() && this.pendingBytes.get(start).byteValue() == 2) || this.pendingBytes.size() == 1) {
                    // The buffer is left as is when a DLE STX is found, or when a lone DLE may
                    // still get its STX in the next notification; bytes before the marker are
                    // dropped once its frame completes.
                    break;
                }

                if(indexOfStx == start) {
                    this.pendingBytes.subList(0, start).clear();
                    break;
                }

                // Drop through the first DLE only: no STX follows it, and the bytes before it hold
                // no DLE, so a genuine DLE STX further on is kept.
                this.pendingBytes.subList(0, indexOfDle + 1).clear();
            } while(this.pendingBytes.size() > 0);
        }

        // Empty unless a complete frame was found, since frameAsList is cleared otherwise.
        byte[] frame = new byte[frameAsList.size()];
        int index = 0;

        for(Iterator<Byte> iterator = frameAsList.iterator(); iterator.hasNext(); ++index) {
            frame[index] = iterator.next();
        }

        return frame;
    }
}
