/*
 * Runnable posted with a delay on the main handler; when it runs, it reports a timeout to its
 * listener.
 */
package app.renveria.ble;

import app.api.BluetoothEventListener;

public final class PendingCommandTask implements Runnable {
    public final BluetoothEventListener listener;

    public PendingCommandTask(BluetoothEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.onTimeout();
    }
}
