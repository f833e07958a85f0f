/*
 * Implements the device library's listener and re-posts each callback to the main looper, where it
 * is routed to one of five optional listener fields. Connection events go to connectionListener
 * and data events to dataListener. Reading-flow events go to statusListener, readingListener and
 * bacListener; these are cast to TakeReadingFragment and drive its header text, progress view and
 * timers. Each listener is checked when the callback arrives and again inside the posted task. The
 * BAC-result and blow-now callbacks clear their fragment listener, so each acts once until that
 * listener is set again.
 */
package app.drink;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.renbetec.renbetec_mobile.R;

import java.util.Timer;

import app.reading.capture.CaptureErrorTask;
import app.reading.capture.ShowReadingTask;
import app.reading.capture.ShowResultTask;
import app.reading.capture.TakeReadingFragment;

/**
 * Forwards callbacks from the bluetooth thread to the UI thread
 */
public class MainThreadDispatcher implements renveria.scan.RenveriaListener {

    /**
     * Scan and connection lifecycle events, always delivered on the main thread.
     */
    public interface ConnectionListener {
        void onDeviceFound();
        void onServiceReady();
        void onConnected();
        void onConnectionFailed();
        void onReady();
        void onDisconnected();
        void onDeviceName(String deviceName);
        void onError(int errorCode);
        void onConnectionTimeout();
    }

    /**
     * Device values, delivered on the main thread; onVoltage receives the value already scaled by
     * b(byte).
     */
    public interface DataListener {
        void onDataReceived(byte[] data);
        void onDataSent(byte[] data);
        void onSerialNumber(String serial);
        void onStatus(byte status);
        void onUseCount(int count);
        void onVoltage(float voltage);
        void onUnit(sdk.model.DeviceUnit unit);
        void onFirmwareVersion(String version);
        void onBatteryLevel(int level);
    }

    /**
     * These have no methods. Any object stored in the matching fields must be a
     * TakeReadingFragment, because every callback that uses them casts to it.
     */
    public interface StatusListener {}
    public interface ReadingListener {}
    public interface BacListener {}

    public ConnectionListener connectionListener;
    public DataListener dataListener;
    public StatusListener statusListener;
    public ReadingListener readingListener;
    public BacListener bacListener;

