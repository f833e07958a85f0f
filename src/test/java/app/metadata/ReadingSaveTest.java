/*
 * Tests saving a reading on leaving its detail. Cloud storage is switched on through
 * DataStorageActivity, Back posts the reading with its metadata, and the test reads it back from
 * the stub server's readings endpoint. A failed save shows a dialog whose buttons open data
 * settings, retry, or drop the reading. With storage off, nothing is sent. turnStorageOn and
 * serverReadings are static so other tests can reuse them.
 */
package app.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.Switch;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.drink.ConnectionState;
import app.drink.Preferences;
import app.reading.capture.ReadingTestSupport;
import app.reading.capture.TakeReadingFragment;
import com.renbetec.renbetec_mobile.R;
import com.renbetec.renbetec_mobile.activities.DataStorageActivity;
import com.renbetec.renbetec_mobile.activities.EditNoteActivity;
import com.renbetec.renbetec_mobile.activities.TorviNorActivity;
import com.renbetec.renbetec_mobile.models.Drink;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Back on the detail of a reading just taken saves it to the server when cloud storage is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingSaveTest extends ReadingTestSupport {


    /** The user turns cloud storage on; the server makes an account for the phone. */
    static void turnStorageOn() throws Exception {
        // The storage screen is built and resumed on its own, and flipping its switch is what
        // starts account creation.
        DataStorageActivity storage = Robolectric.setupActivity(DataStorageActivity.class);
        ((Switch) storage.findViewById(R.id.switch1)).setChecked(true);
        // The account is created over the network, so the test polls the stored CLOUD_SHARING flag
        // until it turns true.
        waitFor(() -> Preferences.getInstance().getBoolean("CLOUD_SHARING"));
    }

    /** The readings the server keeps for the phone's account, newest first. */
    static JSONArray serverReadings(StubServer server) throws Exception {
        // The path needs the account id stored while storage was turned on, so this only works
        // after turnStorageOn.
        URL url = new URL(server.url() + "/internal_v1/users/" + Preferences.getInstance().getString("ACCOUNT_ID") + "/readings/");
        HttpURLConnection get = (HttpURLConnection) url.openConnection();
        // Sends the stored API key under the ApiKey scheme, the same credentials the app keeps for
        // the account.
        get.setRequestProperty("Authorization", "ApiKey " + Preferences.getInstance().getString("API_KEY"));
        try (InputStream in = get.getInputStream()) {
            // The whole body is decoded as UTF-8 so non-ASCII notes compare exactly. The readings
            // sit under objects.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("objects");
        }
    }

    /**
     * Switches to page 3 and idles so the metadata fragment exists before it is returned.
     */
    private MetadataPageFragment metadataPage(ReadingDetailFragment detail) {
        ((ViewPager) detail.getView().findViewById(R.id.reading_detail_view_pager)).setCurrentItem(3);
        idle();
        return (MetadataPageFragment) detail.tabFragments.get(3);
    }

    /**
     * Takes the next intent the activity started and checks it targets the given activity. The
     * intent is returned so a result can be fed back against it.
     */
    private Intent started(Class<?> activity) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void backSavesTheNewReadingWithWhatWasEntered() throws Exception {
        turnStorageOn();
        ReadingDetailFragment detail = takeReading(0.05f);
        MetadataPageFragment metadata = metadataPage(detail);

        // These two choices are expected to show up on the server as is_mine and
        // bac_level_verified both false.
        metadata.rootView.findViewById(R.id.metadata_page_friends_radio_button).performClick();
        ((Switch) detail.getView().findViewById(R.id.reading_detail_did_you_wait_switch)).setChecked(false);
        metadata.rootView.findViewById(R.id.metadata_page_add_drink_button).performClick();
        // The drink is fed back as TorviNorActivity's result under its extra key, as if that
        // screen had returned it.
        shadowOf(home).receiveResult(started(TorviNorActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("TorviNorActivity.returnDrink", new Drink("Pale ale", 0.6f, 12f, 180)));
        metadata.rootView.findViewById(R.id.metadata_page_edit_note_button).performClick();
        Intent note = started(EditNoteActivity.class);
        assertEquals("", note.getStringExtra("note"));
        // The note holds non-ASCII characters, which checks that they survive the round trip to
        // the server unchanged.
        shadowOf(home).receiveResult(note, Activity.RESULT_OK, new Intent().putExtra("EditNote.return", "Zwei Krügerl – 5 € Zeche"));
        idle();
        assertEquals("1 drink", metadata.editDrinkButton.getText().toString());
        assertEquals("Note: Zwei Krügerl – 5 € Zeche",
                ((TextView) metadata.rootView.findViewById(R.id.metadata_page_edit_note_button)).getText().toString());

        // Back starts the save, and the detail is removed only after it completes, hence the wait.
        home.onBackPressed();
        waitFor(() -> home.getFragmentManager().findFragmentByTag("ReadingDetailFragment") == null);
        assertNull(ConnectionState.getInstance().reading);
        assertFalse(home.inResults);
        // The reading is over: the mode chooser shows, not the result with its OK button.
        assertNull(home.getFragmentManager().findFragmentByTag(TakeReadingFragment.TAG));

        // Exactly one stored reading shows that Back saved once.
        JSONArray saved = serverReadings(server);
        assertEquals(1, saved.length());
        JSONObject reading = saved.getJSONObject(0);
        // 0.05 is the BAC passed to takeReading above.
        assertEquals(0.05, reading.getDouble("bac_level"), 1e-6);
        assertFalse(reading.getBoolean("is_mine"));
        assertFalse(reading.getBoolean("bac_level_verified"));
        assertEquals("Zwei Krügerl – 5 € Zeche", reading.getString("note"));
        assertEquals("Pale ale", reading.getJSONArray("drinks").getJSONObject(0).getString("name"));
        assertEquals(180, reading.getJSONArray("drinks").getJSONObject(0).getInt("calories"));
        // The location array is read as latitude then longitude.
        assertEquals(LATITUDE, reading.getJSONArray("location").getDouble(0), 1e-6);
        assertEquals(LONGITUDE, reading.getJSONArray("location").getDouble(1), 1e-6);
    }

    /**
     * Presses Back and waits for a failure dialog other than previous. The shadow keeps returning
     * the last dialog shown even after it has closed, so the check must exclude it.
     */
    private AlertDialog saveFails(final AlertDialog previous) throws Exception {
        home.onBackPressed();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.reading_manager_save_fail_message), shadowOf(failed).getMessage().toString());
        return failed;
    }

    @Test
    public void aSaveThatFailedCanBeRetriedOrGivenUp() throws Exception {
        turnStorageOn();
        takeReading(0.05f);
        // A stopped stub server gives an address that nothing listens on, so every save fails
        // until the URL is switched back.
        StubServer down = StubServer.start(0);
        down.stop();
        Preferences.getInstance().setString("SERVER_URL", down.url());

        // Settings: the phone's data settings open; the reading stays.
        AlertDialog failed = saveFails(null);
        // The neutral button opens the phone's data roaming settings.
        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        // The detail is still present after that, so the reading was not let go.
        assertTrue(home.getFragmentManager().findFragmentByTag("ReadingDetailFragment") != null);

        // Retry, with the network back: saved.
        failed = saveFails(failed);
        Preferences.getInstance().setString("SERVER_URL", server.url());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.getFragmentManager().findFragmentByTag("ReadingDetailFragment") == null);
        // The retry stores exactly one reading.
        assertEquals(1, serverReadings(server).length());

        // Give up: the reading is let go, unsaved.
        Preferences.getInstance().setString("SERVER_URL", down.url());
        // This reading is taken while the server address is unreachable, so its save fails.
        takeReading(0.12f);
        failed = saveFails(failed);
        failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(home.getFragmentManager().findFragmentByTag("ReadingDetailFragment"));
        assertNull(ConnectionState.getInstance().reading);
        Preferences.getInstance().setString("SERVER_URL", server.url());
        // The URL is restored first only so the check can reach the server. The count stays at one
        // because the reading that was given up never arrived.
        assertEquals(1, serverReadings(server).length());
    }

    @Test
    public void withCloudStorageOffBackLeavesAndSendsNothing() throws Exception {
        takeReading(0.05f);
        home.onBackPressed();
        idle();
        assertNull(home.getFragmentManager().findFragmentByTag("ReadingDetailFragment"));
        assertFalse(home.inResults);
        assertNull(home.getFragmentManager().findFragmentByTag(TakeReadingFragment.TAG));
        // Waits half a second and idles so that any late failure dialog would have appeared. None
        // may appear.
        waitAndIdle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
