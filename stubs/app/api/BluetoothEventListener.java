// Stand-in for the breathalyzer maker's SDK (app.api.BluetoothEventListener): the events a device driver such as
// app.renveria.ble.RenveriaDevice reports to the connection, which relays them to the app (renveria.scan.RenveriaConnection).
package app.api;

public interface BluetoothEventListener {

    void onFirmwareVersion(String version);

    void onWarmingUp();

    /** Seconds left before the user may blow. */
    void onCountdown(int seconds);

    /** After every test status the driver has handled. */
    void onStatusUpdated();

    void onStartBlowing();

    void onBlowProgress(float progress);

    void onBlowEnded();

    void onResult(float bac);

    void onError(int errorCode);

    /** A value the device reports on request (its 0x83 answers, or the raw battery byte). */
    void onStatusValue(int value);

    /** Battery band, 0 (empty) upwards. */
    void onBatteryLevel(int level);

    /** The device sent no status within the time the driver allows. */
    void onTimeout();
}