    @Override
    public void c() {
        if (connectionListener != null) {
            // The field is read again inside run because it can be cleared before the posted task
            // runs; in that case the event is dropped.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) { connectionListener.onConnectionFailed(); }
                }
            });
        }
    }

    @Override
    public void a() {
        if (connectionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) { connectionListener.onServiceReady(); }
                }
            });
        }
    }

    @Override
    public void b() {
        if (connectionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) { connectionListener.onConnected(); }
                }
            });
        }
    }

    /**
     * Disconnection goes to every listener that is set, each as its own posted task. A fragment
     * registered under several reading fields gets onDisconnected once per field.
     */
    @Override
    public void g() {
        if (connectionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) { connectionListener.onDisconnected(); }
                }
            });
        }
        if (statusListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        ((TakeReadingFragment)statusListener).onDisconnected();
                    }
                }
            });
        }
        if (readingListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (readingListener != null) {
                        ((TakeReadingFragment)readingListener).onDisconnected();
                    }
                }
            });
        }
        if (bacListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (bacListener != null) {
                        ((TakeReadingFragment)bacListener).onDisconnected();
                    }
                }
            });
        }
    }

    @Override
    public void d() {
        if (connectionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) { connectionListener.onReady(); }
                }
            });
        }
    }

    @Override
    public void e() {
        if (connectionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) { connectionListener.onConnectionTimeout(); }
                }
            });
        }
    }

    /**
     * The device type and this device-name callback are accepted and not forwarded; device names
     * reach connectionListener through d(String).
     */
    @Override
    public void a(final app.ble.device.DeviceType deviceInfo) { }

    @Override
    public void c(final String deviceName) { }

    @Override
    public void a(final String version) {
        if (dataListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) { dataListener.onFirmwareVersion(version); }
                }
            });
        }
    }

    @Override
    public void b(final byte[] data) {
        if (dataListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) { dataListener.onDataSent(data); }
                }
            });
        }
    }

    @Override
    public void a(final byte[] data) {
        if (dataListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) { dataListener.onDataReceived(data); }
                }
            });
        }
    }

    @Override
    public void b(final String message) {
        if (dataListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) { dataListener.onSerialNumber(message); }
                }
            });
        }
    }

    @Override
    public void a(final byte data) {
        if (dataListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) { dataListener.onStatus(data); }
                }
            });
        }
    }

    @Override
    public void b(final int count) {
        if (dataListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) { dataListener.onUseCount(count); }
                }
            });
        }
    }

    @Override
    public void c(final int level) {
        if (dataListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) { dataListener.onBatteryLevel(level); }
                }
            });
        }
    }

    @Override
    public void b(final byte level) {
        // scales the raw byte onto a range starting at 3.0
        if (dataListener != null) {
            // level & 0xFF reads the byte as 0 to 255, giving 3.0 to about 6.06: raw 0 gives 3.0,
            // and raw 0x80 gives 128 * 0.01 * 1.2 ≈ 1.536, so about 4.54.
            float rise = ((level & 0xFF)* 0.01f) * 1.1999998f;
            final float value = rise + 3.0f;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) { dataListener.onVoltage(value); }
                }
            });
        }
    }

    /**
     * Clears the fragment's callbacks.bacListener before handling, so later BAC values are not
     * shown until it is set again. Negative readings are clamped to 0, for example -0.002 becomes
     * 0.0.
     */
    @Override
    public void a(final float bac) {
        if (bacListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (bacListener != null) {
                        float measuredBac = bac;
                        TakeReadingFragment fragment = (TakeReadingFragment)bacListener;
                        fragment.callbacks.bacListener = null;
                        if (measuredBac < 0.0f) {
                            Log.e("CaptureCompletingActivity", "measuredBac < 0! : " + measuredBac);
                            measuredBac = 0.0f;
                        }
                        // The header shows the keep-blowing text only after b(float) has reported
                        // blow progress. This branch stages the display for a result that arrives
                        // mid-blow; otherwise the result is shown at once.
                        if (((TextView) fragment.getView().findViewById(R.id.take_reading_header_text)).getText()
                                .equals(fragment.getResources().getString(R.string.blow_now_keep_blowing))) {
                            Timer blowTimer = fragment.blowTimer;
                            if (blowTimer != null) {
                                // Cancelling any earlier blow timer leaves one ShowReadingTask
                                // pending. ShowReadingTask then runs after 400 ms and
                                // ShowResultTask with the clamped BAC after 3000 ms.
                                blowTimer.cancel();
                            }
                            fragment.blowTimer = new Timer();
                            fragment.blowTimer.schedule(new ShowReadingTask(fragment), 400L);
                            fragment.resultTimer = new Timer();
                            fragment.resultTimer.schedule(new ShowResultTask(fragment, measuredBac), 3000L);
                        } else {
                            TakeReadingFragment.showResult(fragment, measuredBac);
                        }
                    }
                }
            });
        }
    }

    /**
     * Blow ended: forwards to scheduleResultDisplay on the TakeReadingFragment and arms the capture
     * error timeout.
     */
    @Override
    public void f() {
        if (readingListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (readingListener != null) {
                        TakeReadingFragment fragment = (TakeReadingFragment)readingListener;
                        fragment.scheduleResultDisplay();
                        // Armed at blow end, CaptureErrorTask stops the reading 10000 ms later if no
                        // result has been shown by then.
                        if (fragment.timeoutTimer != null) {
                            // Cancelling first leaves only one CaptureErrorTask pending if blow
                            // end is reported again.
                            fragment.timeoutTimer.cancel();
                        }
                        fragment.timeoutTimer = new Timer();
                        fragment.timeoutTimer.schedule(new CaptureErrorTask(fragment), 10000L);
                    }
                }
            });
        }
    }

    /**
     * Each progress update also sets the keep-blowing header that a(float) checks. The bar gets
     * the remaining share, for example percent 0.25 gives 0.75.
     */
    @Override
    public void b(final float percent) {
        if (readingListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (readingListener != null) {
                        TakeReadingFragment fragment = (TakeReadingFragment)readingListener;
                        ((TextView) fragment.getView().findViewById(R.id.take_reading_header_text))
                                .setText(fragment.getString(R.string.blow_now_keep_blowing));
                        fragment.blowWorkflowView.showBlowProgress();
                        fragment.blowWorkflowView.setValue(1.0f - percent);
                    }
                }
            });
        }
    }

    /**
     * Clears the fragment's callbacks.statusListener, so it acts once. Header and progress are
     * reset only when the header does not already read blow-now, so repeating the same text never
     * resets progress.
     */
    @Override
    public void h() {
        if (statusListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        TakeReadingFragment fragment = (TakeReadingFragment)statusListener;
                        fragment.callbacks.statusListener = null;
                        TextView header = (TextView) fragment.getView().findViewById(R.id.take_reading_header_text);
                        if (!header.getText().equals(fragment.getResources().getString(R.string.blow_now))) {
                            header.setText(fragment.getResources().getString(R.string.blow_now));
                            fragment.blowWorkflowView.resetProgress();
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards the remaining seconds to the fragment's updateCountdown.
     */
    @Override
    public void d(final int seconds) {
        if (statusListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        ((TakeReadingFragment)statusListener).updateCountdown(seconds);
                    }
                }
            });
        }
    }

    /**
     * Device names are forwarded here to connectionListener.onDeviceName.
     */
    @Override
    public void d(final String deviceName) {
        if (connectionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) { connectionListener.onDeviceName(deviceName); }
                }
            });
        }
    }

    /**
     * Error codes go to connectionListener.onError and to onDeviceError of each reading field that
     * is set, each in its own posted task.
     */
    @Override
    public void a(final int errorCode) {
        if (connectionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) {
                        connectionListener.onError(errorCode);
                    }
                }
            });
        }
        if (statusListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (statusListener != null) {
                        ((TakeReadingFragment)statusListener).onDeviceError(errorCode);
                    }
                }
            });
        }
        if (readingListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (readingListener != null) {
                        ((TakeReadingFragment)readingListener).onDeviceError(errorCode);
                    }
                }
            });
        }
        if (bacListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (bacListener != null) {
                        ((TakeReadingFragment)bacListener).onDeviceError(errorCode);
                    }
                }
            });
        }
    }

    /**
     * Only the fact that a device was found is passed on; the FoundDevice object is not forwarded.
     */
    @Override
    public void a(final renveria.scan.FoundDevice device) {
        if (connectionListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (connectionListener != null) { connectionListener.onDeviceFound(); }
                }
            });
        }
    }

    /**
     * The unit object is forwarded unchanged to dataListener.onUnit.
     */
    @Override
    public void a(final sdk.model.DeviceUnit unit) {
        if (dataListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) { dataListener.onUnit(unit); }
                }
            });
        }
    }

}
