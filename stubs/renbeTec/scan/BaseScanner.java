// Stand-in for the breathalyzer maker's SDK (renbeTec.scan.BaseScanner): the scanner a connection holds as its
// scanner field. There is no radio here: a scan "finds" the simulated breathalyzers in
// renveria.scan.SimulatedBreathalyzer.inRange (one is there by default) and hands each to the connection, which
// stops the scan and connects to the first.
package renbeTec.scan;

import java.util.ArrayList;

import renveria.scan.RenveriaConnection;
import renveria.scan.SimulatedBreathalyzer;

public class BaseScanner {

    /** Bluetooth is off, so a scan can be neither run nor stopped. The simulated radio is never off. */
    public static class BluetoothOffException extends Exception {
    }

    public final RenveriaConnection connection;
    public boolean scanning;

    public BaseScanner(RenveriaConnection connection) {
        this.connection = connection;
    }

    public void startScan() throws BluetoothOffException {
        scanning = true;
        for (SimulatedBreathalyzer device : new ArrayList<SimulatedBreathalyzer>(SimulatedBreathalyzer.inRange)) {
            if (!scanning) {
                break;
            }
            connection.onDeviceFound(device);
        }
    }

    public void stopScan() throws BluetoothOffException {
        scanning = false;
    }
}
