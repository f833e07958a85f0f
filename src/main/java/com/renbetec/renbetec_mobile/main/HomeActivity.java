package com.renbetec.renbetec_mobile.main;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.drink.CheckIn;
import app.drink.CheckInListener;
import app.drink.ConnectionState;
import app.drink.MainThreadDispatcher;
import app.drink.Preferences;
import app.home.DisconnectTask;
import app.home.onboarding.LegalFragment;
import app.home.onboarding.WelcomeFragment;
import app.home.pager.ModePagerAdapter;
import app.markers.ListingMarker;
import app.metadata.ReadingDetailFragment;
import app.metadata.WhyThisMattersFragment;
import app.reading.capture.TakeReadingFragment;
import renbeTec.scan.BaseScanner;
import renveria.scan.RenveriaConnection;
import sdk.model.DeviceUnit;

import com.flurry.android.FlurryAgent;
import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.InfoActivity;
import com.renbetec.renbetec_mobile.activities.OptionsActivity;
import com.renbetec.renbetec_mobile.main.views.BatteryLevelView;
import com.renbetec.renbetec_mobile.main.views.BluetoothSpinnerView;
import com.renbetec.renbetec_mobile.resultsProvider.activities.ResultsProviderActivity;

/**
 * The start of the app: the onboarding (legal terms, then the email capture) in front until done, then the mode
 * chooser (regular or friend reading). It owns the breathalyzer connection: it scans at start, shows the scanning
 * spinner until a device is ready and then its battery level, and starts a reading from the chooser.
 */
