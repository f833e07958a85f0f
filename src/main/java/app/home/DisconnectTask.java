/*
 * Timer task that, on the activity's UI thread, stops a running device scan, drops a connected
 * GATT link, resets the activity's device state and clears its idleTimerTask reference.
 */
package app.home;

import renveria.scan.RenveriaConnection;

import renbeTec.scan.BaseScanner;

import com.renbetec.renbetec_mobile.main.HomeActivity;

import java.util.TimerTask;

public class DisconnectTask extends TimerTask {
    public final HomeActivity activity;

    public DisconnectTask(HomeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // A TimerTask runs on the timer's background thread, so the work is posted to the UI
        // thread because it touches the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RenveriaConnection connection = activity.renveria;
                if(connection != null) {
                    if (connection.scanner.scanning)
                        try {
                            connection.scanner.stopScan();
                        } catch (BaseScanner.BluetoothOffException e) {
                            e.printStackTrace();
                        }
                    if (connection.isConnected())
                        connection.gatt.disconnect();
                }
                activity.onDeviceReset();
                activity.idleTimerTask = null;
            }
        });
    }
}
