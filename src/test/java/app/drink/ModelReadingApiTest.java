/*
 * Converts a server page into readings, first with CheckIn.loadFromJson and then with
 * ReadingApi.parseReadings, and checks every Reading field. A second test gives
 * queuePhotoDownloads a reading whose one photo already has its bitmap, and expects the CheckIn
 * listener to be called straight away.
 */
package app.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page of readings as the server sends it, merged into a CheckIn and turned into readings the
 * way getReadingsPage and getReadingsBetween do it; a reading's photos fetched before it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelReadingApiTest {

    @Test
    public void serverReadingsBecomeReadingsWithEveryField() throws Exception {
        // Gives the app-wide ConnectionState the application context before ReadingApi is used.
        ConnectionState.getInstance().context = RuntimeEnvironment.getApplication();
        CheckIn checkIn = new CheckIn(null);
        checkIn.loadFromJson(new JSONObject("{\"meta\": {\"next\": null}, \"objects\": [{\"id\": 7,"
                + " \"timestamp\": \"2024-03-01T21:30:05+00:00\", \"bac_level\": 0.085, \"bac_guess\": null,"
                + " \"bac_level_verified\": true, \"is_mine\": false, \"note\": \"late\", \"slug\": \"ab12\","
                + " \"drinks\": [{\"name\": \"Stout\", \"calories\": 210, \"serving_size\": 12.0}],"
                + " \"location\": [45.5, -122.25], \"photos\": [\"/media/1.jpg\"]}]}"));

        List<Reading> readings = ReadingApi.getInstance().parseReadings((List) checkIn.getData().get("objects"));

        Reading reading = readings.get(0);
        assertEquals(7, reading.id);
        // The timestamp carries +00:00, so the expected Date is parsed from the same wall time in
        // GMT, and the device's time zone cannot shift either side.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(gmt.parse("2024-03-01 21:30:05"), reading.date);
        assertEquals(0.085f, reading.bac, 1e-6f);
        // A JSON null for bac_guess comes out as 0 on the float field.
        assertEquals(0f, reading.bacGuess, 0f);
        assertTrue(reading.verified);
        assertEquals(false, reading.mine);
        assertEquals("late", reading.note);
        assertEquals("ab12", reading.slug);
        // A reading built from server data is marked as saved.
        assertEquals(Boolean.TRUE, reading.saved);
        assertEquals("Stout", reading.drinks.get(0).name);
        assertEquals(210, reading.drinks.get(0).calories);
        assertEquals(-122.25, reading.location.getLongitude(), 1e-4);
        // Photo paths from the server are relative, and the URL is the configured server URL with
        // the path appended.
        assertEquals(Preferences.getInstance().getServerUrl() + "/media/1.jpg", reading.photos.get(0).url);
    }

    @Test
    public void aReadingWhosePhotosAreAllHeldOpensAtOnce() {
        Reading reading = new Reading();
        reading.photos.add(new PhotoItem("/media/1.jpg", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // A one-element array lets the anonymous listener set a flag the test can read afterwards,
        // since a local boolean cannot be assigned from inside it.
        final boolean[] opened = {false};
        ReadingApi.getInstance().queuePhotoDownloads(new CheckIn(new CheckInListener() {
            public void onCheckInLoaded(CheckIn checkIn) {
                opened[0] = true;
            }

            public void onCheckInFailed(CheckIn checkIn) {
            }
        }), reading);
        // The flag is checked with no wait or idle, so the listener must have run synchronously
        // inside queuePhotoDownloads.
        assertTrue(opened[0]);
    }
}
