// Stand-in for the breathalyzer maker's SDK (renveria.scan.RenveriaListener): the events the connection reports to the
// app, which implements this interface (app.drink.MainThreadDispatcher). The SDK ships it with one-letter method
// names; they are kept, since the app overrides them. They may be called on any thread.
package renveria.scan;

import app.ble.device.DeviceType;
import sdk.model.DeviceUnit;

public interface RenveriaListener {

    /** Services discovered. */
    void a();

    /** Connected. */
    void b();

    /** The connection could not be made. */
    void c();

    /** Ready: the device's messages reach the app. */
    void d();

    /** The device stopped answering. */
    void e();

    /** Blow ended; the device is analysing. */
    void f();

    /** Disconnected. */
    void g();

    /** Start blowing. */
    void h();

    /** Model of the connected device. */
    void a(DeviceType deviceType);

    void c(String deviceName);

    /** Firmware version. */
    void a(String version);

    /** Serial number. */
    void b(String serial);

    /** Name of the connected device. */
    void d(String deviceName);

    /** Bytes received. */
    void a(byte[] data);

    /** Bytes sent. */
    void b(byte[] data);

    /** Device status byte. */
    void a(byte status);

    /** Raw battery byte. */
    void b(byte level);

    /** Device error code. */
    void a(int errorCode);

    /** Use count. */
    void b(int count);

    /** Battery level, 0 (empty) upwards. */
    void c(int level);

    /** Countdown, seconds left before blowing. */
    void d(int seconds);

    /** BAC result. */
    void a(float bac);

    /** Blow progress. */
    void b(float progress);

    /** A breathalyzer was found. */
    void a(FoundDevice device);

    /** Unit the device shows. */
    void a(DeviceUnit unit);
}