public class HomeActivity extends FragmentActivity
        implements MainThreadDispatcher.ConnectionListener, MainThreadDispatcher.DataListener {

    public static final String LOG_TAG = "HomeActivity";

    // The device connection is reset after this long idle off the results.
    static final long IDLE_RESET_DELAY = 5 * 60 * 1000L;

    /** Relays the end of a panel animation (LayoutAnimationListener). */
    public interface AnimationCallback {
        void onLayoutAnimationEnd(RelativeLayout layout);
    }

    /** Told when the reading screen's enter or exit animation has finished. */
    public interface FragmentAnimationListener extends ListingMarker {
        void onAnimationFinished();
    }

    // Set while a reading or its results are on screen.
    public boolean inResults;
    public TimerTask idleTimerTask;
    final Timer idleTimer = new Timer();

    public RenveriaConnection renveria;
    public String deviceName;
    public long firmwareVersion;

    public ViewPager modePager;
    public BluetoothSpinnerView bluetoothSpinner;
    public BatteryLevelView batteryLevelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        modePager = (ViewPager) findViewById(R.id.mode_pager);
        modePager.setAdapter(new ModePagerAdapter(getFragmentManager(), modeClickListener));
        modePager.setCurrentItem(500);
        bluetoothSpinner = (BluetoothSpinnerView) findViewById(R.id.bluetooth_spinner);
        batteryLevelView = (BatteryLevelView) findViewById(R.id.battery_level);
        batteryLevelView.setVisibility(View.INVISIBLE);

        // A new reading's detail screen hides the action bar when it goes; the home screen keeps it for its menu.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager().getBackStackEntryCount() == 0 && getActionBar() != null) {
                    getActionBar().show();
                }
                // The detail closed (saved, or nothing to send): the reading is over and the mode chooser shows.
                Fragment reading = getFragmentManager().findFragmentByTag(TakeReadingFragment.TAG);
                if (getFragmentManager().getBackStackEntryCount() == 0 && reading != null) {
                    ((TakeReadingFragment) reading).stopReading();
                }
            }
        });

        if (savedInstanceState == null) {
            showOnboarding();
        }
        keepPushUrl(getIntent());

        MainThreadDispatcher dispatcher = new MainThreadDispatcher();
        dispatcher.connectionListener = this;
        dispatcher.dataListener = this;
        ConnectionState.getInstance().dispatcher = dispatcher;
        renveria = new RenveriaConnection(getApplicationContext(), dispatcher);
        ConnectionState.getInstance().bluetoothService = renveria;

        requestPermissions();
    }

    // The legal terms come first until accepted, then the email capture until an address was given; each removes
    // itself when done and writes the preference read here.
    void showOnboarding() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (!Preferences.getInstance().hasKey("WELCOME_EMAIL")) {
            transaction.add(R.id.root_frame_id, new WelcomeFragment());
        }
        if (!Preferences.getInstance().getBoolean(String.valueOf(R.string.legal_shared_preferences_key))) {
            transaction.add(R.id.root_frame_id, new LegalFragment());
        }
        transaction.commit();
    }

    void requestPermissions() {
        ArrayList<String> missing = new ArrayList<String>();
        ArrayList<String> wanted = new ArrayList<String>();
        wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= 31) {
            wanted.add(Manifest.permission.BLUETOOTH_SCAN);
            wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            wanted.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        for (String permission : wanted) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), 1);
        }
        // The scan needs the Bluetooth and location permissions (not the notifications'); else it waits for them.
        missing.remove(Manifest.permission.POST_NOTIFICATIONS);
        if (missing.isEmpty()) {
            startScan();
        }
    }

    // The scan that waited for the Bluetooth and location permissions starts once they are granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean scanPermissions = false;
        for (int i = 0; i < permissions.length; i++) {
            if (!Manifest.permission.POST_NOTIFICATIONS.equals(permissions[i])) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                scanPermissions = true;
            }
        }
        if (scanPermissions) {
            startScan();
        }
    }

    // A scan starts unless one is running or a device is connected: an idle reset lets the device go and says so too.
    void startScan() {
        bluetoothSpinner.setVisibility(View.VISIBLE);
        if (renveria.scanner.scanning || renveria.isConnected()) {
            return;
        }
        try {
            renveria.scanner.startScan();
        } catch (BaseScanner.BluetoothOffException e) {
            e.printStackTrace();
        }
    }

    // Even pages of the chooser are the regular mode, odd ones the friend (guest) mode; a click starts a reading in
    // that mode once a device is connected.
    final View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (inResults || renveria == null || !renveria.isConnected()) {
                return;
            }
            ConnectionState.getInstance().guestMode = modePager.getCurrentItem() % 2 == 1;
            inResults = true;
            TakeReadingFragment fragment = new TakeReadingFragment();
            Bundle arguments = new Bundle();
            arguments.putString("backtrack.device_name", deviceName);
            fragment.setArguments(arguments);
            fragment.listener = fragmentAnimationListener;
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.reading_enter, R.animator.reading_exit)
                    .add(R.id.root_frame_id, fragment, TakeReadingFragment.TAG)
                    .commit();
        }
    };

    // The reading screen's listener: an activity can't implement its own nested interface.
    public final FragmentAnimationListener fragmentAnimationListener = new FragmentAnimationListener() {
        @Override
        public void onAnimationFinished() {
        }
    };

    @Override
    public void onBackPressed() {
        // A page opened over the reading detail (why this matters, the Facebook share) closes first.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }
        if (getFragmentManager().findFragmentByTag(WhyThisMattersFragment.class.getSimpleName()) != null) {
            getFragmentManager().popBackStack();
            return;
        }
        Fragment detail = getFragmentManager().findFragmentByTag(ReadingDetailFragment.class.getSimpleName());
        if (detail != null) {
            // Saved as the results screens save it; the detail screen discards itself when done.
            ((ReadingDetailFragment) detail).saveReading(new CheckIn(new CheckInListener() {
                @Override
                public void onCheckInLoaded(CheckIn checkIn) {
                }

                @Override
                public void onCheckInFailed(CheckIn checkIn) {
                }
            }), true);
            return;
        }
        Fragment reading = getFragmentManager().findFragmentByTag(TakeReadingFragment.TAG);
        if (reading != null) {
            ((TakeReadingFragment) reading).stopReading();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home_results_item) {
            startActivity(new Intent(this, ResultsProviderActivity.class));
            return true;
        } else if (id == R.id.home_options_item) {
            Intent intent = new Intent(this, OptionsActivity.class);
            intent.putExtra("firmwareVersion", firmwareVersion);
            startActivity(intent);
            return true;
        } else if (id == R.id.home_info_item) {
            startActivity(new Intent(this, InfoActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        keepPushUrl(intent);
    }

    // A tapped push notification opens this screen with the message's URL, which Options shows as the last push.
    void keepPushUrl(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            Preferences.getInstance().setString("LAST_PUSH_URL", intent.getData().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (idleTimerTask != null) {
            idleTimerTask.cancel();
            idleTimerTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!inResults && idleTimerTask == null) {
            idleTimerTask = new DisconnectTask(this);
            idleTimer.schedule(idleTimerTask, IDLE_RESET_DELAY);
        }
    }

    // The connection and its idle-reset timer end with the activity, so a new one (rotation) finds the device; its
    // events no longer reach this activity, whose reset would scan again.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        idleTimer.cancel();
        ((MainThreadDispatcher) renveria.listener).connectionListener = null;
        try {
            renveria.scanner.stopScan();
        } catch (BaseScanner.BluetoothOffException e) {
            e.printStackTrace();
        }
        if (renveria.isConnected()) {
            renveria.gatt.disconnect();
        }
    }

    /** After an idle reset or a lost device: the device is let go and a new scan looks for it. */
    public void onDeviceReset() {
        ConnectionState.getInstance().connected = false;
        ConnectionState.getInstance().setConnectedDeviceName(null);
        batteryLevelView.setVisibility(View.INVISIBLE);
        startScan();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    // MainThreadDispatcher.ConnectionListener

    @Override
    public void onDeviceFound() {
    }

    @Override
    public void onServiceReady() {
    }

    @Override
    public void onConnected() {
        ConnectionState.getInstance().connected = true;
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onReady() {
        bluetoothSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onDisconnected() {
        onDeviceReset();
    }

    @Override
    public void onDeviceName(String name) {
        deviceName = name;
        ConnectionState.getInstance().setConnectedDeviceName(name);
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onConnectionTimeout() {
    }

    // MainThreadDispatcher.DataListener

    @Override
    public void onDataReceived(byte[] data) {
    }

    @Override
    public void onDataSent(byte[] data) {
    }

    @Override
    public void onSerialNumber(String serial) {
    }

    @Override
    public void onStatus(byte status) {
    }

    @Override
    public void onUseCount(int count) {
    }

    @Override
    public void onVoltage(float voltage) {
    }

    @Override
    public void onUnit(DeviceUnit unit) {
    }

    @Override
    public void onFirmwareVersion(String version) {
        try {
            firmwareVersion = Long.parseLong(version.trim());
        } catch (NumberFormatException e) {
            firmwareVersion = 0;
        }
    }

    @Override
    public void onBatteryLevel(int level) {
        batteryLevelView.batteryLevel = Math.min(level, 3);
        batteryLevelView.setVisibility(View.VISIBLE);
        batteryLevelView.invalidate();
    }
}
