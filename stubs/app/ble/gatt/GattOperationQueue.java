// Stand-in for the breathalyzer maker's SDK (app.ble.gatt.GattOperationQueue). Android's GATT client runs one read or
// write at a time, so operations wait here: the next one starts when the connection reports that the one in flight has
// completed (its onCharacteristicRead/onCharacteristicWrite arrived), or at once when one could not be started.
package app.ble.gatt;

import java.util.LinkedList;

public class GattOperationQueue {

    private final LinkedList<GattOperation> waiting = new LinkedList<GattOperation>();
    private GattOperation inFlight;

    public synchronized void enqueue(GattOperation operation) {
        waiting.add(operation);
        startNext();
    }

    /** The answer to the operation in flight has arrived. */
    public synchronized void operationCompleted() {
        inFlight = null;
        startNext();
    }

    /** The link is gone: nothing waiting will be answered. */
    public synchronized void clear() {
        waiting.clear();
        inFlight = null;
    }

    private void startNext() {
        while (inFlight == null && !waiting.isEmpty()) {
            GattOperation next = waiting.poll();
            inFlight = next;
            if (!next.execute()) {
                inFlight = null;
                if (next.listener != null) {
                    next.listener.onOperationFailed(next);
                }
            }
        }
    }
}
