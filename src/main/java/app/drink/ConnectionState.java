package app.drink;

import android.content.Context;

public class ConnectionState {
    // This class is a basic singleton
    public static ConnectionState instance;

    /**
     * Created lazily on first call, without locking; every caller shares the same public fields.
     */
    public static ConnectionState getInstance() {
        if (instance == null) {
            instance = new ConnectionState();
        }
        return instance;
    }

    public Reading reading;
    public Context context;
    // Set when a reading is taken for a friend; a new reading is then not the user's own
    public boolean guestMode;

    public renveria.scan.RenveriaConnection bluetoothService;
    public MainThreadDispatcher dispatcher;

    public boolean connected = false;

    public String connectedDeviceName;

    public String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    /**
     * Stores the name as given; null clears it.
     */
    public void setConnectedDeviceName(String name) {
        connectedDeviceName = name;
    }
}
